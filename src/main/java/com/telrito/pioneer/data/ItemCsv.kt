/*
 * Turns the item list into CSV text and back. write quotes each field as needed; parse first
 * splits the text into records with a small quote-aware scanner, checks the header, then builds an
 * Item from each row and drops the rows that do not fit. The picture path is not part of a row, so
 * a parsed Item always has a null imagePath.
 */
package com.telrito.pioneer.data

import com.telrito.pioneer.Status

/**
 * The CSV backup format: a header, then one row per item with every field but the picture. Tags
 * share one field, joined with ",".
 */
object ItemCsv {
    private const val HEADER = "id,title,description,progress,total,unit,tags,packageName,status"

    /**
     * Tags become one field: for example, tags reading and home give reading,home, which quote
     * then wraps in quotes because of the comma. A null total becomes an empty field.
     */
    fun write(items: List<Item>): String = buildString {
        append(HEADER).append('\n')
        for (item in items) {
            listOf(
                item.id.toString(), item.title, item.description, item.progress.toString(),
                item.total?.toString() ?: "", item.unit, item.tags.joinToString(","), item.packageName,
                item.status.name,
            ).joinTo(this, ",", postfix = "\n") { quote(it) }
        }
    }

    /** The items of [text], or an empty list when its first record is not the header. */
    fun parse(text: String): List<Item> {
        val records = records(text)
        // Compares whole field lists, so an empty text or any other header gives no items.
        if (records.firstOrNull() != HEADER.split(",")) return emptyList()
        return records.drop(1).mapNotNull(::toItem)
    }

    private fun quote(field: String) =
        if (field.any { it == ',' || it == '"' || it == '\r' || it == '\n' }) {
            "\"" + field.replace("\"", "\"\"") + "\""
        } else {
            field
        }

    private fun toItem(f: List<String>): Item? {
        // Rows of another length (a blank line is one empty field) or with no title are dropped,
        // and so is one whose id, progress, non-empty total or status does not parse.
        if (f.size != 9 || f[1].isEmpty()) return null
        return Item(
            id = f[0].toLongOrNull() ?: return null,
            title = f[1],
            description = f[2],
            progress = f[3].toIntOrNull() ?: return null,
            total = if (f[4].isEmpty()) null else f[4].toIntOrNull() ?: return null,
            unit = f[5],
            tags = if (f[6].isEmpty()) emptyList() else f[6].split(","),
            packageName = f[7],
            status = runCatching { Status.valueOf(f[8]) }.getOrNull() ?: return null,
        )
    }

    /** Splits RFC 4180 text into records; quoted fields may hold commas, "" and line breaks. */
    private fun records(text: String): List<List<String>> {
        val records = mutableListOf<List<String>>()
        var fields = mutableListOf<String>()
        val field = StringBuilder()
        var quoted = false
        var i = 0
        while (i < text.length) {
            val c = text[i]
            when {
                // Inside quotes, a doubled quote stands for one quote; i++ skips its second half.
                quoted && c == '"' && text.getOrNull(i + 1) == '"' -> { field.append('"'); i++ }
                quoted && c == '"' -> quoted = false
                quoted -> field.append(c)
                c == '"' -> quoted = true
                c == ',' -> { fields.add(field.toString()); field.clear() }
                c == '\r' || c == '\n' -> {
                    // A \r\n pair counts as a single line break.
                    if (c == '\r' && text.getOrNull(i + 1) == '\n') i++
                    fields.add(field.toString())
                    field.clear()
                    records.add(fields)
                    fields = mutableListOf()
                }
                else -> field.append(c)
            }
            i++
        }
        // Keeps a last record that has no line break after it.
        if (field.isNotEmpty() || fields.isNotEmpty()) records.add(fields + field.toString())
        return records
    }
}
