/*
 * Shows the detail of a single ProceedsPlan record and the actions that can be taken on it.
 * Through the base detail class's hooks, it requests the record by keyId, parses the response into
 * entity and renders it in fillUI, where the record's form state decides which sections are
 * visible. The edit item and the four-item popup check that same form state, then either open an
 * input screen or post an operation with a reason through method(). A successful operation
 * broadcasts a change and finishes the activity. A broadcast with the matching action, values and
 * keyId makes this fragment refresh.
 */
package com.ralleria.app.activity.proceedsplan.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.ListPopupWindow;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivio.customwidget.tableview.ReadView;
import com.selvivio.customwidget.textview.ClearableEditText;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailCommentFragment;
import com.ralleria.app.activity.common.view.InputAlertDialog;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.ProceedsPlanApi;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.ProceedsPlan;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.ContractPath;
import com.ralleria.app.path.MainPath;
import com.ralleria.app.path.ProceedsPlanPath;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TDevice;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

/**
 * 收款计划详情
 */
public class ProceedsPlanDetailFragment extends BaseDetailCommentFragment<ProceedsPlan> {
    protected static final String TAG = ProceedsPlanDetailFragment.class.getSimpleName();
    public static final String BUNDLE_KEY_SHOWDIALOG = "BUNDLE_KEY_SHOWDIALOG"; // 显示对话框

    /**
     * Prefix returned by getCacheKeyPrefix, which keeps this fragment's cached responses separate
     * from those of other detail screens.
     */
    private static final String NEWS_CACHE_KEY = "proceedsPlan_";

    /**
     * Set from the arguments before the data loads, and read and cleared in fillUI so the
     * follow-up dialog appears at most once.
     */
    private boolean isShowDialog;

    @Override
    protected String getTargetClass() {
        return "proceedsplan";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_proceedsplan_detail;
    }

    @Override
    protected void initCustomArguments(Bundle bundle) {
        // Base arguments, including keyId, are read first. The flag is only overwritten when the
        // key is present, so it stays false when the caller does not pass it.
        super.initCustomArguments(bundle);
        if (bundle.containsKey(BUNDLE_KEY_SHOWDIALOG))
            isShowDialog = bundle.getBoolean(BUNDLE_KEY_SHOWDIALOG, false);

    }


    private TextView mTvTitle;
    private TextView mTvCreater;
    private ImageView mIvCreaterFace;
    private TextView mTvTime;

    private ReadView mRdvProceedsPlanResume;
    private ReadView mRdvProceedsPlanClient;
    private ReadView mRdvProceedsPlanContract;
    private ReadView mRdvProceedsPlanPlanState;

    private ReadView mRdvProceedsPlanName;
    private ReadView mRdvProceedsPlanPreDate;
    private ReadView mRdvProceedsPlanPreMoney;
    private ReadView mRdvProceedsPlanRemark;

    private ReadView mRdvProceedsPlanInvoiceDate;
    private ReadView mRdvProceedsPlanInvoiceMoney;

    private ReadView mRdvProceedsPlanRealDate;
    private ReadView mRdvProceedsPlanRealMoney;
    private ReadView mRdvProceedsPlanRealCost;

    /**
     * Containers for the invoice and the received-payment groups, shown or hidden as a whole in
     * fillUI according to the form state.
     */
    private View mVwInvoice;
    private View mVwReal;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvCreater = (TextView) view.findViewById(R.id.tv_creater);
        mIvCreaterFace = (ImageView) view.findViewById(R.id.tv_creater_face);
        mTvTime = (TextView) view.findViewById(R.id.tv_time);

        mRdvProceedsPlanResume = (ReadView) view.findViewById(R.id.read_proceedsplan_resume);
        mRdvProceedsPlanClient = (ReadView) view.findViewById(R.id.read_proceedsplan_client);
        mRdvProceedsPlanContract = (ReadView) view.findViewById(R.id.read_proceedsplan_contract);
        mRdvProceedsPlanPlanState = (ReadView) view.findViewById(R.id.read_proceedsplan_planstatet);

        mRdvProceedsPlanName = (ReadView) view.findViewById(R.id.read_proceedsplan_name);
        mRdvProceedsPlanPreDate = (ReadView) view.findViewById(R.id.read_proceedsplan_predate);
        mRdvProceedsPlanPreMoney = (ReadView) view.findViewById(R.id.read_proceedsplan_premoney);
        mRdvProceedsPlanRemark = (ReadView) view.findViewById(R.id.read_proceedsplan_remark);

        mRdvProceedsPlanInvoiceDate = (ReadView) view.findViewById(R.id.read_proceedsplan_invoicedate);
        mRdvProceedsPlanInvoiceMoney = (ReadView) view.findViewById(R.id.read_proceedsplan_invoicemoney);

        mRdvProceedsPlanRealDate = (ReadView) view.findViewById(R.id.read_proceedsplan_realdate);
        mRdvProceedsPlanRealMoney = (ReadView) view.findViewById(R.id.read_proceedsplan_realmoney);
        mRdvProceedsPlanRealCost = (ReadView) view.findViewById(R.id.read_proceedsplan_realcost);


        mVwInvoice = view.findViewById(R.id.read_proceedsplan_invoice);
        mVwReal = view.findViewById(R.id.read_proceedsplan_real);

        // Only these three rows respond to taps, and onClick switches on exactly their ids.
        mRdvProceedsPlanResume.setOnClickListener(this);
        mRdvProceedsPlanClient.setOnClickListener(this);
        mRdvProceedsPlanContract.setOnClickListener(this);
    }

    @Override
    protected String getCacheKeyPrefix() {
        return NEWS_CACHE_KEY;
    }

    @Override
    protected void sendRequestData() {
        // 加载网络数据
        ProceedsPlanApi.getProceedsPlanDetail(keyId, mHandler);
    }

    @Override
    protected ProceedsPlan parseData(String response) throws Exception {
        ProceedsPlan entity = ProceedsPlan.parse(response);
        return entity;
    }


    @Override
    protected void fillUI() {
        // The title falls back to the contract name when the plan has no name of its own.
        mTvTitle.setText(StringUtils.isNotEmpty(entity.getName()) ? entity.getName() : entity.getContractName());
        mTvTime.setText(StringUtils.friendly_time(entity.getCreateDate()));
        mTvCreater.setText(entity.getSalerName());

        // The avatar is loaded only when a face URL exists. Otherwise the image view keeps
        // whatever its layout defines.
        if (StringUtils.isNotEmpty(entity.getSalerFace())) {
            Glide.with(getActivity())
                    .load(entity.getSalerFace())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_circle_placeholder)
                    .error(R.drawable.ic_default_avatar)
                    .centerCrop()
                    .transform(new CropCircleTransformation(getActivity()))
                    .into(mIvCreaterFace);
        }
        //重点摘要
        if (entity.getResume() != null) {
            // The summary is rendered as the person's name, the friendly event time in brackets,
            // then the text, for example "Li[2 hours ago] called client".
            mRdvProceedsPlanResume.setTextValue(entity.getResume().getBizerName() + "[" + StringUtils.friendly_time(entity.getResume().getEventDate()) + "] " + entity.getResume().getText());
        } else {
            mRdvProceedsPlanResume.setTextValue("暂无");
        }
        mRdvProceedsPlanClient.setTextValue(StringUtils.isNotEmpty(entity.getClientName()) ? entity.getClientName() : "");
        mRdvProceedsPlanContract.setTextValue(StringUtils.isNotEmpty(entity.getContractName()) ? entity.getContractName() : "");
        // The state name is shown only when a state code exists, so a missing state gives an empty
        // row rather than a name looked up from null.
        mRdvProceedsPlanPlanState.setTextValue(entity.getFormState() != null ? entity.getFormStateName() : "");

        // Invoice shows only the invoice section. Unfinished and Finish show both the invoice and
        // payment sections. Any other non-null state hides both. When the state is null,
        // visibility is left as the layout or a previous fill set it.
        if (entity.getFormState() != null) {
            boolean isShow1 = false;
            boolean isShow2 = false;
            if (EnumManage.ProceedsPlanEnum.Invoice.equals(entity.getFormState())) {
                isShow1 = true;
            }
            if (EnumManage.ProceedsPlanEnum.Unfinished.equals(entity.getFormState())
                    || EnumManage.ProceedsPlanEnum.Finish.equals(entity.getFormState())) {
                isShow1 = true;
                isShow2 = true;
            }
            mVwInvoice.setVisibility(isShow1 ? View.VISIBLE : View.GONE);
            mVwReal.setVisibility(isShow2 ? View.VISIBLE : View.GONE);
        }


        mRdvProceedsPlanName.setTextValue(StringUtils.isNotEmpty(entity.getName()) ? entity.getName() : "");
        mRdvProceedsPlanPreDate.setTextValue(StringUtils.isNotEmpty(entity.getPreDate()) ? entity.getPreDate() : "");
        // The planned amount is always shown, even when zero, with grouping and two decimals:
        // 1234567.5 becomes "￥1,234,567.50" and 0 becomes "￥0.00".
        mRdvProceedsPlanPreMoney.setTextValue(String.format("￥%,.2f", entity.getPreMoney()));
        mRdvProceedsPlanRemark.setTextValue(StringUtils.isNotEmpty(entity.getRemark()) ? entity.getRemark() : "");

        mRdvProceedsPlanInvoiceDate.setTextValue(StringUtils.isNotEmpty(entity.getInvoiceDate()) ? entity.getInvoiceDate() : "");
        // Unlike the planned amount, invoice and payment amounts of zero or less show as blank
        // instead of "￥0.00".
        mRdvProceedsPlanInvoiceMoney.setTextValue(entity.getInvoiceMoney() > 0 ? String.format("￥%,.2f", entity.getInvoiceMoney()) : "");

        mRdvProceedsPlanRealDate.setTextValue(StringUtils.isNotEmpty(entity.getRealDate()) ? entity.getRealDate() : "");
        mRdvProceedsPlanRealMoney.setTextValue(entity.getRealMoney() > 0 ? String.format("￥%,.2f", entity.getRealMoney()) : "");
        mRdvProceedsPlanRealCost.setTextValue(entity.getRealCost() > 0 ? String.format("￥%,.2f", entity.getRealCost()) : "");

        // The toolbar fragment may not exist, so the comment count is pushed to it only when
        // present.
        if (mToolBarFragment != null) {
            mToolBarFragment.setCommentCount(entity.getAnswerCount());
        }

        // isShowDialog is cleared once the dialog is shown, so a later fillUI call, including one
        // after a refresh, does not show it again.
        if (isShowDialog) {
            isShowDialog = false;
            showOptionDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch checks entity because the rows are clickable before the detail has finished
        // loading.
        switch (v.getId()) {
            case R.id.read_proceedsplan_client://点击客户
                if (entity != null)
                    ClientPath.showClientTable(getActivity(), entity.getClientId(), getViewLocation(v));
                break;
            case R.id.read_proceedsplan_contract://点击合同
                if (entity != null)
                    ContractPath.showContractTable(getActivity(), entity.getContractId(), getViewLocation(v));
                break;
            case R.id.read_proceedsplan_resume://点重点摘要
                // The summary list opens only when a summary exists, so the "暂无" placeholder row
                // does nothing on tap.
                if (entity != null && entity.getResume() != null) {
                    MainPath.showResumeList(getActivity(), 241, entity.getId(), getViewLocation(v));
                }
                break;
        }
    }

    /**
     * A prompt offering to add another plan. Back can dismiss it, but a touch outside cannot.
     * Cancel only closes the dialog.
     */
    private void showOptionDialog() {
        CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("继续增加履约计划");
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming opens a new-plan input for the same contract and then finishes this
                // activity, so the user lands in the new form rather than back on this detail.
                if (entity != null)
                    ProceedsPlanPath.showProceedsPlanInputPlanNew(getActivity(), entity.getContractId());
                getActivity().finish();
            }
        });
        dialog.show();
    }

    /**
     * 收款计划操作
     */
    private void method(String oper, String reasonText) {
        // The wait dialog stays up until the handler hides it in either onSuccess or onFailure.
        // The handler runs on the main looper so it can touch the UI. The operation name is passed
        // as its first extra argument, so it comes back as args[0]. Callers must have a loaded
        // entity, because its id is read here.
        showWaitDialog();
        ProceedsPlanApi.methodProceedsPlan(entity.getId(), oper, reasonText, new MethodResponseHandler(getActivity().getMainLooper(), oper));
    }

    /**
     * 处理操作接口返回结果
     */
    class MethodResponseHandler extends OperationResponseHandler {

        /**
         * The extra args are kept by the base handler and handed back unchanged to onSuccess and
         * onFailure.
         */
        public MethodResponseHandler(Looper looper, Object... args) {
            super(looper, args);
        }

        @Override
        public void onSuccess(int code, String errorMessage, Object[] args) throws Exception {
            hideWaitDialog();
            String oper = (String) args[0];
            // Despite its name, the second parameter carries the response body, which is parsed
            // into a Result to see whether the server accepted the operation.
            Result res = Result.parse(errorMessage);
            if (res.OK()) {
                AppContext.showToastShort(R.string.operation_publish_success);
                // The action string and the values 7 and 2 are the same ones onDetailChange
                // filters on, so other open screens listening for this action can react. The
                // Result's message is passed along as the final argument.
                UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.PROCEEDSPLAN", 7, 2, res.getErrorMessage());
                if (oper.equals("noinvoice") || !oper.equals("cancel")) {
                }

                getActivity().finish();
            } else {
                // A rejected result is routed through onFailure with code 100, which tells it to
                // show the server's message instead of the generic failure text.
                onFailure(100, res.getErrorMessage(), args);
            }
        }

        @Override
        public void onFailure(int code, String errorMessage, Object[] args) {
            hideWaitDialog();
            // Code 100 marks a server-side rejection and shows its message. Any other code, such
            // as a network error, shows the generic failure string.
            AppContext.showToast(code != 100 ? getString(R.string.operation_publish_fail) : errorMessage);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detail_proceedsplan_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items consume the event even when entity is still null. Everything else
        // goes to the base class.
        boolean res;
        switch (item.getItemId()) {
            case R.id.main_menu_more://更多
                showMenuMore(getActivity().findViewById(R.id.main_menu_more));
                res = true;
                break;
            case R.id.main_menu_edit://修改
                if (entity != null) {
                    // Editing depends on the state. Plan opens the plan editor. Invoice gets its
                    // own refusal message. Unfinished opens the unfinished-payment input. Every
                    // other state gets the generic refusal with the state name.
                    if (EnumManage.ProceedsPlanEnum.Plan.equals(entity.getFormState())) {
                        ProceedsPlanPath.showProceedsPlanInputPlanUpdate(getActivity(), keyId);
                    } else if (EnumManage.ProceedsPlanEnum.Invoice.equals(entity.getFormState())) {
                        AppContext.showToast(getResources().getString(R.string.edit_fail_formstate_proceedsplan_invoice, entity.getFormStateName()));
                    } else if (EnumManage.ProceedsPlanEnum.Unfinished.equals(entity.getFormState())) {
                        ProceedsPlanPath.showProceedsPlanInputUnfinish(getActivity(), keyId);
                    } else {
                        AppContext.showToast(getResources().getString(R.string.edit_fail_formstate, entity.getFormStateName()));
                    }
                }
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }


    private ListPopupWindow mMoreMenuWindow;
    private MoreMenuAdapter mMoreMenuAdapter;

    /**
     * Any open popup is dismissed and a new one is built on each call, anchored to the toolbar's
     * "more" item. The adapter is created once and reused because it holds no state.
     */
    public void showMenuMore(final View view) {
        if (mMoreMenuWindow != null) {
            mMoreMenuWindow.dismiss();
            mMoreMenuWindow = null;
        }
        mMoreMenuWindow = new ListPopupWindow(getActivity());
        if (mMoreMenuAdapter == null) {
            mMoreMenuAdapter = new MoreMenuAdapter();
        }
        mMoreMenuWindow.setModal(true);
        // Width comes from a dimension resource, because the popup does not measure its rows to
        // size itself.
        mMoreMenuWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popo_menu_dialog_width));
        mMoreMenuWindow.setAdapter(mMoreMenuAdapter);
        mMoreMenuWindow.setOnItemClickListener(mMoreMenuAdapterOnItemClickListener);
        mMoreMenuWindow.setAnchorView(view);
        mMoreMenuWindow.show();
    }

    /**
     * Four fixed rows, whose positions 0 to 3 are the same positions the item click listener
     * switches on. getItem and getItemId return placeholders because only the position is used.
     */
    private static class MoreMenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a holder tag is inflated again rather than cast, so getTag
            // never returns something that is not a ViewHolder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_list_cell_popup_menu, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int resLeftId = 0;
            switch (position) {
                case 0:
                    holder.mTvTextName.setText(R.string.main_menu_proceedsplan_invoice);
                    resLeftId = R.drawable.actionbar_menu_icn_software;
                    break;
                case 1:
                    holder.mTvTextName.setText(R.string.main_menu_proceedsplan_income);
                    resLeftId = R.drawable.actionbar_menu_icn_software;
                    break;
                case 2:
                    holder.mTvTextName.setText(R.string.main_menu_proceedsplan_noinvoice);
                    resLeftId = R.drawable.actionbar_menu_icn_software;
                    break;
                case 3:
                    holder.mTvTextName.setText(R.string.main_menu_proceedsplan_cancel);
                    resLeftId = R.drawable.actionbar_menu_icn_software;
                    break;
            }

            Drawable drawable = null;
            // setCompoundDrawables draws nothing unless the drawable already has bounds, so they
            // are set from its intrinsic minimum size. A zero resource id leaves the row without
            // an icon.
            if (resLeftId > 0) {
                drawable = AppContext.resources().getDrawable(resLeftId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            holder.mTvTextName.setCompoundDrawables(drawable, null, null, null);
            return convertView;
        }

        private static class ViewHolder {
            public TextView mTvTextName;

            public ViewHolder(View view) {
                mTvTextName = (TextView) view.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * 更多菜单点击事件
     */
    private AdapterView.OnItemClickListener mMoreMenuAdapterOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each action checks the form state first. Invoicing is allowed only in Plan. Payment
            // is allowed in Invoice or Unfinished, each opening a different input screen. Skipping
            // the invoice is allowed only in Invoice, and cancelling only in Plan. Any other state
            // shows a toast naming the current state.
            switch (position) {
                case 0://开发票
                    if (entity != null) {
                        if (EnumManage.ProceedsPlanEnum.Plan.equals(entity.getFormState())) {
                            ProceedsPlanPath.showProceedsPlanInvoice(getActivity(), entity.getId());
                        } else {
                            AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, entity.getFormStateName()));
                        }
                    }
                    break;
                case 1://收款
                    if (entity != null) {
                        if (EnumManage.ProceedsPlanEnum.Invoice.equals(entity.getFormState())) {
                            ProceedsPlanPath.showProceedsPlanInputInvoice(getActivity(), keyId);
                        } else if (EnumManage.ProceedsPlanEnum.Unfinished.equals(entity.getFormState())) {
                            ProceedsPlanPath.showProceedsPlanInputUnfinish(getActivity(), keyId);
                        } else {
                            AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, entity.getFormStateName()));
                        }
                    }
                    break;
                case 2://不开发票
                    if (entity != null) {
                        if (EnumManage.ProceedsPlanEnum.Invoice.equals(entity.getFormState())) {
                            final InputAlertDialog dialog = new InputAlertDialog(getActivity(), "取消原因", "请输入取消原因");
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setNegativeButton(R.string.cancel, null);
                            dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    // The reason is read from the dialog before it is dismissed,
                                    // then sent as the "noinvoice" operation.
                                    String text = dialog.getContentText();
                                    method("noinvoice", text);
                                    d.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, entity.getFormStateName()));
                        }
                    }
                    break;
                case 3://取消
                    if (entity != null) {
                        if (EnumManage.ProceedsPlanEnum.Plan.equals(entity.getFormState())) {
                            // The reason field is built in code with a transparent background and
                            // 14dip text so it blends into the dialog's content area.
                            final EditText mEditText = new ClearableEditText(getActivity());
                            mEditText.setBackgroundColor(0x00000000);
                            mEditText.setTextColor(getResources().getColor(R.color.colorDark));
                            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);

                            CommonDialog dialog = new CommonDialog(getActivity());
                            dialog.setCancelable(true);
                            dialog.setTitle("请输入取消原因");
                            dialog.setContent(mEditText);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The reason is trimmed before sending, so input made only of
                                    // spaces is sent as an empty reason.
                                    String text = mEditText.getText().toString().trim();
                                    method("cancel", text);
                                }
                            });
                            dialog.setNegativeButton(R.string.cancel, null);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Any dismissal, whether confirmed, cancelled or from an
                                    // outside touch, hides the soft keyboard that the reason field
                                    // may have opened.
                                    TDevice.hideSoftKeyboard(getActivity().getCurrentFocus());
                                }
                            });
                            dialog.show();
                        } else {
                            AppContext.showToast(getResources().getString(R.string.operation_fail_formstate, entity.getFormStateName()));
                        }
                    }
                    break;
            }
            // The popup is closed and dropped after every item, including refused ones, so the
            // next showMenuMore starts from a new window.
            if (mMoreMenuWindow != null) {
                mMoreMenuWindow.dismiss();
                mMoreMenuWindow = null;
            }
        }
    };

    /**
     * 添加注册广播接收器,用于接收广播事件
     */
    @Override
    protected IntentFilter getDetailChangedIntentFilter() {
        // Adds this fragment's action to the filter the base class builds, so broadcasts sent by
        // MethodResponseHandler, or by other screens using the same action, reach onDetailChange.
        IntentFilter mIntentFilter = super.getDetailChangedIntentFilter();
        mIntentFilter.addAction("com.ralleria.app.PROCEEDSPLAN");
        return mIntentFilter;
    }

    @Override
    protected void onDetailChange(Context context, Intent intent) {
        super.onDetailChange(context, intent);
        if ("com.ralleria.app.PROCEEDSPLAN".equals(intent.getAction())) {
            // Missing int extras default to 0, which matches no case, so a broadcast without them
            // is ignored.
            int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
            int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
            String msg_keyId = intent.getStringExtra("BUNDLE_KEY_FORM_KEYID");

            switch (msg_what) {
                case 7:
                    switch (msg_type) {
                        case 2:
                            // Only a change to this exact record triggers a reload. What 7 with
                            // type 2 for another key id, and any other what or type combination,
                            // is ignored.
                            if (msg_keyId.equals(keyId)) {
                                refresh();
                            }
                            break;
                    }
                    break;
            }
        }
    }

    //======================== 友盟分析代码 ===============================
    private final static String FORM_SCREEN = "proceedsPlan_detail_screen";

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported in pairs using the same screen name, so time spent on
        // this screen is measured from resume to pause.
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
