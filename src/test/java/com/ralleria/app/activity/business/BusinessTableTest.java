/*
 * Checks the business table screen against one business, under Robolectric with the app logged in.
 * One test reads the client, the info line and the negotiation count, then opens the negotiation
 * list and the business detail from their rows. The other writes a comment, runs the upload
 * service by hand and sees the count and the comment list update.
 */
package com.ralleria.app.activity.business;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.SimpleBackActivity;

import com.ralleria.app.service.ServerTaskService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import static com.ralleria.app.activity.business.BusinessInputTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The business table: the business and its negotiations, each opening its screen; a comment. */
@Config(qualifiers = "h800dp") // room for the history below the rows
public class BusinessTableTest extends AppHarness {

    @Test
    public void theTableShowsTheBusinessAndOpensItsDetailAndItsNegotiations() {
        Activity table = table(loginToMain("admin", "admin123"), "华远服务器采购");
        assertEquals("北京华远科技有限公司", text(table, R.id.table_business_client));
        // The info line joins the expected deal date and the amount, with a thousands separator
        // and two decimals.
        assertEquals("预计成交日期：2024-08-30  预计金额：￥48,000.00", text(table, R.id.table_business_info));
        assertEquals("1", text(table, R.id.table_negotiation_count));

        // The negotiation row opens a SimpleBackActivity list; its rows are counted with
        // BusinessListTest.names once loaded.
        table.findViewById(R.id.table_negotiation).performClick();
        Activity negotiations = next(table);
        assertTrue(negotiations instanceof SimpleBackActivity);
        RecyclerView rows = (RecyclerView) negotiations.findViewById(R.id.recycleView);
        assertTrue(waitFor(() -> BusinessListTest.names(rows).size() == 1, 10000));
        assertTrue(BusinessListTest.names(rows).get(0).startsWith("需求沟通"));

        table.findViewById(R.id.table_business).performClick();
        Activity detail = next(table);
        assertTrue(detail instanceof DetailActivity);
        assertTrue(waitFor(() -> "华远服务器采购".equals(read(detail, R.id.read_business_name)), 10000));
    }

    @Test
    public void aCommentWrittenInTheTableIsSentAndCounted() {
        Activity table = table(loginToMain("admin", "admin123"), "华远服务器采购");
        assertEquals("评论(0)", text(table, R.id.ui_toolbar_view_comment));
        // Sending a comment only starts a service; Robolectric records the intent, so the test
        // builds ServerTaskService from it and runs one command before the count can change.
        table.findViewById(R.id.ui_toolbar_write_comment).performClick();
        ((EditText) table.findViewById(R.id.emoji_et_input)).setText("客户要求月底前报价");
        table.findViewById(R.id.emoji_btn_send).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(waitFor(() -> app.peekNextStartedService() != null, 10000));
        Robolectric.buildService(ServerTaskService.class, app.getNextStartedService()).create().startCommand(0, 1);
        assertTrue(waitFor(() -> "评论(1)".equals(text(table, R.id.ui_toolbar_view_comment)), 10000));
        table.findViewById(R.id.ui_toolbar_view_comment).performClick();
        Activity comments = next(table);
        RecyclerView rows = (RecyclerView) comments.findViewById(R.id.recycleView);
        // The comment list binds rows asynchronously, so the first row is polled until its content
        // view exists and shows the sent text.
        assertTrue(waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.comment_listitem_content) != null
                && "客户要求月底前报价".equals(((TextView) rows.getChildAt(0).findViewById(R.id.comment_listitem_content)).getText().toString()), 10000));
    }
}
