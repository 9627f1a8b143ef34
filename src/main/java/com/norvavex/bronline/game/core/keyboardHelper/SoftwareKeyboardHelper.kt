/*
 * Manages a temporary text field that receives soft-keyboard input for the game. open adds a
 * NoesisFakeEdit to the given layout at the requested rectangle, focuses it and shows the
 * keyboard. setText, setSoftwareKeyboardSelection and relocateInputField act on that field only
 * while it exists. close hides the keyboard, resets the field and removes it. getInstance reaches
 * the last constructed helper through a weak static reference.
 */
package com.norvavex.bronline.game.core.keyboardHelper

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.norvavex.bronline.game.core.JNIActivity
import java.lang.ref.WeakReference

/**
 * This is class helper for software keyboard. It just facade to interact with NoesisFakeEdit.
 * So it repeats some public api
 */
class SoftwareKeyboardHelper(layout: FrameLayout) {

    private val mLayout: FrameLayout
    private var mTextEdit: NoesisFakeEdit? = null
    var isOpen = false
    private var mInputScope: NoesisInputScope
    private var mIsAcceptingReturn: Boolean? = null
    private var mPreventMovingActivity = false

    /**
     * False when no field is open.
     */
    val isFocused: Boolean
        get() = if (null != mTextEdit) mTextEdit!!.isFocused else false

    internal val textEdit: View?
        get() = mTextEdit

    /**
     * Stays null until the first open, so it reads as false before then.
     */
    internal val isAcceptingReturn: Boolean
        get() = if (mIsAcceptingReturn != null) mIsAcceptingReturn!! else false

    private val context: Context
        get() = mLayout.context

    private val inputMethodManager: InputMethodManager
        get() = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager

    init {
        mLayout = layout
        mInputScope = NoesisInputScope.Default
        // Each new helper replaces the static reference, so getInstance returns the most recently
        // constructed one until destroy clears it.
        weakInstance = WeakReference(this)
    }

    fun relocateInputField(x1: Int, y1: Int, x2: Int, y2: Int) {

        if (null != mTextEdit) {
            mTextEdit!!.layout(x1, y1, x2, y2)
        }
    }

    fun setSoftwareKeyboardSelection(start: Int, end: Int) {

        if (null != mTextEdit) {
            val inputConnection = mTextEdit!!.inputConnection
            // A range of -1,-1 drops any composing region before the selection is moved.
            inputConnection?.setComposingRegion(-1, -1)
        }

        if (null != mTextEdit) {
            val inputConnection = mTextEdit!!.inputConnection
            inputConnection?.setSelection(start, end)
        }

        // Passing -1 for the candidate bounds tells the keyboard there is no composing span,
        // matching the region cleared above.
        inputMethodManager.updateSelection(mTextEdit, start, end, -1, -1)
    }

    fun destroy() {

        weakInstance = null

        mLayout.removeView(mTextEdit)
    }

    fun setText(
        existingText: String,
        selectionStart: Int,
        selectionEnd: Int
    ) {
        if (null != mTextEdit) {
            mTextEdit!!.setInitialTextParameters(existingText, selectionStart, selectionEnd)
        }

        // restartInput makes the keyboard reread the text and selection just set on the field.
        inputMethodManager.restartInput(mTextEdit)
    }

    fun open(
        existingText: String, selectionStart: Int, selectionEnd: Int,
        inInputScope: NoesisInputScope, isAcceptingReturn: Boolean,
        preventMovingActivity: Boolean, inputArea: Rect
    ) {
        // Reopening removes the old field without hiding the keyboard or restoring the soft input
        // mode.
        if (null != mTextEdit) {
            destroyInputField()
        }

        mPreventMovingActivity = preventMovingActivity
        if (mPreventMovingActivity) {
            JNIActivity.getContext()
                .window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                )
        }

        isOpen = true
        mInputScope = inInputScope
        mIsAcceptingReturn = isAcceptingReturn

        // Keeps the view at least one pixel in each dimension, so an empty 0x0 rect yields a 1x1
        // field.
        val width = Math.max(1, inputArea.width())
        val height = Math.max(1, inputArea.height())

        val params = FrameLayout.LayoutParams(width, height)

        params.leftMargin = inputArea.left
        params.topMargin = inputArea.top

        val textEdit = NoesisFakeEdit(
            existingText, selectionStart, selectionEnd, context
        )

        mLayout.addView(textEdit, params)

        textEdit.setInputScope(inInputScope)
        textEdit.visibility = View.VISIBLE
        // Focus is taken before showSoftInput, since the keyboard attaches to the focused view.
        textEdit.requestFocus()

        mTextEdit = textEdit
        inputMethodManager.showSoftInput(mTextEdit, 0)
        SoftwareKeyboardBridge.onSetVisible(true)
    }

    fun close() {

        if (null != mTextEdit) {

            mTextEdit!!.layout(0, 0, 0, 0)

            inputMethodManager.hideSoftInputFromWindow(mTextEdit!!.windowToken, 0)

            mTextEdit!!.reset()
        }

        // Switches back to pan only when open switched to adjust-nothing.
        if (mPreventMovingActivity) {
            JNIActivity.getContext()
                .window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                )
        }

        SoftwareKeyboardBridge.onSetVisible(false)

        // Clears the scope, the return flag and isOpen, then drops the field.
        destroyInputField()
    }

    private fun destroyInputField() {

        mIsAcceptingReturn = false
        isOpen = false
        mInputScope = NoesisInputScope.Default

        mLayout.removeView(mTextEdit)

        // Gives focus back to the layout so the removed field no longer holds it.
        mLayout.requestFocus()

        mTextEdit = null
    }

    companion object {

        private var weakInstance: WeakReference<SoftwareKeyboardHelper>? = null
        /**
         * Returns null if no helper was built, destroy ran, or the helper was garbage collected.
         */
        internal fun getInstance(): SoftwareKeyboardHelper? {
            return if (weakInstance != null) {
                weakInstance!!.get()
            } else {
                null
            }
        }
    }
}
