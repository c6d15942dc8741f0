/*
 * Lets an activity holding the emoji toolbar expose one call that toggles its visibility.
 */
package com.ralleria.app.activity.common;

/**
 * 包含ToolbarEmoji的Activity，可以实现该接口，并且在需要显示ToolbarEmoji的点上，
 * 调用{@link ToolbarEmojiVisiableControl#toggleToolbarEmoji()}将ToolbarEmoji显示出来
 */
public interface ToolbarEmojiVisiableControl {
    void toggleToolbarEmoji();
}
