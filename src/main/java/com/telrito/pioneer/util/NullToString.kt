package com.telrito.pioneer.util

/** The text shown for a total: "∞" when there is none. */
fun Int?.nullToString(): String = this?.toString() ?: "∞"
