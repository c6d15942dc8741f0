/*
 * Runs uploads in the background, launched by intents: publishing one comment, or uploading a list
 * of client photos one after another. onStartCommand counts each incoming intent and
 * onHandleIntent dispatches on the action, then counts it as handled. The network requests are
 * asynchronous, so a static list of pending-task keys keeps track of work that is still in flight.
 * Response handlers on the main looper update notifications, broadcast results, remove their key
 * and call tryToStopServie from onFinish. The service stops only when no key is pending and no
 * intent is left.
 */
package com.ralleria.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ralleria.app.AppConfig;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.ClientApi;
import com.ralleria.app.api.remote.CommentApi;
import com.ralleria.app.model.FileUpload;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Comment;
import com.ralleria.app.utils.FileUtils;
import com.ralleria.app.utils.ImageUtils;
import com.ralleria.app.utils.NotificationUtil;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b>后台提交任务<br>
 */

public class ServerTaskService extends IntentService {

    /**
     * Name handed to IntentService for its worker thread.
     */
    private static final String SERVICE_NAME = "ServerTaskService";

    public static final String ACTION_PUBLIC_COMMENT = "com.ralleria.app.ACTION_PUBLIC_COMMENT";
    public static final String BUNDLE_PUBLIC_COMMENT_KEYID = "BUNDLE_PUBLIC_COMMENT_KEYID";
    public static final String BUNDLE_PUBLIC_COMMENT_TASK = "BUNDLE_PUBLIC_COMMENT_TASK";
    public static final String BUNDLE_PUBLIC_COMMENT_POSITION = "BUNDLE_PUBLIC_COMMENT_POSITION";
    /**
     * Prefix of the pending key for a comment; the full key is this prefix, then the login uid,
     * "_" and the comment timestamp, rebuilt the same way in the handler to remove it.
     */
    private static final String KEY_COMMENT = "comment_";

    public static final String ACTION_PUBLIC_CLIENT_PHOTOS = "com.ralleria.app.ACTION_PUBLIC_CLIENT_PHOTOS";
    public static final String BUNDLE_PUBLIC_CLIENT_FILEUPLOAD = "BUNDLE_PUBLIC_CLIENT_FILEUPLOAD";
    /**
     * There is one pending key per user for photo uploads, not one per batch, so two batches add
     * the same string twice. Each removal drops only one occurrence, the first in the list.
     */
    private static final String KEY_CLIENT_PHOTO = "client_photo_";


    /**
     * Shared by every instance through the class and changed only inside methods synchronized on
     * the service instance; it stays non-empty while any request is awaiting its response.
     */
    public static List<String> penddingTasks = new ArrayList<>();

    // Intents delivered to the service but not yet fully handled.
    private int queuedIntents = 0;


    /**
     * Android creates services through a no-argument constructor, which passes the fixed worker
     * name on.
     */
    public ServerTaskService() {
        this(SERVICE_NAME);
    }

    /**
     * Called after a request finishes and when a photo batch runs out of files; it returns without
     * stopping while any key is pending or any delivered intent has not been counted as handled.
     */
    private synchronized void tryToStopServie() {
        if ((penddingTasks == null || penddingTasks.size() == 0) && queuedIntents == 0) {
            stopSelf();
        }
    }

    private synchronized void addPenddingTask(String key) {
        penddingTasks.add(key);
    }

    private synchronized void removePenddingTask(String key) {
        penddingTasks.remove(key);
    }


    public ServerTaskService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Counted before super queues the intent for the worker thread, so intents still waiting in
     * the queue already keep the service from stopping.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            queuedIntents++;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        if (ACTION_PUBLIC_COMMENT.equals(action)) {
            String keyId = intent.getStringExtra(BUNDLE_PUBLIC_COMMENT_KEYID);
            Comment comment = (Comment) intent.getSerializableExtra(BUNDLE_PUBLIC_COMMENT_TASK);
            // Defaults to -1 when no position was supplied.
            int position = intent.getIntExtra(BUNDLE_PUBLIC_COMMENT_POSITION, -1);
            // An empty keyId or missing comment is dropped silently, but the intent is still
            // counted as handled below.
            if (StringUtils.isNotEmpty(keyId) && comment != null) {
                publicComment(keyId, comment, position);
            }

        } else if (ACTION_PUBLIC_CLIENT_PHOTOS.equals(action)) {
            FileUpload fileUpload = (FileUpload) intent.getSerializableExtra(BUNDLE_PUBLIC_CLIENT_FILEUPLOAD);
            // Always starts at index 0, which is what shows the initial progress notification.
            publicClientPhoto(fileUpload, 0);

        }
        // Runs as soon as the requests have been sent, not when they finish, so responses can
        // arrive after this; the pending list covers that interval.
        synchronized (this) {
            queuedIntents--;
        }

    }

    /**
     * 提交评论
     *
     * @param keyId
     * @param comment
     * @param position
     */
    private void publicComment(String keyId, Comment comment, int position) {
        addPenddingTask(KEY_COMMENT + AppContext.instance().getLoginUid() + "_" + comment.getTimestamp());
        // The comment timestamp, converted to an int, is the notification id, so each comment has
        // its own notification, which the handler later replaces with a success or failure
        // message.
        NotificationUtil.notifySimpleNotifycation(this,
                StringUtils.toInt(comment.getTimestamp()),
                getString(R.string.comment_publishing),
                getString(R.string.publish),
                getString(R.string.comment_publishing),
                true, false);
        // Handler arguments are passed in the order keyId, comment, position, uid, and the handler
        // reads them back by those indexes.
        CommentApi.createComment(comment,
                new PublicCommentResponseHandler(getMainLooper(), keyId, comment, position, AppContext.instance().getLoginUid()));
    }


    /**
     * 上传照片
     *
     * @param fileUpload
     * @param position
     */
    private void publicClientPhoto(FileUpload fileUpload, int position) {
        ArrayList<String> paths = fileUpload.getPaths();
        // An empty or null path list does nothing: no pending key, no notification and no request.
        if (paths != null && paths.size() > 0) {
            addPenddingTask(KEY_CLIENT_PHOTO + AppContext.instance().getLoginUid());
            if (position == 0) {
                // All photo uploads share notification id 10086, so concurrent batches overwrite
                // each other's progress messages.
                NotificationUtil.notifySimpleNotifycation(this,
                        10086,
                        "上传图片中...",
                        "图片上传",
                        "上传图片中...",
                        true, false);
            }

            uploadPhoto(fileUpload.getKeyId(), paths, position);
        }
    }

    /**
     * Uploads paths[position], skipping forward through files that cannot be prepared; the chain
     * then continues from the response handler.
     */
    private void uploadPhoto(final String keyId, final ArrayList<String> paths, final int position) {
        // Reached only when the files from some index to the end all failed to yield an image,
        // because a successful last upload finishes in the handler; this shows the failure
        // notification and ends the batch.
        if (position >= paths.size()) {
            removePenddingTask(KEY_CLIENT_PHOTO + AppContext.instance().getLoginUid());
            NotificationUtil.notifySimpleNotifycation(this, 10086, "上传失败", "图片上传", "上传失败", false, true);
            tryToStopServie();
            return;
        }

        String path = paths.get(position);

        //计算缩略图
        String savePath = AppConfig.DEFAULT_IMAGE_CAMERA_PATH;
        File savedir = new File(savePath);
        if (!savedir.exists()) {
            savedir.mkdirs();
        }

        // For example, a path ending in IMG_1.jpg gives the upload file thumb_IMG_1.jpg in the
        // camera directory, unless the source is itself a thumb_ file already in that directory.
        String largeFileName = FileUtils.getFileName(path);
        String largeFilePath = savePath + largeFileName;

        String thumbFileName;
        String thumbFilePath;

        File imgFile = null;
        //判断是否已存在缩略图
        if (largeFileName.startsWith("thumb_") && new File(largeFilePath).exists()) {
            thumbFilePath = largeFilePath;
            imgFile = new File(thumbFilePath);
        } else {
            thumbFileName = "thumb_" + largeFileName;
            thumbFilePath = savePath + thumbFileName;
            //判断是否已存在缩略图
            if (new File(thumbFilePath).exists()) {
                imgFile = new File(thumbFilePath);
            } else {
                try {
                    //生成上传的800宽度图片
                    ImageUtils.createImageThumbnail(this, path, thumbFilePath, 800, 90);
                    imgFile = new File(thumbFilePath);
                } catch (IOException e) {
                    // On failure imgFile stays null, so this photo is skipped below.
                    e.printStackTrace();
                }
            }
        }
        if (imgFile != null && imgFile.exists()) {

            ClientApi.uploadClientPhoto(keyId, imgFile,
                    new ServerTaskService.PublicClientPhotoResponseHandler(getMainLooper(), keyId, paths, position, AppContext.instance().getLoginUid()));
        } else {
            // A file that could not be prepared is skipped without any notice, and the recursion
            // moves on to the next index.
            uploadPhoto(keyId, paths, position + 1);
        }


    }

    private void cancellNotification(int id) {
        NotificationUtil.cancellNotification(this, id);
    }

    class PublicCommentResponseHandler extends OperationResponseHandler {

        public PublicCommentResponseHandler(Looper looper, Object... args) {
            super(looper, args);
        }

        @Override
        public void onSuccess(int code, String response, Object[] args) throws Exception {
            String keyId = (String) args[0];

            Comment comment = (Comment) args[1];
            int position = (Integer) args[2];
            String uid = (String) args[3];
            // Same id as the progress notification, so the result replaces it.
            final int id = StringUtils.toInt(comment.getTimestamp());
            Result res = Result.parse(response);


            if (res.OK()) {

                UIHelper.sendBroadCastCommentChanged(ServerTaskService.this, keyId, 1, comment, position);
                NotificationUtil.notifySimpleNotifycation(ServerTaskService.this,
                        id,
                        getString(R.string.comment_publish_success),
                        getString(R.string.comment_public),
                        getString(R.string.comment_publish_success),
                        false, true);
                // Clears the success notification after 3000 ms; failure notifications are left in
                // place.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancellNotification(id);
                    }
                }, 3000);
                removePenddingTask(KEY_COMMENT + uid + "_" + comment.getTimestamp());

            } else {
                // Code 100 tells onFailure to show the server's message; other codes fall back to
                // the generic failure text.
                onFailure(100, res.getErrorMessage(), args);
            }
        }

        @Override
        public void onFailure(int code, String errorMessage, final Object[] args) {
            Comment comment = (Comment) args[1];
            String uid = (String) args[3];
            final int id = StringUtils.toInt(comment.getTimestamp());
            NotificationUtil.notifySimpleNotifycation(ServerTaskService.this,
                    id,
                    getString(R.string.comment_publish_fail),
                    getString(R.string.comment_public),
                    code == 100 ? errorMessage : getString(R.string.comment_publish_fail), false, true);
            removePenddingTask(KEY_COMMENT + uid + "_" + comment.getTimestamp());

        }

        /**
         * Runs after both success and failure, so every finished comment request checks whether
         * the service can stop.
         */
        @Override
        public void onFinish() {
            tryToStopServie();
        }
    }


    class PublicClientPhotoResponseHandler extends OperationResponseHandler {

        public PublicClientPhotoResponseHandler(Looper looper, Object... args) {
            super(looper, args);
        }

        @Override
        public void onSuccess(int code, String response, Object[] args) throws Exception {
            final String keyId = (String) args[0];
            final ArrayList<String> paths = (ArrayList<String>) args[1];
            final int position = (Integer) args[2];
            String uid = (String) args[3];

            int size = paths.size();
            Result res = Result.parse(response);
            if (res.OK()) {
                // Only the last index counts as the whole batch succeeding; for 3 paths that is
                // position 2, and positions 0 and 1 start the next upload instead.
                if (position == size - 1) {
                    //上传成功，通知修改form页面图片状态
                    removePenddingTask(KEY_CLIENT_PHOTO + uid);
                    UIHelper.sendBroadFormChanged(ServerTaskService.this, "com.ralleria.app.FORM_CLIENT", 1, 2, keyId);
                    NotificationUtil.notifySimpleNotifycation(ServerTaskService.this, 10086, "上传成功", "图片上传", "上传成功", false, true);
                    //3秒后取消提示
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cancellNotification(10086);
                        }
                    }, 3000);

                } else {
                    // The next upload, which may build a thumbnail, runs on a new thread and not
                    // on the callback's looper. The pending key stays in the list meanwhile, so
                    // this request's onFinish does not stop the service between photos.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadPhoto(keyId, paths, position + 1);
                        }
                    }).start();
                }
            } else {
                onFailure(100, res.getErrorMessage(), args);
            }
        }

        @Override
        public void onFailure(int code, String errorMessage, Object[] args) {
            // Any single failure ends the batch: the key is removed and later photos are never
            // tried.
            String uid = (String) args[3];
            removePenddingTask(KEY_CLIENT_PHOTO + uid);
            NotificationUtil.notifySimpleNotifycation(ServerTaskService.this, 10086, "上传失败", "图片上传", "上传失败", false, true);
        }

        @Override
        public void onFinish() {
            tryToStopServie();
        }
    }
}
