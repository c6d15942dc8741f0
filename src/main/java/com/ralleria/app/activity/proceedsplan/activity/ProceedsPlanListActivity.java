/*
 * Shows proceeds plans in a list with search, sort and a filter popup, and routes row taps to
 * detail or follow-up entry screens. The base list activity calls getFilterMenuView to build the
 * popup, and onClick then reacts to its controls. Pressing the confirm button runs changeFilter,
 * which rebuilds filterRules from the popup fields and salerList and then refreshes. sendRequest
 * fetches a page through the proceeds-plan service using the current token, pager and filters, and
 * parseData turns the reply into an EntityList. salerList is filled by the user picker's result in
 * onActivityResult and is shared by the picker request, the filter rules and the reset button.
 */
package com.ralleria.app.activity.proceedsplan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvivio.customwidget.tableview.ReadView;
import com.selvivio.customwidget.toolview.bean.SearchKey;
import com.selvivio.customwidget.toolview.bean.SearchOrder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.activity.BaseFilterListActivity;
import com.ralleria.app.activity.proceedsplan.adapter.ProceedsPlanListAdapter;
import com.ralleria.app.api.ApiFactory;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.bean.Rule;
import com.ralleria.app.bean.Token;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.base.EntityList;
import com.ralleria.app.model.base.Response;
import com.ralleria.app.model.biz.view.ProceedsPlanView;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.list.UserViewList;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.path.ProceedsPlanPath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ProceedsPlanListActivity extends BaseFilterListActivity<ProceedsPlanView> {
	protected static final String TAG = ProceedsPlanListActivity.class.getSimpleName();
    private static final String CACHE_KEY_PREFIX = "proceedsPlan_list_";

	/**
	 * Request code used both when launching the salesperson picker and when matching its result in
	 * onActivityResult.
	 */
	private static final int REQUEST_USER = 10001; // 请求销售人员
	
	private TextView mTvProceedsPlanPreDate_Start;
	private TextView mTvProceedsPlanPreDate_End;
	private TextView mTvProceedsPlanInvoiceDate_Start;
	private TextView mTvProceedsPlanInvoiceDate_End;
	private TextView mTvProceedsPlanRealDate_Start;
	private TextView mTvProceedsPlanRealDate_End;
	private ReadView mRdvProceedsPlanPlanState;
	private ReadView mRdvProceedsPlanSaler;
	
	/**
	 * Salespeople chosen in the user picker. It is null until a pick returns and again after
	 * reset, and it is read for the filter rule and for preselecting the picker.
	 */
	private List<UserView> salerList;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_USER && resultCode == Activity.RESULT_OK){ // 用户返回结果
			if(data != null){ 
				Bundle bundle = data.getExtras();
				if(bundle != null){
					UserViewList pickList = (UserViewList) bundle.getSerializable("BUNDLE_KEY_RESULT");
					salerList = pickList.getList();
					mRdvProceedsPlanSaler.setTextValue(StringUtils.toString(UserView.getNameList(salerList), ","));
				}
			}
		} 
	}
    /**
	 * 视图
	 */
    @Override
    protected void initView() {
        super.initView();
        setActionBarTitle(R.string.actionbar_title_proceedsplan_list);
    }  

	@Override
	protected void onItemClick(View view, int position) {
		ProceedsPlanView proceedsPlan = mAdapter.getItem(position);
		if (proceedsPlan != null){
			switch(operateType){
			case 1:
				ProceedsPlanPath.showProceedsPlanDetail(this,proceedsPlan.id, getViewLocation(view));
				break;
			case 97:
				if(EnumManage.ProceedsPlanEnum.Plan.equals(proceedsPlan.formState)){
					ProceedsPlanPath.showProceedsPlanInvoice(this,proceedsPlan.id);
					finish();
				}else{
					AppContext.showToast(getResources().getString(R.string.operation_fail_formstate,proceedsPlan.formState.value()));
				}
				break;
            case 98:
                if(EnumManage.ProceedsPlanEnum.Invoice.equals(proceedsPlan.formState) ){
                    ProceedsPlanPath.showProceedsPlanInputInvoice(this, proceedsPlan.id);
                    finish();
                }else if(EnumManage.ProceedsPlanEnum.Unfinished.equals(proceedsPlan.formState)){
                    ProceedsPlanPath.showProceedsPlanInputUnfinish(this, proceedsPlan.id);
                    finish();
                }else{
                    AppContext.showToast(getResources().getString(R.string.operation_fail_formstate,proceedsPlan.formState.value()));
                }
                break;
			}
		}
	}

	@Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
		case R.id.filter_proceedsplan_sure:
			changeFilter();
			mFilterMenuWindow.dismiss();
			break;
        case R.id.filter_proceedsplan_predate_start:
        case R.id.filter_proceedsplan_predate_end:
        case R.id.filter_proceedsplan_invoicedate_start:
        case R.id.filter_proceedsplan_invoicedate_end:
        case R.id.filter_proceedsplan_realdate_start:
        case R.id.filter_proceedsplan_realdate_end:
        	TextView targetView = (TextView) v;
            UIHelper.showDatePickDialog(this, targetView, 30, 30);
            break;
        case R.id.filter_proceedsplan_planstate:
            // 计划状态
            UIHelper.showProceedsPlanFormStateDialog(this,(ReadView) v);
            break;
        case R.id.filter_proceedsplan_saler:
            // 销售人员
        	UserPath.showMemberMultiplePickListForResult(this, REQUEST_USER,
        			13, "", UserView.getIdList(salerList), getViewLocation(v));
            break;
        case R.id.filter_proceedsplan_reset:
            // 重置
        	mTvProceedsPlanPreDate_Start.setText("");
        	mTvProceedsPlanPreDate_End.setText("");
        	mTvProceedsPlanInvoiceDate_Start.setText("");
        	mTvProceedsPlanInvoiceDate_End.setText("");
        	mTvProceedsPlanRealDate_Start.setText("");
        	mTvProceedsPlanRealDate_End.setText("");
        	mRdvProceedsPlanPlanState.clearTextValue();
        	mRdvProceedsPlanSaler.clearTextValue();
        	salerList = null;
            break;
	    }
	}

	@Override
	protected List<SearchKey> getSearchKeyList() {
		List<SearchKey> mSearchKeyList = new ArrayList<>();
		mSearchKeyList.add(new SearchKey("name", "按履约名称搜索"));
		mSearchKeyList.add(new SearchKey("contract.name", "按成交名称搜索"));
		mSearchKeyList.add(new SearchKey("client.name", "按客户名称搜索"));
		return mSearchKeyList;
	}

	@Override
	protected List<SearchOrder> getSearchOrderList() {
		List<SearchOrder> mSearchOrderList = new ArrayList<>();
		mSearchOrderList.add(new SearchOrder("preDate", EnumManage.OrderType.desc.name(), "按预计时间排序"));
		mSearchOrderList.add(new SearchOrder("invoiceDate", EnumManage.OrderType.desc.name(), "按开票时间排序"));
		mSearchOrderList.add(new SearchOrder("realDate", EnumManage.OrderType.desc.name(), "按收款时间排序"));
		mSearchOrderList.add(new SearchOrder("createDate", EnumManage.OrderType.desc.name(), "按创建时间排序"));
		mSearchOrderList.add(new SearchOrder("modifyDate", EnumManage.OrderType.desc.name(), "按修改时间排序"));
		return mSearchOrderList;
	}

	@Override
	protected View getFilterMenuView() {
		View mFilterMenuView = LayoutInflater.from(this).inflate(R.layout.v3_list_filter_menu_proceedsplan, null);
		mTvProceedsPlanPreDate_Start = (TextView) mFilterMenuView.findViewById(R.id.filter_proceedsplan_predate_start);
		mTvProceedsPlanPreDate_End = (TextView) mFilterMenuView.findViewById(R.id.filter_proceedsplan_predate_end);
		mTvProceedsPlanInvoiceDate_Start = (TextView) mFilterMenuView.findViewById(R.id.filter_proceedsplan_invoicedate_start);
		mTvProceedsPlanInvoiceDate_End = (TextView) mFilterMenuView.findViewById(R.id.filter_proceedsplan_invoicedate_end);
		mTvProceedsPlanRealDate_Start = (TextView) mFilterMenuView.findViewById(R.id.filter_proceedsplan_realdate_start);
		mTvProceedsPlanRealDate_End = (TextView) mFilterMenuView.findViewById(R.id.filter_proceedsplan_realdate_end);
		mRdvProceedsPlanPlanState = (ReadView) mFilterMenuView.findViewById(R.id.filter_proceedsplan_planstate);
		mRdvProceedsPlanSaler = (ReadView) mFilterMenuView.findViewById(R.id.filter_proceedsplan_saler);
		mTvProceedsPlanPreDate_Start.setOnClickListener(this);
		mTvProceedsPlanPreDate_End.setOnClickListener(this);
		mTvProceedsPlanInvoiceDate_Start.setOnClickListener(this);
		mTvProceedsPlanInvoiceDate_End.setOnClickListener(this);
		mTvProceedsPlanRealDate_Start.setOnClickListener(this);
		mTvProceedsPlanRealDate_End.setOnClickListener(this);
		mRdvProceedsPlanPlanState.setOnClickListener(this);
		mRdvProceedsPlanSaler.setOnClickListener(this);

        mFilterMenuView.findViewById(R.id.filter_proceedsplan_reset).setOnClickListener(this);
        mFilterMenuView.findViewById(R.id.filter_proceedsplan_sure).setOnClickListener(this);
		return mFilterMenuView;
	}

	@Override
	protected void changeFilter() {
		filterRules.clear();
		if(StringUtils.isNotEmpty(mTvProceedsPlanPreDate_Start.getText().toString()))
			filterRules.add(new Rule("preDate", Rule.NumOpType.ge.name(), mTvProceedsPlanPreDate_Start.getText().toString()));
		if(StringUtils.isNotEmpty(mTvProceedsPlanPreDate_End.getText().toString()))
			filterRules.add(new Rule("preDate", Rule.NumOpType.le.name(), mTvProceedsPlanPreDate_End.getText().toString()));
		if(StringUtils.isNotEmpty(mTvProceedsPlanInvoiceDate_Start.getText().toString()))
			filterRules.add(new Rule("invoiceDate", Rule.NumOpType.ge.name(), mTvProceedsPlanInvoiceDate_Start.getText().toString()));
		if(StringUtils.isNotEmpty(mTvProceedsPlanInvoiceDate_End.getText().toString()))
			filterRules.add(new Rule("invoiceDate", Rule.NumOpType.le.name(), mTvProceedsPlanInvoiceDate_End.getText().toString()));
		if(StringUtils.isNotEmpty(mTvProceedsPlanRealDate_Start.getText().toString()))
			filterRules.add(new Rule("realDate", Rule.NumOpType.ge.name(), mTvProceedsPlanRealDate_Start.getText().toString()));
		if(StringUtils.isNotEmpty(mTvProceedsPlanRealDate_End.getText().toString()))
			filterRules.add(new Rule("realDate", Rule.NumOpType.le.name(), mTvProceedsPlanRealDate_End.getText().toString()));
		if(mRdvProceedsPlanPlanState.getTextValue() != null)
			filterRules.add(new Rule("formState", Rule.StrOpType.eq.name(), ((DictEntry)mRdvProceedsPlanPlanState.getTextValue()).getId()));
		if(salerList != null && salerList.size()>0)
			filterRules.add(new Rule("saler.id", Rule.StrOpType.in.name(), StringUtils.toString(UserView.getIdList(salerList), ",")));
		refresh();
	}

    @Override
    protected RecycleBaseAdapter<ProceedsPlanView> getListAdapter() {
        return new ProceedsPlanListAdapter(this);
    }

    @Override
    protected Observable<Response<JsonElement>> sendRequest() {
        return Observable.just(AppContext.instance().getToken())
                .flatMap(new Func1<Token, Observable<Response<JsonElement>>>() {
                    @Override
                    public Observable<Response<JsonElement>> call(Token token) {
                        return ApiFactory.getProceedsPlanService().getList(token.username, token.digest,
                                dataType, keyId,
                                pager.page, pager.rows, pager.sidx, pager.sord,
                                pager._startTime,pager._endTime,isFilter(),getFilters()
                        );
                    }
                });
    }

    @Override
    protected EntityList<ProceedsPlanView> parseData(JsonElement jsonElement) {
        return AppContext.gson().fromJson(
                jsonElement,
                new TypeToken<EntityList<ProceedsPlanView>>(){}.getType()
        );
    }

    @Override
    protected String getCacheKeyPrefix() {
        return CACHE_KEY_PREFIX;
    }
}
