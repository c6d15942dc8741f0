/*
 * Shows one client's full record read-only and lets the user call its phone number, open its
 * follow-up history, browse its photos or go to the edit screen. As a BaseDetailFragment subclass
 * it supplies that base class's hooks: the layout, a cache key prefix, a parser (Client.parse) and
 * a request (ClientApi.getClientDetail for keyId); fillUI copies the loaded entity into the views
 * that initViews looked up. photoList is the one list given to the photo grid's adapter and read
 * by its click handler, and each fillUI refills it. A FORM_CLIENT broadcast naming this keyId
 * triggers refresh, which also folds the details panel.
 */
package com.ralleria.app.activity.client.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivio.customwidget.tableview.ReadView;
import com.selvivio.customwidget.view.ExpandableHeightGridView;
import com.selvivio.customwidget.view.ExpandablePanel;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.adapter.PhotoAdapter;
import com.ralleria.app.activity.common.fragment.BaseDetailFragment;
import com.ralleria.app.api.remote.ClientApi;
import com.ralleria.app.model.entity.Client;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.MainPath;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

/**
 * 客户详情
 */
public class ClientDetailFragment extends BaseDetailFragment<Client> {

	protected static final String TAG = "ClientDetailFragment";

	/**
	 * Returned by getCacheKeyPrefix as the prefix for this screen's cached detail data.
	 */
	private static final String NEWS_CACHE_KEY = "client_";
	/**
	 * Page name given to MobclickAgent in both onResume and onPause, so start and end refer to the
	 * same page.
	 */
	private static final String FORM_SCREEN = "client_detail_screen";

	/**
	 * The same list object is handed to PhotoAdapter in initViews and read by the grid's click
	 * handler; the code only clears and refills it and never assigns a new list.
	 */
	private ArrayList<String> photoList = new ArrayList<String>();
	
	private ExpandableHeightGridView mGdvClientPhoto;
	private PhotoAdapter formPhotoAdapter;

	private ExpandablePanel mPanelClient;//详情展开折叠

	private ImageView mIvCreaterFace;
	private TextView mTvTitle;
	private TextView mTvCreater;
	private TextView mTvTime;

	private ReadView mRdvClientResume;//跟进信息

	private ReadView mRdvClientNo;//编号
	private ReadView mRdvClientName;//客户名称
	private ReadView mRdvClientNickName;//客户简称
	private ReadView mRdvClientInvoiceTitle;//开票单位
	private ReadView mRdvClientCategory;//客户分类
	private ReadView mRdvClientType;//客户类型
	private ReadView mRdvClientIndustry;//所属行业
	private ReadView mRdvClientTel;//联系电话
	private ReadView mRdvClientArea;//客户地区
	private ReadView mRdvClientAddress;//客户地址
	private ReadView mRdvClientPost;//邮政编码
	private ReadView mRdvClientFax;//传真号码
	private ReadView mRdvClientWeb;//公司网址
	private ReadView mRdvClientSource;//客户来源
	private ReadView mRdvClientRemark;//备注

	private ReadView mRdvClientStaffScale;//员工人数
	private ReadView mRdvClientAreaScale;//占地面积
	private ReadView mRdvClientProduceScale;//生产人数
	private ReadView mRdvClientSalesScale;//销售人数

	@Override
	protected int getLayoutRes() {
		return R.layout.v2_fragment_client_detail;
	}
	
	@Override
	protected void initViews(View view) {
		// The base class runs first so its own views are set up before this fragment looks up its
		// fields.
		super.initViews(view);

		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvCreater=(TextView)view.findViewById(R.id.tv_creater);
		mIvCreaterFace=(ImageView)view.findViewById(R.id.tv_creater_face);
		mTvTime = (TextView) view.findViewById(R.id.tv_time);

		mRdvClientResume=(ReadView)view.findViewById(R.id.read_client_resume);

		mRdvClientNo=(ReadView)view.findViewById(R.id.read_client_no);
		mRdvClientName=(ReadView)view.findViewById(R.id.read_client_name);
		mRdvClientNickName=(ReadView)view.findViewById(R.id.read_client_nickname);
		mRdvClientInvoiceTitle=(ReadView)view.findViewById(R.id.read_client_invoiceTitle);
		mRdvClientCategory=(ReadView)view.findViewById(R.id.read_client_category);
		mRdvClientType=(ReadView)view.findViewById(R.id.read_client_type);
		mRdvClientIndustry=(ReadView)view.findViewById(R.id.read_client_industry);
		mRdvClientTel=(ReadView)view.findViewById(R.id.read_client_tel);
		mRdvClientArea=(ReadView)view.findViewById(R.id.read_client_area);
		mRdvClientAddress=(ReadView)view.findViewById(R.id.read_client_address);
		mRdvClientPost=(ReadView)view.findViewById(R.id.read_client_post);
		mRdvClientFax=(ReadView)view.findViewById(R.id.read_client_fax);
		mRdvClientWeb=(ReadView)view.findViewById(R.id.read_client_web);
		mRdvClientSource=(ReadView)view.findViewById(R.id.read_client_source);
		mRdvClientRemark=(ReadView)view.findViewById(R.id.read_client_remark);

		mRdvClientStaffScale=(ReadView)view.findViewById(R.id.read_client_staffscale);
		mRdvClientAreaScale=(ReadView)view.findViewById(R.id.read_client_areascale);
		mRdvClientProduceScale=(ReadView)view.findViewById(R.id.read_client_producescale);
		mRdvClientSalesScale=(ReadView)view.findViewById(R.id.read_client_salesscale);

		mPanelClient=(ExpandablePanel)view.findViewById(R.id.read_client_panel);

		mGdvClientPhoto=(ExpandableHeightGridView)view.findViewById(R.id.read_client_photo);
		mGdvClientPhoto.setExpanded(true);

		// Only the follow-up row and the phone row react to taps; both go to onClick below, which
		// tells them apart by view id.
		mRdvClientResume.setOnClickListener(this);
		mRdvClientTel.setOnClickListener(this);

		formPhotoAdapter = new PhotoAdapter(getActivity(), photoList);
		mGdvClientPhoto.setAdapter(formPhotoAdapter);

		mGdvClientPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long l) {
				
				// Opens the multi-image viewer on the whole photo list, starting at the tapped
				// photo.
				MainPath.showMultiImage(getActivity(),photoList, position);
			}
		});
	}

	@Override
	public void refresh() {
		super.refresh();

		// Folds the details panel after the base reload, so each refresh starts with it collapsed.
		mPanelClient.closePanel();
	}
	
	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}

	@Override
	protected Client parseData(String str) throws Exception {
		// Turns the response text into a Client; any exception from parsing is thrown on to the
		// base class.
		return Client.parse(str);
	}
	
	@Override
	protected void sendRequestData() {
		// Requests this fragment's keyId; the reply goes to the base class's mHandler.
		ClientApi.getClientDetail(keyId, mHandler);
	}
	
	@Override
	protected void fillUI() {
		mTvTitle.setText(entity.getName());

		mTvTime.setText(StringUtils.friendly_time(entity.getCreateDate()));
		mTvCreater.setText(entity.getSalerName());
		// With no face value the image view is left untouched. Otherwise Glide loads a
		// circle-cropped avatar, with a placeholder while loading and a default avatar on error.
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

		// The follow-up line is the bizer name, the event date in brackets, then the text, e.g.
		// "Ann[date] called back"; with no resume, a fixed placeholder text is shown instead.
		if (entity.getResume()!=null) {
			mRdvClientResume.setTextValue(entity.getResume().getBizerName() + "[" + StringUtils.friendly_time(entity.getResume().getEventDate()) + "] " + entity.getResume().getText());
		}else{
			mRdvClientResume.setTextValue("暂无");
		}
		// Each optional field falls back to an empty string, so a reload always overwrites the
		// value shown before.
		mRdvClientNo.setTextValue(StringUtils.isNotEmpty(entity.getApino()) ? entity.getApino() : "");
		mRdvClientName.setTextValue(StringUtils.isNotEmpty(entity.getName()) ? entity.getName() : "");
		mRdvClientNickName.setTextValue(StringUtils.isNotEmpty(entity.getNickName()) ? entity.getNickName() : "");
		mRdvClientInvoiceTitle.setTextValue(StringUtils.isNotEmpty(entity.getInvoiceTitle()) ? entity.getInvoiceTitle() : "");
		mRdvClientCategory.setTextValue(StringUtils.isNotEmpty(entity.getCategoryName()) ? entity.getCategoryName() : "");
		mRdvClientType.setTextValue(StringUtils.isNotEmpty(entity.getTypeName()) ? entity.getTypeName() : "");
		mRdvClientIndustry.setTextValue(StringUtils.isNotEmpty(entity.getIndustryName()) ? entity.getIndustryName() : "");
		mRdvClientTel.setTextValue(StringUtils.isNotEmpty(entity.getTel()) ? entity.getTel() : "");
		// The area appears only when province, city and county are all present, joined by single
		// spaces, e.g. P, C and D give "P C D"; if any one is empty the whole row is blank.
		if (StringUtils.isNotEmpty(entity.getProvince()) && StringUtils.isNotEmpty(entity.getCity()) && StringUtils.isNotEmpty(entity.getCounty())) {
			mRdvClientArea.setTextValue(entity.getProvince() + " " +entity.getCity() + " " +entity.getCounty());
		}else{
			mRdvClientArea.setTextValue("");
		}
		mRdvClientAddress.setTextValue(StringUtils.isNotEmpty(entity.getAddress()) ? entity.getAddress() : "");
		mRdvClientPost.setTextValue(StringUtils.isNotEmpty(entity.getPost()) ? entity.getPost() : "");
		mRdvClientFax.setTextValue(StringUtils.isNotEmpty(entity.getFax()) ? entity.getFax() : "");
		mRdvClientWeb.setTextValue(StringUtils.isNotEmpty(entity.getWeb()) ? entity.getWeb() : "");
		mRdvClientSource.setTextValue(StringUtils.isNotEmpty(entity.getSourceName()) ? entity.getSourceName() : "");
		mRdvClientRemark.setTextValue(StringUtils.isNotEmpty(entity.getRemark()) ? entity.getRemark() : "");

		mRdvClientStaffScale.setTextValue(StringUtils.isNotEmpty(entity.getStaffScale()) ? entity.getStaffScale() : "");
		mRdvClientAreaScale.setTextValue(StringUtils.isNotEmpty(entity.getAreaScale()) ? entity.getAreaScale(): "");
		mRdvClientProduceScale.setTextValue(StringUtils.isNotEmpty(entity.getProduceScale()) ? entity.getProduceScale() : "");
		mRdvClientSalesScale.setTextValue(StringUtils.isNotEmpty(entity.getSalesScale()) ? entity.getSalesScale() : "");

		// The call icon becomes INVISIBLE, not GONE, when there is no number, so it keeps its
		// space in the row.
		if(StringUtils.isNotEmpty(entity.getTel())){
			mRdvClientTel.getmIvRightImage().setVisibility(View.VISIBLE);
		}else{
			mRdvClientTel.getmIvRightImage().setVisibility(View.INVISIBLE);
		}

		// Cleared before the branch so a client without photos does not show the previous client's
		// photos.
		photoList.clear();
		if (entity.getPhotoList()!=null&&entity.getPhotoList().size()>0) {
			setPhoto(entity.getPhotoList());
		}else{
			mGdvClientPhoto.setVisibility(View.GONE);
			formPhotoAdapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.read_client_resume:
				if (null != entity && entity.getResume()!=null) {
					// Runs only once an entity with a resume has loaded; passes the fixed value
					// 241, the client id and the tapped view's on-screen location to the resume
					// list.
					MainPath.showResumeList(getActivity(), 241, entity.getId(), getViewLocation(view));
				}
				break;
			case R.id.read_client_tel:
				if (null != entity && StringUtils.isNotEmpty(entity.getTel())) {
					// Dialling needs confirmation first; the tap does nothing if no number is
					// loaded.
					UIHelper.showSureDialog(getActivity(), "", "拨打电话？", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();

							// entity is read again when the user confirms, so the number dialled
							// is the one loaded at that moment, and an empty one is skipped.
							if (StringUtils.isNotEmpty(entity.getTel())) {
								UIHelper.callPhonePage(getActivity(),entity.getTel());
							}
						}
					});
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Copies the given paths into the shared list one by one, shows the grid only if the list has
	 * entries, then tells the adapter its data changed.
	 */
	private void setPhoto(ArrayList<String> photoList_result) {
		photoList.clear();
		for (String path_result : photoList_result) {
			photoList.add(path_result);
		}
		mGdvClientPhoto.setVisibility(photoList.size() > 0 ? View.VISIBLE : View.GONE);
		formPhotoAdapter.notifyDataSetInvalidated();
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.form_edit_menu, menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {

			case R.id.main_menu_edit:
				// Opens the client edit form for the same keyId this screen shows.
				ClientPath.showClientInputUpdate(getActivity(), keyId);
				break;
			default:
				// Items this fragment does not handle go to the base class, and its answer is
				// returned.
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected IntentFilter getDetailChangedIntentFilter() {
        // Extends the base class's filter so this fragment also receives client form broadcasts.
        IntentFilter intentFilter = super.getDetailChangedIntentFilter();
        intentFilter.addAction("com.ralleria.app.FORM_CLIENT");
        return intentFilter;
    }
	
	@Override
	protected void onDetailChange(final Context context, Intent intent) {
        // Base handling runs first for the actions it registered itself.
        super.onDetailChange(context, intent);

        if ("com.ralleria.app.FORM_CLIENT".equals(intent.getAction())) {
            // Missing int extras default to 0, which passes neither check below.
            final int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
            final int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
            final String msg_keyId = intent.getStringExtra("BUNDLE_KEY_FORM_KEYID");

			// Reloads only when what is 1, type is 2 and the key id equals this fragment's own;
			// any other combination is ignored.
			if (msg_what == 1) {
				switch (msg_type) {
					case 2:
						if (msg_keyId.equals(keyId)) {
							refresh();
						}
						break;
					default:
						break;
				}
			}
        }
    }

	/***
	 * 友盟统计调用onResume、onPause
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts before the session resume; onPause ends them in the same order.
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
