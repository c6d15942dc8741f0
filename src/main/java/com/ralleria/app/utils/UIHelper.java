/*
 * Static helpers for the app's screens: integer codes and bundle keys that tell list and form
 * screens what to show, styled text for list titles and activity-feed lines, and dialogs for
 * confirmation, text input, dictionary choices and date, address and category pickers. It also has
 * intent launchers for the dialer, SMS, email and browser, app broadcasts for exit, logout, form
 * and comment changes, and flows for exit and logout. The class keeps no state of its own; it
 * reads the logged-in user from the AppContext memory cache. Most confirm flows go through the
 * string overload of showSureDialog, and all list pickers go through showDictSelectDialog, so
 * changes there reach many screens. Each SMS path ends in sendMessagePage, which swallows launch
 * failures and shows a toast instead.
 */
package com.ralleria.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.selvivio.customwidget.tableview.ReadView;
import com.selvivio.customwidget.textview.ClearableEditText;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.view.AddressPickDialog;
import com.ralleria.app.activity.common.view.DatePickDialog;
import com.ralleria.app.activity.common.view.MonthPickDialog;
import com.ralleria.app.activity.common.view.ProductCategoryPickDialog;
import com.ralleria.app.activity.common.view.QuickOptionDialog;
import com.ralleria.app.activity.common.view.TimePickDialog;
import com.ralleria.app.base.BaseApplication;
import com.ralleria.app.base.v3.BaseActivity;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.Comment;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.User;
import com.ralleria.app.model.entity.list.DictEntryList;
import com.ralleria.app.path.ContractPath;
import com.ralleria.app.path.MainPath;
import com.ralleria.app.path.ProceedsPlanPath;
import com.ralleria.app.ui.dialog.CommonDialog;

import java.util.Date;

/**
 * 界面帮助类
 * 
 */
public class UIHelper {
	private static final String TAG = "UIHelper";

	/** Bundle key: 表单操作：增加。 */
	public static final String ADD = "add";
	/** Bundle key: 表单操作：刪除。 */
	public static final String DELETE = "del";
	/** Bundle key: 表单对象编码。 */
	public static final String BUNDLE_KEY_FORM_KEYID = "BUNDLE_KEY_FORM_KEYID";
	/** Bundle key: 表单对象类型。 */
	public static final String BUNDLE_KEY_FORM_TYPE = "BUNDLE_KEY_FORM_TYPE";
	/** Bundle key: 表单操作：新增、更新、删除。 */
	public static final String BUNDLE_KEY_FORM_WHAT = "BUNDLE_KEY_FORM_WHAT";
	/** Action: 表单操作：无。 */
	public final static int LISTVIEW_OPERATE_NONE = 0x00;
	/** Action: 表单操作：显示。 */
	public final static int LISTVIEW_OPERATE_SHOW = 0x01;
	/** Action: 表单操作：返回数据。 */
	public final static int LISTVIEW_OPERATE_RESULT = 0x02;
	/** Key: 表单操作：增加。 */
	public final static int ACTION_FORM_OPERATE_NEW = 0x01;
	/** Key: 表单操作：更新。 */
	public final static int ACTION_FORM_OPERATE_UPDATE = 0x02;
	/** Key: 表单操作：刪除。 */
	public final static int ACTION_FORM_OPERATE_DELETE = 0x03;

	/** Key: 表单操作：更新手机通讯录。 */
	public final static int ACTION_FORM_OPERATE_UPDATE_PHONE = 0x20;

	/** Key: 关联对象所属系统模块：用户。 */
	public final static int ACTION_FORM_CATALOG_USER = 0x00;
	/** Key: 关联对象所属系统模块：客户。 */
	public final static int ACTION_FORM_CATALOG_CLIENT = 0x01;
	/** Key: 关联对象所属系统模块：联系人。 */
	public final static int ACTION_FORM_CATALOG_LINKMAN = 0x02;	
	/** Key: 关联对象所属系统模块：预约。 */
	public final static int ACTION_FORM_CATALOG_RESERVATION = 0x03;
	/** Key: 关联对象所属系统模块：洽谈。 */
	public final static int ACTION_FORM_CATALOG_NEGOTIATION = 0x04;
	/** Key: 关联对象所属系统模块：业务。 */
	public final static int ACTION_FORM_CATALOG_BUSINESS = 0x05;
	/** Key: 关联对象所属系统模块：成交合同。 */
	public final static int ACTION_FORM_CATALOG_CONTRACT = 0x06;
	/** Key: 关联对象所属系统模块：履约计划。 */
	public final static int ACTION_FORM_CATALOG_PROCEEDSPLAN = 0x07;
	/** Key: 关联对象所属系统模块：公司。 */
	public final static int ACTION_FORM_CATALOG_COMMUNITY = 0x08;
	/** Key: 关联对象所属系统模块：备忘录。 */
	public final static int ACTION_FORM_CATALOG_MEMORANDUM = 0x09;
	/** Key: 关联对象所属系统模块：签到。 */
	public final static int ACTION_FORM_CATALOG_SIGNIN = 0x0A;
	/** Key: 关联对象所属系统模块：请假。 */
	public final static int ACTION_FORM_CATALOG_LEAVE = 0x0B;

	/** 列表显示模块：客户 */
	public final static int LISTVIEW_DATATYPE_CLIENT = 0x01;	
	/** 列表显示模块：联系人 */
	public final static int LISTVIEW_DATATYPE_LINKMAN = 0x02;
	/** 列表显示模块：预约 */
	public final static int LISTVIEW_DATATYPE_RESERVATION = 0x03;	
	/** 列表显示模块：洽谈 */
	public final static int LISTVIEW_DATATYPE_NEGOTIATION = 0x04;
	/** 列表显示模块：业务记录 */
	public final static int LISTVIEW_DATATYPE_BUSINESS = 0x05;
	/** 列表显示模块：成交记录 */
	public final static int LISTVIEW_DATATYPE_CONTRACT = 0x06;
	/** 列表显示模块：履约计划 */
	public final static int LISTVIEW_DATATYPE_PROCEEDSPLAN = 0x07;
	/** 列表显示模块：备忘录 */
	public final static int LISTVIEW_DATATYPE_MEMORANDUM = 0x08;
	/** 列表显示模块：新闻公告 */
	public final static int LISTVIEW_DATATYPE_ANNOUNCEMENT = 0x09;
	/** 列表显示模块：产品 */
	public final static int LISTVIEW_DATATYPE_PRODUCT = 0x0A;
	/** 列表显示模块：公司 */
	public final static int LISTVIEW_DATATYPE_COMMUNITY = 0x0B;
	/** 列表显示模块：推送记录 */
	public final static int LISTVIEW_DATATYPE_PUSHLOG = 0x0C;
	/** 列表显示模块：人员库 */
	public final static int LISTVIEW_DATATYPE_USER = 0x0D;
	/** 列表显示模块：签到 */
	public final static int LISTVIEW_DATATYPE_SIGNIN = 0x0E;
	/** 列表显示模块：请假 */
	public final static int LISTVIEW_DATATYPE_LEAVE = 0x0F;
	
	/** 列表显示模块：预约联系人 */
	public final static int LISTVIEW_DATATYPE_RESERVATION_LINKMAN = 0x31;
	/** 列表显示模块：预约被访人 */
	public final static int LISTVIEW_DATATYPE_RESERVATION_USER = 0x32;
	/** 列表显示模块：预约记录 */
	public final static int LISTVIEW_DATATYPE_RESERVATION_NORMAL = 0x33;
	/** 列表显示模块：预约赴约 */
	public final static int LISTVIEW_DATATYPE_RESERVATION_APPOINTMENT = 0x34;
	/** 列表显示模块：预约取消 */
	public final static int LISTVIEW_DATATYPE_RESERVATION_CANCEL = 0x35;
	
	/** 列表显示模块：洽谈联系人 */
	public final static int LISTVIEW_DATATYPE_NEGOTIATION_LINKMAN = 0x41;
	/** 列表显示模块：洽谈被访人 */
	public final static int LISTVIEW_DATATYPE_NEGOTIATION_USER = 0x42;
	/** 列表显示模块：洽谈业务 */
	public final static int LISTVIEW_DATATYPE_NEGOTIATION_BUSINESS = 0x43;

	/** 列表显示模块：业务联系人 */
	public final static int LISTVIEW_DATATYPE_BUSINESS_LINKMAN = 0x51;
	/** 列表显示模块：业务被访人 */
	public final static int LISTVIEW_DATATYPE_BUSINESS_USER = 0x52;
	/** 列表显示模块：业务洽谈 */
	public final static int LISTVIEW_DATATYPE_BUSINESS_NEGOTIATION = 0x53;
	/** 列表显示模块：业务新增洽谈 */
	public final static int LISTVIEW_DATATYPE_BUSINESS_NEGOTIATION_ADD = 0x57;
	/** 列表显示模块：业务记录 */
	public final static int LISTVIEW_DATATYPE_BUSINESS_NORMAL = 0x54;
	/** 列表显示模块：业务成交 */
	public final static int LISTVIEW_DATATYPE_BUSINESS_SUCCESS = 0x55;
	/** 列表显示模块：业务战败 */
	public final static int LISTVIEW_DATATYPE_BUSINESS_FAIL = 0x56;
	
	/** 列表显示模块：成交记录 */
	public final static int LISTVIEW_DATATYPE_CONTRACT_NORMAL = 0x62;
	/** 列表显示模块：成交履约计划 */
	public final static int LISTVIEW_DATATYPE_CONTRACT_PROCEEDSPLAN = 0x61;
	/** 列表显示模块：成交暂停履约 */
	public final static int LISTVIEW_DATATYPE_CONTRACT_PAUSE = 0x63;
	/** 列表显示模块：成交完成履约 */
	public final static int LISTVIEW_DATATYPE_CONTRACT_FINISH = 0x64;
	/** 列表显示模块：成交中止合作 */
	public final static int LISTVIEW_DATATYPE_CONTRACT_CANCEL = 0x65;
	/** 列表显示模块：成交重新生效 */
	public final static int LISTVIEW_DATATYPE_CONTRACT_ENABLE = 0x66;	
	/** 列表显示模块：合同新增履约计划 */
	public final static int LISTVIEW_DATATYPE_CONTRACT_NEW_PROCEEDSPLAN = 0x67;
	/** 列表显示模块：客户联系人 */
	public final static int LISTVIEW_DATATYPE_CLIENT_LINKMAN = 0x11;
	/** 列表显示模块：客户预约 */
	public final static int LISTVIEW_DATATYPE_CLIENT_RESERVATION = 0x12;
	/** 列表显示模块：客户洽谈 */
	public final static int LISTVIEW_DATATYPE_CLIENT_NEGOTIATION = 0x13;
	/** 列表显示模块：成交合同 */
	public final static int LISTVIEW_DATATYPE_CLIENT_CONTRACT = 0x15;
	/** 列表显示模块：履约计划 */
	public final static int LISTVIEW_DATATYPE_CLIENT_PROCEEDSPLAN = 0x16;
	
	/** 列表显示模块：履约计划 */
	public final static int LISTVIEW_DATATYPE_PROCEEDSPLAN_PLAN = 0x71;
	/** 列表显示模块：履约记录 */
	public final static int LISTVIEW_DATATYPE_PROCEEDSPLAN_FINISH = 0x74;
	/** 列表显示模块：发票记录 */
	public final static int LISTVIEW_DATATYPE_PROCEEDSPLAN_INVOICE= 0x72;
	/** 列表显示模块：收款记录 */
	public final static int LISTVIEW_DATATYPE_PROCEEDSPLAN_INCOME = 0x75;
	/** 列表显示模块：发票未完成记录 */
	public final static int LISTVIEW_DATATYPE_PROCEEDSPLAN_UNFINISHED= 0x73;

	/** 列表显示模块：备忘录日程 */
	public final static int LISTVIEW_DATATYPE_MEMORANDUM_BYTIME = 0x113;
	/** 列表显示模块：预约日程 */
	public final static int LISTVIEW_DATATYPE_RESERVATION_BYTIME = 0x111;
	/** 列表显示模块：洽谈日程 */
	public final static int LISTVIEW_DATATYPE_NEGOTIATION_BYTIME = 0x112;
	/** 列表显示模块：日程 */
	public final static int LISTVIEW_DATATYPE_CALENDER_BYTIME = 0x110;	
	/** 列表显示模块：我的日程 */
	public final static int LISTVIEW_DATATYPE_CALENDER_BYTIME_ABOUTME = 0x111;

	/** 列表显示模块：公告日程 */
	public final static int LISTVIEW_DATATYPE_ANNOUNCEMENT_BYTIME = 0x114;
	/** 列表显示模块：签到日程 */
	public final static int LISTVIEW_DATATYPE_SIGNIN_BYTIME = 0x115;
	
	/** 列表显示模块：联系人  评论    */
	public final static int LISTVIEW_DATATYPE_COMMUNITY_LINKMAN = 0xB1;
	/** 列表显示模块：被访人  评论    */
	public final static int LISTVIEW_DATATYPE_COMMUNITY_VISITMAN = 0xB2;
	/** 列表显示模块：公司业务员 评论 */
	public final static int LISTVIEW_DATATYPE_COMMUNITY_USERS = 0xB3;	
	
	/** 列表显示模块：推送记录-消息    */
	public final static int LISTVIEW_DATATYPE_PUSHLOG_NORMAL = 0xC1;
	/** 列表显示模块：推送记录-通知    */
	public final static int LISTVIEW_DATATYPE_PUSHLOG_NOTICE = 0xC2;
	/** 列表显示模块：推送记录-待办    */
	public final static int LISTVIEW_DATATYPE_PUSHLOG_TODO = 0xC3;	
	/** 列表显示模块：推送记录-审批    */
	public final static int LISTVIEW_DATATYPE_PUSHLOG_NOTIFY = 0xC4;	
	
	/** 列表显示模块：履约计划-开票-逾期    */
	public final static int LISTVIEW_DATATYPE_PROCEEDSPLAN_WARING_INVOICE = 0x132;
	/** 列表显示模块：履约计划-收款-逾期    */
	public final static int LISTVIEW_DATATYPE_PROCEEDSPLAN_WARING_INCOME = 0x133;
	/** 列表显示模块：成交-逾期    */
	public final static int LISTVIEW_DATATYPE_CONTRACT_WARING = 0x131;
	/** 列表显示模块：成交-本周    */
	public final static int LISTVIEW_DATATYPE_CONTRACT_NOW = 0x122;
	/** 列表显示模块：业务机会-本周    */
	public final static int LISTVIEW_DATATYPE_BUSINESS_NOW = 0x121;
	/** 列表显示模块：履约计划-本周    */
	public final static int LISTVIEW_DATATYPE_PROCEEDSPLAN_NOW = 0x123;

	/** 列表显示模块：客户业务    */
	public final static int LISTVIEW_DATATYPE_CLIENT_BUSINESS = 0x14;
	/** 列表显示模块：客户业务记录    */
	public final static int LISTVIEW_DATATYPE_CLIENT_BUSINESS_NORMAL = 0x141;	

	/** 列表显示模块: 后台管理-业务员     */
	public final static int LISTVIEW_DATATYPE_USER_BOSS= 0xD1;	
	/** 列表显示模块:被访人转客户     */
	public final static int LISTVIEW_DATATYPE_RESUME_CLIENT= 0xF2;	
	/** 列表显示模块:选择转客户被访人     */
	public final static int LISTVIEW_DATATYPE_RESUME_TARGET= 0xF1;	

	/** 列表显示模块:添加评论/通知选择对象     */
	public final static int LISTVIEW_DATATYPE_COMMENT_TARGET= 0xE1;	
	/** 列表显示模块:产品分类     */
	public final static int LISTVIEW_DATATYPE_CATEGORY_PRODUCT= 0xA1;
	
	/** 列表显示模块操作:新建联系人操作    */
	public final static int LISTVIEW_OPERATE_NEW_LINKMAN = 0x11;	
	/** 列表显示模块操作:新建预约操作    */
	public final static int LISTVIEW_OPERATE_NEW_RESERVATION = 0x12;	
	/** 列表显示模块操作:新建洽谈操作    */
	public final static int LISTVIEW_OPERATE_NEW_NEGOTIATION = 0x13;	
	/** 列表显示模块操作:新建业务操作    */
	public final static int LISTVIEW_OPERATE_NEW_BUSINESS = 0x14;	
	/** 列表显示模块操作:新建成交操作    */
	public final static int LISTVIEW_OPERATE_NEW_CONTRACT = 0x15;
	/** 列表显示模块操作:新建履约计划操作    */
	public final static int LISTVIEW_OPERATE_NEW_PROCEEDSPLAN = 0x16;
	/** 列表显示模块操作:新建多个履约计划操作    */
	public final static int LISTVIEW_OPERATE_NEW_PROCEEDSPLAN_MUTIL = 0x17;
	/** 列表显示模块操作:新建发票操作    */
	public final static int LISTVIEW_OPERATE_PROCEEDSPLAN_INVOICE= 0x61;
	/** 列表显示模块操作:新建收款操作   */
	public final static int LISTVIEW_OPERATE_PROCEEDSPLAN_INCOME= 0x62;

	/**
	 * Returns null when text is empty, so callers must handle null. Otherwise the whole string is
	 * text followed by a space and detail. Text gets bold blue 14dp, and the rest gets normal gray
	 * 12dp. For example, text "Client" and detail "A" give "Client A" (length 8): range 0–6 is
	 * styled as the title and range 6–8, including the joining space, as the detail.
	 */
	@SuppressLint("NewApi")
	public static SpannableString parseTitleAction(String text,String detail){
		// Stays null unless text is non-empty; the styled branch is the only place it is assigned.
		SpannableString sp = null;
		if(StringUtils.isNotEmpty(text)){
			final String title = StringUtils.isNotEmpty(detail)? (text+" "+detail) : text;
			sp = new SpannableString(title);
			// Size spans use the dip flag, so 14 and 12 are density-independent sizes and not raw
			// pixels.
			sp.setSpan(new AbsoluteSizeSpan(14,true), 0,  text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new StyleSpan(Typeface.BOLD), 0,  text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(AppContext.color(R.color.listitem_blue)), 0,  text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Without detail the title equals text, so a detail span would cover an empty range;
			// the check skips it.
			if(StringUtils.isNotEmpty(detail)){
				sp.setSpan(new AbsoluteSizeSpan(12,true), text.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new StyleSpan(Typeface.NORMAL), text.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new ForegroundColorSpan(AppContext.color(R.color.listitem_gray)), text.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sp;
	}

	/**
	 * Joins the three parts with single spaces, leaving out empty second and third parts, then
	 * colours the first match of title2 with a fixed hex colour at 14dp. title1 is always the
	 * start of the string, whatever its value.
	 */
	@SuppressLint("NewApi")
	public static SpannableString parseActiveAction(String title1,String title2,String title3){
		String action  = title1;
		if(StringUtils.isNotEmpty(title2)){
			action += " "+title2;
		}
		if(StringUtils.isNotEmpty(title3)){
			action += " "+title3;
		}

		SpannableString sp = new SpannableString(action);
		if(StringUtils.isNotEmpty(title2)){
			// indexOf finds the first match, so if title1 already contains the title2 text, the
			// span lands inside title1. For example, "Tom met" plus "Tom" highlights position 0–3
			// only if begin > 0 allows it, which it doesn't, so nothing is styled then.
			int begin = action.indexOf(title2);
			// begin > 0 also skips the styling when title2 is found at index 0. That only happens
			// when title1 starts with the same text.
			if(title2.length() > 0 && begin > 0){
				int end = begin + title2.length();
				sp.setSpan(new AbsoluteSizeSpan(14,true), begin,  end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0e5986")), begin,  end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sp;
	}

	/**
	 * Picks a sentence template from the catalog and action pair. In catalog 11 the title follows
	 * the verb phrase; in catalog 21 the title sits in the middle of a reply sentence. Any pair
	 * not listed leaves the template empty, so the result is an empty SpannableString with no
	 * spans. The title, when found after position 0, is drawn black at 14dp.
	 */
	@SuppressLint("NewApi")
	public static SpannableString parseActiveAction(int catalog,int action,String title){
		String templet = "";
		if(catalog == 11 && action == 1){
			templet = "批注了预约 "+title;
		}else if(catalog == 11 && action == 2){
			templet = "批注了洽谈 "+title;
		}else if(catalog == 11 && action == 3){
			templet = "批注了业务 "+title;
		}else if(catalog == 11 && action == 4){
			templet = "批注了成交记录 "+title;
		}else if(catalog == 11 && action == 5){
			templet = "批注了履约计划 "+title;
		}else if(catalog == 11 && action == 6){
			// Action 6 uses different wording from the other actions in both catalogs; the same
			// holds for the catalog 21 branch below.
			templet = "参与畅谈室 "+title;
		}else if(catalog == 11 && action == 7){
			templet = "批注了客户 "+title;
		}else if(catalog == 11 && action == 8){
			templet = "批注了联系人 "+title;
		}else if(catalog == 11 && action == 9){
			templet = "批注了日程 "+title;
		}else if(catalog == 11 && action == 10){
			templet = "批注了签到 "+title;
		}else if(catalog == 11 && action == 11){
			templet = "批注了请假 "+title;
		}else if(catalog == 21 && action == 1){
			templet = "在预约 "+title+" 对批注进行了回复";
		}else if(catalog == 21 && action == 2){
			templet = "在洽谈 "+title+" 对批注进行了回复";
		}else if(catalog == 21 && action == 3){
			templet = "在业务 "+title+" 对批注进行了回复";
		}else if(catalog == 21 && action == 4){
			templet = "在成交记录 "+title+" 对批注进行了回复";
		}else if(catalog == 21 && action == 5){
			templet = "在履约计划 "+title+" 对批注进行了回复";
		}else if(catalog == 21 && action == 6){
			templet = "在畅谈室 "+title+" 发表了回复";
		}else if(catalog == 21 && action == 7){
			templet = "在客户 "+title+" 对批注进行了回复";
		}else if(catalog == 21 && action == 8){
			templet = "在联系人 "+title+" 对批注进行了回复";
		}else if(catalog == 21 && action == 9){
			templet = "在日程 "+title+" 对批注进行了回复";
		}else if(catalog == 21 && action == 10){
			templet = "在签到 "+title+" 对批注进行了回复";
		}else if(catalog == 21 && action == 11){
			templet = "在请假 "+title+" 对批注进行了回复";
		}
		// Built only after the template is chosen, so the span indexes below refer to the final
		// text.
		SpannableString sp = new SpannableString(templet);
		if(!StringUtils.isEmpty(title)){
			// Every non-empty template puts at least one character before the title, so a match
			// normally has begin > 0. An empty template gives -1 and skips styling.
			int begin = templet.indexOf(title);
			if(title.length() > 0 && begin > 0){
				int end = begin + title.length();
				sp.setSpan(new AbsoluteSizeSpan(14,true), begin,  end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
				sp.setSpan(new ForegroundColorSpan(Color.BLACK), begin,  end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sp;
	}

	/**
	 * 弹出短信群发窗口--默认短信内容
	 */
	public static void showSendReservationMessageDialog(final Context context,final Date visitTime,final String[] linkMans,final String[] linkManMobiles, final String[] users){
		// Any null argument ends the call silently, with no toast. An empty linkMans array is the
		// only case reported to the user.
		if(visitTime == null || linkMans == null || linkManMobiles == null || users == null) return ;
		if(linkMans.length <= 0){
			AppContext.showToast("未选择任何洽谈对象！");
			return ;
		}

		// Joins the mobiles with commas into a single recipient string for the smsto: URI. If all
		// of them are blank the join is empty and the else branch shows a toast.
		final String tel = StringUtils.toString(linkManMobiles, ",");
		if(StringUtils.isNotEmpty(tel)){
			String company = "";
			// The company name is taken from the cached current user when present. The short
			// sub-company name wins over the full name, and the message falls back to no company
			// if neither is set.
			if(AppContext.instance().hasMemCache("temp_user_my")){
				User user = (User)AppContext.instance().getMemCache("temp_user_my");
				company = StringUtils.isNotEmpty(user.getCompanySubName())?user.getCompanySubName() : StringUtils.isNotEmpty(user.getCompanyName())?user.getCompanyName() : "";
			}
			// The body is built once, before the dialog shows, so the confirm click sends exactly
			// this text even if the cache changes meanwhile.
			final String message = getMessage_Reservation(company,visitTime,linkMans,users);
			showSureDialog(context, "" , "发送短信？" ,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					// Dismisses before launching the SMS screen so the dialog does not stay over
					// the app when the user returns.
					dialoginterface.dismiss();
					sendMessagePage(context,tel,message);
				}
			});			
		}else{
			AppContext.showToast("洽谈对象未录入手机号，无法发送短信！");
		}
	}

	/**
	 * Builds the invitation text in a fixed order: joined contact names and a full-width comma, a
	 * greeting, the company, the bracketed joined user names, then the visit time formatted as
	 * month, day, hour and minute. For example, contacts ["A","B"], company "X" and users ["U"]
	 * start with "A、B，您好！X[U]将于" and then the time. Null or empty arrays drop their part, but the
	 * greeting and time always appear.
	 */
	public static String getMessage_Reservation(String company,Date visitTime,String[] lisktMans,String[] users){
		String sendMessage = "";
		if(lisktMans != null && lisktMans.length > 0){
			sendMessage +=  StringUtils.toString(lisktMans, "、");
			sendMessage += "，";
		}
		sendMessage += "您好！";
		sendMessage += company;
		if(users != null && users.length > 0){
			sendMessage += "["+StringUtils.toString(users, "、")+"]";
		}
		// visitTime is not checked here; the only caller in this class has already rejected null.
		sendMessage += "将于"+DateUtil.dateToString(visitTime,"MM月dd日HH时mm分")+"拜访您，如有疑问请联系我，发送自【示例应用】 http://short.example/app";		
		return sendMessage;
	}

	/**
	 * 弹出短信群发窗口
	 * @param context
	 * @param linkManMobiles
	 */
	public static void showSendNegotiationMessageDialog(final Context context,final String[] linkManMobiles){
		// An empty or null mobile array gets a toast and no dialog. Blank entries inside a
		// non-empty array are still joined and passed on.
		if(linkManMobiles == null || linkManMobiles.length <= 0) {
			AppContext.showToast("洽谈对象未录入手机号，无法发送短信！");
			return ;
		}
		final String tel = StringUtils.toString(linkManMobiles, ",");

		showSureDialog(context, "" , "发送短信？" ,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				dialoginterface.dismiss();
				// Opens the SMS screen with an empty body, unlike the reservation flow, which
				// pre-fills an invitation.
				sendMessagePage(context,tel,"");
			}
		});		
	}

	/**
	 * 弹出短信群发窗口
	 * @param context
	 */
	public static void showSendNegotiationMessageDialog(final Context context){
		// Shows the option_negotiation items as a plain list. Any item click only dismisses the
		// dialog, because the switch has no cases.
		final CommonDialog dialog = new CommonDialog(context);
		dialog.setCancelable(true);				
		dialog.setItemsWithoutChk(context.getResources().getStringArray(R.array.option_negotiation), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View parendView, int position,
					long id) {
				dialog.dismiss();										
				switch (position) {
				default:
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * 普通弹出简短信息对话框
	 * @param context
	 * @param message
	 */
	public static void showAlertDialog(Context context,String message){
		// A one-button notice: the title is always R.string.notice, and the confirm button has a
		// null listener.
		CommonDialog dialog = new CommonDialog(context);
		dialog.setCancelable(true);
		dialog.setTitle(R.string.notice);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setPositiveButton(R.string.sure, null);
		dialog.show();
	}

	/**
	 * 显示确认提示对话框
	 * @param context
	 * @param title
	 * @param message
	 * @param listener
	 */
	public static void showSureDialog(Context context, int title, int message, DialogInterface.OnClickListener listener){
		// Resource ids of zero or below become empty strings, which the string overload then
		// leaves out of the dialog. Passing 0 for the title therefore gives a dialog with only a
		// message.
		showSureDialog(context,(title > 0?context.getResources().getString(title):""),(message > 0?context.getResources().getString(message):""),listener);

	}
	
	/**
	 * 显示确认提示对话框
	 * @param context
	 * @param title
	 * @param message
	 * @param listener
	 */	
	public static void showSureDialog(Context context,String title,String message,DialogInterface.OnClickListener listener){
		// Title and message are set only when non-empty. Cancel has no listener, and only the
		// confirm button runs the caller's listener, which must dismiss the dialog itself if
		// needed; the callers in this class all do so first.
		CommonDialog dialog = new CommonDialog(context);
		dialog.setCancelable(true);
		if(StringUtils.isNotEmpty(title)){
			dialog.setTitle(title);
		}
		if(StringUtils.isNotEmpty(message)){
			dialog.setMessage(message);
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.sure, listener);
		dialog.show();	
	}

	/**
	 * Callback for showInputSureDialog. It receives the dialog, the button id and the typed text,
	 * which is never null.
	 */
	public interface OnInputSureDialogListener {
		void onClick(DialogInterface dialog, int which, String input);
	}
	/**
	 * 显示输入确认对话框
	 * @param context
	 * @param title
	 * @param hint
	 * @param listener
	 */
	public static void showInputSureDialog(Context context, int title,int hint, final OnInputSureDialogListener listener){
		// The editor is created in code and held final so the confirm listener can read its text
		// when the button is pressed.
		final EditText mEditText = new ClearableEditText(context);
		mEditText.setBackgroundColor(Color.TRANSPARENT);
		mEditText.setTextColor(context.getResources().getColor(R.color.colorDark));
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mEditText.setHintTextColor(context.getResources().getColor(R.color.colorLightGray));
		mEditText.setHint(hint);

		CommonDialog dialog = new CommonDialog(context);
		dialog.setCancelable(true);
		dialog.setTitle(title);
		dialog.setContent(mEditText);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setNegativeButton(R.string.cancel, null);
		// On confirm the listener runs before the dismiss, so it sees the dialog still open. A
		// null listener just closes the dialog.
		dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(listener != null){
					String input = mEditText.getText().toString();
					// The text is passed through unchanged when non-empty, or as an empty string
					// otherwise.
					listener.onClick(dialog, which,StringUtils.isNotEmpty(input)?input:"");
				}
				dialog.dismiss();
			}
		});
		dialog.show();	
	}	

	/**
	 * 拨打或信息电话对话框
	 * @param context
	 * @param number
	 */
	public static void showCallPhoneDialog(final Context context, final String number){
		// The phone number is the dialog title. The list actions depend on the order of
		// R.array.call_phone: position 0 dials and position 1 opens SMS with an empty body.
		final CommonDialog dialog = new CommonDialog(context);
		dialog.setCancelable(true);
		dialog.setTitle(number);
		dialog.setCanceledOnTouchOutside(true);

		dialog.setItemsWithoutChk(context.getResources().getStringArray(R.array.call_phone), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View parendView, int position,
					long id) {
				// Dismissed before either intent starts so the dialog is gone when the user
				// returns.
				dialog.dismiss();
				switch (position) {
				case 0://拨打电话
					callPhonePage(context, number);
					break;
				case 1://发送短信
					sendMessagePage(context, number,"");
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}

	/** 是/否下拉选项。 */
	public static void showIfSelectDialog(Context context,final ReadView targetView){
		// Builds a fixed yes/no list with ids "1" and "0". The three lists inside DictEntryList
		// are filled in step so that index i in each refers to the same entry, which
		// showDictSelectDialog relies on.
		DictEntryList dictEntryList = new DictEntryList();

		DictEntry de1 = new DictEntry("1","是");
		DictEntry de2 = new DictEntry("0","否");
		dictEntryList.getSpinnerEntryKeys().add(de1.getId());
		dictEntryList.getSpinnerEntryValues().add(de1.getName());
		dictEntryList.getSpinnerEntryList().add(de1);

		dictEntryList.getSpinnerEntryKeys().add(de2.getId());
		dictEntryList.getSpinnerEntryValues().add(de2.getName());
		dictEntryList.getSpinnerEntryList().add(de2);

		showDictSelectDialog(context, targetView, dictEntryList);

	}

	/** 获取数据字典中枚举类型的下拉选项。 */
	public static void showNoticeTypeDialog(Context context,final ReadView targetView){
		// One entry per NoticeTypeEnum constant, in declaration order: the constant name is the id
		// and value() is the shown label.
		DictEntryList dictEntryList = new DictEntryList();

		for(EnumManage.NoticeTypeEnum de: EnumManage.NoticeTypeEnum.values()){
			DictEntry d = new DictEntry(de.name(),de.value());
			dictEntryList.getSpinnerEntryKeys().add(d.getId());
			dictEntryList.getSpinnerEntryValues().add(d.getName());
			dictEntryList.getSpinnerEntryList().add(d);
		}
		showDictSelectDialog(context, targetView, dictEntryList);
	}

	/** 获取数据字典中枚举类型的下拉选项。 */
	public static void showReservationFormStateDialog(Context context,final ReadView targetView){
		// Same build as the notice-type list, but from ReservationEnum; the keys, values and
		// entries lists must stay the same length.
		DictEntryList dictEntryList = new DictEntryList();

		for(EnumManage.ReservationEnum de: EnumManage.ReservationEnum.values()){
			DictEntry d = new DictEntry(de.name(),de.value());
			dictEntryList.getSpinnerEntryKeys().add(d.getId());
			dictEntryList.getSpinnerEntryValues().add(d.getName());
			dictEntryList.getSpinnerEntryList().add(d);
		}
		showDictSelectDialog(context, targetView, dictEntryList);
	}

	/** 获取数据字典中枚举类型的下拉选项。 */
	public static void showProceedsPlanFormStateDialog(Context context,final ReadView targetView){
		// Same build from ProceedsPlanEnum, in enum declaration order.
		DictEntryList dictEntryList = new DictEntryList();

		for(EnumManage.ProceedsPlanEnum de: EnumManage.ProceedsPlanEnum.values()){
			DictEntry d = new DictEntry(de.name(),de.value());
			dictEntryList.getSpinnerEntryKeys().add(d.getId());
			dictEntryList.getSpinnerEntryValues().add(d.getName());
			dictEntryList.getSpinnerEntryList().add(d);
		}

		showDictSelectDialog(context, targetView, dictEntryList);

	}

	/**
	 * 弹出快捷操作对话框
	 * @param context
	 * @param onQuickOptionClickListener
	 */
	public static void showQuickOptionDialog(BaseActivity context,final QuickOptionDialog.OnQuickOptionClickListener onQuickOptionClickListener){
		// A null listener is not set, so the quick-option dialog opens with no click handling
		// attached from here.
		QuickOptionDialog dialog = new QuickOptionDialog(context);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		if(onQuickOptionClickListener != null){
			dialog.setOnQuickOptionClickListener(onQuickOptionClickListener);
		}
		dialog.show();
	}


	/**
	 * 弹出快捷操作对话框
	 * @param context
	 * @param backListener
	 */
	public static void showQuickOptionProceedsPlanDialog(final BaseActivity context,final DialogInterface.OnClickListener backListener){
		// The list positions follow the order of R.array.quick_option_proceedsplan. Each item
		// opens a list screen with a different operate code and the clicked view's location, taken
		// from the BaseActivity. The first two open the contract list and the last two the
		// performance-plan list.
		final CommonDialog dialog = new CommonDialog(context);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setItemsWithoutChk(context.getResources().getStringArray(R.array.quick_option_proceedsplan), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View parendView, int position,
					long id) {
				dialog.dismiss();										
				switch (position) {
				case 0://新增履约计划
					ContractPath.showContractList(context,103, UIHelper.LISTVIEW_OPERATE_NEW_PROCEEDSPLAN,"",context.getViewLocation(parendView));
					break;
				case 1://新增多个履约计划
					// Uses the same list type as position 0; only the operate code differs,
					// selecting the multi-plan flow.
					ContractPath.showContractList(context,103, UIHelper.LISTVIEW_OPERATE_NEW_PROCEEDSPLAN_MUTIL,"",context.getViewLocation(parendView));
					break;
				case 2://未开票
					ProceedsPlanPath.showProceedsPlanList(context,113, UIHelper.LISTVIEW_OPERATE_PROCEEDSPLAN_INVOICE,"",context.getViewLocation(parendView));
					break;
				case 3://未收款
					// Unlike position 2, this passes a named datatype constant as the list type.
					ProceedsPlanPath.showProceedsPlanList(context,UIHelper.LISTVIEW_DATATYPE_PROCEEDSPLAN_INCOME, UIHelper.LISTVIEW_OPERATE_PROCEEDSPLAN_INCOME,"",context.getViewLocation(parendView));
					break;
				default:
					break;
				}
			}
		});
		// A Back button appears only when a listener is given; otherwise the dialog closes only by
		// cancel or an outside touch.
		if(backListener != null){
			dialog.setNegativeButton(R.string.back, backListener);
		}		
		dialog.show();
	}

	/**
	 * 数据选择下拉框选择
	 * @param context
	 */
	public static void showDictSelectDialog(Context context,final ReadView targetView,final DictEntryList list){
		// Same as the full overload with no selection listener; the target view is still updated.
		showDictSelectDialog(context,targetView,list,null);
	}

	/**
	 * 数据选择下拉框选择
	 * @param context
	 */
	public static void showDictSelectDialog(Context context,final ReadView targetView,final DictEntryList list,final OnDictDialogItemSelectedListener listener){
		// A null list, a missing entry list or an empty one shows a no-data toast and opens no
		// dialog.
		if(list == null || list.getSpinnerEntryList() == null || list.getSpinnerEntryList().size() <= 0){
			BaseApplication.showToast(R.string.error_view_no_data);
		}else{
			final CommonDialog dialog = new CommonDialog(context);
			// The shown labels come from the values list, while clicks index the entry list. Both
			// must hold the same number of items in the same order, or a click returns the wrong
			// entry or fails. toArray makes a new array when the one passed is too small, so the
			// size given here does not cut the list.
			dialog.setItemsWithoutChk(list.getSpinnerEntryValues().toArray(new String[list.getSpinnerEntryValues().size()-1]), new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View parendView, int position,
						long id) {
					// The old value is cleared first so the view holds only the newly chosen label
					// and entry.
					targetView.clearTextValue();
					targetView.setTextValue(((DictEntry) list.getSpinnerEntryList().get(position)).getName(), list.getSpinnerEntryList().get(position));
					if(listener != null){
						// The listener gets the list's keyword so one listener can serve several
						// pickers and tell them apart.
						listener.onSelected(list.getKeyWord(), (DictEntry) list.getSpinnerEntryList().get(position));
					}
					dialog.dismiss();										
				}
			});
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			// The Clear button empties the target view and closes, leaving nothing chosen. The
			// listener is not called in that case.
			dialog.setNegativeButton(R.string.clear, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					targetView.clearTextValue();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Callback for showDictSelectDialog. It is called after the target view is updated, with the
	 * list keyword and the chosen entry.
	 */
	public interface OnDictDialogItemSelectedListener {
		public void onSelected(String keyWord, DictEntry item);
	}

	/**
	 * 地址选择
	 * @param context
	 * @param textView
	 */
	public static void showAddressPickDialog(Context context,final TextView textView){
		// Seeded with the text view's current content. Each address change writes straight into
		// the view, so confirm needs no listener, while Clear empties the view.
		AddressPickDialog dialog = new AddressPickDialog(context);
		dialog.setMAddress(textView.getText().toString());
		dialog.setOnAddressChangeListener(new AddressPickDialog.OnAddressChangeListener() {
			@Override
			public void onAddressChange(String address) {
				textView.setText(address);
			}
		});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setNegativeButton(R.string.clear, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				textView.setText("");
				d.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.sure, null);		
		dialog.show();			
	}	

	/**
	 * 月份选择
	 * @param context
	 * @param textView
	 * @param yearBefore
	 * @param yearAfter
	 */
	public static void showMonthPickDialog(Context context,final TextView textView,int yearBefore,int yearAfter){
		// The year range limits the picker; the current text seeds the selection, and each change
		// is written into the view at once.
		MonthPickDialog dialog = new MonthPickDialog(context);
		dialog.setYearBefore(yearBefore);
		dialog.setYearAfter(yearAfter);
		dialog.setMDate(textView.getText().toString());
		dialog.setOnDateChangeListener(new MonthPickDialog.OnDateChangeListener() {

			@Override
			public void onDateChange(String date) {
				textView.setText(date);
			}
		});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setNegativeButton(R.string.clear, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				textView.setText("");
				d.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.sure, null);		
		dialog.show();			
	}	

	/**
	 * 日期选择
	 * @param context
	 * @param textView
	 * @param yearBefore
	 * @param yearAfter
	 */
	public static void showDatePickDialog(Context context,final TextView textView,int yearBefore,int yearAfter){
		// Works like the month picker but picks a full date. The view's text is both the start
		// value and the output.
		DatePickDialog dialog = new DatePickDialog(context);
		dialog.setYearBefore(yearBefore);
		dialog.setYearAfter(yearAfter);
		dialog.setMDate(textView.getText().toString());
		dialog.setOnDateChangeListener(new DatePickDialog.OnDateChangeListener() {

			@Override
			public void onDateChange(String date) {
				textView.setText(date);
			}
		});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setNegativeButton(R.string.clear, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				textView.setText("");
				d.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.sure, null);		
		dialog.show();			
	}		

	/**
	 * 显示时间选择对话框
	 * @param context
	 * @param textView
	 * @param daysCount
	 * @param startDay
	 */
	public static void showTimePickDialog(Context context,final TextView textView,int daysCount,int startDay){
		// Uses the view's current text as the default, so reopening the picker starts from the
		// last chosen time.
		showTimePickDialog(context,textView,textView.getText().toString(),daysCount,startDay);
	}

	/**
	 * 显示时间选择对话框
	 * @param context
	 * @param textView
	 * @param defaultDate
	 * @param daysCount
	 * @param startDay
	 */
	public static void showTimePickDialog(Context context,final TextView textView,String defaultDate,int daysCount,int startDay){
		// daysCount and startDay are passed straight to the picker to bound which days it offers.
		TimePickDialog dialog = new TimePickDialog(context);
		dialog.setDaysCount(daysCount);
		dialog.setStartDay(startDay);
		// Turns a null default into an empty string; any non-empty value is passed as is.
		dialog.setMDate(!StringUtils.isNotEmpty(defaultDate)?"":defaultDate);
		dialog.setOnDateChangeListener(new TimePickDialog.OnDateChangeListener() {

			@Override
			public void onDateChange(String date) {
				// Writes each change at once; the confirm button has no listener, so the last
				// value written stays.
				textView.setText(date);
			}
		});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setNegativeButton(R.string.clear, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				textView.setText("");
				d.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.sure, null);		
		dialog.show();			
	}

	/**
	 * 产品分类选择
	 * @param context
	 * @param textView
	 */
	public static void showProductCategoryPickDialog(Context context,final TextView textView,String json, DialogInterface.OnClickListener clearListener, DialogInterface.OnClickListener sureListener){
		// The view's tag holds the chosen category code and its hint holds the display text. The
		// hint seeds the dialog only when a tag exists, which is after a previous choice. Clear
		// and confirm actions belong to the caller, which must reset the tag and hint itself when
		// clearing.
		ProductCategoryPickDialog dialog = new ProductCategoryPickDialog(context);
		dialog.setAddress(json);
		if(textView.getTag() != null){
			dialog.setMAddress(textView.getHint().toString());
		}
		dialog.setOnAddressChangeListener(new ProductCategoryPickDialog.OnAddressChangeListener() {
			@Override
			public void onAddressChange(String address, String addressCh) {
				// Tag and hint are set on every change, before confirm; cancelling afterwards
				// keeps the latest choice.
				textView.setTag(address);
				textView.setHint(addressCh);
			}
		});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setNegativeButton(R.string.clear, clearListener);
		dialog.setPositiveButton(R.string.sure, sureListener);		
		dialog.show();			
	}		

	/**
	 * 提示对话框
	 * @param activity
	 */
	public static void showAskFinishDialog(final Activity activity) {			
		// Closes the activity only after the user confirms discarding the form; cancelling leaves
		// it open.
		showSureDialog(activity, R.string.form_cancle,R.string.message_form_cancle,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
				activity.finish();
			}
		});
	}	

	/**
	 * 清空文本的点击监听
	 */
	public static View.OnClickListener clearTextView(final TextView paramTextView){
		// Returns a new listener each call; it only blanks the given text view and does nothing
		// else.
		return new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				paramTextView.setText("");
			}
		};
	}

	/**
	 * 选择联系人
	 */
	@SuppressLint("NewApi")
	public static void showContactsPick(Fragment context,int requestCode) {
		// Starts the contact picker from the fragment, so the result returns to that fragment's
		// onActivityResult with requestCode. Any exception when starting it shows a toast instead
		// of crashing.
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			context.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.showToastShort("无法选取联系人，可能没有权限");
		}
	}

	/**
	 * 拨打电话页面
	 */
	public static void callPhonePage(Context context,String number){
		try {
			// Cuts the number at the first hyphen. For example, "12345-678" dials "12345". A null
			// number throws inside the try and ends in the failure toast.
			if(number.contains("-")){
				number = number.substring(0,number.indexOf("-"));
			}
			Uri uri = Uri.parse("tel:"+number);  		             
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			Intent intent = new  Intent(Intent.ACTION_DIAL, uri); 
			context.startActivity(intent);  
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.showToastShort("拨打电话失败");
		}
	}

	/**
	 * 短信页面
	 */
	public static void sendMessagePage(Context context,String number,String content){
		try{
			Uri uri = Uri.parse("smsto:"+number);  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			// Starting an activity from the application object, not an Activity, needs
			// FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
			if(context instanceof AppContext){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// The body goes in the sms_body extra; an empty string opens the composer with no
			// text.
			intent.putExtra("sms_body", content);  
			context.startActivity(intent);  
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.showToastShort("发送短信失败");
		}
	}

	/**
	 * 邮件页面
	 */
	public static void sendEmailPage(Context context,String email,String title,String content){
		try {  
			Intent i = new Intent(Intent.ACTION_SEND);  
			// The message/rfc822 type limits the chooser to apps that handle email, and the
			// recipient must be an array for EXTRA_EMAIL.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { email });  
			i.putExtra(Intent.EXTRA_SUBJECT, title);  
			i.putExtra(Intent.EXTRA_TEXT, content);  
			context.startActivity(Intent.createChooser(i, "发送邮件"));  
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.showToastShort("发送邮件失败");
		}
	}	

	/**
	 * 打开浏览器
	 */
	public static void openBrowser(Context context,String url){
		try {
			// Any parse or launch failure, including no app able to open the URL, is caught and
			// shown as a toast.
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			context.startActivity(it);  
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.showToastShort("无法浏览此网页");
		}
	}	

	/**
	 * 发送广播-退出程序
	 */
	public static void sendBroadExitApp(Context context){
		// An app-wide broadcast for exiting the app. Receivers registered for this action decide
		// what to close.
		Intent intent = new Intent("com.ralleria.app.INTENT_ACTION_EXIT");
		context.sendBroadcast(intent);
	}	
	
	/**
	 * 发送广播-退出登陆
	 */
	public static void sendBroadLogoutApp(Context context){
		// Sent with no extras; receivers only react to the action itself.
		Intent intent = new Intent("com.ralleria.app.LOGOUT");
		context.sendBroadcast(intent);
	}		
	
	/**
	 * 发送广播-表单更改
	 */
	public static void sendBroadFormChanged(Context context,String how,int catelog,int what,String objectId){
		// The action string is the caller's how. The catelog argument goes under
		// BUNDLE_KEY_FORM_WHAT and what under BUNDLE_KEY_FORM_TYPE, and receivers must read them
		// that way.
		Intent intent = new Intent(how);
		intent.putExtra(UIHelper.BUNDLE_KEY_FORM_WHAT, catelog);
		intent.putExtra(UIHelper.BUNDLE_KEY_FORM_TYPE, what);
		intent.putExtra(UIHelper.BUNDLE_KEY_FORM_KEYID, objectId);
		context.sendBroadcast(intent);
	}	

	/**
	 * Registers a receiver that only this app's own broadcasts reach: not exported from Android 13
	 * on, and before that under the permission that the manifest gives this app alone.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED exists only from API 33, so older releases use the permission
		// overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// The null handler runs onReceive on the process's main thread.
			context.registerReceiver(receiver, filter, "com.ralleria.app.permission.BROADCAST", null);
		}
	}

	/**
	 * 发送广播-评论数改变
	 */
	public static void sendBroadCastCommentChanged(Context context,String entityKey,int compareType,Comment comment,int position){
		Intent intent = new Intent("com.ralleria.app.COMMENT_CHANGED");
		// Receivers read the same four keys. The comment travels serialized, so the receiver gets
		// its own copy and not the sender's object.
		Bundle args = new Bundle();
		args.putString("bundle_key_id", entityKey);
		args.putInt("bundle_key_operation", compareType);
		args.putSerializable("bundle_key_comment", comment);
		args.putInt("bundle_key_position", position);
		intent.putExtras(args);
		context.sendBroadcast(intent);
	}		

	/**
	 * Exits only after confirmation; the actual shutdown is left to AppContext.Exit.
	 */
	public static void Exit(final Activity context) {
		UIHelper.showSureDialog(context, R.string.exit,R.string.message_exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppContext.instance().Exit();
			}
		});
	}	

	public static void loginOrLogout(final Activity context) {
		// The activity's application object is assumed to be AppContext; the cast fails otherwise.
		final AppContext appContext = (AppContext) context.getApplication();
		if (appContext.isLogin()) {
			showSureDialog(context, R.string.logout,R.string.message_logout, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The login screen is opened before the session is cleared. The same order is
					// used in the branch without a dialog and in logout.
					MainPath.showLoginActivity(context);
					appContext.Logout();
					AppContext.showToastShort(R.string.tip_logout_success);
				}
			});
		} else {
			// When not logged in, opens login and clears any leftover session without asking and
			// without a success toast.
			MainPath.showLoginActivity(context);
			appContext.Logout();
		}
	}	

	/**
	 * Logs out at once with no confirmation, then shows the success toast that the confirmed path
	 * also shows.
	 */
	public static void logout(final Activity context) {
		final AppContext appContext = (AppContext) context.getApplication();
		MainPath.showLoginActivity(context);
		appContext.Logout();
		AppContext.showToastShort(R.string.tip_logout_success);
	}	
}
