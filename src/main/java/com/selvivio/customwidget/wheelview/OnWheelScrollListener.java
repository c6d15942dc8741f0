package com.selvivio.customwidget.wheelview;

/**
 * Callbacks for the start and the end of wheel scrolling.
 */
public interface OnWheelScrollListener {

    /**
     * 滚动开始时调用
     *
     * @param wheel
     */
    void onScrollingStarted(WheelView wheel);

    /**
     *滚动停止时调用
     *
     * @param wheel
     */
    void onScrollingFinished(WheelView wheel);
}
