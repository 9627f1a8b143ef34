package com.norvavex.bronline.game.core.extension

fun String.Companion.empty(): String = ""
