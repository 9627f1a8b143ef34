/*
 * Holds one feature-flag value per distribution channel, parsed from JSON by the serialized names,
 * plus a transient default. value always returns the site entry.
 */
package com.norvavex.bronline.game.core

import com.google.gson.annotations.SerializedName

data class FeatureFlagFlavorValue<T>(
    @SerializedName("rustore") val rustore: T,
    @SerializedName("google_play") val googlePlay: T,
    @SerializedName("site") val site: T,
    @Transient var defaultValue: T? = null
) {
    constructor(_defaultValue: T) : this(_defaultValue, _defaultValue, _defaultValue, _defaultValue)

    val value
        get() = site

    /**
     * Copies the default, then forwards each non-null property pair to loadDefault on this
     * object's values.
     */
    fun loadDefault(other: FeatureFlagFlavorValue<T>) {
        this.defaultValue = other.defaultValue
        ABTestUtils.loadDefault(other, this)
    }

}
