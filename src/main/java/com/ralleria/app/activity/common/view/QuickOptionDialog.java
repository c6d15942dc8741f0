/*
 * Shows a grid of quick-action tiles. Each tile handled in the switch closes the dialog and opens
 * a screen through the path helpers, passing the host activity and, for list screens, the tapped
 * view's location. On screens wider than 360dp, the window is capped at that width. Clicks on ids
 * that have no case, such as the proceeds-plan tile, fall to the default branch and go to the
 * optional OnQuickOptionClickListener.
 */
package com.ralleria.app.activity.common.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ralleria.app.R;
import com.ralleria.app.base.v3.BaseActivity;
import com.ralleria.app.path.BusinessPath;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.LeavePath;
import com.ralleria.app.path.MemorandumPath;
import com.ralleria.app.path.NegotiationPath;
import com.ralleria.app.path.ReservationPath;
import com.ralleria.app.path.SigninPath;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.app.utils.TDevice;

import java.util.Date;

/**
 * Description 快捷操作
 */
public class QuickOptionDialog extends CommonDialog implements View.OnClickListener {

    /**
     * Host activity, used both to open the next screens and to compute the location of the tapped
     * view.
     */
    private BaseActivity context;

    @SuppressLint("InflateParams")
    private QuickOptionDialog(BaseActivity context, int defaultStyleId) {
        super(context, defaultStyleId);
        this.context = context;
        View view = getLayoutInflater().inflate(R.layout.v3_dialog_quick, null);
        view.findViewById(R.id.ly_quickoption_client).setOnClickListener(this);     // 新建客户
        view.findViewById(R.id.ly_quickoption_linkman).setOnClickListener(this);
        view.findViewById(R.id.ly_quickoption_reservation).setOnClickListener(this);
        view.findViewById(R.id.ly_quickoption_negotiation).setOnClickListener(this);
        view.findViewById(R.id.ly_quickoption_business).setOnClickListener(this);
        view.findViewById(R.id.ly_quickoption_contract).setOnClickListener(this);
        view.findViewById(R.id.ly_quickoption_proceedsplan).setOnClickListener(this);
        view.findViewById(R.id.ly_quickoption_memorandum).setOnClickListener(this); // 记录备忘
        view.findViewById(R.id.ly_quickoption_signin).setOnClickListener(this);    // 员工签到
        view.findViewById(R.id.ly_quickoption_leave).setOnClickListener(this);     // 员工请假
        view.findViewById(R.id.iv_close).setOnClickListener(this);                  // 关闭
        setContent(view, 0);
    }

    public QuickOptionDialog(BaseActivity context) {
        this(context, R.style.dialog_quickoption);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 360dp to pixels; the width is applied only when it is smaller than the screen
        // width, otherwise the window keeps the style's width.
        int width = (int) TDevice.dpToPixel(360);
        if (width < TDevice.getScreenWidth()) {
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.width = width;
            getWindow().setAttributes(p);
        }
        initView();
    }

    private void initView() {

    }

    /**
     * Receives the clicks that the switch does not handle; when it is null, those clicks do
     * nothing.
     */
    private OnQuickOptionClickListener onQuickOptionClickListener;

    public interface OnQuickOptionClickListener {
        void onClick(DialogInterface dialog, View v);
    }

    public void setOnQuickOptionClickListener(OnQuickOptionClickListener listener) {
        this.onQuickOptionClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Every handled case dismisses the dialog first and then navigates; the close icon only
        // dismisses.
        switch (v.getId()) {
            case R.id.ly_quickoption_client:
                dismiss();
                ClientPath.showClientInputNew(context);
                break;
            case R.id.ly_quickoption_linkman:
                dismiss();
                ClientPath.showClientList(context, 1, 17, context.getViewLocation(v));
                break;
            case R.id.ly_quickoption_reservation:
                dismiss();
                ClientPath.showClientList(context, 1, 18, context.getViewLocation(v));
                break;
            case R.id.ly_quickoption_negotiation:
                dismiss();
                ReservationPath.showReservationList(context, 51, 19, "", context.getViewLocation(v));
                break;
            case R.id.ly_quickoption_business:
                dismiss();
                NegotiationPath.showNegotiationList(context, 4, 20, "", context.getViewLocation(v));
                break;
            case R.id.ly_quickoption_contract:
                dismiss();
                BusinessPath.showBusinessList(context, 84, 21, "", context.getViewLocation(v));
                break;
            case R.id.ly_quickoption_memorandum:
                dismiss();
                MemorandumPath.showMemorandumInputNew(context, new Date());
                break;
            case R.id.ly_quickoption_signin:
                dismiss();
                SigninPath.showSigninInputNew(context);
                break;
            case R.id.ly_quickoption_leave:
                dismiss();
                LeavePath.showLeaveInputNew(context, new Date());
                break;
            case R.id.iv_close:
                dismiss();
                break;
            default:
                // Reached by the proceeds-plan tile, which has a click handler but no case, and by
                // any other view whose clicks come here.
                if (onQuickOptionClickListener != null) onQuickOptionClickListener.onClick(this, v);
                break;
        }
    }
}
