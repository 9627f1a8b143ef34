package com.norvavex.bronline.game.core.keyboardHelper

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.Selection
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

/**
 * An invisible focusable view that the input method types into in place of the engine's text
 * field. Each change of its text is sent to the engine.
 */
@SuppressLint("ViewConstructor")
class NoesisFakeEdit(
    existingText: String,
    selectionStart: Int,
    selectionEnd: Int,
    context: Context
) : View(context) {

    private val editable: Editable = Editable.Factory.getInstance().newEditable("")
    private var inputType = NoesisInputScope.Default.inputType

    var inputConnection: InputConnection? = FakeInputConnection()
        private set

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        setInitialTextParameters(existingText, selectionStart, selectionEnd)
    }

    fun setInitialTextParameters(text: String, selectionStart: Int, selectionEnd: Int) {
        editable.replace(0, editable.length, text)
        Selection.setSelection(
            editable,
            selectionStart.coerceIn(0, editable.length),
            selectionEnd.coerceIn(0, editable.length)
        )
    }

    fun setInputScope(scope: NoesisInputScope) {
        inputType = scope.inputType
    }

    /** Drops the text and the connection; the view takes no more input. */
    fun reset() {
        editable.clear()
        inputConnection = null
    }

    override fun onCheckIsTextEditor(): Boolean = true

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        outAttrs.inputType = inputType
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN
        outAttrs.initialSelStart = Selection.getSelectionStart(editable)
        outAttrs.initialSelEnd = Selection.getSelectionEnd(editable)
        return inputConnection
    }

    private fun sendTextToEngine() {
        SoftwareKeyboardBridge.onTextChanged(
            editable.toString(),
            Selection.getSelectionStart(editable),
            Selection.getSelectionEnd(editable)
        )
    }

    private inner class FakeInputConnection : BaseInputConnection(this@NoesisFakeEdit, true) {
        override fun getEditable(): Editable = this@NoesisFakeEdit.editable

        override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean =
            super.commitText(text, newCursorPosition).also { sendTextToEngine() }

        override fun setComposingText(text: CharSequence?, newCursorPosition: Int): Boolean =
            super.setComposingText(text, newCursorPosition).also { sendTextToEngine() }

        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean =
            super.deleteSurroundingText(beforeLength, afterLength).also { sendTextToEngine() }

        override fun sendKeyEvent(event: KeyEvent): Boolean {
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                val start = Selection.getSelectionStart(editable)
                val end = Selection.getSelectionEnd(editable)
                when {
                    start != end -> editable.delete(minOf(start, end), maxOf(start, end))
                    start > 0 -> editable.delete(start - 1, start)
                }
                sendTextToEngine()
                return true
            }
            return super.sendKeyEvent(event)
        }
    }
}
