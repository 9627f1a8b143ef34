/*
 * Formats download speeds with two decimals. Locale.US keeps a dot as the separator on every
 * device, e.g. 1.456 becomes "1.46 MB/s".
 */
package com.norvavex.bronline.launcher.update

import java.util.Locale

object SpeedFormatter {
    /** Speeds in MB/s, e.g. "1.50 MB/s", or "1.50 / 2.00 MB/s" with the limit shown. */
    fun format(speed: Double, limit: Double, showLimit: Boolean): String =
        if (showLimit) String.format(Locale.US, "%.2f / %.2f MB/s", speed, limit)
        else String.format(Locale.US, "%.2f MB/s", speed)
}
