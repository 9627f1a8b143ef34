/*
 * Returns null when apiService is null, without making any request.
 */
package com.norvavex.bronline.launcher.viewmodel

import com.norvavex.bronline.launcher.network.NetworkProvider
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun MainActivityViewModel.fetchRawAppConfig(): Response<ResponseBody>? {
    return NetworkProvider.apiService?.getRawAppConfig()
}
