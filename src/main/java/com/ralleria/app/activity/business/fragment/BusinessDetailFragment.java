/*
 * Shows one business record, read-only, after loading it by keyId. The base class drives loading:
 * sendRequestData asks BusinessApi for the detail, parseData turns the reply into a Business held
 * in entity, and fillUI copies its fields into the header and ReadView rows. updateProductMoney
 * totals the demand lines. Tapping the resume or client row opens a related screen. The edit menu
 * opens the update form only for an unlocked record in an allowed form state. A business-form
 * broadcast or a matching comment change reloads the record.
 */
package com.ralleria.app.activity.business.fragment;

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
import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailFragment;
import com.ralleria.app.api.remote.BusinessApi;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.Business;
import com.ralleria.app.model.entity.Comment;
import com.ralleria.app.model.entity.Demand;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.view.LinkmanEasyView;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.path.BusinessPath;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.MainPath;
import com.ralleria.app.ui.list.DemandListView;
import com.ralleria.app.utils.ArithUtil;
import com.ralleria.app.utils.ArrayUtils;
import com.ralleria.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class BusinessDetailFragment extends BaseDetailFragment<Business> {
	protected static final String TAG = "BusinessDetailFragment";

	private static final String FORM_SCREEN = "business_detail_screen";
	private static final String NEWS_CACHE_KEY = "business_";

	/**
	 * Form states in which the edit menu may open the update form; any other state shows a toast
	 * that names the record's step.
	 */
	private static final EnumManage.BusinessEnum[] FORMSTATE_ENABLE = {
			EnumManage.BusinessEnum.defined,
			EnumManage.BusinessEnum.normal
	};
	private TextView mTvTitle;
	private TextView mTvCreater;
	private ImageView mIvCreaterFace;
	private TextView mTvTime;
	private ReadView mRdvBusinessResume;
	private ReadView mRdvBusinessClient;
	private ReadView mRdvBusinessName;
	private ReadView mRdvBusinessSalesArea;
	private ReadView mRdvBusinessStep;
	private ReadView mRdvBusinessPossibility;
	private ReadView mRdvBusinessDeliveryDate;
	private ReadView mRdvBusinessPreDate;
	private ReadView mRdvBusinessMoney;
	private ReadView mRdvBusinessGrossMargin;
	private ReadView mRdvBusinessOthers;
	private ReadView mRdvBusinessLinkman;
	private ReadView mRdvBusinessVisitMan;
	private ReadView mRdvBusinessDemandPrice;
	private ReadView mRdvBusinessProductPrice;
	private ReadView mRdvBusinessProductCost;
	private TextView mTvBusinessDemandTitle;
	private DemandListView mlvBusinessDemand;
	/**
	 * Rebuilt on every fillUI call; null when either the step id or the step name is empty, which
	 * leaves the step row blank.
	 */
	private DictEntry businessStep;

	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_business_detail;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvCreater = (TextView) view.findViewById(R.id.tv_creater);
		mIvCreaterFace = (ImageView) view.findViewById(R.id.tv_creater_face);
		mTvTime = (TextView) view.findViewById(R.id.tv_time);
		mRdvBusinessResume = (ReadView) view
				.findViewById(R.id.read_business_resume);
		mRdvBusinessClient = (ReadView) view
				.findViewById(R.id.read_business_client);
		mRdvBusinessName = (ReadView) view.findViewById(R.id.read_business_name);
		mRdvBusinessSalesArea = (ReadView) view
				.findViewById(R.id.read_business_salesarea);
		mRdvBusinessStep = (ReadView) view.findViewById(R.id.read_business_step);
		mRdvBusinessPossibility = (ReadView) view
				.findViewById(R.id.read_business_possibility);
		mRdvBusinessDeliveryDate = (ReadView) view
				.findViewById(R.id.read_business_deliverydate);
		mRdvBusinessPreDate = (ReadView) view
				.findViewById(R.id.read_business_predate);
		mRdvBusinessMoney = (ReadView) view.findViewById(R.id.read_business_money);
		mRdvBusinessGrossMargin = (ReadView) view.findViewById(R.id.read_business_grossmargin);
		mRdvBusinessOthers = (ReadView) view.findViewById(R.id.read_business_others);
		mRdvBusinessLinkman = (ReadView) view.findViewById(R.id.read_business_linkman);
		mRdvBusinessVisitMan = (ReadView) view.findViewById(R.id.read_business_visitman);
		mRdvBusinessDemandPrice = (ReadView) view.findViewById(R.id.read_business_demandprice);
		mRdvBusinessProductPrice = (ReadView) view.findViewById(R.id.read_business_productprice);
		mRdvBusinessProductCost = (ReadView) view.findViewById(R.id.read_business_productcost);
		mTvBusinessDemandTitle = (TextView) view.findViewById(R.id.read_business_demand_title);
		mlvBusinessDemand = (DemandListView) view.findViewById(R.id.read_business_demand);
		// Only these two rows use this fragment as their click listener, and onClick handles
		// exactly their ids.
		mRdvBusinessResume.setOnClickListener(this);
		mRdvBusinessClient.setOnClickListener(this);
	}

	@Override
	protected String getCacheKeyPrefix() {
		// Key prefix handed to the base class; the input fragment returns the same value.
		return NEWS_CACHE_KEY;
	}

	@Override
	protected void sendRequestData() {
		// The reply goes to the base class's mHandler, not to this method.
		BusinessApi.getBusinessDetail(keyId, mHandler);
	}

	@Override
	protected Business parseData(String s) throws Exception {
		return Business.parse(s);
	}

	@Override
	protected void fillUI() {
		// fillUI dereferences entity directly, so it must run only after a record has been parsed.
		mTvTitle.setText(entity.getName());
		mTvTime.setText(StringUtils.friendly_time(entity.getCreateDate()));
		mTvCreater.setText(entity.getSalerName());
		// The avatar loads only for a non-empty URL; otherwise the image view keeps its previous
		// content. Glide caches both source and result on disk, shows a circular placeholder while
		// loading, falls back to the default avatar on error, and crops the image to a circle.
		if(StringUtils.isNotEmpty(entity.getSalerFace())) {
			Glide.with(getActivity())
					.load(entity.getSalerFace())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.img_circle_placeholder)
					.error(R.drawable.ic_default_avatar)
					.centerCrop()
					.transform(new CropCircleTransformation(getActivity()))
					.into(mIvCreaterFace);
		}
		if (entity.getResume() != null) {
			// Rendered as name[friendly time] text, so author A with text B shows as "A[time] B";
			// with no resume the row shows the "none" text.
			mRdvBusinessResume.setTextValue(entity.getResume().getBizerName() + "["
					+ StringUtils.friendly_time(entity.getResume().getEventDate()) + "] "
					+ entity.getResume().getText());
		} else {
			mRdvBusinessResume.setTextValue("暂无");
		}
		mRdvBusinessClient.setTextValue(StringUtils.isNotEmpty(entity
				.getClientName()) ? entity.getClientName() : "");
		mRdvBusinessName.setTextValue(StringUtils.isNotEmpty(entity.getName()) ? entity
				.getName() : "");
		mRdvBusinessSalesArea
				.setTextValue(StringUtils.isNotEmpty(entity.getSalesAreaName()) ? entity
						.getSalesAreaName() : "");
		// A step needs both a name and an id; either one missing clears businessStep.
		if (StringUtils.isNotEmpty(entity.getStepName())
				&& StringUtils.isNotEmpty(entity.getStepId())) {
			businessStep = new DictEntry(entity.getStepId(),
					entity.getStepName(), entity.getStepValue());
		} else {
			businessStep = null;
		}
		mRdvBusinessStep.setTextValue(businessStep != null ? businessStep.getName() : "");
		mRdvBusinessPossibility
				.setTextValue(StringUtils.isNotEmpty(entity.getPossibilityName()) ? entity
						.getPossibilityName() : "");
		mRdvBusinessDeliveryDate
				.setTextValue(StringUtils.isNotEmpty(entity.getDeliveryDate()) ? entity
						.getDeliveryDate() : "");
		mRdvBusinessPreDate.setTextValue(StringUtils.isNotEmpty(entity.getPreDate()) ? entity
				.getPreDate() : "");
		// The format groups thousands and keeps two decimals in the default locale, e.g. 1234.5
		// shows as ￥1,234.50.
		mRdvBusinessMoney.setTextValue(String.format("￥%,.2f", entity.getMoney()));
		mRdvBusinessGrossMargin.setTextValue(String.format("￥%,.2f", entity.getGrossMargin()));
		mRdvBusinessOthers.setTextValue(StringUtils.isNotEmpty(entity.getOthers()) ? entity.getOthers() : "");
		// With contacts, the names are joined by ";" and the row's right icon is shown; without
		// them, INVISIBLE hides the icon but keeps its space so the row layout does not shift.
		if(entity.getLinkman() != null) {
			mRdvBusinessLinkman.setTextValue(StringUtils.toString(LinkmanEasyView.getNames(entity.getLinkman()), ";"));
			mRdvBusinessLinkman.getmIvRightImage().setVisibility(View.VISIBLE);
		} else {
			mRdvBusinessLinkman.setTextValue("");
			mRdvBusinessLinkman.getmIvRightImage().setVisibility(View.INVISIBLE);
		}
		if(entity.getVisitMan() != null) {
			mRdvBusinessVisitMan.setTextValue(StringUtils.toString(UserEasyView.getNames(entity.getVisitMan()), ";"));
		} else {
			mRdvBusinessVisitMan.setTextValue("");
		}
		// Without a demand map the title shows the "none" text, the three total rows are zeroed
		// and the demand list is emptied.
		if (entity.getDemandMap() != null) {
			updateProductMoney(entity.getDemandMap());
		} else {
			updateProductMoney(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.read_business_resume:
			if(entity != null && entity.getResume() != null) {
				// Opens only when a record is loaded and has a resume; passes the fixed code 241,
				// the record id and the row's on-screen location.
				MainPath.showResumeList(getActivity(), 241, entity.getId(), getViewLocation(v));
			}
			break;
		case R.id.read_business_client:
			if (entity != null) {
				// The record's client id opens the client screen from the tapped row's location.
				ClientPath.showClientTable(getActivity(), entity.getClientId(), getViewLocation(v));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sums three totals over the demand map: demand price × quantity, product price × quantity and
	 * product cost × quantity. Each line is rounded to 2 decimals, and so is the running sum; e.g.
	 * price 12.5 with quantity 3 adds 37.50. A null or empty map leaves all three totals at 0.
	 */
	private void updateProductMoney(Map<String, Demand> demands) {
		List<Demand> tempList = new ArrayList<>();
		double totalDemandPrice = 0;
		double totalPrice = 0;
		double totalCost = 0;
		// The "none" title is set first and replaced only when at least one demand exists.
		mTvBusinessDemandTitle.setText("产品明细：暂无");
		if (demands != null && demands.size() > 0) {
			mTvBusinessDemandTitle.setText("产品明细");
			for (Demand demand : demands.values()) {
				totalDemandPrice = ArithUtil.round(ArithUtil.round(ArithUtil.mul(demand.getPrice(), demand.getNum()), 2) + totalDemandPrice, 2);
				totalPrice = ArithUtil.round(ArithUtil.round(ArithUtil.mul(demand.getProduct().getPrice(), demand.getNum()), 2) + totalPrice, 2);
				totalCost = ArithUtil.round(ArithUtil.round(ArithUtil.mul(demand.getProduct().getCost(), demand.getNum()), 2) + totalCost, 2);
				tempList.add(demand);
			}
		}
		mRdvBusinessDemandPrice.setTextValue(String.format("￥%,.2f", totalDemandPrice));
		mRdvBusinessProductPrice.setTextValue(String.format("￥%,.2f", totalPrice));
		mRdvBusinessProductCost.setTextValue(String.format("￥%,.2f", totalCost));
		// Clears the rows from an earlier fillUI so that a reload does not stack duplicate demand
		// items.
		mlvBusinessDemand.removeAllViews();
		mlvBusinessDemand.addListItem(null, tempList);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.form_edit_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.main_menu_edit:
			if(entity != null) {
				// A nonzero lock flag blocks editing and shows the locked message; the form state
				// is checked only for unlocked records.
				if(entity.getIfLock() == 0) {
					if(ArrayUtils.contains(FORMSTATE_ENABLE, entity.getFormState())) {
						BusinessPath.showBusinessInputUpdate(getActivity(), keyId);
					} else {
						// The record's step name is formatted into the failure message.
						AppContext.showToast(getResources().getString(R.string.edit_fail_formstate, entity.getStepName()));
					}
				} else {
					AppContext.showToast(getResources().getString(R.string.edit_fail_business_locked));
				}
			}
			break;
		default:
			// Any other item goes to the base class, and its result is returned.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

    @Override
    protected IntentFilter getDetailChangedIntentFilter() {
        // Adds the business-form action to the base filter so that onDetailChange receives those
        // broadcasts as well.
        IntentFilter intentFilter = super.getDetailChangedIntentFilter();
        intentFilter.addAction("com.ralleria.app.FORM_BUSINESS");
        return intentFilter;
    }

    @Override
    protected void onCommentChanged(String listKeyId, int opt, Comment comment, int pos) {
        super.onCommentChanged(listKeyId, opt, comment, pos);
        // Reloads only when the change concerns this record, has opt 3 and position 0, and a
        // record is already loaded.
        if(listKeyId.equals(keyId) && 3 == opt && pos == 0 && entity != null) {
            requestData(true);
        }
    }

    @Override
    protected void onDetailChange(Context context, Intent intent) {
        super.onDetailChange(context, intent);
        if("com.ralleria.app.FORM_BUSINESS".equals(intent.getAction())) {
            // Missing extras default to 0, so only an intent carrying what 5 and type 2 for this
            // keyId triggers a reload.
            int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
            int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
            String msg_keyId = intent.getStringExtra("BUNDLE_KEY_FORM_KEYID");
            switch (msg_what) {
            case 5:
                switch (msg_type) {
                case 2:
                    if(msg_keyId.equals(keyId)) {
                        requestData(true);
                    }
                    break;
                    
                default:
                    break;
                }
                break;

            default:
                break;
            }
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end calls are paired across onResume and onPause under the same screen
		// name.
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
