/*
 * Form for creating a visit record that has a location, a short text and up to nine photos.
 * initData starts a single location request, and the listener (registered in onResume, removed in
 * onPause) passes each answer to locationCallback, which keeps tempLocation only when it carries
 * an address. getValue checks the text and tempLocation and builds entityTemp, and submit sends
 * that entity through SigninApi.createSignin, so getValue has to succeed first. On success,
 * PublicClientResponseHandler broadcasts the new id, hands the photos to ServerTaskUtils under
 * that id and closes the activity. The photo grid, the chooser dialog and onActivityResult share
 * formPhotoAdapter as the single list of photo paths.
 */
package com.ralleria.app.activity.signin.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.selvivio.customwidget.tableview.TableView_2;
import com.selvivio.customwidget.view.ExpandableHeightGridView;
import com.selvivio.location.bean.MyLocation;
import com.selvivio.location.manager.MainLocationListener;
import com.selvivio.location.manager.MainLocationManager;
import com.ralleria.app.AppConfig;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.adapter.PhotoAddAdapter;
import com.ralleria.app.activity.common.fragment.BaseInputFragment;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.ClientApi;
import com.ralleria.app.api.remote.SigninApi;
import com.ralleria.app.model.FileUpload;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Signin;
import com.ralleria.app.path.MainPath;
import com.ralleria.app.service.ServerTaskUtils;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.app.ui.dialog.DialogHelper;
import com.ralleria.app.utils.SimpleTextWatcher;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.ralleria.app.utils.UmengUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 【拜访】- 新增
 *
 */
public class SigninInputFragment extends BaseInputFragment<Signin> {

	protected static final String TAG = "SigninInputFragment";

	// 缓存文件前缀
	private static final String NEWS_CACHE_KEY = "signin_";
	private static final String FORM_SCREEN = "signin_input_screen";
	
	/**
	 * Length limit for the content; the counter shows the characters left, and getValue rejects
	 * text longer than this.
	 */
	private static final int TEXT_MAX_LENGTH = 50;
	/**
	 * Photo limit, passed to both the grid adapter and the gallery selector.
	 */
	private static final int IMAGE_MAX_COUNT = 9;
	/**
	 * Request code for editing existing photos. It must differ from 0 (gallery) and 1 (camera) so
	 * that onActivityResult can tell the three results apart.
	 */
	private static final int RESULT_IMAGE_EDIT = 10001;
	
	// 定位管理器
	private MainLocationManager mainLocationManager;
	//签到内容
	private EditText mEdtSigninContent;
	private TextView mTvSigninContentClear;
	//签到位置
	private TableView_2 mTvSigninLocation;
	//上传图片
	private ExpandableHeightGridView mGdvSigninPhoto;
	//声明上传图列的adpater
	private PhotoAddAdapter formPhotoAdapter;
	/**
	 * File Uri the camera is told to write to; onActivityResult case 1 reads its path back.
	 */
	private Uri tempUri;
	//定位信息
	private MyLocation tempLocation;
	
	protected int getLayoutRes() {
        return R.layout.v3_fragment_signin_input;
	}

    /**
	 * 功  能: 初始化视图
	 */
	protected void initViews(View view) {
		super.initViews(view);
		// The manager is only fetched here, and the listener is attached separately in onResume.
		mainLocationManager = MainLocationManager.getInstance();
        mEdtSigninContent = (EditText) view.findViewById(R.id.input_signin_content);
        
        mTvSigninContentClear = (TextView) view.findViewById(R.id.input_signin_content_clear);
        mTvSigninContentClear.setOnClickListener(SigninInputFragment.this);
        // The counter starts at the full limit of 50 characters left.
        mTvSigninContentClear.setText(String.valueOf(TEXT_MAX_LENGTH));
        mEdtSigninContent.addTextChangedListener(new SimpleTextWatcher() {
			
			// Shows the limit minus the current length, so 12 characters shows 38. Typing past the
			// limit goes negative, for example 55 characters shows -5, and getValue then rejects
			// the text.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 显示剩余可输入字数
				mTvSigninContentClear.setText(""+(TEXT_MAX_LENGTH-s.length()));
			}
		});
        
        mTvSigninLocation = (TableView_2) view.findViewById(R.id.input_signin_location);
        
        //图片上传
        mGdvSigninPhoto = (ExpandableHeightGridView) view.findViewById(R.id.input_signin_photo);
        mGdvSigninPhoto.setExpanded(true);
        formPhotoAdapter = new PhotoAddAdapter(getActivity(), IMAGE_MAX_COUNT);
        mGdvSigninPhoto.setAdapter(formPhotoAdapter);
        mGdvSigninPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to the photo count lies past the last photo and opens the add
				// chooser. With 3 photos, positions 0 to 2 open the editor and position 3 opens
				// the chooser.
				if (position == formPhotoAdapter.getDataSize()) {
					handleSelectPicture();
				} else {
					// Opens the current list at the tapped index, and the edited list comes back
					// under RESULT_IMAGE_EDIT.
					MainPath.showMultiImageForResult(SigninInputFragment.this, RESULT_IMAGE_EDIT, formPhotoAdapter.getData(), position);
				}
			}
		});
	}

	/**
	 * Shared by the success and failure paths; failure passes a null location and the provider's
	 * message.
	 */
	private void locationCallback(MyLocation location, String faildMsg){
		// 更新按钮状态，更新定位信息
		mEmptyLayout.setErrorType(4);
		// A location without an address counts as a failure, so tempLocation keeps its previous
		// value, which is null until an address has been found.
		if (location != null && location.ismHasAddress()) {
			tempLocation = location; 
			mTvSigninLocation.showLeftText(location.getmAddress());
		} else {
			// onLocationChanged passes an empty message, so a success without an address always
			// shows this fallback text.
			AppContext.showToastShort(StringUtils.isNotEmpty(faildMsg) ? faildMsg : "获取位置信息失败，请确保网络通畅，再重新尝试！");
		}
		
		// 发送友盟统计消息
		UmengUtils.sendLocationEvent(getActivity(), "signin", location, faildMsg);
	}
	@Override
	protected void initData() {
		mEmptyLayout.setErrorMessage("定位中…\r\n请耐心等待");
		// 执行单一的定位请求
		mainLocationManager.getBaiduLocationOnce(true);
	}
	// 定位监听器
	private MainLocationListener mainLocationListener = new MainLocationListener() {
		@Override
		public void onLocationChanged(MyLocation location) {
			locationCallback(location, "");
		}

		@Override
		public void onLocationFail(String mLocationProvider, String mLocationFailMessage) {
			locationCallback(null, mLocationFailMessage);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// do nothing
		}

		@Override
		public void onProviderEnabled(String provider) {
			// do nothing
		}

		@Override
		public void onProviderDisabled(String provider) {
			// do nothing
		}
	};

    @Override
	protected String getCacheKeyPrefix() {
        return NEWS_CACHE_KEY;
    }

    @Override
	protected void sendRequestData() {
		ClientApi.getClientDetail(keyId, mHandler);
	}

	@Override
	protected Signin parseData(String result) throws Exception {
		return null;
	}

	@Override
	protected void fillUI() {
		
	}

	/**
	 * Handles the create reply on the activity's main looper, so its callbacks can update dialogs
	 * and toasts.
	 */
	class PublicClientResponseHandler extends OperationResponseHandler{

		public PublicClientResponseHandler(Looper looper, Object... args) {
			super(looper, args);
		}

		@Override
		public void onSuccess(int statusCode, String content, Object[] args) throws Exception {
			hideWaitDialog();
			// On an OK result, the message field carries the new record's id, and that id is used
			// for both the broadcast and the photo upload.
			Result res = Result.parse(content);
			if(res.OK()){
				AppContext.showToastShort(R.string.signin_publish_success);
				// what 10 with type 1: SigninListFragment reloads on this, while
				// SigninDetailFragment reacts only to type 2.
				UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_SIGNIN", 
						10, 1, 
						res.getErrorMessage());
				// Photos are handed off before finish, because uploadPhoto uses getActivity() as
				// its context.
				if (formPhotoAdapter.getDataSize() > 0) uploadPhoto(res.getErrorMessage());
				getActivity().finish();
			}else{
				// Code 100 marks a reply the server rejected, so onFailure shows the server's own
				// message. Any other code shows the generic failure string.
				onFailure(100, res.getErrorMessage(), args);
			}
		}
		
		@Override
		public void onFailure(int errorCode, String errorMessage, Object[] args) {
			hideWaitDialog();
			AppContext.showToastShort(errorCode==100?errorMessage:getString(R.string.signin_publish_fail));
		}
	}
	
    /**
	* 功  能: 校验输入并生成待提交的签到实体
	*/
	protected boolean getValue() {
		// The checks run in order (empty, too long, no location), and the first one that fails
		// shows a toast and returns false.
		String strContent = mEdtSigninContent.getText().toString();
        if (StringUtils.isEmpty(strContent)) {
            AppContext.showToastShort("不能为空！");
            mEdtSigninContent.requestFocus();
            return false;
        }else if (strContent.length() > TEXT_MAX_LENGTH) {
            AppContext.showToastShort("内容过长！");
            mEdtSigninContent.requestFocus();
            return false;
        } else if(tempLocation == null){
			AppContext.showToastShort("定位信息不能为空！");
    		return false;
		}
		
		// Each successful call builds a new entity, and submit sends it as it is.
		entityTemp=new Signin();
		if(StringUtils.isNotEmpty(strContent)){
        	entityTemp.setContent(strContent);
        }
		// All location fields come from the last location that had an address, not from the moment
		// of saving.
		entityTemp.setCoordType(tempLocation.getmCoorType());
		entityTemp.setLatitude(tempLocation.getmLatitude());
		entityTemp.setLongitude(tempLocation.getmLongitude());
		entityTemp.setRadius(tempLocation.getmAccuracy());
		entityTemp.setProvince(tempLocation.getmProvince());
		entityTemp.setCity(tempLocation.getmCity());
		entityTemp.setCounty(tempLocation.getmDistrict());
		entityTemp.setAddress(tempLocation.getmAddress());
		entityTemp.setTimestamp(timestamp);
        
		return true;
	}
	
	@Override
	protected void submit() {
		showWaitDialog();
		// Sends entityTemp as getValue built it, and also hands it to the handler as an argument.
		SigninApi.createSignin(entityTemp, new PublicClientResponseHandler(getActivity().getMainLooper(), entityTemp));
	}
	
	private void uploadPhoto(String keyId){
		FileUpload fileUpload = new FileUpload();
		// The id returned by the create call links the uploaded files to the new record.
		fileUpload.setKeyId(keyId);// 关联ID
		fileUpload.setPaths(formPhotoAdapter.getData());
		ServerTaskUtils.publicClientPhoto(getActivity(), fileUpload);
	}
	
	private void handleClearWords(){
		// An empty field returns without a dialog.
		if(StringUtils.isEmpty(mEdtSigninContent.getText().toString()))
			return;
		UIHelper.showSureDialog(getActivity(), 0, R.string.form_clear, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Clearing the text fires the watcher, which resets the counter to 50.
				mEdtSigninContent.getText().clear();
			}
		});
	}

	/**
	 * 功  能: 选择图片
	 */
	private void handleSelectPicture(){
		// The chosen row index goes to goToSelectPicture, so the order of R.array.choose_picture
		// must be gallery first and camera second.
		final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
        dialog.setTitle(R.string.choose_picture);
		dialog.setNegativeButton(R.string.cancel,null);
        dialog.setItemsWithoutChk(getResources().getStringArray(R.array.choose_picture), new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dialog.dismiss();
					goToSelectPicture(position);
				}
			});
        dialog.show();
	}

	private void goToSelectPicture(int pick){
		// Index 0 opens the gallery, index 1 opens the camera, and any other index does nothing.
		switch (pick) {
			case 0:// 调用相册
				// Request code 0; passes the 9-photo limit and the current paths.
				MultiImageSelectorActivity.startMultiSelect(this, 0, IMAGE_MAX_COUNT, true, formPhotoAdapter.getData());
				break;
			case 1:// 调用相机
		        Intent intent = null;
		        String saveDir = "";
		        // 判断是否挂载了SD卡
		        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		            saveDir = AppConfig.DEFAULT_IMAGE_CAMERA_PATH;
		            File savedir = new File(saveDir);
		            if (!savedir.exists()) {
		                savedir.mkdirs();
		            }
		        }
				if (StringUtils.isEmpty(saveDir)) {
					AppContext.showToastShort("无法保存照片，请检查SD卡是否挂载");
					return;
				}
				
				// 照片命名
				String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				String fileFileName = "us_" + timeStamp + ".jpg";
				// 拍摄照片的存放位置
				File out = new File(saveDir, fileFileName);
				// Kept in a field because the camera writes to EXTRA_OUTPUT, and the path is read
				// back in onActivityResult.
				tempUri = Uri.fromFile(out);

				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
				// Request code 1 matches case 1 in onActivityResult.
				startActivityForResult(intent, 1);// 采用ForResult打开
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult:"+resultCode+"|"+requestCode);
		// Only RESULT_OK is handled, so cancelled pick, camera or edit results are ignored.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
				case 0:
					// The gallery returns the whole selection, which replaces the adapter's list
					// instead of being appended.
					if(data != null && data.getStringArrayListExtra("select_result") != null){
						ArrayList<String> selectPathList = data.getStringArrayListExtra("select_result");
						setPhoto(selectPathList);
					} else {
						AppContext.showToast("获取图片失败");
					}
					break;
				case 1:
					// The camera result is appended as one more photo, taken from the path saved
					// before launch.
					if(tempUri != null){
						String thePath = tempUri.getPath();
						if(StringUtils.isNotEmpty(thePath)){
							addPhoto(thePath);
						}else{
							AppContext.showToast("获取图片失败");
						}
					}
					break;
				case RESULT_IMAGE_EDIT:
					// The edited list replaces the grid's data in full.
					ArrayList<String> selectPathList = data.getStringArrayListExtra("BUNDLE_KEY_PATHS");
					if (selectPathList != null) {
						setPhoto(selectPathList);
					}
					break;
			}
		}
	}

	private void addPhoto(String filePath){
		formPhotoAdapter.addItem(filePath);
	}
	
	private void setPhoto(ArrayList<String> listPhoto){
		formPhotoAdapter.setData(listPhoto);
	}
	

	/**
	 * The save button goes to saveData, and the counter text doubles as the clear button.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				saveData();
				break;
            case R.id.input_signin_content_clear:
                handleClearWords();
            	break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Location answers reach this fragment only between onResume and onPause, because the
		// listener is removed when the fragment pauses.
		mainLocationManager.registerListener(mainLocationListener);
        MobclickAgent.onPageStart(FORM_SCREEN);
		MobclickAgent.onResume(getActivity()); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mainLocationManager.unregisterListener(mainLocationListener);
		MobclickAgent.onPageEnd(FORM_SCREEN); 
		MobclickAgent.onPause(getActivity());
	}
}
