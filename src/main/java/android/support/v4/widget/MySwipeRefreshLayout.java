/*
 * Decides for each gesture whether the refresh layout may take it over. The down point is
 * recorded, and each move is compared with it against the touch slop. Once a drag goes sideways
 * further than the slop and further than it goes vertically, the layout stops intercepting for the
 * rest of that gesture. All other events go on to the parent's own interception logic.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves mostly horizontal drags to its children (pagers, horizontal
 * lists); only a drag that is more vertical than horizontal can start a pull to refresh.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mHorizontalDrag;

    public MySwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop is scaled for screen density, so the sideways threshold is the same physical
        // distance on every device.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Reset on each new gesture so that an earlier sideways drag does not block this
                // one.
                mHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is marked sideways it stays with the child, even if later moves
                // turn vertical.
                if (mHorizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // With a slop of 8, a move of dx 10 and dy 4 marks the gesture sideways, while dx
                // 10 and dy 12 does not, so a vertical pull can still start.
                if (dx > mTouchSlop && dx > dy) {
                    mHorizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHorizontalDrag = false;
                break;
        }
        // Down, undecided moves, up and cancel still reach the parent so it keeps its own drag
        // tracking current.
        return super.onInterceptTouchEvent(ev);
    }
}
