/*
 * Checks the comment round trip for one linkman, by opening its detail, typing and sending a
 * comment, running by hand the ServerTaskService the send starts, then asserting the text appears
 * in the comment list and the toolbar count goes from 0 to 1.
 */
package com.ralleria.app.activity.linkman;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.service.ServerTaskService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A comment on a linkman, written in its detail and shown in its comment list. */
public class LinkmanCommentTest extends AppHarness {

    @Test
    public void aCommentOnALinkmanShowsInItsCommentList() {
        // The seed's 赵经理 starts with no comments, so the toolbar reads 评论(0) before anything is
        // sent.
        Activity list = LinkmanListTest.openList();
        Activity detail = LinkmanListTest.openLinkman(list, "赵经理");
        assertEquals("评论(0)", text(detail, R.id.ui_toolbar_view_comment));

        // The write button has to be clicked first so that the input box and send button are
        // present on the detail screen.
        detail.findViewById(R.id.ui_toolbar_write_comment).performClick();
        ((EditText) detail.findViewById(R.id.emoji_et_input)).setText("生日前寄贺卡");
        detail.findViewById(R.id.emoji_btn_send).performClick();
        // The send does not post directly; it starts a service. Under Robolectric a started
        // service is only recorded, so the test waits for the intent and then builds and starts
        // the service itself.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(waitFor(() -> app.peekNextStartedService() != null, 10000));
        Intent service = app.getNextStartedService();
        Robolectric.buildService(ServerTaskService.class, service).create().startCommand(0, 1);

        // The screen opened after the detail is taken as the comment list; its rows load
        // asynchronously, hence the wait on child count.
        Activity comments = next(detail);
        RecyclerView shown = (RecyclerView) findExact(comments.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(waitFor(() -> shown.getChildCount() > 0, 10000));
        assertNotNull(findExact(shown, "生日前寄贺卡"));
        // The detail's count is read again after the list shows the comment, so it must have been
        // refreshed to 评论(1).
        assertEquals("评论(1)", text(detail, R.id.ui_toolbar_view_comment));
    }

    /** The first view that is of this class or is a text view showing exactly this text. */
    private static View findExact(View view, Object what) {
        // A Class argument matches by type; anything else matches only a TextView whose text
        // equals it exactly, so a partial text is not found.
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && ((TextView) view).getText().toString().equals(what)) return view;
        // A depth-first search in child order, so the first match in that order wins; a plain View
        // ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findExact(((ViewGroup) view).getChildAt(i), what);
            if (found != null) return found;
        }
        return null;
    }
}
