/*
 * Names the kinds of text the engine's focused field can ask for. Each constant carries the
 * Android InputType flags for the soft keyboard: a class, sometimes ORed with a variation.
 */
package com.norvavex.bronline.game.core.keyboardHelper

import android.text.InputType

/**
 * The kind of text the engine's focused field takes, with the matching Android input type.
 */
enum class NoesisInputScope(val inputType: Int) {
    Default(InputType.TYPE_CLASS_TEXT),
    Number(InputType.TYPE_CLASS_NUMBER),
    Password(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD),
    EmailSmtpAddress(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
    Url(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI),
    TelephoneNumber(InputType.TYPE_CLASS_PHONE)
}
