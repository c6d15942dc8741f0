/*
 * Lets an implementer be handed the ToolbarVoiceFragment it should use.
 */
package com.ralleria.app.activity.common.fragment;

public interface ToolbarVoiceFragmentControl {
    /**
     * 设置按住说话Fragment
     *
     * @param fragment ToolbarVoiceFragment
     */
    void setVoiceFragment(ToolbarVoiceFragment fragment);
}
