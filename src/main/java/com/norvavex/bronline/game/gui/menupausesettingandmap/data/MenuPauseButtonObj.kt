/*
 * One pause-menu button: its id, its label and its drawable icon.
 */
package com.norvavex.bronline.game.gui.menupausesettingandmap.data

import androidx.annotation.DrawableRes

data class MenuPauseButtonObj(
    val buttonId: Int,
    val buttonName: String,
    @DrawableRes val buttonIconRes: Int
)
