/*
 * Tests the product screens reached from the main drawer, under Robolectric with the admin logged
 * in. productList opens the list and waits for three named rows. The tests open one product's
 * detail, then narrow the list through the category dialog and widen it again. names and text read
 * visible row views, so the h800dp qualifier keeps every row laid out.
 */
package com.ralleria.app.activity.business;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.SimpleBackActivity;
import com.ralleria.app.activity.common.view.ProductCategoryPickDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Products from the drawer: the list, a product's detail, and the list narrowed to a category picked in its dialog. */
@Config(qualifiers = "h800dp") // room for every row
public class ProductTest extends AppHarness {

    @Test
    public void theDrawerListsTheProductsAndOpensOnesDetail() {
        Activity list = productList();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        // Rows are located by their name, not by a fixed position, so the check does not depend on
        // the order the server returns.
        assertEquals("单价 ¥20000.00", text(rows.getChildAt(names(rows).indexOf("服务器")), R.id.product_listitem_price));
        rows.getChildAt(names(rows).indexOf("服务器")).performClick();
        Activity detail = next(list);
        assertTrue(detail instanceof DetailActivity);
        assertTrue(waitFor(() -> "服务器".equals(read(detail, R.id.read_product_name)), 10000));
        assertEquals("硬件", read(detail, R.id.read_product_category));
        assertEquals("¥15000.00", read(detail, R.id.read_product_cost));
        assertEquals("12", read(detail, R.id.read_product_stock));
    }

    @Test
    public void aCategoryPickedInItsDialogNarrowsTheList() {
        Activity list = productList();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        list.findViewById(R.id.toolbar_button).performClick();
        // The category dialog is awaited rather than read at once, since it appears only after the
        // click is handled.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProductCategoryPickDialog, 10000));
        // the wheels start at the first category and its first sub-category
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // The toolbar button's label takes the picked category, prefixed by the list's title.
        assertEquals("产品 硬件", text(list.findViewById(R.id.toolbar_button), R.id.toolbar_button_text));
        assertTrue(waitFor(() -> names(rows).equals(Arrays.asList("服务器")), 10000));

        list.findViewById(R.id.toolbar_button).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().isShowing(), 10000));
        // The negative button returns the list to all three products.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_negative).performClick();
        assertTrue(waitFor(() -> names(rows).size() == 3, 10000));
    }

    /**
     * Logs in, opens products from the drawer and returns the list once all three rows are shown.
     */
    private static Activity productList() {
        Activity main = loginToMain("admin", "admin123");
        main.findViewById(R.id.main_menu_product).performClick();
        Activity list = next(main);
        assertTrue(list instanceof SimpleBackActivity);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        assertTrue(waitFor(() -> names(rows).size() == 3, 10000));
        return list;
    }

    /**
     * Collects the names of the laid-out rows only; a child without a product name view is
     * skipped.
     */
    private static List<String> names(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.product_listitem_name);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    /**
     * Reads the text of a TextView found under the given view.
     */
    private static String text(android.view.View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
