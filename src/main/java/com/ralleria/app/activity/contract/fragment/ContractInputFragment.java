/*
 * Collects, checks and submits the fields of a contract form, and reports the result. It overrides
 * the BaseInputFragment hooks. When a contract is loaded, sendRequestData fetches it by keyId,
 * parseData turns the JSON into a Contract, and fillUI copies it into the read and input views,
 * including the product detail list and its summed cost. The date and proceeds-state fields are
 * filled by pickers opened from onClick. The save button calls the base saveData, and getValue and
 * submit check the form, build entityTemp and send it. The response handler broadcasts a
 * FORM_CONTRACT change that ContractListFragment listens for, and it finishes the activity on
 * success.
 */
package com.ralleria.app.activity.contract.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvivio.customwidget.tableview.InputView;
import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseInputFragment;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.ContractApi;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Contract;
import com.ralleria.app.model.entity.ContractDetail;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.path.ContractPath;
import com.ralleria.app.ui.list.ContractDetailListView;
import com.ralleria.app.utils.ArithUtil;
import com.ralleria.app.utils.DateUtil;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ContractInputFragment extends BaseInputFragment<Contract> {

    protected static final String TAG = ContractInputFragment.class.getSimpleName();

    /**
     * Argument key for the business id. getValue refuses to save without a business id.
     */
    public static final String BUNDLE_KEY_DISPLAY_BUSINESSID = "BUNDLE_KEY_DISPLAY_BUSINESSID";

    private static final String FORM_SCREEN = "contract_input_screen";
    /**
     * Prefix given to the base class for building the cache key of loaded contracts.
     */
    private static final String NEWS_CACHE_KEY = "contract_";

    //Request constant
    private static final int REQUEST_LINKMAN = 10001;
    private static final int REQUEST_USER = 10002;

    private ReadView mRdvContractClient;
    private ReadView mRdvContractBusiness;
    private ReadView mRdvContractSalesArea;
    private InputView mInvContractNo;
    private InputView mInvContractName;
    private ReadView mRdvContractMoney;
    private ReadView mRdvContractSignTime;
    private ReadView mRdvContractProceedsState;
    private InputView mInvContractClause;
    private ReadView mRdvContractStartTime;
    private ReadView mRdvContractEndTime;
    private InputView mInvContractDeal;
    private InputView mInvContractOthers;
    private ReadView mRdvContractProductCost;
    private ReadView mRdvContractGrossmargin;
    private TextView mTvContractDetailTitle;
    private ContractDetailListView mlvContractDetail;

    private Button mBtnSave;

    //args
    private String businessId;

    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_contract_input;
    }

    @Override
    protected void initCustomArguments(Bundle bundle) {
        super.initCustomArguments(bundle);
        // Bundle.getString returns null when the key is missing. getValue then rejects the form
        // unless fillUI later takes the id from a loaded contract.
        businessId = bundle.getString(BUNDLE_KEY_DISPLAY_BUSINESSID);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mRdvContractClient = (ReadView) view.findViewById(R.id.input_contract_client);
        mRdvContractBusiness = (ReadView) view.findViewById(R.id.input_contract_business);
        mRdvContractSalesArea = (ReadView) view.findViewById(R.id.input_contract_salesarea);
        mInvContractNo = (InputView) view.findViewById(R.id.input_contract_no);
        mInvContractName = (InputView) view.findViewById(R.id.input_contract_name);
        mRdvContractMoney = (ReadView) view.findViewById(R.id.input_contract_money);
        mRdvContractSignTime = (ReadView) view.findViewById(R.id.input_contract_signtime);
        mRdvContractProceedsState = (ReadView) view.findViewById(R.id.input_contract_proceedsstate);
        mInvContractClause = (InputView) view.findViewById(R.id.input_contract_clause);
        mRdvContractStartTime = (ReadView) view.findViewById(R.id.input_contract_starttime);
        mRdvContractEndTime = (ReadView) view.findViewById(R.id.input_contract_endtime);
        mInvContractDeal = (InputView) view.findViewById(R.id.input_contract_deal);
        mInvContractOthers = (InputView) view.findViewById(R.id.input_contract_others);
        mRdvContractProductCost = (ReadView) view.findViewById(R.id.input_contract_productcost);
        mRdvContractGrossmargin =  (ReadView) view.findViewById(R.id.input_contract_grossmargin);
        mTvContractDetailTitle = (TextView) view.findViewById(R.id.input_contract_contractdetails_title);
        mlvContractDetail = (ContractDetailListView) view.findViewById(R.id.input_contract_contractdetailslist);
        mBtnSave = (Button) view.findViewById(R.id.btn_save);

        // Only the three date fields, the proceeds state and the save button take clicks. Client,
        // business, sales area, money, product cost and margin are only displayed here.
        mRdvContractSignTime.setOnClickListener(this);
        mRdvContractProceedsState.setOnClickListener(this);
        mRdvContractStartTime.setOnClickListener(this);
        mRdvContractEndTime.setOnClickListener(this);

        mBtnSave.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if (StringUtils.isNotEmpty(businessId)) {

        }
    }

    @Override
    protected String getCacheKeyPrefix() {
        return NEWS_CACHE_KEY;
    }

    @Override
    protected void sendRequestData() {
        // Fetches the contract identified by keyId. The reply goes to mHandler, and parseData
        // turns its JSON into the Contract that fillUI reads.
        ContractApi.getContractDetail(keyId, mHandler);
    }

    @Override
    protected Contract parseData(String json) throws Exception {
        return Contract.parse(json);
    }

    @Override
    protected void fillUI() {
        // Takes businessId from the loaded contract, so an edit passes the business check in
        // getValue even when no argument supplied it.
        businessId = entity.getBusinessId();
        // Each text falls back to "" when the entity value is empty, so the views never receive
        // null.
        mRdvContractClient.setTextValue(StringUtils.isNotEmpty(entity.getClientName()) ? entity.getClientName() : "");
        mRdvContractBusiness.setTextValue(StringUtils.isNotEmpty(entity.getBusinessName()) ? entity.getBusinessName() : "");
        mRdvContractSalesArea.setTextValue(StringUtils.isNotEmpty(entity.getSalesAreaName()) ? entity.getSalesAreaName() : "");
        mInvContractNo.setTextValue(StringUtils.isNotEmpty(entity.getApino()) ? entity.getApino() : "");
        mInvContractName.setTextValue(StringUtils.isNotEmpty(entity.getName()) ? entity.getName() : "");
        mRdvContractMoney.setTextValue(String.valueOf(entity.getMoney()));
        mRdvContractSignTime.setTextValue(StringUtils.isNotEmpty(entity.getSignTime()) ? entity.getSignTime() : "");
        // The old choice is cleared first. A DictEntry is stored only when both the id and the
        // name exist; otherwise the value is null, which getValue reads as an empty id and rejects
        // until a state is picked.
        mRdvContractProceedsState.clearTextValue();
        mRdvContractProceedsState.setTextValue(StringUtils.isNotEmpty(entity.getProceedsStateName()) ? entity.getProceedsStateName() : "",
                StringUtils.isNotEmpty(entity.getProceedsStateName()) && StringUtils.isNotEmpty(entity.getProceedsStateId()) ? new DictEntry(entity.getProceedsStateId(), entity.getProceedsStateName()) : null);
        mInvContractClause.setTextValue(StringUtils.isNotEmpty(entity.getClause()) ? entity.getClause() : "");
        mRdvContractStartTime.setTextValue(StringUtils.isNotEmpty(entity.getStartTime()) ? entity.getStartTime() : "");
        mRdvContractEndTime.setTextValue(StringUtils.isNotEmpty(entity.getEndTime()) ? entity.getEndTime() : "");
        mInvContractDeal.setTextValue(StringUtils.isNotEmpty(entity.getDeal()) ? entity.getDeal() : "");
        mInvContractOthers.setTextValue(StringUtils.isNotEmpty(entity.getOthers()) ? entity.getOthers() : "");
        // "%,.2f" groups thousands and keeps two decimals after the full-width currency sign. For
        // example, 1234.5 becomes ￥1,234.50 in a locale that groups with commas.
        mRdvContractGrossmargin.setTextValue(String.format("\uFFE5%,.2f", entity.getGrossMargin()));

        // A null map only sets the empty title and leaves the list and the product cost as they
        // were. An empty map goes through updateProductMoney and shows a cost of ￥0.00.
        if(entity.getContractDetailsMap() != null) {
            updateProductMoney(entity.getContractDetailsMap());
        } else {
            mTvContractDetailTitle.setText("产品明细：暂无");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                saveData();
                break;

            case R.id.input_contract_signtime: //签约时间
                // Focus moves to the tapped field before the picker opens. The picker is given the
                // field's inner TextView, whose text getValue later reads back.
                view.requestFocus();
                ReadView targetView = (ReadView) view;
                UIHelper.showDatePickDialog(getActivity(), targetView.getmTvText(), 30, 30);
                break;

            case R.id.input_contract_proceedsstate: //合同状态
                view.requestFocus();
                // Opens the base dictionary picker for this field. getValue expects this view's
                // text value to be a DictEntry, whose id it sends.
                requestDictData(11, (ReadView) view, false);
                break;

            case R.id.input_contract_starttime: //项目开始时间
                view.requestFocus();
                ReadView targetView1 = (ReadView) view;
                UIHelper.showDatePickDialog(getActivity(), targetView1.getmTvText(), 30, 30);
                break;

            case R.id.input_contract_endtime: //项目结束时间
                view.requestFocus();
                ReadView targetView2 = (ReadView) view;
                UIHelper.showDatePickDialog(getActivity(), targetView2.getmTvText(), 30, 30);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the product details and their summed cost. For each detail, cost and quantity go
     * through ArithUtil.mul and are rounded to two places before being added. The title leaves its
     * "none" text only when the map has entries. The list view is emptied and refilled, so
     * repeated calls do not stack rows.
     */
    private void updateProductMoney(Map<String, ContractDetail> contractDetailsMap) {
        List<ContractDetail> tempList = new ArrayList<ContractDetail>();
        double totalcost = 0;
        mTvContractDetailTitle.setText("产品明细：暂无");

        if(contractDetailsMap != null && contractDetailsMap.size() > 0) {
            mTvContractDetailTitle.setText("产品明细");
            for (ContractDetail temp : contractDetailsMap.values()) {
                totalcost += ArithUtil.round(ArithUtil.mul(temp.getCost(), temp.getNum()), 2);
                tempList.add(temp);
            }
        }

        // Uses the same currency format as the gross margin, so a total of 0 shows as ￥0.00.
        mRdvContractProductCost.setTextValue(String.format("\uFFE5%,.2f", totalcost));

        mlvContractDetail.removeAllViews();
        mlvContractDetail.addListItem(null, tempList);
    }

    @Override
    protected boolean getValue() {
        // Checks run in order: business, name, sign time, proceeds state, start, end, then date
        // order. Each one stops at the first failure with a toast, and most also focus the field.
        // entityTemp is replaced only after every check passes.
        if (StringUtils.isEmpty(businessId)) {
            AppContext.showToastShort("业务信息不能为空！");
            mRdvContractClient.getmTvText().requestFocus();
            return false;
        }

        String strName = mInvContractName.getmEtTextText();
        if (StringUtils.isEmpty(strName)) {
            AppContext.showToastShort("成交名称不能为空！");
            mInvContractName.getmEtText().requestFocus();
            return false;
        }

        String strSignTime = mRdvContractSignTime.getmTvTextText();
        if (StringUtils.isEmpty(strSignTime)) {
            AppContext.showToastShort("签约时间不能为空！");
            return false;
        }
        String strProceedsStateId;
        // The id comes from the DictEntry stored in the view, not from the displayed text, so a
        // name without an id still fails.
        if (mRdvContractProceedsState.getTextValue() != null) {
            strProceedsStateId = ((DictEntry) mRdvContractProceedsState.getTextValue()).getId();
        } else {
            strProceedsStateId = "";
        }
        if (StringUtils.isEmpty(strProceedsStateId)) {
            AppContext.showToastShort("合同进行状态不能为空！");
            mRdvContractProceedsState.getmTvText().requestFocus();
            return false;
        }

        String strStartTime = mRdvContractStartTime.getmTvTextText();
        if (StringUtils.isEmpty(strStartTime)) {
            AppContext.showToastShort("开始时间不能为空！");
            return false;
        }
        // Both dates are parsed as yyyy-MM-dd. A negative DateDiff(end, start) rejects an end date
        // earlier than the start.
        Date startDate = DateUtil.stringToDate(strStartTime, "yyyy-MM-dd");

        String strEndTime = mRdvContractEndTime.getmTvTextText();
        if (StringUtils.isEmpty(strEndTime)) {
            AppContext.showToastShort("结束时间不能为空！");
            return false;
        }
        Date endDate = DateUtil.stringToDate(strEndTime, "yyyy-MM-dd");
        if(DateUtil.DateDiff(endDate, startDate) < 0) {
            AppContext.showToastShort("结束时间不能早于开始时间！");
            return false;
        }

        // Optional fields are set only when non-empty, so blank inputs leave the new Contract's
        // fields at their defaults instead of empty strings.
        entityTemp = new Contract();
        entityTemp.setBusinessId(businessId);
        //可选参数
        if(StringUtils.isNotEmpty(mInvContractNo.getmEtTextText())) {
            entityTemp.setApino(mInvContractNo.getmEtTextText());
        }
        entityTemp.setName(strName);
        entityTemp.setSignTime(strSignTime);
        entityTemp.setProceedsStateId(strProceedsStateId);
        //可选参数
        if(StringUtils.isNotEmpty(mInvContractClause.getmEtTextText())) {
            entityTemp.setClause(mInvContractClause.getmEtTextText());
        }
        //可选参数
        if(StringUtils.isNotEmpty(strStartTime)) {
            entityTemp.setStartTime(strStartTime);
        }
        //可选参数
        if(StringUtils.isNotEmpty(strEndTime)) {
            entityTemp.setEndTime(strEndTime);
        }
        //可选参数
        if(StringUtils.isNotEmpty(mInvContractDeal.getmEtTextText())) {
            entityTemp.setDeal(mInvContractDeal.getmEtTextText());
        }
        //可选参数
        if(StringUtils.isNotEmpty(mInvContractOthers.getmEtTextText())) {
            entityTemp.setOthers(mInvContractOthers.getmEtTextText());
        }
        // Copies the base class's timestamp into the contract being sent.
        entityTemp.setTimestamp(timestamp);

        // Only operateType 1 (edit) sets the id to keyId. For any other type the id stays unset.
        switch (operateType) {
            case 1: //编辑
                entityTemp.setId(keyId);
                break;
        }
        return true;
    }

    @Override
    protected void submit() {
        // The wait dialog stays until the handler's onSuccess or onFailure hides it. The handler
        // is built with the activity's main looper, and both callbacks show toasts and touch the
        // activity.
        showWaitDialog();
        ContractApi.createContract(entityTemp, new PublicContractResponseHandler(getActivity().getMainLooper(), entityTemp));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start/end and resume/pause analytics calls are paired under the same screen name
        // across onResume and onPause.
        MobclickAgent.onPageStart(FORM_SCREEN);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Handles the save reply. onSuccess parses the body into a Result and routes a non-OK result
     * to onFailure.
     */
    class PublicContractResponseHandler extends OperationResponseHandler {

        public PublicContractResponseHandler(Looper looper, Object... args) {
            super(looper, args);
        }

        @Override
        public void onSuccess(int statusCode, String content, Object[] args) throws Exception {
            hideWaitDialog();
            Result rr = Result.parse(content);
            if (rr.OK()) {
                AppContext.showToastShort(R.string.contract_publish_success);
                // Both branches broadcast FORM_CONTRACT with 6, plus type 1 after adding or 2
                // after editing. ContractListFragment matches these to refresh. After an add, the
                // Result's message is also passed as the contract id to open its detail screen.
                switch (operateType) {
                    case 0: //新增
                        //通知合同表单已新增
                        UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_CONTRACT",
                                6, 1, rr.getErrorMessage());
                        ContractPath.showContractDetail(getActivity(), rr.getErrorMessage(), null);
                        getActivity().finish();
                        break;

                    case 1: //编辑
                        //通知合同表单已修改
                        UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_CONTRACT",
                                6, 2, rr.getErrorMessage());
                        getActivity().finish();
                        break;
                }
            } else {
                // Code 100 makes onFailure show the server's message. Any other code shows the
                // generic failure string.
                onFailure(100, rr.getErrorMessage(), args);
            }
        }

        @Override
        public void onFailure(int arg0, String errorInfo, Object[] args) {
        	hideWaitDialog();
            AppContext.showToastShort(arg0 == 100 ? errorInfo : getString(R.string.contract_publish_fail));
        }
    }

}
