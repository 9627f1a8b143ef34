/*
 * Empty view model, with no state or dependencies, that Dagger can construct.
 */
package com.norvavex.bronline.game.core.viewmodel

import androidx.lifecycle.ViewModel
import javax.inject.Inject

class JNIActivityViewModel @Inject constructor() : ViewModel()
