/*
 * Gives tests the engine log as non-blank lines written only after this object was constructed, so
 * each test sees just its own calls.
 */
package com.norvavex.bronline

import java.io.File

/** Reads what the engine stand-in logged (ENGINE_LOG) since this object was made. */
class EngineLog {
    private val file = File(System.getenv("ENGINE_LOG") ?: error("ENGINE_LOG is not set"))
    private val start = if (file.exists()) file.length() else 0L

    fun lines(): List<String> =
        if (!file.exists()) emptyList()
        else file.readBytes().let { String(it, start.toInt(), it.size - start.toInt()) }.lines().filter { it.isNotBlank() }

    /**
     * A line counts when it is exactly the name or the name followed by a space, so "step" never
     * matches "steps" and "callback 84" matches its argument lines.
     */
    fun calls(name: String): List<String> = lines().filter { it == name || it.startsWith("$name ") }
}
