package com.selvivio.customwidget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView for message text with links. With dispatchToParent set, it takes a touch only when the
 * touch starts on a link, so a press anywhere else reaches the row around it (its click, its
 * pressed state) even though the link movement method made this view clickable.
 */
public class TweetTextView extends TextView {
    private boolean mDispatchToParent;

    public TweetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDispatchToParent(boolean dispatchToParent) {
        mDispatchToParent = dispatchToParent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDispatchToParent && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && MyLinkMovementMethod.findLink(this, event) == null) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
