package com.selvivio.customwidget.wheelview;

/**
 * Callback for wheel value changes, given the value before and after.
 */
public interface OnWheelChangedListener {
    /**
     * 滑轮改变时调用
     *
     * @param wheel
     * @param oldValue
     * @param newValue
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
