/*
 * Enumerates data-entry screens. Each constant holds an int code, two string resource ids and the
 * Fragment class to show. For the client, linkman, reservation, negotiation, business and contract
 * entries the two ids are the "new" and "edit" titles, while the other entries repeat one id in
 * both. getPageByValue maps a code back to its constant by a linear scan, returning null for
 * unknown codes. All fields can be changed at run time through public setters.
 */
package com.ralleria.app.path.model;

import com.ralleria.app.R;
import com.ralleria.app.activity.business.fragment.BusinessInputFragment;
import com.ralleria.app.activity.business.fragment.BusinessSuccessInputFragment;
import com.ralleria.app.activity.client.fragment.ClientInputFragment;
import com.ralleria.app.activity.community.fragment.CommunityInputFragment;
import com.ralleria.app.activity.contract.fragment.ContractInputFragment;
import com.ralleria.app.activity.leave.fragment.LeaveInputFragment;
import com.ralleria.app.activity.linkman.fragment.LinkmanInputFragment;
import com.ralleria.app.activity.memorandum.fragment.MemorandumInputFragment;
import com.ralleria.app.activity.negotiation.fragment.NegotiationInputFragment;
import com.ralleria.app.activity.proceedsplan.fragment.ProceedsPlanInvoiceFragment;
import com.ralleria.app.activity.proceedsplan.fragment.ProceedsPlanInvoiceInputFragment;
import com.ralleria.app.activity.proceedsplan.fragment.ProceedsPlanMutilInputFragment;
import com.ralleria.app.activity.proceedsplan.fragment.ProceedsPlanPlanInputFragment;
import com.ralleria.app.activity.proceedsplan.fragment.ProceedsPlanUnfinishInputFragment;
import com.ralleria.app.activity.reservation.fragment.ReservationInputFragment;
import com.ralleria.app.activity.signin.fragment.SigninInputFragment;

/**
 * 录入页面枚举
 */
public enum InputPage {

    /**
     * The first title id is also the second here, so this entry shows the same title whichever of
     * the two is chosen.
     */
    COMMUNITY_INPUT(1, R.string.actionbar_title_community, R.string.actionbar_title_community, CommunityInputFragment.class),
    CLIENT_INPUT(21, R.string.actionbar_title_client_new, R.string.actionbar_title_client_edit, ClientInputFragment.class),
    LINKMAN_INPUT(22, R.string.actionbar_title_linkman_new, R.string.actionbar_title_linkman_edit, LinkmanInputFragment.class),
    RESERVATION_INPUT(23, R.string.actionbar_title_reservation_new, R.string.actionbar_title_reservation_edit, ReservationInputFragment.class),
    NEGOTIATION_INPUT(24, R.string.actionbar_title_negotiation_new, R.string.actionbar_title_negotiation_edit, NegotiationInputFragment.class),
    BUSINESS_INPUT(25, R.string.actionbar_title_business_new, R.string.actionbar_title_business_edit, BusinessInputFragment.class),
    CONTRACT_INPUT(26, R.string.actionbar_title_contract_new, R.string.actionbar_title_contract_edit, ContractInputFragment.class),
    /**
     * Code 27 is skipped, so getPageByValue(27) returns null here even though DetailPage has an
     * entry with that code.
     */
    MEMORANDUM_INPUT(28, R.string.actionbar_title_memorandum, R.string.actionbar_title_memorandum, MemorandumInputFragment.class),
    SIGNIN_INPUT(29, R.string.actionbar_title_signin, R.string.actionbar_title_signin, SigninInputFragment.class),
    LEAVE_INPUT(30, R.string.actionbar_title_leave, R.string.actionbar_title_leave, LeaveInputFragment.class),

    /**
     * The codes in this group, 41–46, belong to this enum only; DetailPage uses 41–43 for table
     * screens.
     */
    BUSINESS_INPUT_SUCCESS(41, R.string.actionbar_title_business_edit, R.string.actionbar_title_business_edit, BusinessSuccessInputFragment.class), // 商机成功录入
    PROCEEDSPLAN_INPUT_PLAN(42, R.string.actionbar_title_proceedsplan_new, R.string.actionbar_title_proceedsplan_new, ProceedsPlanPlanInputFragment.class), // 回款计划
    PROCEEDSPLAN_INPUT_OPERATE_INVOICE(43, R.string.actionbar_title_proceedsplan_edit, R.string.actionbar_title_proceedsplan_edit, ProceedsPlanInvoiceFragment.class), // 发票管理
    PROCEEDSPLAN_INPUT_INVOICE(44, R.string.actionbar_title_proceedsplan_edit, R.string.actionbar_title_proceedsplan_edit, ProceedsPlanInvoiceInputFragment.class), // 发票录入
    PROCEEDSPLAN_INPUT_UNFINISH(45, R.string.actionbar_title_proceedsplan_edit, R.string.actionbar_title_proceedsplan_edit, ProceedsPlanUnfinishInputFragment.class), // 未完成回款录入
    PROCEEDSPLAN_INPUT_MUTIL(46, R.string.actionbar_title_proceedsplan_mutil, R.string.actionbar_title_proceedsplan_mutil, ProceedsPlanMutilInputFragment.class), // 回款计划批量录入

    ;

    /**
     * title1 and title2 are plain resource ids; which one is shown is decided by whoever reads
     * them, not by this enum.
     */
    private int value;
    private int title1;
    private int title2;
    private Class<?> clz;

    /**
     * Argument order is code, first title, second title, then fragment class; the constant lines
     * above follow it.
     */
    InputPage(int v, int t1, int t2, Class<?> clz) {
        this.value = v;
        this.title1 = t1;
        this.title2 = t2;
        this.clz = clz;
    }

    public int getTitle1() {
        return title1;
    }

    /**
     * Changing a title here affects every later user of the shared constant.
     */
    public void setTitle1(int title1) {
        this.title1 = title1;
    }

    public int getTitle2() {
        return title2;
    }

    public void setTitle2(int title2) {
        this.title2 = title2;
    }

    public Class<?> getClz() {
        return clz;
    }

    public void setClz(Class<?> clz) {
        this.clz = clz;
    }

    public int getValue() {
        return value;
    }

    /**
     * Changing a code also changes what getPageByValue returns, and it can collide with another
     * constant's code.
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * For example, 46 yields PROCEEDSPLAN_INPUT_MUTIL and 27 yields null; when two constants share
     * a code, the one declared first wins.
     */
    public static InputPage getPageByValue(int val) {
        for (InputPage page : values())
            if (page.getValue() == val)
                return page;

        return null;
    }
}
