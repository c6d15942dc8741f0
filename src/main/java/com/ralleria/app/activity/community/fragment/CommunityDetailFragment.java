/*
 * Shows a read-only view of one community record with four rows: business, subject, linkmen and
 * visitors. The overrides feed the inherited detail flow. `sendRequestData` asks `CommunityApi`
 * for the record by `keyId` and passes `mHandler`. `parseData` turns the response into a
 * `Community`, and `fillUI` copies its fields into the rows. Data is cached under the "community_"
 * prefix, and tapping the business row opens that business. Page statistics start in `onResume`
 * and end in `onPause` under the same screen name.
 */
package com.ralleria.app.activity.community.fragment;

import android.view.View;

import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailFragment;
import com.ralleria.app.api.remote.CommunityApi;
import com.ralleria.app.model.entity.Community;
import com.ralleria.app.model.entity.view.LinkmanEasyView;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.path.BusinessPath;
import com.ralleria.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class CommunityDetailFragment extends BaseDetailFragment<Community> {
	
	protected static final String TAG = CommunityDetailFragment.class.getSimpleName();
	/** 数据缓存key前缀 */
	private static final String NEWS_CACHE_KEY = "community_";
	
	/** 页面名称 */
	private static final String FORM_SCREEN = "community_detail_screen";
	
	//所属客户
	private ReadView mRdvCommunityBusiness;
	//主题
	private ReadView mRdvCommunitySubject;
	//参与联系人
	private ReadView mRdvCommunityLinkman;
	//参与访客
	private ReadView mRdvCommunityVisitMan;

	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_community_detail;
	}
	
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		
		mRdvCommunityBusiness = (ReadView) view.findViewById(R.id.read_community_business);
		mRdvCommunitySubject = (ReadView) view.findViewById(R.id.read_community_subject);
		mRdvCommunityLinkman = (ReadView) view.findViewById(R.id.read_community_linkman);
		mRdvCommunityVisitMan = (ReadView) view.findViewById(R.id.read_community_visitman);
		
		// Only the business row gets a click listener, so `onClick` has just that one id to
		// handle.
		mRdvCommunityBusiness.setOnClickListener(this);
	}

	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}
	
	@Override
	protected void sendRequestData() {
		CommunityApi.getCommunityDetail(keyId, mHandler);
	}

	@Override
	protected Community parseData(String responseData) throws Exception {
		return Community.parse(responseData);
	}

	@Override
	protected void fillUI() {
		
		//所属客户
		if(StringUtils.isNotEmpty(entity.getBusinessName())) {
			mRdvCommunityBusiness.setVisibility(View.VISIBLE);
			mRdvCommunityBusiness.setTextValue(entity.getBusinessName());
		} else {
			mRdvCommunityBusiness.setVisibility(View.GONE);
			mRdvCommunityBusiness.setTextValue("");
		}
		//主题
		mRdvCommunitySubject.setTextValue((StringUtils.isNotEmpty(entity.getSubject()) ? entity.getSubject() : ""));
		//联系人
		if (entity.getLinkman() != null) {
			// The linkman names list and ";" are handed to `StringUtils.toString`. A null linkman
			// list blanks the row instead.
			mRdvCommunityLinkman.setTextValue(StringUtils.toString(LinkmanEasyView.getNames(entity.getLinkman()), ";"));
		} else {
			mRdvCommunityLinkman.setTextValue("");
		}
		//访客
		if (entity.getVisitMan() != null) {
			mRdvCommunityVisitMan.setTextValue(StringUtils.toString(UserEasyView.getNames(entity.getVisitMan()), ";"));
		} else {
			mRdvCommunityVisitMan.setTextValue("");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.read_community_business:
				// `entity` is null until data has loaded, so a tap before then does nothing.
				if(entity != null){
					BusinessPath.showBusinessDetail(getActivity(), entity.getBusinessId(), getViewLocation(v));
				}
				break;
		}
	}

	@Override
	protected boolean shouldRegisterDetailChangedReceiver() {
		// Returning false opts this screen out of the detail-changed receiver, unlike
		// `CommunityFragment`.
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Page start here is paired with page end in `onPause` under `FORM_SCREEN`, so each
        // visible stretch is counted once.
        MobclickAgent.onPageStart(FORM_SCREEN); //统计页面
        MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
	}
}
