/*
 * A key function that returns null for every item, whatever the item is.
 */
package com.telrito.pioneer.screens

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
