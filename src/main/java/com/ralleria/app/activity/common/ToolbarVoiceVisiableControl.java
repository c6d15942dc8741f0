/*
 * Lets an activity holding the voice toolbar expose one call that toggles its visibility.
 */
package com.ralleria.app.activity.common;

/**
 * 包含ToolbarVoice的Activity，可以实现该接口，并且在需要显示ToolbarVoice的点上，
 * 调用{@link ToolbarVoiceVisiableControl#toggleToolbarVoice()}将ToolbarVoice显示出来
 */
public interface ToolbarVoiceVisiableControl {
    void toggleToolbarVoice();
}
