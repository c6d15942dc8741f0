/*
 * Enumerates detail, table and chart screens. Each constant binds an int code, a string resource
 * id used as its title, and the Fragment class to show. getPageByValue maps an int code back to
 * its constant by scanning values() in declaration order and returns null when nothing matches.
 * Codes fall in four groups: 1–3, 20–30, 41–43 and 61–67. Every field has a public setter, so a
 * change made through one constant is seen by all code that uses it afterwards in the process.
 */
package com.ralleria.app.path.model;

import com.ralleria.app.R;
import com.ralleria.app.activity.announcement.fragment.AnnouncementDetailFragment;
import com.ralleria.app.activity.business.fragment.BusinessDetailFragment;
import com.ralleria.app.activity.business.fragment.BusinessTableFragment;
import com.ralleria.app.activity.chart.fragment.BusinessPossibleValueChartFragment;
import com.ralleria.app.activity.chart.fragment.BusinessStepValueChartFragment;
import com.ralleria.app.activity.chart.fragment.ClientMonthNewChartFragment;
import com.ralleria.app.activity.chart.fragment.ContractMonthIncomValueChartFragment;
import com.ralleria.app.activity.chart.fragment.ContractMonthNewChartFragment;
import com.ralleria.app.activity.chart.fragment.ContractMonthNewValueChartFragment;
import com.ralleria.app.activity.chart.fragment.NegotiationMonthNewChartFragment;
import com.ralleria.app.activity.client.fragment.ClientDetailFragment;
import com.ralleria.app.activity.client.fragment.ClientTableFragment;
import com.ralleria.app.activity.community.fragment.CommunityDetailFragment;
import com.ralleria.app.activity.community.fragment.CommunityFragment;
import com.ralleria.app.activity.contract.fragment.ContractDetailFragment;
import com.ralleria.app.activity.contract.fragment.ContractTableFragment;
import com.ralleria.app.activity.leave.fragment.LeaveDetailFragment;
import com.ralleria.app.activity.linkman.fragment.LinkmanDetailFragment;
import com.ralleria.app.activity.memorandum.fragment.MemorandumDetailFragment;
import com.ralleria.app.activity.negotiation.fragment.NegotiationDetailFragment;
import com.ralleria.app.activity.proceedsplan.fragment.ProceedsPlanDetailFragment;
import com.ralleria.app.activity.product.fragment.ProductDetailFragment;
import com.ralleria.app.activity.reservation.fragment.ReservationDetailFragment;
import com.ralleria.app.activity.signin.fragment.SigninDetailFragment;

/**
 * 详情页面枚举
 */
public enum DetailPage {

    /**
     * Codes must stay distinct: getPageByValue returns the first match in declaration order, so a
     * later constant that reused a code could never be found by it.
     */
    COMMUNITY(1, R.string.actionbar_title_community, CommunityFragment.class),
    COMMUNITY_READ(2, R.string.actionbar_title_community, CommunityDetailFragment.class),
    ANNOUNCEMENT_READ(3, R.string.actionbar_title_announcement, AnnouncementDetailFragment.class),

    /**
     * Many codes in this group (21–26 and 28–30) are the same numbers InputPage uses for the input
     * screen of the same entity, for example 21 for client and 25 for business.
     */
    PRODUCT_READ(20, R.string.actionbar_title_product, ProductDetailFragment.class),
    CLIENT_READ(21, R.string.actionbar_title_client, ClientDetailFragment.class),
    LINKMAN_READ(22, R.string.actionbar_title_linkman, LinkmanDetailFragment.class),
    RESERVATION_READ(23, R.string.actionbar_title_reservation, ReservationDetailFragment.class),
    NEGOTIATION_READ(24, R.string.actionbar_title_negotiation, NegotiationDetailFragment.class),
    BUSINESS_READ(25, R.string.actionbar_title_business, BusinessDetailFragment.class),
    CONTRACT_READ(26, R.string.actionbar_title_contract, ContractDetailFragment.class),
    PROCEEDSPLAN_READ(27, R.string.actionbar_title_proceedsplan, ProceedsPlanDetailFragment.class),
    MEMORANDUM_READ(28, R.string.actionbar_title_memorandum, MemorandumDetailFragment.class),
    SIGNIN_READ(29, R.string.actionbar_title_signin, SigninDetailFragment.class),
    LEAVE_READ(30, R.string.actionbar_title_leave, LeaveDetailFragment.class),

    /**
     * Codes 41–43 here are the table screens, while InputPage gives 41–46 to unrelated input
     * screens, so a code is only meaningful together with the enum it was looked up in.
     */
    CLIENT_TABLE(41, R.string.actionbar_title_client_table, ClientTableFragment.class),
    BUSINESS_TABLE(42, R.string.actionbar_title_business_table, BusinessTableFragment.class),
    CONTRACT_TABLE(43, R.string.actionbar_title_contract_table, ContractTableFragment.class),

    /**
     * 图表
     */
    CHART_CLIENT_MONTH_NEW(61, R.string.title_chart_client_year_count, ClientMonthNewChartFragment.class),
    /**
     * Chart entries take their titles from the title_chart_* strings instead of the
     * actionbar_title_* strings used above.
     */
    CHART_NEGOTIATION_MONTH_NEW(62, R.string.title_chart_negotiation_year_count, NegotiationMonthNewChartFragment.class),
    CHART_CONTRACT_MONTH_NEW(63, R.string.title_chart_contract_year_count, ContractMonthNewChartFragment.class),
    CHART_CONTRACT_MONTH_NEW_VALUE(64, R.string.title_chart_contract_year_money, ContractMonthNewValueChartFragment.class),
    CHART_CONTRACT_MONTH_INCOME_VALUE(65, R.string.title_chart_contract_year_income, ContractMonthIncomValueChartFragment.class),
    CHART_BUSINESS_STEP_VALUE(66, R.string.title_chart_business_step, BusinessStepValueChartFragment.class),
    CHART_BUSINESS_POSSIBLE_VALUE(67, R.string.title_chart_business_possible, BusinessPossibleValueChartFragment.class),
    ;

    /**
     * The fields are not final, so each constant's code, title and class can be replaced at run
     * time through the setters below.
     */
    private int value;
    private int title;
    private Class<?> clz;

    /**
     * Argument order is code, title resource id, then fragment class, which matches each constant
     * declaration above.
     */
    DetailPage(int v, int t, Class<?> clz) {
        this.value = v;
        this.title = t;
        this.clz = clz;
    }

    public int getTitle() {
        return title;
    }

    /**
     * Enum constants are single shared instances, so this changes the title for every later user
     * of the constant, not just for one screen.
     */
    public void setTitle(int title) {
        this.title = title;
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
     * Changing a code also changes what getPageByValue finds, and it can create a duplicate with
     * another constant.
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Linear scan of values(), which returns a fresh array on each call; for example, 25 yields
     * BUSINESS_READ, while 4 matches nothing and yields null, which callers must check for.
     */
    public static DetailPage getPageByValue(int val) {
        for (DetailPage page : values())
            if (page.getValue() == val)
                return page;

        return null;
    }
}
