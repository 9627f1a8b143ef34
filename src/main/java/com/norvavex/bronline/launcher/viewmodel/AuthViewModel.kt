/*
 * Empty view model, with no state or dependencies, that Dagger can construct.
 */
package com.norvavex.bronline.launcher.viewmodel

import androidx.lifecycle.ViewModel
import javax.inject.Inject

class AuthViewModel @Inject constructor() : ViewModel()
