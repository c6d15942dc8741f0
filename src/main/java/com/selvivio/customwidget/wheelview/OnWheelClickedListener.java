package com.selvivio.customwidget.wheelview;

/**
 * Callback for a tap on a wheel item, given that item's index.
 */
public interface OnWheelClickedListener {

    /**
     * 滑轮被点击调用这个方法
     *
     * @param wheel
     * @param itemIndex
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
