/*
 * Sorts ApplicationInfo entries alphabetically by the label PackageManager reports for each one,
 * comparing lowercased text so that letter case does not change the order.
 */
package com.telrito.pioneer.screens

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import java.util.Comparator

class AppLabelComparator(
    private val packageManager: PackageManager,
) : Comparator<ApplicationInfo> {
    override fun compare(a: ApplicationInfo, b: ApplicationInfo): Int {
        // Labels are looked up again on every comparison and are not cached.
        val leftLabel = packageManager.getApplicationLabel(a).toString().lowercase()
        val rightLabel = packageManager.getApplicationLabel(b).toString().lowercase()
        return compareValues(leftLabel, rightLabel)
    }
}
