/*
 * Turns a per-item content-type lambda into an index-based one by looking up items[index].
 */
package com.telrito.pioneer.screens

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
