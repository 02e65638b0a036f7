package com.telrito.pioneer.data

import com.telrito.pioneer.Status

/**
 * One tracked item. A null total means the item has no total; an empty packageName means no app
 * shortcut; imagePath is the path of the picture's file in the app's files.
 */
data class Item(
    val id: Long = 0,
    val title: String,
    val description: String = "",
    val progress: Int = 0,
    val total: Int? = null,
    val unit: String = "",
    val tags: List<String> = emptyList(),
    val imagePath: String? = null,
    val packageName: String = "",
    val status: Status = Status.IN_PROGRESS,
)
