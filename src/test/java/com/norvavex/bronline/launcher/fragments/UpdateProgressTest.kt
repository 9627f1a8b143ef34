/*
 * Plain JVM checks of how the worker's getProgressPercent turns file counts or byte counts into a
 * percent, and how toUiProgress turns the same events into the screen's text, percent and skip
 * flag.
 */
package com.norvavex.bronline.launcher.fragments

import com.norvavex.bronline.launcher.download.UpdateManagerUiEventsModel
import com.norvavex.bronline.launcher.download.UpdateManagerWorker.Companion.getProgressPercent
import com.norvavex.bronline.launcher.update.SpeedFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The progress rules the worker's notification and the update screen share. */
class UpdateProgressTest {
    private val mb = 1048576L
    private fun files(n: Long, of: Long) = UpdateManagerUiEventsModel(0, "f", n, of, 0)
    private fun bytes(b: Long, speed: Long = 0) = UpdateManagerUiEventsModel(b, "b", 0, 0, speed)

    @Test
    fun percentCountsFilesOrBytesCappedAtAHundredAndZeroWhileTheSizeIsUnknown() {
        // 30 of 120 files is 25 percent, and it needs no total size.
        assertEquals(25, getProgressPercent(files(30, 120), 0))
        assertEquals(25, getProgressPercent(bytes(50 * mb), 200 * mb))
        assertEquals(100, getProgressPercent(bytes(300 * mb), 200 * mb))
        // A total of 0 gives 0 rather than a division by zero.
        assertEquals(0, getProgressPercent(bytes(50 * mb), 0))
        assertEquals(0, getProgressPercent(files(0, 0), 0))
    }

    @Test
    fun screenShowsFileCountsOrSpeedAndSkipsEventsThatDidNotMove() {
        val checking = toUiProgress(files(3, 10), 0, 0.0)
        assertEquals("3 / 10", checking.updateText)
        assertEquals(30, checking.updateProgressPercent)

        // A speed of 1.5 MiB/s prints as 1.50 MB/s, and 5 of 10 MiB is 50.
        val loading = toUiProgress(bytes(5 * mb, speed = 3 * mb / 2), 10 * mb, 3.0)
        assertEquals("1.50 MB/s", loading.updateText)
        assertEquals(50, loading.updateProgressPercent)
        assertFalse(loading.shouldSkip)
        // A third argument equal to the event's 5 MiB byte count sets shouldSkip.
        assertTrue(toUiProgress(bytes(5 * mb), 10 * mb, (5 * mb).toDouble()).shouldSkip)

        assertEquals("1.50 / 2.00 MB/s", SpeedFormatter.format(1.5, 2.0, true))
    }
}
