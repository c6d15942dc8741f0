/*
 * Adds three drop-down controls to a list screen. A search-key menu applies its choice to
 * mStSearch, and a sort menu writes its choice into pager.sidx and pager.sord before a refresh. A
 * filter panel shows a view that a subclass supplies. Subclasses provide the key and order lists
 * and the panel view, and initView applies the first key and first order as defaults, matching the
 * adapters' initial select index 0. The two list menus are built on first click, dropped after a
 * selection and rebuilt on the next click, while their adapters and the filter view are created
 * once and reused.
 */
package com.ralleria.app.activity.common.activity;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;

import butterknife.Bind;
import butterknife.OnClick;

import com.selvivio.customwidget.toolview.adapter.SearchKeyAdapter;
import com.selvivio.customwidget.toolview.adapter.SearchOrderAdapter;
import com.selvivio.customwidget.toolview.bean.SearchKey;
import com.selvivio.customwidget.toolview.bean.SearchOrder;
import com.selvivio.location.utils.StringUtils;
import com.ralleria.app.R;
import com.ralleria.app.model.base.Entity;

import java.util.List;

public abstract class BaseFilterListActivity<T extends Entity> extends BaseListActivity<T> {

    private static final String TAG = BaseFilterListActivity.class.getSimpleName();

    //下拉菜单进行的搜索
    protected SearchKeyAdapter mSearchKeyAdapter;
    protected ListPopupWindow mSearchKeyMenuWindow;
    protected List<SearchKey> mSearchKeyList;
    //搜索的方式
    protected SearchOrderAdapter mSearchOrderAdapter;
    protected ListPopupWindow mSearchOrderMenuWindow;
    protected List<SearchOrder> mSearchOrderList;
    //筛选
    protected PopupWindow mFilterMenuWindow;
    protected View mFilterMenuView;
    @Bind(R.id.search_order)
    protected Button mBtnOrder;
    @Bind(R.id.search_filter)
    protected Button mBtnFilter;


    @Override
    protected void initView() {
        super.initView();
        mSearchKeyList = getSearchKeyList();
        // A null or empty list leaves mStSearch's key untouched, and the key menu never opens.
        if (mSearchKeyList != null && mSearchKeyList.size() > 0) {
            mStSearch.setSearchKeyData(mSearchKeyList.get(0), true);
        }
        mSearchOrderList = getSearchOrderList();
        if (mSearchOrderList != null && mSearchOrderList.size() > 0) {
            // Only the pager fields are set here and no refresh is triggered, so the default sort
            // takes effect on the next load.
            pager.sidx = mSearchOrderList.get(0).getOrderBy();
            pager.sord = mSearchOrderList.get(0).getOrderType();
        }
    }

    @Override
    public final void onSearchKeyClick(View v) {
        showSearchKeyMenu(v);
    }

    @OnClick(R.id.search_order)
    void onClick_Order(View v) {
        showSearchOrderMenu(v);
    }

    @OnClick(R.id.search_filter)
    void onClick_Filter(View v) {
        showFilterMenu(v);
    }

    /******************* SearchKey ********************/
    private void showSearchKeyMenu(View v) {
        if (mSearchKeyList != null && mSearchKeyList.size() > 0) {
            // The window is created only when null, and its anchor is fixed to the view passed at
            // creation, so a window reused after an outside-touch dismissal shows under that first
            // anchor.
            if (mSearchKeyMenuWindow == null) {
                mSearchKeyMenuWindow = new ListPopupWindow(this);
                mSearchKeyMenuWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popo_menu_dialog_width));
                mSearchKeyMenuWindow.setAnchorView(v);
                mSearchKeyMenuWindow.setModal(true);

                // The adapter survives window rebuilds, keeping the last selected index
                // highlighted when the menu reopens.
                if (mSearchKeyAdapter == null) {
                    mSearchKeyAdapter = new SearchKeyAdapter(this);
                    mSearchKeyAdapter.setData(mSearchKeyList);
                    mSearchKeyAdapter.setSelectIndex(0);
                }
                mSearchKeyMenuWindow.setAdapter(mSearchKeyAdapter);
                mSearchKeyMenuWindow.setOnItemClickListener(mSearchKeyAdapterOnItemClickListener);
            }
            if (!mSearchKeyMenuWindow.isShowing()) {
                mSearchKeyMenuWindow.show();
            }
        }
    }

    private AdapterView.OnItemClickListener mSearchKeyAdapterOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSearchKeyAdapter.setSelectIndex(position);
            mStSearch.changeSearchKey(mSearchKeyAdapter.getItem(position));
            // The search reruns only when the search box already holds text; with empty text only
            // the key changes.
            if (StringUtils.isNotEmpty(mStSearch.getMEtTextValue()))
                mStSearch.search();
            if (mSearchKeyMenuWindow != null) {
                mSearchKeyMenuWindow.dismiss();
                // Nulling forces a fresh window on the next click, reusing the existing adapter.
                mSearchKeyMenuWindow = null;
            }
        }
    };

    /******************* Sort ********************/

    private void showSearchOrderMenu(View v) {
        if (mSearchOrderList != null && mSearchOrderList.size() > 0) {
            if (mSearchOrderMenuWindow == null) {
                mSearchOrderMenuWindow = new ListPopupWindow(this);
                mSearchOrderMenuWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popo_menu_dialog_width));
                mSearchOrderMenuWindow.setAnchorView(v);
                mSearchOrderMenuWindow.setModal(true);

                if (mSearchOrderAdapter == null) {
                    mSearchOrderAdapter = new SearchOrderAdapter(this);
                    mSearchOrderAdapter.setData(mSearchOrderList);
                    mSearchOrderAdapter.setSelectIndex(0);
                }
                mSearchOrderMenuWindow.setAdapter(mSearchOrderAdapter);
                mSearchOrderMenuWindow.setOnItemClickListener(mSearchOrderAdapterOnItemClickListener);
            }
            if (!mSearchOrderMenuWindow.isShowing()) {
                mSearchOrderMenuWindow.show();
            }
        }
    }

    private AdapterView.OnItemClickListener mSearchOrderAdapterOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSearchOrderAdapter.setSelectIndex(position);
            // For example, picking position 2 marks it selected, then copies that order's field
            // and direction into pager and reloads the list through refresh.
            changeOrder(mSearchOrderAdapter.getItem(position));
            if (mSearchOrderMenuWindow != null) {
                mSearchOrderMenuWindow.dismiss();
                mSearchOrderMenuWindow = null;
            }
        }
    };

    private void changeOrder(SearchOrder searchOrder) {
        pager.sidx = searchOrder.getOrderBy();
        pager.sord = searchOrder.getOrderType();
        refresh();
    }

    /******************* filter ********************/
    private void showFilterMenu(View v) {
        // The subclass view is requested on each click until it returns non-null, then cached; a
        // null result makes the filter button do nothing.
        if (mFilterMenuView == null) {
            mFilterMenuView = getFilterMenuView();
        }
        if (mFilterMenuView != null) {
            // A new window is made on every click, sized to the list's current width and height
            // and focusable so it takes touches; the previous window object in the field is
            // replaced.
            mFilterMenuWindow = new PopupWindow(mFilterMenuView, mRvList.getWidth(), mRvList.getHeight(), true);
            // A fully transparent background keeps only the subclass view visible.
            mFilterMenuWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            mFilterMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            mFilterMenuWindow.showAsDropDown(v);
        }
    }

    /**
     * Hook a subclass implements to apply the choices made in its filter panel.
     */
    protected abstract void changeFilter();

    /**
     * The first entry becomes the default key; null or empty disables the key menu.
     */
    protected abstract List<SearchKey> getSearchKeyList();

    /**
     * The first entry gives the initial sort; null or empty disables the sort menu and leaves
     * pager's sort fields unset by this class.
     */
    protected abstract List<SearchOrder> getSearchOrderList();

    protected abstract View getFilterMenuView();

}
