/*
 * Shows one contract's details in a read-only form. The request goes through ContractApi for the
 * inherited keyId and mHandler, the text is parsed with Contract.parse, and fillUI copies the
 * inherited entity into the header views and ReadView rows, including a product list with a summed
 * cost. Taps on the client, business and resume rows open related screens. The edit menu opens the
 * update form only for editable form states. A contract broadcast for the same keyId triggers
 * refresh, and onResume/onPause report the page to MobclickAgent.
 */
package com.ralleria.app.activity.contract.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailFragment;
import com.ralleria.app.api.remote.ContractApi;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.Contract;
import com.ralleria.app.model.entity.ContractDetail;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.path.BusinessPath;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.ContractPath;
import com.ralleria.app.path.MainPath;
import com.ralleria.app.ui.list.ContractDetailListView;
import com.ralleria.app.utils.ArithUtil;
import com.ralleria.app.utils.ArrayUtils;
import com.ralleria.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

/***************************************************************************************
 * [合同详情] Class Description
 *
 ***************************************************************************************/
public class ContractDetailFragment extends BaseDetailFragment<Contract> {

    protected static final String TAG = "ContractDetailFragment";
    /**
     * Returned by getCacheKeyPrefix, so the base class can keep cached contract data under its own
     * prefix.
     */
    private static final String NEWS_CACHE_KEY = "contract_";
    /**
     * Page name passed to both onPageStart and onPageEnd; the two calls must use the same name so
     * the time spent on this screen is matched up.
     */
    private static final String FORM_SCREEN = "contract_detail_screen";
    // 可编辑的状态集合
    private static final EnumManage.ContractEnum[] FORMSTATE_ENABLE = new EnumManage.ContractEnum[]{
            EnumManage.ContractEnum.nostart,
            EnumManage.ContractEnum.force,
            EnumManage.ContractEnum.defined,
            EnumManage.ContractEnum.pause
    };
    private DictEntry contractStep;
    /**
     * views
     */
    private TextView mTvTitle, mTvCreater, mTvTime, mTvContractDetailTitle;// Header View
    private ImageView mIvCreaterFace;// Header View
    /**
     * Most rows are display only; initViews registers click listeners on just the resume, client
     * and business rows, matching the cases in onClick.
     */
    private ReadView mRdvContractResume, mRdvContractClient, mRdvContractBusiness, mRdvContractSalesArea,
            mRdvContractBalanceMoney, mRdvContractNo, mRdvContractName, mRdvSignTime, mRdvContractProceedsState,
            mRdvContractClause, mRdvStartTime, mRdvEndTime, mRdvContractMoney, mRdvContractDeal, mRdvContractOthers,
            mRdvContractProductCost, mRdvContractGrossmargin;
    private ContractDetailListView mlvContractDetail;

    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_contract_detail;
    }

    @Override
    protected void initViews(View view) {
        // The base class sets up its own views first; the lookups below only bind this layout's
        // widgets.
        super.initViews(view);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvCreater = (TextView) view.findViewById(R.id.tv_creater);
        mIvCreaterFace = (ImageView) view.findViewById(R.id.tv_creater_face);
        mTvTime = (TextView) view.findViewById(R.id.tv_time);
        mRdvContractResume = (ReadView) view.findViewById(R.id.read_contract_resume);
        mRdvContractClient = (ReadView) view.findViewById(R.id.read_contract_client);
        mRdvContractBusiness = (ReadView) view.findViewById(R.id.read_contract_business);
        mRdvContractSalesArea = (ReadView) view.findViewById(R.id.read_contract_salesarea);
        mRdvContractBalanceMoney = (ReadView) view.findViewById(R.id.read_contract_balancemoney);
        mRdvContractNo = (ReadView) view.findViewById(R.id.read_contract_no);
        mRdvContractName = (ReadView) view.findViewById(R.id.read_contract_name);
        mRdvSignTime = (ReadView) view.findViewById(R.id.read_contract_signtime);
        mRdvContractProceedsState = (ReadView) view.findViewById(R.id.read_contract_proceedsstate);
        mRdvContractClause = (ReadView) view.findViewById(R.id.read_contract_clause);
        mRdvStartTime = (ReadView) view.findViewById(R.id.read_contract_starttime);
        mRdvEndTime = (ReadView) view.findViewById(R.id.read_contract_endtime);
        mRdvContractMoney = (ReadView) view.findViewById(R.id.read_contract_money);
        mRdvContractDeal = (ReadView) view.findViewById(R.id.read_contract_deal);
        mRdvContractOthers = (ReadView) view.findViewById(R.id.read_contract_others);
        mRdvContractProductCost = (ReadView) view.findViewById(R.id.read_contract_productcost);
        mRdvContractGrossmargin = (ReadView) view.findViewById(R.id.read_contract_grossmargin);
        mTvContractDetailTitle = (TextView) view.findViewById(R.id.read_contract_contractdetails_title);
        mlvContractDetail = (ContractDetailListView) view.findViewById(R.id.read_contract_contractdetailslist);
        // register click listener
        mRdvContractResume.setOnClickListener(this);
        mRdvContractClient.setOnClickListener(this);
        mRdvContractBusiness.setOnClickListener(this);
    }

    @Override
    protected String getCacheKeyPrefix() {
        return NEWS_CACHE_KEY;
    }

    @Override
    protected void sendRequestData() {
        // The result is delivered to the inherited mHandler, and parseData turns the returned text
        // into a Contract.
        ContractApi.getContractDetail(keyId, mHandler);
    }

    @Override
    protected Contract parseData(String data) throws Exception {
        return Contract.parse(data);
    }

    @Override
    protected void fillUI() {
        // header
        mTvTitle.setText(entity.getName());
        // The creation date is shown as relative text from StringUtils.friendly_time rather than
        // as the raw date.
        mTvTime.setText(StringUtils.friendly_time(entity.getCreateDate()));
        mTvCreater.setText(entity.getSalerName());
        // The avatar is loaded only when a face URL is present; otherwise the ImageView keeps its
        // layout drawable. Glide shows a round placeholder while loading, the default avatar on
        // failure, and crops the result to a circle.
        if (StringUtils.isNotEmpty(entity.getSalerFace())) {
            Glide.with(getActivity()).load(entity.getSalerFace()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_circle_placeholder).error(R.drawable.ic_default_avatar).centerCrop()
                    .transform(new BitmapTransformation[]{new CropCircleTransformation(getActivity())})
                    .into(mIvCreaterFace);
        }
        if (entity.getResume() != null) {
            // The latest resume entry is shown as name[time] text, for example "Li[2 hours ago]
            // visited client".
            mRdvContractResume.setTextValue(entity.getResume().getBizerName() + "[" + StringUtils.friendly_time(entity
                    .getResume().getEventDate()) + "] " + entity.getResume().getText());
        } else {
            mRdvContractResume.setTextValue("暂无");
        }
        // When StringUtils.isNotEmpty rejects a value, an empty string is shown, so these rows
        // always receive a string.
        mRdvContractClient.setTextValue(StringUtils.isNotEmpty(entity.getClientName()) ? entity.getClientName() : "");
        mRdvContractBusiness.setTextValue(StringUtils.isNotEmpty(entity.getBusinessName()) ? entity.getBusinessName()
                : "");
        mRdvContractSalesArea.setTextValue(StringUtils.isNotEmpty(entity.getSalesAreaName()) ? entity
                .getSalesAreaName() : "");
        // The amount gets two decimals and grouping separators, so 1234.5 is shown as ￥1,234.50 in
        // a locale that groups with commas.
        mRdvContractBalanceMoney.setTextValue(String.format("￥%,.2f", entity.getBalanceMoney()));
        mRdvContractNo.setTextValue(StringUtils.isNotEmpty(entity.getApino()) ? entity.getApino() : "");
        mRdvContractName.setTextValue(StringUtils.isNotEmpty(entity.getName()) ? entity.getName() : "");
        mRdvContractMoney.setTextValue(String.format("￥%,.2f", entity.getMoney()));
        mRdvSignTime.setTextValue(StringUtils.isNotEmpty(entity.getSignTime()) ? entity.getSignTime() : "");
        mRdvContractProceedsState.setTextValue(StringUtils.isNotEmpty(entity.getProceedsStateName()) ? entity
                .getProceedsStateName() : "");
        mRdvContractDeal.setTextValue(StringUtils.isNotEmpty(entity.getDeal()) ? entity.getDeal() : "");
        mRdvStartTime.setTextValue(StringUtils.isNotEmpty(entity.getStartTime()) ? entity.getStartTime() : "");
        mRdvEndTime.setTextValue(StringUtils.isNotEmpty(entity.getEndTime()) ? entity.getEndTime() : "");
        mRdvContractClause.setTextValue(StringUtils.isNotEmpty(entity.getClause()) ? entity.getClause() : "");
        mRdvContractOthers.setTextValue(StringUtils.isNotEmpty(entity.getOthers()) ? entity.getOthers() : "");
        mRdvContractGrossmargin.setTextValue(String.format("￥%,.2f", entity.getGrossMargin()));
        // Without a details map the title shows the "none" text, the product cost is zeroed and
        // the product list is emptied.
        if (((Contract) entity).getContractDetailsMap() != null) {
            updateProductMoney(((Contract) entity).getContractDetailsMap());
        } else {
            updateProductMoney(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.read_contract_client:
                // Before the contract has loaded, entity is null and taps do nothing. The tapped
                // row's location is passed on to the next screen.
                if (entity != null) ClientPath.showClientTable(getActivity(), entity.getClientId(),
                        getViewLocation(v));
                break;
            case R.id.read_contract_business:
                if (entity != null) BusinessPath.showBusinessTable(getActivity(), entity.getBusinessId(),
                        getViewLocation(v));
                break;
            case R.id.read_contract_resume:
                if (entity != null && entity.getResume() != null) {
                    // The resume list opens only when a resume exists, so tapping the placeholder
                    // row does nothing.
                    MainPath.showResumeList(getActivity(), 241, entity.getId(), getViewLocation(v));
                }
                break;
            default:
                break;
        }
    }

    private void updateProductMoney(Map<String, ContractDetail> contractDetailsMap) {
        List<ContractDetail> tempList = new ArrayList<>();
        double totalcost = 0.00;
        // The title starts with the "none" text and is replaced only when the map has at least one
        // entry.
        mTvContractDetailTitle.setText("产品明细：暂无");
        if (contractDetailsMap != null && contractDetailsMap.size() > 0) {
            mTvContractDetailTitle.setText("产品明细");
            for (ContractDetail temp : contractDetailsMap.values()) {
                totalcost += ArithUtil.round(ArithUtil.mul(temp.getCost(), temp.getNum()), 2);
                tempList.add(temp);
            }
        }
        mRdvContractProductCost.setTextValue(String.format("￥%,.2f", totalcost));
        // Old rows are cleared before adding, so a refresh does not duplicate products. A null or
        // empty map leaves an empty list and a cost of ￥0.00.
        mlvContractDetail.removeAllViews();
        mlvContractDetail.addListItem(null, tempList);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.form_edit_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            case R.id.main_menu_edit:
                if (entity != null) {
                    // Editing is allowed only when the form state is one of FORMSTATE_ENABLE.
                    // Otherwise a toast explains the refusal using the proceeds state name.
                    if (ArrayUtils.contains(FORMSTATE_ENABLE, entity.getFormState())) {
                        ContractPath.showContractInputUpdate(getActivity(), keyId);
                    } else {
                        AppContext.showToast(getResources().getString(R.string.edit_fail_formstate, entity
                                .getProceedsStateName()));
                    }
                }
                // The edit item is reported as handled even when entity is still null, so a tap
                // before loading is consumed without any action.
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    @Override
    protected IntentFilter getDetailChangedIntentFilter() {
        // This starts from the base filter, so the base class's own actions are still received;
        // the contract action is added on top.
        IntentFilter filter = super.getDetailChangedIntentFilter();
        filter.addAction("com.ralleria.app.FORM_CONTRACT");
        return filter;
    }

    @Override
    protected void onDetailChange(Context context, Intent intent) {
        // The base handling runs first for every action; only the contract action is examined
        // further here.
        super.onDetailChange(context, intent);
        if ("com.ralleria.app.FORM_CONTRACT".equals(intent.getAction())) {
            int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
            int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
            String msg_keyId = intent.getStringExtra("BUNDLE_KEY_FORM_KEYID");
            // A reload happens only for what 6 with type 2, and only when the broadcast's key
            // matches this fragment's keyId. Broadcasts about other contracts are ignored.
            if (msg_what == 6) {
                switch (msg_type) {
                    case 2:
                        if (msg_keyId.equals(keyId)) refresh();
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts on every resume and ends in onPause, so each visible period is
        // reported separately.
        MobclickAgent.onPageStart(FORM_SCREEN);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // This mirrors onResume with the same page name, closing the period opened there.
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
    }
}
