/*
 * Returns null when apiBackupService is null, without making a request.
 */
package com.norvavex.bronline.launcher.viewmodel

import com.norvavex.bronline.launcher.network.NetworkProvider
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun MainActivityViewModel.fetchRawAppConfigFromBackup(): Response<ResponseBody>? {
    return NetworkProvider.apiBackupService?.getRawAppConfig()
}
