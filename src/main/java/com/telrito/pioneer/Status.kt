/*
 * Defines three fixed states: in progress, completed and archived.
 */
package com.telrito.pioneer

enum class Status {
  IN_PROGRESS, COMPLETED, ARCHIVED;
}
