/*
 * Forwards the software keyboard's visibility, and its edited text with the selection, to the
 * engine through JNILib; JvmStatic lets Java and native callers call these as static methods.
 */
package com.norvavex.bronline.game.core.keyboardHelper

import com.norvavex.bronline.game.core.JNILib

/**
 * Tells the engine what the software keyboard does.
 */
object SoftwareKeyboardBridge {
    @JvmStatic
    fun onSetVisible(visible: Boolean) = JNILib.onSoftwareKeyboardVisible(visible)

    @JvmStatic
    fun onTextChanged(text: String, selectionStart: Int, selectionEnd: Int) =
        JNILib.onSoftwareKeyboardText(text, selectionStart, selectionEnd)
}
