/*
 * Follows a client's event history: a user opens the client's detail through clientDetail, taps
 * the history row and gets a list of events by user and kind. A client without events shows a
 * placeholder row that opens nothing.
 */
package com.ralleria.app.activity.community;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.ralleria.app.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A client's event history: client list, its table, its detail, the follow-up row. */
public class ResumeTest extends Screens {

    @Test
    public void theHistoryListsTheEventsOfTheClientsRecords() {
        // The colleague adds a contact to client 1001, so the newest event is by someone other
        // than the signed-in user.
        asUser("lisi", "123456", "linkman!create.action", "linkman.clientId", "1001", "linkman.name", "周秘书");
        Activity detail = clientDetail("zhangsan", "123456", "北京华远科技有限公司");
        // The history row of the detail shows the newest event's title; tapping it opens the list.
        waitForView(detail, "新建了：周秘书").performClick();
        Activity history = next(detail);
        RecyclerView rows = (RecyclerView) history.findViewById(R.id.recycleView);
        // Both events come from the server, so the rows are polled until both are there.
        assertTrue(waitFor(() -> column(rows, R.id.resume_listitem_username).size() == 2, 10000));
        // Newest first: the colleague's event, then one by the signed-in user.
        assertEquals(Arrays.asList("李四", "张三"), column(rows, R.id.resume_listitem_username));
        assertEquals(Arrays.asList("新建", "新建"), column(rows, R.id.resume_listitem_event));
        // Titles may go on after the shown text, so only their start is compared.
        assertTrue(column(rows, R.id.resume_listitem_title).get(0).startsWith("新建了：周秘书"));
    }

    @Test
    public void aClientWithoutHistoryOpensNoList() {
        Activity detail = clientDetail("zhangsan", "123456", "广州恒信制造厂");
        waitForView(detail, "暂无").performClick();
        // Tapping "暂无" starts no screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
