/*
 * Hands ViewModelProvider the instance from an injected Provider. modelClass is ignored, so each
 * factory must be used only for its own VM type; ViewModelProvider's cache decides how often get
 * runs.
 */
package com.norvavex.bronline.launcher.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider

/**
 * Creates the view model that Dagger provides, so view models get their dependencies injected.
 */
class MainViewModelFactory<VM : ViewModel> @Inject constructor(
    private val provider: Provider<VM>
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = provider.get() as T
}
