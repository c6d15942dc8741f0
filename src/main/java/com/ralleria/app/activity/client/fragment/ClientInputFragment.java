/*
 * Edit form for a client record: `initViews` binds the input views and listeners, and the base
 * class loads an existing record through `sendRequestData` and `parseData` before `fillUI` copies
 * it into the views. Saving runs `saveData`, then `getValue` (which validates and builds
 * `entityTemp` and splits photos into old ids and new local paths), then a confirm dialog, then
 * `submit`, and finally `PublicClientResponseHandler`. That handler may start a photo upload
 * screen for the new paths. Address text comes from a one-shot location request, and coordinates
 * come from a map picker returned via `onActivityResult`. `operateType` 0 and 1 choose between
 * posting without an id and posting with `keyId` plus the kept photo ids.
 */
package com.ralleria.app.activity.client.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.selvivio.customwidget.tableview.InputView;
import com.selvivio.customwidget.tableview.ReadView;
import com.selvivio.customwidget.view.ExpandableHeightGridView;
import com.selvivio.location.bean.MyLocation;
import com.selvivio.location.manager.MainLocationListener;
import com.selvivio.location.manager.MainLocationManager;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.adapter.PhotoAddAdapter;
import com.ralleria.app.activity.common.fragment.BaseInputFragment;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.ClientApi;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Client;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.DictEnum;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.path.MainPath;
import com.ralleria.app.path.MapPath;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TDevice;
import com.ralleria.app.utils.UIHelper;
import com.ralleria.app.utils.UmengUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ClientInputFragment extends BaseInputFragment<Client> {
	protected static final String TAG = "ClientInputFragment";
	/**
	 * Returned by getCacheKeyPrefix so the base class can key cached detail responses for this
	 * form.
	 */
	private static final String NEWS_CACHE_KEY = "client_";

	private InputView mInvClientNo;
	private InputView mInvClientName;
	private InputView mInvClientNickName;
	private InputView mInvClientInvoiceTitle;
	private ReadView mRdvClientCategory;
	private ReadView mRdvClientType;
	private ReadView mRdvClientIndustry;
	private InputView mInvClientTel;
	private ReadView mRdvClientArea;
	private InputView mInvClientAddress;
	private ReadView mRdvClientLocation;
	private InputView mInvClientPost;
	private InputView mInvClientFax;
	private InputView mInvClientWeb;
	private ReadView mRdvClientSource;
	private InputView mInvClientRemark;
	private InputView mInvClientStaffScale;
	private InputView mInvClientAreaScale;
	private InputView mInvClientProduceScale;
	private InputView mInvClientSalesScale;
	private ExpandableHeightGridView mGdvClientPhoto;

	/**
	 * Set only inside getValue from the category view's DictEntry, and read afterwards by saveData
	 * to decide which confirm dialog to show.
	 */
	private DictEntry clientCategory;
	/**
	 * Filled either from a loaded record with coordinates or from the map picker result; null
	 * means no coordinates are sent and the picker opens without a preset point.
	 */
	private MyLocation clientLocation;
	private MainLocationManager mainLocationManager;

	/**
	 * Request codes for onActivityResult; code 0 is used separately for the multi-image selector
	 * started in handleSelectPicture.
	 */
	private static final int RESULT_IMAGE_EDIT = 10001;
	private static final int RESULT_LOCATION = 10002;
	private static final int IMAGE_MAX_COUNT = 12;
	private PhotoAddAdapter formPhotoAdapter;
	/**
	 * Both lists are cleared and rebuilt on every getValue call; newPhotoList is read again after
	 * a successful save to decide on the upload screen.
	 */
	private ArrayList<String> newPhotoList = new ArrayList<String>();						// 新照片
	private ArrayList<String> oldPhotoList = new ArrayList<String>();						// 旧附件
	private static final String FORM_SCREEN = "client_input_screen";

	@Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_client_input;
    }

	@Override
    protected void initViews(View view) {
		// The base class runs first so fields it sets up, such as the empty layout used in
		// initData, exist before this form's views are bound.
		super.initViews(view);

    	mainLocationManager = MainLocationManager.getInstance();
		mInvClientNo = (InputView) view.findViewById(R.id.input_client_no);
		mInvClientName = (InputView) view.findViewById(R.id.input_client_name);
		mInvClientNickName = (InputView) view.findViewById(R.id.input_client_nickname);
		mInvClientInvoiceTitle = (InputView) view.findViewById(R.id.input_client_invoiceTitle);
		mRdvClientCategory = (ReadView) view.findViewById(R.id.input_client_category);
		mRdvClientType = (ReadView) view.findViewById(R.id.input_client_type);
		mRdvClientIndustry = (ReadView) view.findViewById(R.id.input_client_industry);
		mInvClientTel = (InputView) view.findViewById(R.id.input_client_tel);
		mRdvClientArea = (ReadView) view.findViewById(R.id.input_client_area);
		mInvClientAddress = (InputView) view.findViewById(R.id.input_client_address);
		mRdvClientLocation = (ReadView) view.findViewById(R.id.input_client_location);
		mInvClientPost = (InputView) view.findViewById(R.id.input_client_post);
		mInvClientFax = (InputView) view.findViewById(R.id.input_client_fax);
		mInvClientWeb = (InputView) view.findViewById(R.id.input_client_web);
		mRdvClientSource = (ReadView) view.findViewById(R.id.input_client_source);
		mInvClientRemark = (InputView) view.findViewById(R.id.input_client_remark);
		mInvClientStaffScale = (InputView) view.findViewById(R.id.input_client_staffscale);
		mInvClientAreaScale = (InputView) view.findViewById(R.id.input_client_areascale);
		mInvClientProduceScale = (InputView) view.findViewById(R.id.input_client_producescale);
		mInvClientSalesScale = (InputView) view.findViewById(R.id.input_client_salesscale);
		mGdvClientPhoto = (ExpandableHeightGridView) view.findViewById(R.id.input_client_photo);
		mGdvClientPhoto.setExpanded(true);

		view.findViewById(R.id.btn_save).setOnClickListener(this);
		mRdvClientCategory.setOnClickListener(this);
		mRdvClientType.setOnClickListener(this);
		mRdvClientIndustry.setOnClickListener(this);
		mRdvClientArea.setOnClickListener(this);
		mRdvClientLocation.setOnClickListener(this);
		mRdvClientSource.setOnClickListener(this);
		mInvClientAddress.setRightImageOnClickListener(clientAddressOnClickListener);
		// Every edit of the client name is copied into the invoice title field, so a hand-typed
		// title is replaced on the next name change.
		mInvClientName.getmEtText().addTextChangedListener(clientNameTextChangedListener );

		//照片
        formPhotoAdapter = new PhotoAddAdapter(getActivity(), IMAGE_MAX_COUNT);
        // While fewer than IMAGE_MAX_COUNT photos are held, grid position 0 acts as the add tile
        // and each photo sits one position later; once full, positions map straight to photo
        // indexes.
        mGdvClientPhoto.setAdapter(formPhotoAdapter);
        mGdvClientPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (IMAGE_MAX_COUNT > formPhotoAdapter.getDataSize()) {
                    // 未达到最大值
                    if (position == 0) {
                        // 进入添加图片操作
                    	handleSelectPicture();
                    } else {
                        // Shifts past the add tile: with 3 photos, tapping position 2 opens the
                        // viewer at photo index 1.
                        MainPath.showMultiImageForResult(ClientInputFragment.this, RESULT_IMAGE_EDIT, formPhotoAdapter.getData(), position - 1);
                    }
                } else {
                    // Grid is full (12 photos), so no add tile is counted and position 5 opens
                    // photo index 5.
                    MainPath.showMultiImageForResult(ClientInputFragment.this, RESULT_IMAGE_EDIT, formPhotoAdapter.getData(), position);
                }
            }
        });
	}

	/**
	 * 地址按钮的监听器
	 */
	private View.OnClickListener clientAddressOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// 获取位置信息,地址信息
			showWaitDialog();
			// Shows a wait dialog that locationCallback hides; the result only arrives through
			// mainLocationListener, which is registered in onResume and removed in onPause.
			mainLocationManager.getBaiduLocationOnce(true);
		}
	};

	/**
	 * 客户名称的监听器
	 * 当客户名称发生变化的时候,发票抬头和客户名称一致
	 */
	private TextWatcher clientNameTextChangedListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			// Reads the field's current text rather than the callback arguments; an empty name
			// clears the invoice title instead of leaving the old one.
			String name = mInvClientName.getmEtTextText();
			if(StringUtils.isNotEmpty(name)) {
				mInvClientInvoiceTitle.setTextValue(mInvClientName.getmEtTextText());
			} else {
				mInvClientInvoiceTitle.setTextValue("");
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	/**
	 * 定位回调
	 * @param location
	 * @param failMessage
     */
	private void locationCallback(MyLocation location, String failMessage) {
		hideWaitDialog();
		// The address field is filled only when the fix carries an address; a null location or one
		// without an address shows the given failure message, or a default text when that message
		// is empty.
		if(location != null && location.ismHasAddress()) {
			mInvClientAddress.setTextValue(location.getmAddress());
		} else  {
			AppContext.showToastShort(StringUtils.isNotEmpty(failMessage) ? failMessage : "获取位置信息失败，请确保网络通畅，或手动填写地址信息！");
		}

		// The analytics event is sent for both outcomes, with a null location on failure.
		UmengUtils.sendLocationEvent(getActivity(), "client", location, failMessage);
	}


    /**
     * Adapter that routes success and failure from the location manager into locationCallback; the
     * remaining callbacks are left empty.
     */
    private MainLocationListener mainLocationListener = new MainLocationListener() {
		@Override
		public void onLocationChanged(MyLocation location) {
			locationCallback(location, "");
		}

		@Override
		public void onLocationFail(String provider, String message) {
			locationCallback(null, message);

		}

		@Override
		public void onStatusChanged(String s, int i, Bundle bundle) {

		}

		@Override
		public void onProviderEnabled(String s) {

		}

		@Override
		public void onProviderDisabled(String s) {

		}
	};

	@Override
	protected void initData() {
		mEmptyLayout.setErrorType(4);
	}

	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}

	@Override
	protected void sendRequestData() {
		// Loads the record identified by keyId; the response is handed to parseData and then
		// fillUI by the base class.
		ClientApi.getClientDetail(keyId, mHandler);
	}

	@Override
	protected Client parseData(String response) throws Exception {
		return Client.parse(response);
	}

	@Override
	protected void fillUI() {
		// Each text field falls back to an empty string so nothing from a previous fill stays
		// visible.
		mInvClientNo.setTextValue(StringUtils.isNotEmpty(entity.getApino()) ? entity.getApino() : "");
		mInvClientName.setTextValue(StringUtils.isNotEmpty(entity.getName()) ? entity.getName() : "");
		mInvClientNickName.setTextValue(StringUtils.isNotEmpty(entity.getNickName()) ? entity.getNickName() : "");
		mInvClientInvoiceTitle.setTextValue(StringUtils.isNotEmpty(entity.getInvoiceTitle()) ? entity.getInvoiceTitle() : "");

		// The view is cleared first so that a record without a category drops any previous text
		// and entry.
		mRdvClientCategory.clearTextValue();
		// The DictEntry attached to the view is what getValue later reads as the id; it is
		// attached only when both name and id are present, otherwise null.
		mRdvClientCategory.setTextValue(StringUtils.isNotEmpty(entity.getCategoryName()) ? entity.getCategoryName() : "",
				StringUtils.isNotEmpty(entity.getCategoryName()) && StringUtils.isNotEmpty(entity.getCategoryId()) ?
						new DictEntry(entity.getCategoryId(), entity.getCategoryName()) : null);

		mRdvClientType.clearTextValue();
		mRdvClientType.setTextValue(StringUtils.isNotEmpty(entity.getTypeName()) ? entity.getTypeName() : "",
				StringUtils.isNotEmpty(entity.getTypeName()) && StringUtils.isNotEmpty(entity.getTypeId()) ?
						new DictEntry(entity.getTypeId(), entity.getTypeName()) : null);
		mRdvClientIndustry.clearTextValue();
		mRdvClientIndustry.setTextValue(StringUtils.isNotEmpty(entity.getIndustryName()) ? entity.getIndustryName() : "",
				StringUtils.isNotEmpty(entity.getIndustryName()) && StringUtils.isNotEmpty(entity.getIndustryId()) ?
						new DictEntry(entity.getIndustryId(), entity.getIndustryName()) : null);
		mRdvClientSource.clearTextValue();
		mRdvClientSource.setTextValue(StringUtils.isNotEmpty(entity.getSourceName()) ? entity.getSourceName() : "",
				StringUtils.isNotEmpty(entity.getSourceName()) && StringUtils.isNotEmpty(entity.getSourceId()) ?
						new DictEntry(entity.getSourceId(), entity.getSourceName()) : null);
		mRdvClientArea.clearTextValue();
		// The area text is shown only when province, city and county are all present, joined by
		// single spaces, because getValue splits it back on spaces.
		if(StringUtils.isNotEmpty(entity.getProvince()) && StringUtils.isNotEmpty(entity.getCity()) && StringUtils.isNotEmpty(entity.getCounty())) {
			mRdvClientArea.setTextValue(entity.getProvince() + " " + entity.getCity() + " " + entity.getCounty());
		}
		mInvClientAddress.setTextValue(StringUtils.isNotEmpty(entity.getAddress()) ? entity.getAddress() : "");
		mInvClientPost.setTextValue(StringUtils.isNotEmpty(entity.getPost()) ? entity.getPost() : "");
		mInvClientTel.setTextValue(StringUtils.isNotEmpty(entity.getTel()) ? entity.getTel() : "");
		mInvClientFax.setTextValue(StringUtils.isNotEmpty(entity.getFax()) ? entity.getFax() : "");
		mInvClientWeb.setTextValue(StringUtils.isNotEmpty(entity.getWeb()) ? entity.getWeb() : "");
		mInvClientRemark.setTextValue(StringUtils.isNotEmpty(entity.getRemark()) ? entity.getRemark() : "");
		mInvClientStaffScale.setTextValue(StringUtils.isNotEmpty(entity.getStaffScale()) ? entity.getStaffScale() : "");
		mInvClientAreaScale.setTextValue(StringUtils.isNotEmpty(entity.getAreaScale()) ? entity.getAreaScale() : "");
		mInvClientProduceScale.setTextValue(StringUtils.isNotEmpty(entity.getProduceScale()) ? entity.getProduceScale() : "");
		mInvClientSalesScale.setTextValue(StringUtils.isNotEmpty(entity.getSalesScale()) ? entity.getSalesScale() : "");
		// A missing or empty photo list still resets the adapter with an empty list so old photos
		// do not remain.
		if(((Client) entity).getPhotoList() != null && ((Client) entity).getPhotoList().size() > 0) {	// 有凭证
			setPhoto(((Client) entity).getPhotoList());
		} else {
			setPhoto(new ArrayList<String>());
		}

		// Coordinates are restored only when a coordinate type is set and both latitude and
		// longitude are above zero; a record at 0,0 or with negative values gets no location.
		if(StringUtils.isNotEmpty(entity.getCoordType()) && entity.getLatitude() > 0 && entity.getLongitude() > 0) {
			clientLocation = new MyLocation();
			clientLocation.setmCoorType(entity.getCoordType());
			clientLocation.setmLatitude(entity.getLatitude());
			clientLocation.setmLongitude(entity.getLongitude());

			clientLocation.setmHasAddress(true);
			clientLocation.setmProvince(entity.getProvince());
			clientLocation.setmCity(entity.getCity());
			clientLocation.setmDistrict(entity.getCounty());
			clientLocation.setmAddress(entity.getFullAddress());
			// Rewrites the area text from the rebuilt location; the address field already holds
			// the record's address, so updateAddress leaves it unchanged unless it was empty.
			updateAddress();
		}
	}

	@Override
	public void onClick(View v) {
		// Each picker view takes focus first; the four dictionary pickers pass a fixed kind number
		// and the clicked view, which receives the chosen DictEntry.
		switch (v.getId()) {
			case R.id.btn_save:
				saveData();
				break;
			case R.id.input_client_category:
				v.requestFocus();
				requestDictData(1, (ReadView)v, false);
				break;
			case R.id.input_client_source:
				v.requestFocus();
				requestDictData(4, (ReadView)v, false);
				break;
			case R.id.input_client_area:
				v.requestFocus();
				ReadView targetView = (ReadView)v;
				// The address picker writes the chosen area straight into the area view's text
				// view.
				UIHelper.showAddressPickDialog(getActivity(), targetView.getmTvText());
				break;
			case R.id.input_client_location:
				v.requestFocus();
				// Passes the current location and typed address so the map picker can start from
				// them; the result comes back under RESULT_LOCATION.
				MapPath.showMapLocPickActivityForResult(this, RESULT_LOCATION, clientLocation, mInvClientAddress.getmEtTextText());
				break;
			case R.id.input_client_type:
				v.requestFocus();
				requestDictData(2, (ReadView)v, false);
				break;
			case R.id.input_client_industry:
				v.requestFocus();
				requestDictData(3, (ReadView)v, false);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so cancelled pickers change nothing.
		if(resultCode == -1) {
			switch (requestCode) {
				// Request code 0 comes from the multi-image selector; its list replaces the
				// adapter data, including photos already held.
				case 0:
					// 选择图片后返回
					ArrayList<String> resultList = data.getStringArrayListExtra("select_result");
					setPhoto(resultList);
					break;
				case RESULT_IMAGE_EDIT:
					// 图片浏览后返回
					ArrayList<String> resultEditList = data.getStringArrayListExtra("BUNDLE_KEY_PATHS");
					// The viewer may return no list, in which case the current photos are kept.
					if (resultEditList != null) {
						setPhoto(resultEditList);
					}
					break;
				case RESULT_LOCATION:
					// A returned location replaces any earlier one and refreshes the area, the
					// address if empty, and the location text.
					MyLocation locationResult = (MyLocation) data.getParcelableExtra("BUNDLE_KEY_RESULT");
					if(locationResult != null) {
						clientLocation = locationResult;
						updateAddress();
					}
					break;
			}
		}
	}

	/**
	 * 更新地址
	 */
	private void updateAddress() {
		if(clientLocation != null) {
			mRdvClientArea.setTextValue(clientLocation.getmProvince() + " " + clientLocation.getmCity() + " " + clientLocation.getmDistrict());
			// A typed address is never overwritten here; only an empty field takes the location's
			// address.
			if(StringUtils.isEmpty(mInvClientAddress.getmEtTextText()) ) {
				mInvClientAddress.setTextValue(clientLocation.getmAddress());
			}

			showLocation();
		}
	}

	/**
	 * 展示位置
	 */
	private void showLocation() {
		if(clientLocation != null) {
			mRdvClientLocation.setTextValue(clientLocation.getmAddress());
		}
	}

	/**
	 * 处理添加照片结果
	 */
	private void handleSelectPicture() {
		// Guards the add path a second time so the selector is never opened once 12 photos are
		// held.
		if(IMAGE_MAX_COUNT <= formPhotoAdapter.getDataSize()) {
			AppContext.showToast("最多只能上传" + IMAGE_MAX_COUNT + "张图片！");
		} else {
			// 去添加照片
			MultiImageSelectorActivity.startMultiSelect(this, 0, IMAGE_MAX_COUNT, true, formPhotoAdapter.getData());
		}
	}

	/**
	 * 添加一张照片
	 *
	 * @param path
	 */
	private void addPhoto(String path) {
		formPhotoAdapter.addItem(path);
	}

	/**
	 * 设置照片列表
	 *
	 * @param paths
	 */
	private void setPhoto(ArrayList<String> paths) {
		// Replaces the whole adapter list; every photo change in this class goes through here.
		formPhotoAdapter.setData(paths);
	}

	@Override
	protected void saveData() {
		// Hides the keyboard from whichever view has focus before any toast or dialog appears.
		TDevice.hideSoftKeyboard(getActivity().getCurrentFocus());
        if(!TDevice.hasInternet()) {
            AppContext.showToastShort(R.string.tip_no_internet);
        } else if(getValue()) {
			// The special notice appears only when operateType is 0 and the category value maps to
			// the personal client category; everything else gets the generic submit confirm.
			if(operateType == 0 && clientCategory != null && StringUtils.isNotEmpty(clientCategory.getValue())
					&& DictEnum.ClientCategory.valueOf(clientCategory.getValue()).equals(DictEnum.ClientCategory.personal)) {
				UIHelper.showSureDialog(getActivity(), R.string.notice, R.string.message_form_client_personal, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						submit();
					}
				});
			} else {
				UIHelper.showSureDialog(getActivity(), 0, R.string.form_submit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						submit();
					}
				});
			}
        }
	}

	@Override
	protected boolean getValue() {
		// The name and the address are the only required fields; each failure shows a toast,
		// focuses the field and stops the save.
		String strClientName = mInvClientName.getmEtTextText();
		if(StringUtils.isEmpty(strClientName)) {
			AppContext.showToastShort("客户名称不能为空！");
			mInvClientName.getmEtText().requestFocus();
			return false;
		}

		String strClientAddress = mInvClientAddress.getmEtTextText();
		if(StringUtils.isEmpty(strClientAddress)) {
			AppContext.showToastShort("联系地址不能为空！");
			mInvClientAddress.getmEtText().requestFocus();
			return false;
		}

		String strClientArea = mRdvClientArea.getmTvTextText();
		String province = "";
		String city = "";
		String country = "";
		// Splits the area text on spaces; each missing part throws and stays empty, so "A B" gives
		// province A, city B and an empty county.
		if(StringUtils.isNotEmpty(strClientArea)) {
			try {
				province = strClientArea.split(" ")[0];
			} catch (Exception e) {

			}
			try {
				city = strClientArea.split(" ")[1];
			} catch (Exception e) {

			}
			try {
				country = strClientArea.split(" ")[2];
			} catch (Exception e) {

			}
		}

		// 照片
		newPhotoList.clear();
		// Paths that start with the server file prefix are existing attachments; only the text
		// after the last "keyId=" is kept, so a path ending in "keyId=abc" adds "abc".
		oldPhotoList.clear();
		for (String path : formPhotoAdapter.getData()) {
			if(path.startsWith("http://files.example/us/com/file.action")) {
				oldPhotoList.add(path.substring(path.lastIndexOf("keyId=") + 6));
			} else {
				// Any other path is treated as a local file to upload after the record is saved.
				newPhotoList.add(path);
			}
		}

    	// A fresh Client is built each time, so optional fields left empty are simply not set.
    	entityTemp = new Client();
		// 必填项
		if(StringUtils.isNotEmpty(mInvClientNo.getmEtTextText())) {
			entityTemp.setApino(mInvClientNo.getmEtTextText());
		}
		entityTemp.setName(strClientName);

		// 可复选项
		if(StringUtils.isNotEmpty(mInvClientNickName.getmEtTextText())) {
			entityTemp.setNickName(mInvClientNickName.getmEtTextText());
		}
		if(StringUtils.isNotEmpty(mInvClientInvoiceTitle.getmEtTextText())) {
			entityTemp.setInvoiceTitle(mInvClientInvoiceTitle.getmEtTextText());
		}
		// clientCategory is reset to null when no category is chosen, so a stale value cannot
		// trigger the personal notice.
		if(mRdvClientCategory.getTextValue() != null) {
			clientCategory = (DictEntry) mRdvClientCategory.getTextValue();
			entityTemp.setCategoryId(clientCategory.getId());
		} else {
			clientCategory = null;
		}
		if(mRdvClientType.getTextValue() != null) {
			entityTemp.setTypeId(((DictEntry) mRdvClientType.getTextValue()).getId());
		}
		if(mRdvClientIndustry.getTextValue() != null) {
			entityTemp.setIndustryId(((DictEntry) mRdvClientIndustry.getTextValue()).getId());
		}
		if(mRdvClientSource.getTextValue() != null) {
			entityTemp.setSourceId(((DictEntry) mRdvClientSource.getTextValue()).getId());
		}
		// The parsed area parts are set here and then overwritten below by the location's
		// province, city and district whenever clientLocation is present.
		entityTemp.setProvince(province);
		entityTemp.setCity(city);
		entityTemp.setCounty(country);
		entityTemp.setAddress(strClientAddress);
		if(StringUtils.isNotEmpty(mInvClientPost.getmEtTextText())) {
			entityTemp.setPost(mInvClientPost.getmEtTextText());
		}
		if(StringUtils.isNotEmpty(mInvClientTel.getmEtTextText())) {
			entityTemp.setTel(mInvClientTel.getmEtTextText());
		}
		if(StringUtils.isNotEmpty(mInvClientFax.getmEtTextText())) {
			entityTemp.setFax(mInvClientFax.getmEtTextText());
		}
		if(StringUtils.isNotEmpty(mInvClientWeb.getmEtTextText())) {
			entityTemp.setWeb(mInvClientWeb.getmEtTextText());
		}
		if(StringUtils.isNotEmpty(mInvClientRemark.getmEtTextText())) {
			entityTemp.setRemark(mInvClientRemark.getmEtTextText());
		}
		if(StringUtils.isNotEmpty(mInvClientStaffScale.getmEtTextText())) {
			entityTemp.setStaffScale(mInvClientStaffScale.getmEtTextText());
		}
		if(StringUtils.isNotEmpty(mInvClientAreaScale.getmEtTextText())) {
			entityTemp.setAreaScale(mInvClientAreaScale.getmEtTextText());
		}
		if(StringUtils.isNotEmpty(mInvClientProduceScale.getmEtTextText())) {
			entityTemp.setProduceScale(mInvClientProduceScale.getmEtTextText());
		}
		if(StringUtils.isNotEmpty(mInvClientSalesScale.getmEtTextText())) {
			entityTemp.setSalesScale(mInvClientSalesScale.getmEtTextText());
		}

		// 地址信息
		if(clientLocation != null) {
			entityTemp.setCoordType(clientLocation.getmCoorType());
			entityTemp.setLatitude(clientLocation.getmLatitude());
			entityTemp.setLongitude(clientLocation.getmLongitude());
			entityTemp.setProvince(clientLocation.getmProvince());
			entityTemp.setCity(clientLocation.getmCity());
			entityTemp.setCounty(clientLocation.getmDistrict());
			entityTemp.setFullAddress(clientLocation.getmAddress());
		}

		// The timestamp held by the base class is sent back with the record.
		entityTemp.setTimestamp(timestamp);
		// Value 0 sends no id; value 1 sends keyId and, if any existing photos remain, their ids
		// joined with ";".
		switch (operateType) {
			case 0:
				break;
			case 1:
				entityTemp.setId(keyId);
				if(oldPhotoList.size() > 0) {
					entityTemp.setClientPhotoIds(StringUtils.toString(oldPhotoList.toArray(new String[0]), ";"));
				}
				break;
			default:
				break;
		}

		return true;
	}

	@Override
	protected void submit() {
		showWaitDialog();
		// The same create call is used for both operate types; entityTemp must already have been
		// built by getValue.
		ClientApi.createClient(entityTemp, new PublicClientResponseHandler(getActivity().getMainLooper(), entityTemp));
	}

	class PublicClientResponseHandler extends OperationResponseHandler {
		public PublicClientResponseHandler(Looper looper, Object... args) {
			super(looper, args);
		}

		@Override
		public void onSuccess(int statusCode, String response, Object[] args) throws Exception {
			hideWaitDialog();

			// The response is parsed as a Result; a non-OK result is passed to onFailure with code
			// 100 so its own message is shown.
			Result res = Result.parse(response);
			if(res.OK()) {
				AppContext.showToastShort(R.string.client_publish_success);
				switch (operateType) {
					case 0:
						// For operateType 0 the result's message field is passed on as the key of
						// the saved record, both in the broadcast and to the next screen.
						UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_CLIENT", 1, 1, res.getErrorMessage());
						// 是否上传照片
						if(newPhotoList.size() > 0) {
							// 跳转进入照片上传页面
							uploadPhoto(res.getErrorMessage(), true);
						} else {
							ClientPath.showClientTable(getActivity(), res.getErrorMessage(), null);
						}
						// The form activity closes in both branches, after the next screen has
						// been started.
						getActivity().finish();
						break;
					case 1:
						// For operateType 1 the loaded entity's id is used, and the upload screen
						// opens without the next-step flag only when new photos exist.
						UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_CLIENT", 1, 2, ((Client) entity).getId());
						// 是否上传照片
						if(newPhotoList.size() > 0) {
							// 跳转进入照片上传页面
							uploadPhoto(((Client) entity).getId(), false);
						}
						getActivity().finish();
						break;
				}
			} else {
				onFailure(100, res.getErrorMessage(), args);
			}
		}

		@Override
		public void onFailure(int code, String errorMessage, Object[] args) {
			hideWaitDialog();
			// Code 100 marks a server-side rejection whose message is shown as is; other codes
			// show the generic failure text.
			AppContext.showToastShort(code == 100 ? errorMessage : getString(R.string.client_publish_fail));
		}
	}

	/**
	 * 先传单子再传照片
	 * @param errorMessage
	 * @param isShowNext
     */
	private void uploadPhoto(String errorMessage, boolean isShowNext) {
		// Opens the upload screen with the new local paths and the record key, after the record
		// itself has been saved.
		ClientPath.showMultiImageUpload(getActivity(), 1, errorMessage, newPhotoList, isShowNext);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Location updates reach this form only while it is resumed; a location request still
		// pending when the form pauses never reaches locationCallback.
		mainLocationManager.registerListener(mainLocationListener);
		MobclickAgent.onPageStart(FORM_SCREEN); //统计页面
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener is removed on every pause, matching the registration in onResume, and the
		// analytics page timing ends here.
		mainLocationManager.unregisterListener(mainLocationListener);
		MobclickAgent.onPageEnd(FORM_SCREEN);
		MobclickAgent.onPause(getActivity());
	}
}
