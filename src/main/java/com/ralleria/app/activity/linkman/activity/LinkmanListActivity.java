/*
 * Shows a searchable, sortable, filterable paged list of linkman records and opens a record's
 * detail on tap. The filter menu has a saler picker, which is started for a result, plus reset and
 * confirm buttons. The picked users are kept in salerList and shown as comma-joined names. On
 * confirm, changeFilter turns them into a single "in" rule on saler.id and refreshes. Each page is
 * loaded by sendRequest with the current token, pager state and filters, and parseData turns the
 * JSON into an EntityList<LinkmanView> for LinkmanListAdapter.
 */
package com.ralleria.app.activity.linkman.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.selvivio.customwidget.tableview.ReadView;
import com.selvivio.customwidget.toolview.bean.SearchKey;
import com.selvivio.customwidget.toolview.bean.SearchOrder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.activity.BaseFilterListActivity;
import com.ralleria.app.activity.linkman.adapter.LinkmanListAdapter;
import com.ralleria.app.api.ApiFactory;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.bean.Rule;
import com.ralleria.app.bean.Token;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.base.EntityList;
import com.ralleria.app.model.base.Response;
import com.ralleria.app.model.biz.view.LinkmanView;
import com.ralleria.app.model.entity.list.UserViewList;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.path.LinkmanPath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 联系人管理 - list
 */
public class LinkmanListActivity extends BaseFilterListActivity<LinkmanView> {

    protected static final String TAG = LinkmanListActivity.class.getSimpleName();
    private static final int REQUEST_USER = 10001;
    /**
     * Assigned only in getFilterMenuView, so it is null until the filter menu has been built.
     */
    private ReadView mRdvLinkmanSaler;
    /**
     * Current saler selection, shared by the picker call, the display, reset and changeFilter;
     * null or empty means no saler filter is applied.
     */
    private List<UserView> salerList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_USER:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The returned list replaces any earlier selection rather than being
                        // merged with it.
                        UserViewList userViewList = (UserViewList) bundle.getSerializable("BUNDLE_KEY_RESULT");
                        this.salerList = userViewList.getList();
                        // Names are joined with commas, so picking Ann and Bob shows "Ann,Bob".
                        mRdvLinkmanSaler.setTextValue(StringUtils.toString(UserView.getNameList(salerList), ","));
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void initView() {
        super.initView();
        setActionBarTitle(R.string.actionbar_title_linkman_list);
    }

    @Override
    protected void onItemClick(View view, int position) {
        // The adapter may return null for the position, so the click is ignored in that case.
        LinkmanView linkman = mAdapter.getItem(position);
        if (linkman != null) {
            // Only operateType 1 opens the detail screen; any other value makes the tap do
            // nothing.
            switch (operateType) {
                case 1:
                    LinkmanPath.showLinkmanDetail(LinkmanListActivity.this, linkman.id, getViewLocation(view));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.filter_linkman_sure:
                // Rules are rebuilt and a refresh is started before the menu closes.
                changeFilter();
                mFilterMenuWindow.dismiss();
                break;
            case R.id.filter_linkman_saler:
                // Passes the ids of the current selection, so reopening the picker starts from
                // what was chosen last time.
                UserPath.showMemberMultiplePickListForResult(this, REQUEST_USER, 13, "", UserView.getIdList(salerList), getViewLocation(v));
                break;

            case R.id.filter_linkman_reset:
                // Reset only clears the display and the selection; the rules and the list stay as
                // they are until the confirm button runs changeFilter.
                mRdvLinkmanSaler.clearTextValue();
                salerList = null;
                break;
            default:
                break;
        }
    }

    @Override
    protected List<SearchKey> getSearchKeyList() {
        // Each key pairs a server field path with its label; "client.name" searches on the linked
        // client's name.
        List<SearchKey> mSearchKeyList = new ArrayList<SearchKey>();
        mSearchKeyList.add(new SearchKey("name", "按姓名搜索"));
        mSearchKeyList.add(new SearchKey("client.name", "按客户名称搜索"));
        return mSearchKeyList;
    }

    @Override
    protected List<SearchOrder> getSearchOrderList() {
        List<SearchOrder> mSearchOrderList = new ArrayList<SearchOrder>();
        // Name order sorts on pinyin initials ascending, while both date orders put the newest
        // first.
        mSearchOrderList.add(new SearchOrder("pinYinHead", EnumManage.OrderType.asc.name(), "按姓名排序"));
        mSearchOrderList.add(new SearchOrder("createDate", EnumManage.OrderType.desc.name(), "按创建时间排序"));
        mSearchOrderList.add(new SearchOrder("modifyDate", EnumManage.OrderType.desc.name(), "按修改时间排序"));
        return mSearchOrderList;
    }

    @Override
    protected View getFilterMenuView() {
        // With a null parent, the root's XML layout params are not applied; the view is used as a
        // popup's content.
        View mFilterMenuView = LayoutInflater.from(this).inflate(R.layout.v3_list_filter_menu_linkman, null);

        // This assignment is what later lets onActivityResult, reset and changeFilter display or
        // clear the selection.
        mRdvLinkmanSaler = (ReadView) mFilterMenuView.findViewById(R.id.filter_linkman_saler);
        mRdvLinkmanSaler.setOnClickListener(this);

        mFilterMenuView.findViewById(R.id.filter_linkman_reset).setOnClickListener(this);
        mFilterMenuView.findViewById(R.id.filter_linkman_sure).setOnClickListener(this);

        return mFilterMenuView;
    }

    @Override
    protected void changeFilter() {
        // Clearing first means the rules reflect only the current selection; with nothing selected
        // no rule is added and the refresh returns the unfiltered list.
        filterRules.clear();
        if (salerList != null && salerList.size() > 0) {
            // For salers with ids 3 and 7 this adds Rule("saler.id", "in", "3,7").
            filterRules.add(new Rule("saler.id", Rule.StrOpType.in.name(), StringUtils.toString(UserView.getIdList(salerList), ",")));
        }
        refresh();
    }

    @Override
    protected RecycleBaseAdapter<LinkmanView> getListAdapter() {
        return new LinkmanListAdapter(LinkmanListActivity.this);
    }

    @Override
    protected Observable<Response<JsonElement>> sendRequest() {
        // The token is read once, when sendRequest is called, and the request is built inside
        // flatMap from its username and digest.
        return Observable.just(AppContext.instance().getToken())
                .flatMap(new Func1<Token, Observable<Response<JsonElement>>>() {
                    @Override
                    public Observable<Response<JsonElement>> call(Token token) {
                        // The pager supplies page number, row count, sort field and direction, and
                        // the time range, while isFilter() and getFilters() carry the filter state
                        // to the server.
                        return ApiFactory.getLinkmanService().getList(
                                token.username,
                                token.digest,
                                dataType,
                                keyId,
                                pager.page,
                                pager.rows,
                                pager.sidx,
                                pager.sord,
                                pager._startTime,
                                pager._endTime,
                                isFilter(),
                                getFilters());
                    }
                });
    }

    @Override
    protected EntityList<LinkmanView> parseData(JsonElement jsonElement) {
        // The anonymous TypeToken subclass keeps the generic type EntityList<LinkmanView>, so Gson
        // can build the right element type.
        return AppContext.gson().fromJson(jsonElement, new TypeToken<EntityList<LinkmanView>>() {
        }.getType());
    }

    @Override
    protected String getCacheKeyPrefix() {
        // Keeps this list's cached data apart from other lists that use the same base class.
        return CACHE_KEY_PREFIX;
    }

    private static final String CACHE_KEY_PREFIX = "linkman_list_";

}
