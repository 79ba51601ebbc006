/*
 * Told of an item and its position when that item is updated.
 */
package com.apptimize;

interface ItemListener {
    void onItemUpdated(Object item, int position);
}
