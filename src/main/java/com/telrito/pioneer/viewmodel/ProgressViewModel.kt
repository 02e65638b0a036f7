/*
 * Sits between the screens and ItemDatabase: each change goes to the database first, then reload
 * replaces the StateFlow's list with a fresh getAll, so the list always shows the stored order and
 * ids. Backup export and import go through ItemCsv and the content resolver, and any exception is
 * caught and logged instead of being passed on.
 */
package com.telrito.pioneer.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.telrito.pioneer.data.Item
import com.telrito.pioneer.data.ItemCsv
import com.telrito.pioneer.data.ItemDatabase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Holds the items; every change is written to the database and the list is read back from it. */
class ProgressViewModel(application: Application) : AndroidViewModel(application) {
    private val db = ItemDatabase(application)
    /**
     * Read synchronously when the view model is built.
     */
    private val _items = MutableStateFlow(db.getAll())
    val items: StateFlow<List<Item>> = _items.asStateFlow()

    fun addItem(item: Item) {
        db.insert(item)
        reload()
    }

    /** ProgressCard calls this each time its item changes, so an unchanged item writes and emits nothing. */
    fun updateItem(item: Item) {
        val stored = _items.value.find { it.id == item.id }
        // An id that is not in the list is ignored; data class equality means an item identical in
        // every field also writes nothing.
        if (stored == null || stored == item) return
        db.update(item)
        reload()
    }

    fun deleteItem(item: Item) {
        db.delete(item)
        reload()
    }

    /** Stores the order of the whole list, hidden items included. */
    fun updateOrder(items: List<Item>) {
        db.setOrder(items)
        reload()
    }

    fun exportToUri(context: Context, uri: Uri) {
        try {
            // When openOutputStream gives null, nothing is written.
            context.contentResolver.openOutputStream(uri)?.bufferedWriter()?.use { it.write(ItemCsv.write(_items.value)) }
        } catch (e: Exception) {
            Log.e("ProgressViewModel", "Export failed", e)
        }
    }

    /** Restores the file's items; a file that is not such a CSV leaves the items as they were. */
    fun importFromCSV(context: Context, uri: Uri) {
        try {
            val text = context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() } ?: return
            val imported = ItemCsv.parse(text)
            // A file with the wrong header, or whose rows are all dropped, parses to nothing and
            // leaves the database untouched.
            if (imported.isEmpty()) return
            db.replaceAll(imported)
            reload()
        } catch (e: Exception) {
            Log.e("ProgressViewModel", "Import failed", e)
        }
    }

    private fun reload() {
        _items.value = db.getAll()
    }

    override fun onCleared() {
        db.close()
    }
}
