/*
 * Lets an implementer be handed an EmojiFragment instance.
 */
package com.ralleria.app.activity.common.fragment;

import com.ralleria.app.emoji.EmojiFragment;

public interface ToolbarEmojiFragmentControl {

    void setEmojiFragment(EmojiFragment fragment);
}
