/*
 * Fragment that uploads a list of local images one at a time for a client target and shows
 * per-image progress in a grid. onViewCreated reads the target type, id, follow-up flag and paths
 * from its arguments, fills the ImageProgressAdapter, sizes its cells after the first layout and
 * schedules the first upload 1.5 seconds later. Each image is shrunk to a cached thumb_ copy and
 * sent through ClientApi; on success it is removed from the adapter's pending set and the next one
 * starts. When none remain, the screen broadcasts the form change, may open the client table, and
 * finishes. A failure stops the chain and turns the submit button into a retry.
 */
package com.ralleria.app.activity.image.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralleria.app.AppConfig;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.BaseSwipeBackLayoutActivity;
import com.ralleria.app.activity.image.adapter.ImageProgressAdapter;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.ClientApi;
import com.ralleria.app.base.v3.BaseFragment;
import com.ralleria.app.model.Result;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.utils.FileUtils;
import com.ralleria.app.utils.ImageUtils;
import com.ralleria.app.utils.UIHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class MultiImageUploadFragment extends BaseFragment {
    public static final  String             BUNDLE_KEY_PATHS  = "BUNDLE_KEY_PATHS";
    public static final  String             BUNDLE_KEY_SHOWNEXT = "BUNDLE_KEY_SHOWNEXT";
    public static final  String             BUNDLE_KEY_TARGETTYPE = "BUNDLE_KEY_TARGETTYPE";
    public static final  String             BUNDLE_KEY_TARGETID   = "BUNDLE_KEY_TARGETID";
    /**
     * Only this target type leads to any upload request or completion broadcast.
     */
    public static final  int                TYPE_UPLOAD_CLIENT = 0x01;
    @Bind(R.id.btn_submit)
    Button                                  mBtnSubmit;
    @Bind(R.id.gridview)
    GridView                                mGridview;

    private ArrayList<String> paths;
    private int               targetType;
    private String            targetId;
    private boolean           isShowNext;
    private ImageProgressAdapter mImageAdapter;
    /**
     * Bound to the looper of the thread that creates the fragment; it holds only the delayed first
     * upload.
     */
    private final Handler mHandler = new Handler();

    public MultiImageUploadFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_fragment_mutil_image_upload, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // A first upload still waiting to start is dropped with the screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are consumed, and the finish question is shown instead of leaving directly.
        UIHelper.showAskFinishDialog(getActivity());
        return true;
    }

    //初始化控件
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            if (bundle.containsKey(BUNDLE_KEY_TARGETTYPE)) {
                targetType = bundle.getInt(BUNDLE_KEY_TARGETTYPE);
            }
            if (bundle.containsKey(BUNDLE_KEY_TARGETID)) {
                targetId = bundle.getString(BUNDLE_KEY_TARGETID);
            }
            if (bundle.containsKey(BUNDLE_KEY_SHOWNEXT)) {
                isShowNext = bundle.getBoolean(BUNDLE_KEY_SHOWNEXT);
            }
            if (bundle.containsKey(BUNDLE_KEY_PATHS)) {
                paths = bundle.getStringArrayList(BUNDLE_KEY_PATHS);
            }
        }

        Activity activity = getActivity();
        // Swipe-back is turned off for this screen.
        if (activity instanceof BaseSwipeBackLayoutActivity) {
            ((BaseSwipeBackLayoutActivity) activity).setSwipeBackEnable(false);
        }

        mImageAdapter = new ImageProgressAdapter(activity);
        mImageAdapter.setData(paths);
        mGridview.setAdapter(mImageAdapter);


        mGridview.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    @TargetApi(16)
                    public void onGlobalLayout() {
                        // Columns are the whole number of image_size units that fit the width;
                        // e.g. width 1080 with a 300 px size gives 3 columns, and with 10 px
                        // spacing each column is (1080 - 20) / 3 = 353 px.
                        int width = mGridview.getWidth();
                        //算出宽度
                        int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size);
                        int numCount = width / desireSize;
                        int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
                        int columnWidth = (width - (columnSpace * (numCount - 1))) / numCount;
                        mImageAdapter.setItemSize(columnWidth);
                        // The listener removes itself after the first pass; the older method name
                        // is used below API 16.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mGridview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mGridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadNext();
            }
        }, 1500);
    }

    @OnClick(R.id.btn_submit)
    public void onBtnClick() {
        uploadNext();

        // Disabled once the upload starts, so further taps cannot start another chain;
        // onUploadFailure enables it again.
        mBtnSubmit.setEnabled(false);
    }


    private void uploadNext(){
        // The pending set keeps position order, so this resumes with the lowest unfinished index,
        // which after a failure is the one that failed.
        Iterator<Integer> indexs = mImageAdapter.getUploadIndexSet().iterator();
        if (indexs.hasNext()) {
            curIndex = indexs.next();
            uploadImage(curIndex, mImageAdapter.getItem(curIndex));
        } else {
            // Reached when nothing remains pending, including when the path list was empty.
            AppContext.showToastShort("上传完成");
            //发送通知
            if(TYPE_UPLOAD_CLIENT == targetType){
                UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_CLIENT", 1, 2, targetId);
                if (isShowNext) {
                    ClientPath.showClientTable(getActivity(), targetId, null);
                }
            }
            getActivity().finish();
        }
    }

    private int curIndex;
    private void uploadImage(int index, String path) {
        File file = compressImage(path);
        // When compression fails or the target type is not the client type, no request is made and
        // no callback will arrive.
        if (null != file && TYPE_UPLOAD_CLIENT == targetType) {

            // The index travels as args[0] and comes back in each callback; responses are
            // delivered on the activity's main looper.
            ClientApi.uploadClientPhoto(targetId, file, new PublicClientPhotoResponseHandler(getActivity().getMainLooper(), index));
        }
    }

    private void onUploadProgress(int position, long num, long total) {
        // Percentage of bytes sent, e.g. 512 of 2048 gives 25; the adapter caps it at 100.
        long progress = (100 * num) / total;
        mImageAdapter.updateImageProgress(position, progress);
    }

    private void onUploadSuccess(int position) {
        // Advances only when the position was still pending, so a duplicate success does not start
        // another upload.
        if (mImageAdapter.finishImage(position)) {
            uploadNext();
        }
    }

    private void onUploadFailure(int position) {
        AppContext.showToast("上传失败，请稍后重试");
        // The chain stops here, and the next tap on the button restarts with the same image.
        mBtnSubmit.setVisibility(View.VISIBLE);
        mBtnSubmit.setText(R.string.retry);
        mBtnSubmit.setEnabled(true);
    }

    /**
     * 对相片进行压缩
     *
     * @param path
     * @return
     */
    private File compressImage(String path) {
        File imgFile = null;
        String savePath = AppConfig.DEFAULT_IMAGE_CAMERA_PATH;
        //文件夹不存在则创建
        File savedir = new File(savePath);
        if (!savedir.exists()) {
            savedir.mkdirs();
        }

        //判断文件是否存在
        String theThumbnail;//缩略文件绝对路径

        // A name that already carries the thumb_ prefix and exists in the save folder is used as
        // is; otherwise a thumb_ copy there is reused or created, so uploading the same file again
        // skips recompression.
        String largeFileName = FileUtils.getFileName(path);//从路径中获取文件名
        String largeFilePath = savePath + largeFileName;
        //区分不同状态的图片，防止多次创建对象
        if (largeFileName.startsWith("thumb_") && new File(largeFilePath).exists()) {
            theThumbnail = largeFilePath;
            imgFile = new File(theThumbnail);
        } else {
            String thumbFileName = "thumb_" + largeFileName;//缩略图文件名
            theThumbnail = savePath + thumbFileName;
            if (new File(theThumbnail).exists()) {
                imgFile = new File(theThumbnail);
            } else {
                // If creation throws, null is returned and the caller sends nothing for this
                // image.
                try {
                    //创建缩略图
                    ImageUtils.createImageThumbnail(null, path, theThumbnail, 800, 90);
                    //获取最终缩略文件对象
                    imgFile = new File(theThumbnail);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return imgFile;
    }

    class PublicClientPhotoResponseHandler extends OperationResponseHandler {
        public PublicClientPhotoResponseHandler(Looper looper, Object... args) {
            super(looper, args);
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize, Object[] args) {
            super.onProgress(bytesWritten, totalSize, args);
            int position = (int) args[0];
            onUploadProgress(position, bytesWritten, totalSize);
        }

        @Override
        public void onSuccess(int code, String responseBody, Object[] args) throws Exception {
            // An answer that arrives after the user has left the screen starts nothing more.
            if (!isAdded()) {
                return;
            }
            int position = (int) args[0];
            // A response whose parsed result is not OK is handled like a transport failure with
            // code 100, so it also shows the retry button.
            Result res = Result.parse(responseBody);
            if (res.OK()) {
                onUploadSuccess(position);
            } else {
                onFailure(100, res.getErrorMessage(), args);
            }
        }

        @Override
        public void onFailure(int code, String errorMessage, Object[] args) {
            System.out.println(errorMessage);
            // Checked after logging, so a detached fragment does not touch its views.
            if (!isAdded()) {
                return;
            }
            int position = (int) args[0];
            onUploadFailure(position);
        }
    }
}
