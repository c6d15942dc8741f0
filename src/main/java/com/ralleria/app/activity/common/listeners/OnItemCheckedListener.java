/*
 * Reports that the item at a position became checked or unchecked.
 */
package com.ralleria.app.activity.common.listeners;

public interface OnItemCheckedListener {
    void onItemChecked(int position, boolean checked);
}
