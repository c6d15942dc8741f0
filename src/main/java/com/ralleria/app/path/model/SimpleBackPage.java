/*
 * Defines a fixed table of pages, each pairing an integer code, a string resource id used as its
 * title and the fragment class that renders it. Callers look a page up by its code through
 * getPageByValue rather than by ordinal, so the codes can have gaps and need not follow
 * declaration order. Several entries share a fragment class or a title and differ only in their
 * code. Each constant is a single instance for the whole process, so the setters change that entry
 * for every later reader.
 */
package com.ralleria.app.path.model;

import com.ralleria.app.R;
import com.ralleria.app.activity.business.fragment.BusinessListFragment;
import com.ralleria.app.activity.business.fragment.BusinessSinglePickListFragment;
import com.ralleria.app.activity.business.fragment.BusinessViewPagerFragment;
import com.ralleria.app.activity.client.fragment.ClientListFragment;
import com.ralleria.app.activity.comment.fragment.CommentListFragment;
import com.ralleria.app.activity.comment.fragment.CommentReplyFragment;
import com.ralleria.app.activity.community.fragment.CommunitySearchViewPagerFragment;
import com.ralleria.app.activity.contract.fragment.ContractListFragment;
import com.ralleria.app.activity.contract.fragment.ContractViewPagerFragment;
import com.ralleria.app.activity.demand.fragment.DemandInputFragment;
import com.ralleria.app.activity.image.fragment.ImageFragment;
import com.ralleria.app.activity.image.fragment.MultiImageUploadFragment;
import com.ralleria.app.activity.leave.fragment.LeaveListFragment;
import com.ralleria.app.activity.linkman.fragment.LinkmanListFragment;
import com.ralleria.app.activity.linkman.fragment.LinkmanMultiplePickListFragment;
import com.ralleria.app.activity.memorandum.fragment.MemorandumListFragment;
import com.ralleria.app.activity.more.fragment.FeedBackFragment;
import com.ralleria.app.activity.more.fragment.MoreFragment;
import com.ralleria.app.activity.more.fragment.SettingFragment;
import com.ralleria.app.activity.negotiation.fragment.NegotiationListFragment;
import com.ralleria.app.activity.negotiation.fragment.NegotiationSinglePickListFragment;
import com.ralleria.app.activity.proceedsplan.fragment.ProceedsPlanListFragment;
import com.ralleria.app.activity.proceedsplan.fragment.ProceedsPlanViewPagerFragment;
import com.ralleria.app.activity.product.fragment.ProductListFragment;
import com.ralleria.app.activity.reservation.fragment.ReservationListFragment;
import com.ralleria.app.activity.reservation.fragment.ReservationViewPagerFragment;
import com.ralleria.app.activity.resume.fragment.ResumeListFragment;
import com.ralleria.app.activity.signin.fragment.SigninListFragment;
import com.ralleria.app.activity.user.framgment.UserAccountInFragment;
import com.ralleria.app.activity.user.framgment.UserInfoFragment;
import com.ralleria.app.activity.user.framgment.UserListFragment;
import com.ralleria.app.activity.user.framgment.UserMultiplePickListFragment;
import com.ralleria.app.activity.user.framgment.UserProfileFragment;
import com.ralleria.app.activity.user.framgment.UserUpdatePhoneFragment;
import com.ralleria.app.activity.user.framgment.UserUpdatePwdFragment;
import com.ralleria.app.activity.working.fragment.WorkingSearchViewPagerFragment;

/**
 * Codes are grouped in numbered bands: 0–5 general screens, 10–16 user pages, 20 working search,
 * 30s comments, 40s–51 plain lists, 60s tabbed pagers, 70 demand input and 80s pick lists. A new
 * entry needs a code no other constant uses, because lookup returns the first match.
 */
public enum SimpleBackPage {
    MORE(0,R.string.main_menu_setting,MoreFragment.class),
    SETTINGS(1,R.string.main_menu_settings,SettingFragment.class),
    FEEDBACK(2,R.string.main_menu_advise,FeedBackFragment.class),
    IMAGE(3,R.string.actionbar_title_image,ImageFragment.class),
    /**
     * The code jumps from 3 to 5 and 4 is unused, so getPageByValue(4) returns null.
     */
    MULTI_IMAGE_UPLOAD(5,R.string.actionbar_title_image_upload,MultiImageUploadFragment.class),
    PROFILE(10,R.string.main_menu_profile,UserProfileFragment.class),
    USER_UPDATE_PWD(11,R.string.main_menu_update_password,UserUpdatePwdFragment.class),
    USER_ACCOUNT_IN(12,R.string.main_menu_account_in,UserAccountInFragment.class),
    USER_UPDATE_PHONE(13,R.string.main_menu_update_phone,UserUpdatePhoneFragment.class),
    MEMBER_INFO(15,R.string.actionbar_title_member_info,UserInfoFragment.class),
    MEMBER_LIST(16,R.string.actionbar_title_member_list,UserListFragment.class),
    WORKING_SEARCH(20,R.string.tab_name_working,WorkingSearchViewPagerFragment.class),
    COMMENT_LIST(30,R.string.actionbar_title_comment,CommentListFragment.class),
    REPLY_COMMENT(31,R.string.actionbar_title_reply_comment,CommentReplyFragment.class),
    PRODUCT_LIST(40,R.string.actionbar_title_product_list,ProductListFragment.class),
    CLIENT_LIST(41,R.string.actionbar_title_client_list,ClientListFragment.class),
    LINKMAN_LIST(42,R.string.actionbar_title_linkman_list,LinkmanListFragment.class),
    RESERVATION_LIST(43,R.string.actionbar_title_reservation_list,ReservationListFragment.class),
    NEGOTIATION_LIST(44,R.string.actionbar_title_negotiation_list,NegotiationListFragment.class),
    BUSINESS_LIST(45,R.string.actionbar_title_business_list,BusinessListFragment.class),
    CONTRACT_LIST(46,R.string.actionbar_title_contract_list,ContractListFragment.class),
    PROCEEDSPLAN_LIST(47,R.string.actionbar_title_proceedsplan_list,ProceedsPlanListFragment.class),
    MEMORANDUM_LIST(48,R.string.actionbar_title_memorandum_list,MemorandumListFragment.class),
    SIGNIN_LIST(49,R.string.actionbar_title_signin_list,SigninListFragment.class),
    LEAVE_LIST(50,R.string.actionbar_title_leave_list,LeaveListFragment.class),
    RESUME_LIST(51,R.string.actionbar_title_resume,ResumeListFragment.class),
    /**
     * The tabbed variants reuse the titles of the matching plain lists, so only the code and the
     * fragment class tell, for example, RESERVATION_LIST from RESERVATION_TAB_LIST.
     */
    RESERVATION_TAB_LIST(60,R.string.actionbar_title_reservation_list,ReservationViewPagerFragment.class),
    BUSINESS_TAB_LIST(61,R.string.actionbar_title_business_list,BusinessViewPagerFragment.class),
    CONTRACT_TAB_LIST(62,R.string.actionbar_title_contract_list,ContractViewPagerFragment.class),
    PROCEEDSPLAN_TAB_LIST(63,R.string.actionbar_title_proceedsplan_list,ProceedsPlanViewPagerFragment.class),
    COMMUNITY_TAB_LIST(64,R.string.tab_name_community,CommunitySearchViewPagerFragment.class),
    DEMAND_INPUT(70,R.string.actionbar_title_product,DemandInputFragment.class),
    /**
     * Uses the same fragment class as MEMBER_LIST; only the code and the title differ, so any
     * difference in behaviour has to come from whatever the caller passes along with the page.
     */
    MEMBER_PICK_SINGLE_LIST(80,R.string.actionbar_title_user_list_pick, UserListFragment.class),
    MEMBER_MULTIPLEPICK_LIST(81,R.string.actionbar_title_user_list_pick, UserMultiplePickListFragment.class),
    LINKMAN_MULTIPLEPICK_LIST(82,R.string.actionbar_title_linkman_list_pick,LinkmanMultiplePickListFragment.class),
    NEGOTIATION_SINGLEPICK_LIST(83,R.string.actionbar_title_negotiation_list_pick, NegotiationSinglePickListFragment.class),
    BUSINESS_SINGLEPICK_LIST(84,R.string.actionbar_title_business_list_pick,BusinessSinglePickListFragment.class);


    /**
     * String resource id shown as the page title, not literal text.
     */
    private int title;

    /**
     * Fragment class to instantiate for this page; it is held as a Class and not as an instance.
     */
    private Class<?> clz;

    /**
     * Lookup code read by getPageByValue; it is separate from ordinal(), which changes whenever
     * constants are reordered.
     */
    private int value;



    /**
     * Arguments are in the order code, title, fragment class, which differs from the order of the
     * fields above.
     */
    SimpleBackPage(int value,int title, Class<?> clz) {
        this.value = value;
        this.title = title;
        this.clz = clz;
    }

    public int getTitle() {
        return title;
    }

    /**
     * Changes the title of the shared constant, so every later getTitle() call on this page
     * anywhere in the process sees the new id.
     */
    public void setTitle(int title) {
        this.title = title;
    }

    public Class<?> getClz() {
        return clz;
    }

    /**
     * Replaces the fragment class for the shared constant, so every later opener of this page gets
     * the new class.
     */
    public void setClz(Class<?> clz) {
        this.clz = clz;
    }

    public int getValue() {
        return value;
    }

    /**
     * Changing a code changes lookups: after MORE.setValue(99), getPageByValue(0) returns null and
     * getPageByValue(99) returns MORE.
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose current code equals
     * val; for example, 5 gives MULTI_IMAGE_UPLOAD and 81 gives MEMBER_MULTIPLEPICK_LIST.
     */
    public static SimpleBackPage getPageByValue(int val) {
        for (SimpleBackPage fragment : values()) {
            if (fragment.getValue() == val)
                return fragment;
        }
        // Reached for any code no constant carries, such as 4 or a negative number, so callers
        // must handle null.
        return null;
    }
}
