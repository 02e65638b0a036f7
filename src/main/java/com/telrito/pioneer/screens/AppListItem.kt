/*
 * Renders one tappable, full-width row of an app picker that shows the app's label. Tapping the
 * row writes the app's package name into the shared input state, then hides the picker by setting
 * its visibility flag to false. The caller owns both MutableState values.
 */
package com.telrito.pioneer.screens

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.AppListItem(
    index: Int,
    items: List<ApplicationInfo>,
    packageManager: PackageManager,
    inputPackageName: MutableState<String>,
    showPicker: MutableState<Boolean>,
) {
    // The index must be within the bounds of items, or this lookup throws.
    val app = items[index]
    Text(
        text = packageManager.getApplicationLabel(app).toString(),
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                inputPackageName.value = app.packageName
                showPicker.value = false
            }
            .padding(16.dp),
    )
}
