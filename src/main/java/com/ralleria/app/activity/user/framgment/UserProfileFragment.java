/*
 * Shows the current user's profile and lets them change the avatar, name and sex, delete the
 * account, log out, or open the pages for phone, account and password changes. Loading goes
 * through the base entity fragment: sendRequestData asks UserApi for the user's info, parseData
 * turns the reply into the User held in entity, and fillUI copies that into the views. Each edit
 * is sent through UserApi with a ResultResponseHandler tagged by an OPERATE_ code; on success the
 * handler updates entity, the views and the cached login user, or logs out after a deletion. The
 * avatar change must run in order: image picker (request 0), system crop (request 2) writing to
 * protraitPath, then upload of that file.
 */
package com.ralleria.app.activity.user.framgment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.ListPopupWindow;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivio.customwidget.tableview.TableView_2;
import com.ralleria.app.AppConfig;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseEntityFragment;
import com.ralleria.app.activity.common.view.InputAlertDialog;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.UserApi;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.User;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.app.utils.FileUtils;
import com.ralleria.app.utils.ImageUtils;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class UserProfileFragment extends BaseEntityFragment<User> {

    private static final String TAG = UserProfileFragment.class.getSimpleName();

    /**
     * Page name passed to MobclickAgent in onResume and onPause so each page start has a matching
     * page end.
     */
    private static final String FORM_SCREEN = "user_profile_screen";

    /**
     * Returned by getCacheKeyPrefix for the base fragment.
     */
    private static final String NEWS_CACHE_KEY = "user_profile_";

    /**
     * Side length in pixels of the cropped avatar, used for both outputX and outputY.
     */
    private static final int CROP = 200;

    /**
     * Operation codes passed as the first handler argument; ResultResponseHandler.onSuccess
     * switches on them to choose what to update after the server accepts a change.
     */
    private static final int OPERATE_UPDATEHEADER = 1;
    private static final int OPERATE_UPDATENAME = 2;
    private static final int OPERATE_UPDATESEX = 3;
    private static final int OPERATE_DELETE = 4;

    private Button mBtnDelete;

    private ImageView mIvAvatar;
    private TextView mTvName;
    private ImageView mIvGender;

    private TableView_2 mRdvUserCompany;
    private TableView_2 mRdvUserDepartment;
    private TableView_2 mRdvUserName;
    private TableView_2 mRdvUserSex;
    private TableView_2 mRdvUserMobile;
    private TableView_2 mRdvUserPoint;
    private TableView_2 mRdvUserAccountIn;

    private ListPopupWindow mMenuWindow;
    private MenuAdapter mMenuAdapter;

    /**
     * Path of the crop output file. getUploadTempFile sets it before the crop starts and
     * sendRequestUpdateHeader reads it after the crop returns, so it links the two activity
     * results; while it is empty, no upload is sent.
     */
    private String protraitPath;

    private Uri theLargeUri;
    private DetailChangeReceiver mReceiver;

    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_user_profile;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The receiver is registered on the host activity here and unregistered from the same
        // activity in onDestroy, so both calls must use the same context.
        mReceiver = new DetailChangeReceiver();
        getActivity().registerReceiver(mReceiver, getDetailChangedIntentFilter());
        mIvAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mIvGender = (ImageView) view.findViewById(R.id.iv_gender);

        mRdvUserCompany = (TableView_2) view.findViewById(R.id.user_info_company);
        mRdvUserDepartment = (TableView_2) view.findViewById(R.id.user_info_department);
        mRdvUserName = (TableView_2) view.findViewById(R.id.user_info_name);
        mRdvUserSex = (TableView_2) view.findViewById(R.id.user_info_sex);
        mRdvUserMobile = (TableView_2) view.findViewById(R.id.user_info_mobile);
        mRdvUserPoint = (TableView_2) view.findViewById(R.id.user_info_userpoint);
        mRdvUserAccountIn = (TableView_2) view.findViewById(R.id.user_account_in);
        mBtnDelete = (Button) view.findViewById(R.id.btn_delete);

        // Every clickable view routes to this fragment's onClick, which dispatches on the view id.
        view.findViewById(R.id.btn_edit_avatar).setOnClickListener(this);
        mRdvUserName.setOnClickListener(this);
        mRdvUserSex.setOnClickListener(this);
        mRdvUserMobile.setOnClickListener(this);
        mRdvUserAccountIn.setOnClickListener(this);
        view.findViewById(R.id.btn_logout).setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void initDataOnViewCreated() {
        super.initDataOnViewCreated();
        requestData(true);
    }

    @Override
    protected String getCacheKeyPrefix() {
        return NEWS_CACHE_KEY;
    }

    @Override
    protected User parseData(String str) throws Exception {
        return User.parse(str);
    }

    @Override
    protected void sendRequestData() {
        UserApi.getMyInfo(mHandler);
    }

    @Override
    protected void fillUI() {
        // The portrait is loaded only when a URL exists, so an empty one leaves the layout's own
        // image. Glide caches every variant on disk, shows a placeholder while loading, falls back
        // to the default avatar on error, and crops the image to a circle.
        if (com.ralleria.app.utils.StringUtils.isNotEmpty(entity.getPortrait())) {
            Glide.with(getActivity())
                 .load(entity.getPortrait())
                 .diskCacheStrategy(DiskCacheStrategy.ALL)
                 .placeholder(R.drawable.img_circle_placeholder)
                 .error(R.drawable.ic_default_avatar)
                 .centerCrop()
                 .transform(new CropCircleTransformation(getActivity()))
                 .into(mIvAvatar);
        }

        mTvName.setText(entity.getName());
        // Sex 1 selects the male icon and label; any other value, including 0, is shown as female.
        mIvGender.setImageResource(entity.getSex() == 1 ? R.drawable.userinfo_icon_male : R.drawable.userinfo_icon_female);
        mRdvUserCompany.showRightText(String.valueOf(entity.getCompanyName()));
        mRdvUserDepartment.showRightText(String.valueOf(entity.getDepartmentName()));
        mRdvUserName.showRightText(entity.getName());
        mRdvUserSex.showRightText(entity.getSex() == 1 ? "男" : "女");
        // An empty mobile number shows a fixed placeholder text instead of a blank cell.
        if (com.ralleria.app.utils.StringUtils.isNotEmpty(entity.getMobile())) {
            mRdvUserMobile.showRightText(entity.getMobile());
        } else {
            mRdvUserMobile.showRightText("未绑定");
        }
        mRdvUserPoint.showRightText(String.valueOf(entity.getUserPoint()));
        // The account-in row is shown only when getIfBestselling() returns 1; any other value
        // hides it and removes its space.
        mRdvUserAccountIn.setVisibility(entity.getIfBestselling() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detail_user_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.main_menu_more:
                // The popup is anchored to the menu item's own view, looked up in the activity.
                showMoreOptionMenu(getActivity().findViewById(R.id.main_menu_more));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void showMoreOptionMenu(final View v) {
        // Any open popup is dismissed and a new window built on every call, while the adapter is
        // created once and reused.
        if (mMenuWindow != null) {
            mMenuWindow.dismiss();
            mMenuWindow = null;
        }
        mMenuWindow = new ListPopupWindow(getActivity());
        if (mMenuAdapter == null) {
            mMenuAdapter = new MenuAdapter();
        }
        mMenuWindow.setModal(true);
        mMenuWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popo_menu_dialog_width));
        mMenuWindow.setAdapter(mMenuAdapter);
        mMenuWindow.setOnItemClickListener(mMenuAdapterOnItemClickListener);
        mMenuWindow.setAnchorView(v);
        mMenuWindow.show();
    }

    private AdapterView.OnItemClickListener mMenuAdapterOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the only row MenuAdapter supplies, the password change; the window is
            // dismissed after any click.
            switch (position) {
                case 0:
                    UserPath.showUserUpdatePwd(getActivity(), getViewLocation(view));
                    break;
                default:
                    break;
            }

            if (mMenuWindow != null) {
                mMenuWindow.dismiss();
                mMenuWindow = null;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit_avatar:
                updateHeader();
                break;
            case R.id.user_info_name:
                updateName();
                break;
            case R.id.user_info_sex:
                updateSex();
                break;
            case R.id.user_info_mobile:
                UserPath.showUserUpdatePhone(getActivity(), getViewLocation(v));
                break;
            case R.id.btn_logout:
                UIHelper.loginOrLogout(getActivity());
                break;
            case R.id.btn_delete:
                deleteAccount();
                break;
            case R.id.user_account_in:
                UserPath.showUserAccountIn(getActivity(), getViewLocation(v));
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Request code 0 comes from the picker started in updateHeader
        // and 2 from the crop intent in startActionCrop; a cancel at either step ends the avatar
        // change.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: // 选择图片返回
                    // Only the first selected path is used, matching the single-select picker.
                    ArrayList<String> imagePaths = data.getStringArrayListExtra("select_result");
                    if (imagePaths != null) {
                        startActionCrop(Uri.fromFile(new File(imagePaths.get(0))));
                    }
                    break;
                case 2: // 裁剪返回
                    sendRequestUpdateHeader();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 修改头像
     */
    private void updateHeader() {
        // Request code 0 here must match case 0 in onActivityResult, which hands the picked image
        // to the crop step.
        MultiImageSelectorActivity.startSingleSelect(this, 0, true);
    }

    /**
     * Builds the crop output file in the camera image directory and stores its path in
     * protraitPath as a side effect. The directory is created if missing. When external storage is
     * not mounted, it shows a toast and returns null.
     */
    private Uri getUploadTempFile(Uri uri) {
        String thePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            thePath = AppConfig.DEFAULT_IMAGE_CAMERA_PATH;
            File tempDir = new File(thePath);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
        } else {
            // An empty path sends the code into the toast branch below.
            thePath = "";
        }

        if (StringUtils.isEmpty(thePath)) {
            AppContext.showToastShort("无法保存照片，请检查SD卡是否挂载");
            return null;
        } else {
            String FILE_SYSTEMFORMAT = "yyyyMMddHHmmss";
            SimpleDateFormat sdf = new SimpleDateFormat(FILE_SYSTEMFORMAT);
            Date date = new Date();
            // 格式化文件名
            String timeFileName = sdf.format(date);
            // The extension comes from the source image: first via the non-standard-URI helper,
            // then via the content path helper, then taken from the resolved path; if that still
            // yields nothing, jpg is used. Example: with no format found, the file is named crop_
            // plus the 14-digit timestamp plus .jpg.
            String photoType = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
            if (StringUtils.isEmpty(photoType)) {
                photoType = ImageUtils.getAbsoluteImagePath(getActivity(), uri);
            }
            photoType = FileUtils.getFileFormat(photoType);
            if (StringUtils.isEmpty(photoType)) {
                photoType = "jpg";
            }
            // 照片保存全路径
            String cropFileName = "crop_" + timeFileName + "." + photoType;
            // Overwritten on every call, so the most recent crop is the one uploaded.
            protraitPath = AppConfig.DEFAULT_IMAGE_CAMERA_PATH + cropFileName;
            File protraitFile = new File(protraitPath);
            return Uri.fromFile(protraitFile);
        }
    }

    private void startActionCrop(Uri data) {
        // Asks the system crop activity to write into the file from getUploadTempFile, with a 1:1
        // aspect ratio and output scaled to CROP × CROP, that is 200 × 200, scaling up smaller
        // images. Request code 2 leads to the upload in onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("output", getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP);
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 2);
    }

    /**
     * 修改姓名
     */
    private void updateName() {
        // Does nothing until the profile has loaded into entity.
        if (entity == null)
            return;
        // The input is prefilled with the current name.
        final InputAlertDialog dialog = new InputAlertDialog(getActivity(), entity.getName(), "姓名", "请输入姓名");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int which) {
                // The entered text goes straight on; sendRequestUpdateName rejects an empty name
                // with a toast.
                String text = dialog.getContentText();
                sendRequestUpdateName(text);
                d.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 修改性别
     */
    private void updateSex() {
        if (entity == null)
            return;
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setItemsWithoutChk(getResources().getStringArray(R.array.choose_sex),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 sends the male enum name and 1 the female one; the same
                        // string returns to the handler as args[1] and is mapped back with
                        // valueOf.
                        if (position == 0) {
                            sendRequestUpdateSex(EnumManage.SexEnum.male.name());
                        } else if (position == 1) {
                            sendRequestUpdateSex(EnumManage.SexEnum.female.name());
                        }
                        dialog.dismiss();
                    }
                });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 删除账号
     */
    private void deleteAccount() {
        // Password-type input starting with empty text; the entered password is sent with the
        // delete request.
        final InputAlertDialog dialog = new InputAlertDialog(getActivity(),
                               InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                "", "密码", "请输入密码");
        dialog.setTitle("删除账号");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int which) {
                String text = dialog.getContentText();
                sendRequestDeleteAccount(text);
                d.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 更改头像
     */
    private void sendRequestUpdateHeader() {
        // Uploads only when a crop path exists. The wait dialog shown here is hidden by the
        // handler in onSuccess or onFailure.
        if (com.ralleria.app.utils.StringUtils.isNotEmpty(protraitPath)) {
            showWaitDialog();
            UserApi.updateUserHeader(protraitPath,
                    new ResultResponseHandler(getActivity().getMainLooper(), OPERATE_UPDATEHEADER));
        }
    }

    /**
     * 更改姓名
     */
    private void sendRequestUpdateName(String name) {
        if (com.ralleria.app.utils.StringUtils.isNotEmpty(name)) {
            showWaitDialog();
            // The new name travels as the second handler argument so the handler can apply it
            // locally once the server accepts it.
            UserApi.updateUserName(name,
                    new ResultResponseHandler(getActivity().getMainLooper(), OPERATE_UPDATENAME, name));
        } else {
            AppContext.showToastShort("用户名不能为空！");
        }
    }

    /**
     * 修改性别
     */
    private void sendRequestUpdateSex(String sex) {
        if (com.ralleria.app.utils.StringUtils.isNotEmpty(sex)) {
            showWaitDialog();
            UserApi.updateUserSex(sex,
                    new ResultResponseHandler(getActivity().getMainLooper(), OPERATE_UPDATESEX, sex));
        } else {
            AppContext.showToastShort("请选择性别！");
        }
    }

    /**
     * 删除账号
     */
    private void sendRequestDeleteAccount(String password) {
        if (com.ralleria.app.utils.StringUtils.isNotEmpty(password)) {
            showWaitDialog();
            UserApi.deleteAccount(password, new ResultResponseHandler(getActivity().getMainLooper(), OPERATE_DELETE));
        } else {
            AppContext.showToastShort("请输入密码！");
        }
    }

    /**
     * Shared response handler for all four edits, run on the main looper so it can touch views. It
     * hides the wait dialog on both outcomes.
     */
    class ResultResponseHandler extends OperationResponseHandler {

        public ResultResponseHandler(Looper looper, Object... args) {
            super(looper, args);
        }

        @Override
        public void onSuccess(int code, String str, Object[] args) throws Exception {
            hideWaitDialog();
            // args[0] is the OPERATE_ code each send method puts first.
            int type = (Integer) args[0];
            com.ralleria.app.model.Result res = com.ralleria.app.model.Result.parse(str);

            // A reply that is not OK is rerouted to onFailure with code 100 so the server's
            // message is shown instead of the generic failure text.
            if (res.OK()) {
                AppContext.showToastShort(R.string.operation_publish_success);

                switch (type) {
                    case OPERATE_UPDATEHEADER:
                        // On success the result's message field is used as the key in the new
                        // portrait address.
                        String url = "http://files.example/us/com/file.action?keyId=" + res.getErrorMessage();
                        entity.setPortrait(url);
                        // The fragment may be detached by the time the reply arrives, so the image
                        // reload is skipped then.
                        if (getActivity() != null) {
                            Glide.with(getActivity())
                                 .load(entity.getPortrait())
                                 .diskCacheStrategy(DiskCacheStrategy.ALL)
                                 .placeholder(R.drawable.img_circle_placeholder)
                                 .error(R.drawable.ic_default_avatar)
                                 .centerCrop()
                                 .transform(new CropCircleTransformation(getActivity()))
                                 .into(mIvAvatar);
                        }
                        // The cached login user under temp_user_my is updated and saved as well,
                        // so the new value outlives this screen.
                        AppContext appContext = AppContext.instance();
                        if (appContext.hasMemCache("temp_user_my")) {
                            User user = (User) appContext.getMemCache("temp_user_my");
                            if (user != null) {
                                user.setPortrait(url);
                                appContext.saveLoginInfo(user);
                            }
                        }
                        // Broadcasts the FORM_USER action with what 0 and type 2. This fragment's
                        // own receiver refreshes only on type 32, so this broadcast does not
                        // reload this screen.
                        UIHelper.sendBroadFormChanged(AppContext.instance(),
                                "com.ralleria.app.FORM_USER",
                                0,
                                2, "");
                        break;
                    case OPERATE_UPDATENAME:
                        String name = (String) args[1];
                        entity.setName(name);
                        mTvName.setText(entity.getName());
                        mRdvUserName.showRightText(entity.getName());

                        AppContext cx = AppContext.instance();
                        if (cx.hasMemCache("temp_user_my")) {
                            User user = (User) cx.getMemCache("temp_user_my");
                            if (user != null) {
                                user.setName(name);
                                cx.saveLoginInfo(user);
                            }
                        }
                        UIHelper.sendBroadFormChanged(AppContext.instance(),
                                "com.ralleria.app.FORM_USER",
                                0,
                                2, "");
                        break;
                    case OPERATE_UPDATESEX:
                        String sex = (String) args[1];
                        // Maps the sent enum name back to the stored code: male gives 1, anything
                        // else 0, matching the test used in fillUI.
                        entity.setSex(EnumManage.SexEnum.male.equals(EnumManage.SexEnum.valueOf(sex)) ? 1 : 0);
                        mIvGender.setImageResource(entity.getSex() == 1 ? R.drawable.userinfo_icon_male : R.drawable.userinfo_icon_female);
                        mRdvUserSex.showRightText(entity.getSex() == 1 ? "男" : "女");
                        break;
                    case OPERATE_DELETE:
                        // A deleted account is logged out at once.
                        UIHelper.logout(getActivity());
                        break;
                    default:
                        break;
                }
            } else {
                onFailure(100, res.getErrorMessage(), args);
            }
        }

        @Override
        public void onFailure(int code, String errorMessage, Object[] args) {
            hideWaitDialog();
            // Code 100 carries the server's own message; any other code shows the generic failure
            // string.
            AppContext.showToast(
                    code == 100 ? errorMessage : AppContext.resources().getString(R.string.operation_publish_fail));
        }
    }

    /**
     * Adapter for the overflow popup, with one row whose text and icon are set in getView.
     */
    @SuppressLint("InflateParams")
    private static class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A recycled view is reused only when it carries a ViewHolder tag; otherwise a new row
            // is inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                vh = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_list_cell_popup_menu, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }

            Drawable drawable = null;
            int iconResId = 0;
            switch (position) {
                case 0:
                    vh.mTvTextName.setText(R.string.main_menu_update_password);
                    iconResId = R.drawable.actionbar_menu_icn_set;
                    break;
                default:
                    break;
            }
            // iconResId stays 0 for any position past 0, so no icon is set there. setBounds is
            // required because setCompoundDrawables draws the drawable at the bounds it is given.
            if (iconResId > 0) {
                drawable = AppContext.resources().getDrawable(iconResId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            vh.mTvTextName.setCompoundDrawables(drawable, null, null, null);

            return convertView;
        }

        private static class ViewHolder {

            public TextView mTvTextName;

            public ViewHolder(View view) {
                mTvTextName = (TextView) view.findViewById(R.id.tv_name);
            }
        }
    }
    /**
     * Matches only the FORM_USER action, the same action this fragment broadcasts after avatar and
     * name changes.
     */
    private IntentFilter getDetailChangedIntentFilter() {
        IntentFilter filter = new IntentFilter() ;
        filter.addAction("com.ralleria.app.FORM_USER") ;
        return filter ;
    }
    /**
     * 接收器
     */
    private class DetailChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction() ;
            if ("com.ralleria.app.FORM_USER".equals(action)) {
                // Both extras default to 0 when missing; only what 0 together with type 32
                // triggers refresh().
                final int msg_what = intent.getIntExtra("BUNDLE_KEY_FORM_WHAT", 0);
                final int msg_type = intent.getIntExtra("BUNDLE_KEY_FORM_TYPE", 0);
                if (msg_what == 0)
                {
                    switch (msg_type)
                    {
                        case 32:
                            refresh();
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the popup rows when the fragment returns to the foreground.
        if (mMenuAdapter != null) {
            mMenuAdapter.notifyDataSetChanged();
        }
        // Starts the page and session tracking that onPause ends.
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
