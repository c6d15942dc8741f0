/*
 * Gives the SwitchCompat of a ReadView row setToggle and getToggle, which pass straight to
 * setChecked and isChecked.
 */
package com.selvivio.customwidget.tableview;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The on/off switch of a ReadView row.
 */
public class TableToggleButton extends SwitchCompat {

    public TableToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToggle(boolean on) {
        setChecked(on);
    }

    public boolean getToggle() {
        return isChecked();
    }
}
