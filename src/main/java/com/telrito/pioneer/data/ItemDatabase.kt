/*
 * Stores items in SQLite and keeps them in a user-chosen order through a position column that Item
 * itself does not carry. insert appends at the next position, setOrder renumbers positions 0..n-1
 * from a list, and getAll reads in that order. values() maps every Item field except id and
 * position, so update changes an item's content while leaving its place alone. setOrder and
 * replaceAll each run inside one transaction, so a failure partway leaves the table as it was.
 */
package com.telrito.pioneer.data

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.telrito.pioneer.Status

/**
 * Keeps the items in one table, read back in their user-set position order. Tags are joined with
 * "," (the input dialog splits on commas, so no tag holds one).
 */
class ItemDatabase(context: Context) : SQLiteOpenHelper(context, "pioneer.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE items (id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER NOT NULL, " +
                "title TEXT NOT NULL, description TEXT NOT NULL, progress INTEGER NOT NULL, total INTEGER, " +
                "unit TEXT NOT NULL, tags TEXT NOT NULL, image_path TEXT, package_name TEXT NOT NULL, " +
                "status TEXT NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * The projection's order fixes the cursor indexes read below; for example, index 4 is total.
     * An empty tags string becomes an empty list, because splitting "" would give one empty tag.
     */
    fun getAll(): List<Item> = readableDatabase.query(
        "items",
        arrayOf("id", "title", "description", "progress", "total", "unit", "tags", "image_path", "package_name", "status"),
        null, null, null, null, "position"
    ).use { c ->
        buildList {
            while (c.moveToNext()) {
                add(Item(
                    id = c.getLong(0),
                    title = c.getString(1),
                    description = c.getString(2),
                    progress = c.getInt(3),
                    total = if (c.isNull(4)) null else c.getInt(4),
                    unit = c.getString(5),
                    tags = c.getString(6).let { if (it.isEmpty()) emptyList() else it.split(",") },
                    imagePath = c.getString(7),
                    packageName = c.getString(8),
                    status = Status.valueOf(c.getString(9)),
                ))
            }
        }
    }

    /** Adds the item after the last one and returns its new id. */
    fun insert(item: Item): Long {
        val db = writableDatabase
        // With no rows, MAX is null and COALESCE makes it -1, so the first item gets position 0;
        // later ones get the highest position plus one.
        val position = DatabaseUtils.longForQuery(db, "SELECT COALESCE(MAX(position), -1) + 1 FROM items", null)
        // values() has no id, so SQLite assigns one; an Item's own id, which is 0 for a new one,
        // is not stored.
        return db.insertOrThrow("items", null, values(item).apply { put("position", position) })
    }

    fun update(item: Item) {
        writableDatabase.update("items", values(item), "id = ?", arrayOf(item.id.toString()))
    }

    fun delete(item: Item) {
        writableDatabase.delete("items", "id = ?", arrayOf(item.id.toString()))
    }

    /** Stores the list order as the items' positions. */
    fun setOrder(items: List<Item>) = transaction { db ->
        items.forEachIndexed { index, item ->
            db.update("items", ContentValues().apply { put("position", index) }, "id = ?", arrayOf(item.id.toString()))
        }
    }

    /** Replaces every item with these, keeping their ids, in list order (for import). */
    fun replaceAll(items: List<Item>) = transaction { db ->
        db.delete("items", null, null)
        items.forEachIndexed { index, item ->
            db.insertOrThrow("items", null, values(item).apply {
                // The id is put explicitly so imported items keep theirs. A repeated id makes
                // insertOrThrow throw, and the transaction then rolls back the delete as well.
                put("id", item.id)
                put("position", index)
            })
        }
    }

    private fun transaction(block: (SQLiteDatabase) -> Unit) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            block(db)
            // Reached only when block returns normally; otherwise endTransaction rolls everything
            // back and the exception goes on to the caller.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun values(item: Item) = ContentValues().apply {
        put("title", item.title)
        put("description", item.description)
        put("progress", item.progress)
        put("total", item.total)
        put("unit", item.unit)
        put("tags", item.tags.joinToString(","))
        put("image_path", item.imagePath)
        put("package_name", item.packageName)
        put("status", item.status.name)
    }
}
