/*
 * Shows and edits an unfinished payment-collection plan for a contract. initViews binds read-only
 * rows (ReadView) and editable rows (InputView), and initData asks ProceedsPlanApi for the plan
 * detail of contractId, with replies going to mHandler. fillUI copies the inherited entity into
 * the rows, so it must run after entity is set. getValue checks the input against entity's earlier
 * amounts and builds entityTemp. Inherited state ties these together: operateType (0 add, 1
 * modify), contractId, entity, entityTemp, isAddMoney, keyId and timestamp. onResume and onPause
 * report this screen to Umeng analytics.
 */
package com.ralleria.app.activity.proceedsplan.fragment;

import android.view.View;
import android.widget.Button;

import com.selvivio.customwidget.tableview.InputView;
import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.api.remote.ProceedsPlanApi;
import com.ralleria.app.model.entity.ProceedsPlan;
import com.ralleria.app.utils.DateUtil;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/***
 * @description: 收款计划未完成
 *
 */
public class ProceedsPlanUnfinishInputFragment extends BaseProceedsPlanInputFragment {

    protected static final String TAG = "ProceedsPlanUnfinishInputFragment";
    private ReadView mRdvProceedsPlanClient, mRdvProceedsPlanContract, mRdvProceedsPlanBalanceMoney, mRdvProceedsPlanPlanState, mRdvProceedsPlanPreDate, mRdvProceedsPlanInvoiceMoney, mRdvProceedsPlanInvoiceDate, mRdvProceedsPlanRealDate;

    private InputView mInvProceedsPlanName, mInvProceedsPlanPreMoney, mInvProceedsPlanRemark, mInvProceedsPlanRealMoney, mInvProceedsPlanRealCost;

    private Button mBtnSave;

    private static final String FORM_SCREEN = "proceedsplan_unfinish_input_screen";// 友盟界面界面名称，唯一
    /**
     * Prefix returned by getCacheKeyPrefix for this form's cache entries.
     */
    private final static String NEWS_CACHE_KEY = "proceedsplan_";


    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_proceedsplan_unfinish_input;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        mRdvProceedsPlanClient = (ReadView) view.findViewById(R.id.input_proceedsplan_client);
        mRdvProceedsPlanContract = (ReadView) view.findViewById(R.id.input_proceedsplan_contract);
        mRdvProceedsPlanBalanceMoney = (ReadView) view.findViewById(R.id.input_proceedsplan_balancemoney);
        mRdvProceedsPlanPlanState = (ReadView) view.findViewById(R.id.input_proceedsplan_planstatet);

        mInvProceedsPlanName = (InputView) view.findViewById(R.id.input_proceedsplan_name);
        mRdvProceedsPlanPreDate = (ReadView) view.findViewById(R.id.input_proceedsplan_predate);
        mInvProceedsPlanPreMoney = (InputView) view.findViewById(R.id.input_proceedsplan_premoney);
        mInvProceedsPlanRemark = (InputView) view.findViewById(R.id.input_proceedsplan_remark);

        mRdvProceedsPlanInvoiceDate = (ReadView) view.findViewById(R.id.input_proceedsplan_invoicedate);
        mRdvProceedsPlanInvoiceMoney = (ReadView) view.findViewById(R.id.input_proceedsplan_invoicemoney);
        mRdvProceedsPlanRealDate = (ReadView) view.findViewById(R.id.input_proceedsplan_realdate);
        mInvProceedsPlanRealMoney = (InputView) view.findViewById(R.id.input_proceedsplan_realmoney);
        mInvProceedsPlanRealCost = (InputView) view.findViewById(R.id.input_proceedsplan_realcost);

        mBtnSave = (Button) view.findViewById(R.id.btn_save);

        mRdvProceedsPlanPreDate.setOnClickListener(this);
        mRdvProceedsPlanRealDate.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);

        // The contract balance row is shown only when adding. Any operateType other than 0 or 1
        // leaves the layout's visibility as it is.
        if (operateType == 0) { // 添加
            mRdvProceedsPlanBalanceMoney.setVisibility(View.VISIBLE);
        } else if (operateType == 1) { // 修改
            mRdvProceedsPlanBalanceMoney.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initData() {
        // With no contract id the detail request is skipped, so the rows keep their layout
        // defaults until fillUI runs.
        if (StringUtils.isNotEmpty(contractId)) {
            ProceedsPlanApi.initProceedsPlanDetail(contractId, mHandler);
        }
    }


    @Override
    protected String getCacheKeyPrefix() {
        return NEWS_CACHE_KEY;
    }

    @Override
    protected void fillUI() {
        // 合同id
        contractId = entity.getContractId();
        // 客户名称
        mRdvProceedsPlanClient.setTextValue(StringUtils.isNotEmpty(entity.getClientName()) ? entity.getClientName() : "");
        // 合同名称
        mRdvProceedsPlanContract.setTextValue(StringUtils.isNotEmpty(entity.getContractName()) ? entity.getContractName() : "");

        // 合同金额
        mRdvProceedsPlanBalanceMoney.setTextValue("￥" + String.format("%,.0f", entity.getBalanceMoney()));

        // 计划状态
        mRdvProceedsPlanPlanState.setTextValue(entity.getFormState() != null ? entity.getFormStateName() : "");

        // 履约名称
        mInvProceedsPlanName.setTextValue(StringUtils.isNotEmpty(entity.getName()) ? entity.getName() : "");
        // 预计收款时间
        mRdvProceedsPlanPreDate.setTextValue(StringUtils.isNotEmpty(entity.getPreDate()) ? entity.getPreDate() : "");
        // 预计收款金额
        mInvProceedsPlanPreMoney.setTextValue(entity.getPreMoney() > 0 ? String.valueOf(entity.getPreMoney()) : "");
        // 备注
        mInvProceedsPlanRemark.setTextValue(StringUtils.isNotEmpty(entity.getRemark()) ? entity.getRemark() : "");
        // 已开票时间
        mRdvProceedsPlanInvoiceDate.setTextValue(StringUtils.isNotEmpty(entity.getInvoiceDate()) ? entity.getInvoiceDate() : "");

        // 已开票金额
        mRdvProceedsPlanInvoiceMoney.setTextValue("￥" + String.format("%,.0f", entity.getInvoiceMoney()));

        // 收款时间
        mRdvProceedsPlanRealDate.setTextValue(StringUtils.isNotEmpty(entity.getRealDate()) ? entity.getRealDate() : "");
        // 收款金额
        mInvProceedsPlanRealMoney.setTextValue(entity.getRealMoney() > 0 ? String.valueOf(entity.getRealMoney()) : "");

        // 实际成本
        mInvProceedsPlanRealCost.setTextValue(entity.getRealCost() > 0 ? String.valueOf(entity.getRealCost()) : "");
    }


    //==============================================保存=====================================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 保存
            case R.id.btn_save:
                saveData();
                break;
            //预计收款时间
            case R.id.input_proceedsplan_predate: {
                // Focus moves to the tapped date row before its picker opens.
                v.requestFocus();
                ReadView targetView = (ReadView)v;
                // The picker is given the row's inner text view, so the chosen date lands in the
                // same text that getValue reads back.
                UIHelper.showDatePickDialog(getActivity(), targetView.getmTvText(), 30, 30);
            }
                break;
            //收款时间
            case R.id.input_proceedsplan_realdate: {
                v.requestFocus();
                ReadView targetView = (ReadView)v;
                UIHelper.showDatePickDialog(getActivity(), targetView.getmTvText(), 30, 0);
            }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean getValue() {
        // isValue is never set to false; every failed check returns false early, so reaching the
        // end means all checks passed.
        boolean isValue = true;
        if (StringUtils.isEmpty(contractId)) {
            AppContext.showToastShort("合同信息不能为空！");
            mRdvProceedsPlanClient.getmTvText().requestFocus();
            return false;
        }
        //履约名称
        String strName = mInvProceedsPlanName.getmEtTextText();
        if (StringUtils.isEmpty(strName)) {
            AppContext.showToastShort("履约名称不能为空！");
            mInvProceedsPlanName.getmEtText().requestFocus();
            return false;
        }

        //预计收款时间
        String strPreDate = mRdvProceedsPlanPreDate.getmTvTextText();
        // The date rows get no focus request here, because they are filled through a picker and
        // not typed.
        if (StringUtils.isEmpty(strPreDate)) {
            AppContext.showToastShort("预计收款时间不能为空！");
            return false;
        }

        //预计收款金额
        String strPreMoney = mInvProceedsPlanPreMoney.getmEtTextText();
        if (StringUtils.isEmpty(strPreMoney)) {
            AppContext.showToastShort("预计收款金额不能为空！");
            mInvProceedsPlanPreMoney.getmEtText().requestFocus();
            return false;
        }

        // Text that cannot be parsed becomes 0.0 and is not reported as an error.
        double perMoney = StringUtils.toDouble(strPreMoney, 0.0);

        //收款时间

        String strRealDate = mRdvProceedsPlanRealDate.getmTvTextText();
        if (StringUtils.isEmpty(strRealDate)) {
            AppContext.showToastShort("收款时间不能为空！");
            return false;
        }
        // 输入的日期
        Date realDate = DateUtil.stringToDate(strRealDate, "yyyy-MM-dd");
        // The typed text is parsed as yyyy-MM-dd. A negative difference from now is taken, as the
        // message says, to mean a date after today, and it is rejected.
        if (DateUtil.TimeDiff(new Date(), realDate) < 0) {
            AppContext.showToastShort("收款时间不能超过当天！");
            return false;
        }

        // isAddMoney only records whether the expected amount is over the limit; it does not stop
        // the save. When modifying, the old expected amount is added back, e.g. balance 1000 and
        // old expected 400 allow up to 1400, so 1300 is not flagged. Other operateType values
        // leave isAddMoney unchanged.
        switch (operateType) {
            case 0: // 添加时：预计收款金额必须小于账户余额金额
                isAddMoney = perMoney > entity.getBalanceMoney();
                break;
            case 1: // 修改时：预计收款金额必须小于账户余额金额+原预收款金额
                isAddMoney = perMoney > (entity.getBalanceMoney() + entity.getPreMoney());
                break;
        }

        //收款金额
        String strRealMoney = mInvProceedsPlanRealMoney.getmEtTextText();
        if (StringUtils.isEmpty(strRealMoney)) {
            AppContext.showToastShort("收款金额不能为空！");
            mInvProceedsPlanRealMoney.getmEtText().requestFocus();
            return false;
        }

        double realMoney = StringUtils.toDouble(strRealMoney, 0.0);
        // Non-numeric text parses to 0.0, so it also fails this check.
        if (realMoney <= 0.0) {
            AppContext.showToastShort("收款金额应大于零！");
            mInvProceedsPlanRealMoney.getmEtText().requestFocus();
            return false;
        }
        // 预计金额不能小于之前填写的收款金额
        if (perMoney < entity.getRealMoney()) {
            AppContext.showToastShort("预计金额不能小于之前填写的收款金额【" + String.format("￥%,.0f", entity.getRealMoney()) + "】！");
            mInvProceedsPlanRealMoney.getmEtText().requestFocus();
            return false;
        }

        // 收款金额不能小于之前填写的收款金额
        if (realMoney < entity.getRealMoney()) {
            AppContext.showToastShort("收款金额不能小于之前填写的收款金额【" + String.format("￥%,.0f", entity.getRealMoney()) + "】！");
            mInvProceedsPlanRealMoney.getmEtText().requestFocus();
            return false;
        }
        // 收款金额不能大于预收款金额
        if (realMoney > perMoney) {
            AppContext.showToastShort("收款金额不能大于预计金额，请先修改预计金额！");
            mInvProceedsPlanRealMoney.getmEtText().requestFocus();
            return false;
        }

        // A fresh object is built, so any field not set below keeps the ProceedsPlan default.
        // Remark and real cost are set only when filled in.
        entityTemp = new ProceedsPlan();
        //合同id
        entityTemp.setContractId(contractId);

        // 履约名称
        entityTemp.setName(strName);

        // Both dates were checked as non-empty above, so these conditions always hold here.
        if (StringUtils.isNotEmpty(strPreDate)) {
            entityTemp.setPreDate(strPreDate);
        }

        entityTemp.setPreMoney(perMoney);

        if (StringUtils.isNotEmpty(mInvProceedsPlanRemark.getmEtTextText())) {
            entityTemp.setRemark(mInvProceedsPlanRemark.getmEtTextText());
        }

        // Invoice date and amount are read-only on this form, so they are copied unchanged from
        // the loaded entity.
        entityTemp.setInvoiceDate(entity.getInvoiceDate());

        entityTemp.setInvoiceMoney(entity.getInvoiceMoney());

        if (StringUtils.isNotEmpty(strRealDate)) {
            entityTemp.setRealDate(strRealDate);
        }

        entityTemp.setRealMoney(realMoney);

        if (StringUtils.isNotEmpty(mInvProceedsPlanRealCost.getmEtTextText())) {
            entityTemp.setRealCost(StringUtils.toDouble(mInvProceedsPlanRealCost.getmEtTextText(), 0.0));
        }
        // The inherited timestamp is carried into the object being saved.
        entityTemp.setTimestamp(timestamp);
        switch (operateType) {
            case 0: // 添加

                break;
            case 1: // 修改
                // Only a modify carries the existing id (keyId). An add leaves the id unset.
                entityTemp.setId(keyId);
                break;
        }

        return isValue;
    }


    @Override
    public void onResume() {
        super.onResume();
        // FORM_SCREEN is the same name passed to onPageEnd in onPause, so page start and end pair
        // up.
        MobclickAgent.onPageStart(FORM_SCREEN);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
    }
}
