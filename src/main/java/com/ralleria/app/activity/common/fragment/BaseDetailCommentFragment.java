/*
 * An abstract detail fragment that lets the user comment on the shown entity with typed text, a
 * picked image or a held-down voice recording. All three paths build a Comment with this
 * subclass's target class, the entity id and a recipient, then pass it to
 * ServerTaskUtils.publicComment with position -1. When a matching change with position -1 comes
 * back through onCommentChanged, the fragment bumps the answer count, caches the entity and opens
 * the comment list. Voice recording is shared between the touch listener, the amplitude poll task
 * and the one-second timer task through the isRecording, isOverTime and isResetTime flags and
 * runnables posted on voiceHandler. initViews must run before any recording, because it binds the
 * hint views and creates recordUtils, and the host must hand over the toolbar, emoji and voice
 * fragments to wire their listeners.
 */
package com.ralleria.app.activity.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralleria.app.AppConfig;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.ToolbarEmojiVisiableControl;
import com.ralleria.app.activity.common.ToolbarVoiceVisiableControl;
import com.ralleria.app.emoji.EmojiFragment;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.Comment;
import com.ralleria.app.model.entity.CommentEntity;
import com.ralleria.app.path.CommentPath;
import com.ralleria.app.service.ServerTaskUtils;
import com.ralleria.app.utils.AudioRecordUtils;
import com.ralleria.app.utils.FileUtils;
import com.ralleria.app.utils.ImageUtils;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TDevice;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public abstract class BaseDetailCommentFragment<T extends CommentEntity> extends BaseDetailFragment<T> implements
        EmojiFragment.EmojiTextListener, ToolbarEmojiFragmentControl, ToolbarVoiceFragmentControl, ToolbarFragmentControl {


    /**
     * Target-class identifiers open to subclasses; whatever getTargetClass returns is written into
     * each comment's targetClass and passed when opening the comment list.
     */
    protected static final String TARGETCLASS_CONTRACT = "contract";
    protected static final String TARGETCLASS_SIGNIN = "signin";
    protected static final String TARGETCLASS_COMMUNITY = "community";
    protected static final String TARGETCLASS_MEMORANDUM = "memorandum";
    protected static final String TARGETCLASS_NEGOTIATION = "negotiation";
    protected static final String TARGETCLASS_PROCEEDSPLAN = "proceedsplan";
    protected static final String TARGETCLASS_BUSINESS = "business";
    protected static final String TARGETCLASS_LEAVE = "leave";
    protected static final String TARGETCLASS_CLIENT = "client";
    protected static final String TARGETCLASS_LINKMAN = "linkman";
    protected static final String TARGETCLASS_RESERVATION = "reservation";

    /**
     * Used both as the handler message code and as the image-picker request code:
     * handleSelectPicture passes a literal 0 and onActivityResult compares against this constant,
     * so the two must stay equal.
     */
    private static final int COMMENT_IMAGE = 0;
    private static final int COMMENT_VOICE = 1;
    /**
     * Stored in the touch listener's state to mark that an over-time recording has already been
     * sent; it must differ from the recorder states 0, 1 and 3.
     */
    private static final byte TWEET_PUBING = 2;
    private static final byte TWEET_TYPE_CONTENT = 4;
    private static final byte TWEET_TYPE_VOICE = 5;
    /**
     * Written on the image worker thread in onActivityResult.
     */
    private String theLarge;
    private String theThumbnail;
    /**
     * imgFile is set by the image thread and read by the handler; amrFile is set by stopRecorder
     * and nulled whenever a recording is discarded.
     */
    private File imgFile;
    private File amrFile;
    private AudioRecordUtils recordUtils;
    /**
     * Both are set on each ACTION_DOWN and read by startRecorder, stopRecorder and
     * deleteVoiceFile.
     */
    private String fileName;
    private String savePath;
    private MediaPlayer mediaPlayer;
    private LinearLayout mRecardStatus;
    private LinearLayout mRecardStatusShow;
    private TextView mvTimeMess;
    private FrameLayout mvFrame;
    private RelativeLayout mvAnimArea;
    private RelativeLayout mvCancelArea;
    private ImageView mvVolume;
    private LinearLayout mvTooShort;
    private DisplayMetrics displayMetrics;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment; the
     * poll, timer and too-short-hint runnables are all posted here.
     */
    private Handler voiceHandler = new Handler();
    private static final byte RECORDER_STATE_RECARDING = 0;
    private static final byte RECORDER_STATE_SHORT = 1;
    private static final byte RECORDER_STATE_CANALE = 3;
    /**
     * MINTIME is in seconds and is multiplied by 1000 to compare with elapsed milliseconds;
     * MAXTIME is a count of one-second timer ticks.
     */
    private static final int RECORDER_TIME_MINTIME = 1;
    private static final int RECORDER_TIME_MAXTIME = 60;
    private static final int POLL_INTERVAL = 300;
    private boolean isRecording = false;
    private boolean isOverTime = false;
    private boolean isResetTime = false;
    protected EmojiFragment mEmojiFragment;
    protected ToolbarFragment mToolBarFragment;
    protected ToolbarVoiceFragment mVoiceFragment;

    /**
     * Because the handler runs on the fragment's looper thread, the image worker thread reaches
     * publicComment only through a message. Each case re-checks that its file exists, so a failed
     * thumbnail or a discarded recording sends nothing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMENT_IMAGE:
                    if (imgFile != null && imgFile.exists()) {
                        Comment comment = new Comment();
                        comment.setTargetClass(getTargetClass());
                        comment.setTargetId(entity.getId());
                        comment.setParent(null);
                        // The recipient is the saler id when non-empty, otherwise the creator id;
                        // the same rule is repeated for text and voice comments.
                        if (StringUtils.isNotEmpty(entity.getSalerId())) {
                            comment.setToUsersId(entity.getSalerId());
                        } else {
                            comment.setToUsersId(entity.getCreaterId());
                        }
                        comment.setModel(EnumManage.CommentModelEnum.image);
                        comment.setTempFilePath(imgFile.getAbsolutePath());
                        comment.setTimestamp("" + (new Date()).getTime());
                        // Position -1 marks a top-level comment; onCommentChanged reacts only to
                        // that position.
                        ServerTaskUtils.publicComment(getActivity(),entity.getId(),comment,-1);
                    }
                    break;
                case COMMENT_VOICE:
                    if (amrFile != null && amrFile.exists()) {
                        Comment comment = new Comment();
                        comment.setTargetClass(getTargetClass());
                        comment.setTargetId(entity.getId());
                        comment.setParent(null);
                        if (StringUtils.isNotEmpty(entity.getSalerId())) {
                            comment.setToUsersId(entity.getSalerId());
                        } else {
                            comment.setToUsersId(entity.getCreaterId());
                        }
                        comment.setModel(EnumManage.CommentModelEnum.voice);
                        comment.setTempFilePath(amrFile.getAbsolutePath());
                        comment.setTimestamp("" + (new Date()).getTime());
                        ServerTaskUtils.publicComment(getActivity(),entity.getId(),comment,-1);
                    }
                    break;
            }
        }
    };

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // The screen height read here sets the slide-to-cancel distance in voiceTouchListener.
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        recordUtils = new AudioRecordUtils();

        mRecardStatus = (LinearLayout) view.findViewById(R.id.record_status);
        mRecardStatusShow = (LinearLayout) view.findViewById(R.id.record_status_show);
        mvTimeMess = (TextView)view.findViewById(R.id.record_status_time_mes);

        mvFrame = (FrameLayout) view.findViewById(R.id.voice_rcd_hint_rcding);
        mvAnimArea = (RelativeLayout) view.findViewById(R.id.voice_rcd_hint_anim_area);

        mvVolume = (ImageView) view.findViewById(R.id.voice_rcd_hint_anim);

        mvCancelArea = (RelativeLayout) view.findViewById(R.id.voice_rcd_hint_cancel_area);

        mvTooShort = (LinearLayout) view.findViewById(R.id.voice_rcd_hint_tooshort);
    }

    /**
     * Shows five toolbar actions and routes their clicks to mActionListener.
     */
    @Override
    public void setToolBarFragment(ToolbarFragment fragment) {
        mToolBarFragment = fragment;
        mToolBarFragment.setOnActionClickListener(mActionListener);
        mToolBarFragment.setActionVisiable(ToolbarFragment.ToolAction.ACTION_CHANGE, true);
        mToolBarFragment.setActionVisiable(ToolbarFragment.ToolAction.ACTION_WRITE_COMMENT, true);
        mToolBarFragment.setActionVisiable(ToolbarFragment.ToolAction.ACTION_VOICE_COMMENT, true);
        mToolBarFragment.setActionVisiable(ToolbarFragment.ToolAction.ACTION_PICTURE_COMMENT, true);
        mToolBarFragment.setActionVisiable(ToolbarFragment.ToolAction.ACTION_VIEW_COMMENT, true);

    }

    /**
     * Registering this fragment as the text listener is what delivers typed text to onSendClick.
     */
    @Override
    public void setEmojiFragment(EmojiFragment fragment) {
        mEmojiFragment = fragment;
        mEmojiFragment.setEmojiTextListener(this);
        mEmojiFragment.setButtonMoreVisibility(View.VISIBLE);
        mEmojiFragment.setButtonMoreClickListener(mMoreEmojiListener);
    }

    /**
     * The touch listener set here drives the whole record, cancel and send gesture.
     */
    @Override
    public void setVoiceFragment(ToolbarVoiceFragment fragment) {
        mVoiceFragment = fragment;
        mVoiceFragment.setOnTouchVoiceListener(voiceTouchListener);
        mVoiceFragment.setButtonMoreVisibility(View.VISIBLE);
        mVoiceFragment.setButtonMoreClickListener(mMoreVoiceListener);
    }

    /**
     * Checks run in order: network, then a loaded entity, then non-empty text, which also
     * refocuses the input. The input is reset right after dispatch without waiting for
     * publicComment's outcome.
     */
    @Override
    public void onSendClick(String text) {
        if (!TDevice.hasInternet()) {
            AppContext.showToastShort(R.string.tip_network_error);
            return;
        }

        if(entity == null){
            return;
        }

        if (TextUtils.isEmpty(text)) {
            AppContext.showToastShort(R.string.tip_comment_content_empty);
            mEmojiFragment.requestFocusInput();
            return;
        }

        Comment comment = new Comment();
        comment.setTargetClass(getTargetClass());
        comment.setTargetId(entity.getId());
        comment.setParent(null);
        if (StringUtils.isNotEmpty(entity.getSalerId())) {
            comment.setToUsersId(entity.getSalerId());
        } else {
            comment.setToUsersId(entity.getCreaterId());
        }
        comment.setText(text);
        comment.setTimestamp("" + (new Date()).getTime());
        ServerTaskUtils.publicComment(getActivity(),entity.getId(),comment,-1);
        mEmojiFragment.reset();
    }

    /**
     * Only successful results for request code 0 are handled. The work runs on a new thread
     * because finding or creating the thumbnail touches the file system; it ends by messaging the
     * handler.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        if (resultCode == Activity.RESULT_OK && requestCode == COMMENT_IMAGE) {
            new Thread() {
                private String selectedImagePath;

                @Override
                public void run() {
                    // Only the first selected path is used; a missing list ends the thread without
                    // messaging the handler.
                    ArrayList<String> paths = intent.getStringArrayListExtra("select_result");
                    if (null == paths) {
                        return;
                    }

                    selectedImagePath = paths.get(0);
                    // A null path leaves theLarge at its previous value.
                    if (selectedImagePath != null) {
                        theLarge = selectedImagePath;
                    }
                    // This local savePath shadows the voice-recording field of the same name.
                    String savePath = AppConfig.DEFAULT_IMAGE_CAMERA_PATH;
                    File savedir = new File(savePath);
                    if (!savedir.exists()) {
                        savedir.mkdirs();
                    }
                    // Paths are joined by plain concatenation, so the configured directory string
                    // is expected to end in a separator. Example: picking a file already named
                    // thumb_a.jpg inside that directory sends it as is; picking a.jpg elsewhere
                    // reuses thumb_a.jpg there if present, otherwise creates it.
                    String largeFileName = FileUtils.getFileName(theLarge);
                    String largeFilePath = savePath + largeFileName;
                    // 判断是否已下载过该图片
                    if (largeFileName.startsWith("thumb_") && new File(largeFilePath).exists()) {
                        theThumbnail = largeFilePath;
                        imgFile = new File(theThumbnail);
                    } else {
                        // 生成上传的800宽度的缩略图
                        String thumbFileName = "thumb_" + largeFileName;
                        theThumbnail = savePath + thumbFileName;
                        if (new File(theThumbnail).exists()) {
                            imgFile = new File(theThumbnail);
                        } else {
                            try {
                                // 800 and 90 are passed straight to createImageThumbnail.
                                ImageUtils.createImageThumbnail(getActivity(), theLarge, theThumbnail, 800, 90);
                                imgFile = new File(theThumbnail);
                            } catch (IOException e) {
                                // A null imgFile makes the handler skip sending.
                                imgFile = null;
                                e.printStackTrace();
                            }
                        }
                    }
                    // Sent on every path that reaches here; the handler decides whether a file is
                    // usable.
                    handler.sendEmptyMessage(COMMENT_IMAGE);
                }

            }.start();
        }
    }

    // 选择图片
    private void handleSelectPicture() {
        if (!TDevice.hasInternet()) {
            AppContext.showToastShort(R.string.tip_network_error);
            return;
        }

        if (entity == null) {
            return;
        }
        // Request code 0 must match COMMENT_IMAGE for onActivityResult to pick up the result.
        MultiImageSelectorActivity.startSingleSelect(this, 0, true);
    }


    /**
     * Subclasses name the kind of entity being commented on.
     */
    protected abstract String getTargetClass();

    /**
     * Read again on every press, so a changed voice path takes effect on the next recording.
     */
    private String getRecorderPath() {
        return AppConfig.getAppConfig(getActivity()).getVoicePath();
    }

    /**
     * RECARDING and CANALE swap the level animation and cancel hint. SHORT shows the too-short
     * hint for 1000 ms, then hides the panel and restores the recording frame. Any other value
     * does nothing.
     */
    private void showRecarderStatus(byte type) {
        switch (type) {
            case RECORDER_STATE_RECARDING:
                mvAnimArea.setVisibility(View.VISIBLE);
                mvCancelArea.setVisibility(View.GONE);
                break;
            case RECORDER_STATE_SHORT:
                mRecardStatus.setVisibility(View.VISIBLE);
                mvFrame.setVisibility(View.GONE);
                mRecardStatusShow.setVisibility(View.VISIBLE);
                mvTooShort.setVisibility(View.VISIBLE);
                voiceHandler.postDelayed(new Runnable() {
                    public void run() {
                        mRecardStatus.setVisibility(View.GONE);
                        mRecardStatusShow.setVisibility(View.GONE);
                        mvTooShort.setVisibility(View.GONE);
                        mvFrame.setVisibility(View.VISIBLE);
                    }
                }, 1000);
                break;
            case RECORDER_STATE_CANALE:
                mvAnimArea.setVisibility(View.GONE);
                mvCancelArea.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Does nothing when savePath is empty, so neither task is posted. The first amplitude poll
     * comes after 300 ms and the first timer tick after one second.
     */
    private void startRecorder(String fileName) {
        if (!StringUtils.isEmpty(savePath)) {
            recordUtils.start(savePath, fileName);
            voiceHandler.postDelayed(mPollTask, POLL_INTERVAL);
            voiceHandler.postDelayed(mTimerTask, 1000);
        }
    }

    /**
     * Both tasks are removed before the recorder stops. amrFile is set whether or not anything was
     * recorded, so callers decide whether to send or delete it.
     */
    private void stopRecorder() {
        mRecardStatusShow.setVisibility(View.GONE);
        voiceHandler.removeCallbacks(mPollTask);
        voiceHandler.removeCallbacks(mTimerTask);
        recordUtils.stop();
        amrFile = new File(savePath, fileName);
        mvVolume.setImageResource(R.drawable.voice_amp1);
    }

    /**
     * The result of delete is ignored.
     */
    private void deleteVoiceFile() {
        File newPath = new File(savePath + fileName);
        newPath.delete();
    }

    /**
     * The amplitude is truncated to an int and each picture covers two values. Example: 5.8
     * becomes 5 and shows voice_amp3. Values from 12 up, and negatives of -1 or less, fall to
     * voice_amp7.
     */
    private void updateDisplay(double signalEMA) {
        switch ((int) signalEMA) {
            case 0:
            case 1:
                mvVolume.setImageResource(R.drawable.voice_amp1);
                break;
            case 2:
            case 3:
                mvVolume.setImageResource(R.drawable.voice_amp2);
                break;
            case 4:
            case 5:
                mvVolume.setImageResource(R.drawable.voice_amp3);
                break;
            case 6:
            case 7:
                mvVolume.setImageResource(R.drawable.voice_amp4);
                break;
            case 8:
            case 9:
                mvVolume.setImageResource(R.drawable.voice_amp5);
                break;
            case 10:
            case 11:
                mvVolume.setImageResource(R.drawable.voice_amp6);
                break;
            default:
                mvVolume.setImageResource(R.drawable.voice_amp7);
                break;
        }
    }

    /**
     * Reacts only to an add (opt 1) of a top-level comment (position -1) on this fragment's keyId
     * and only once the entity is loaded; id must be non-null because equals is called on it.
     */
    @Override
    protected void onCommentChanged(String id, int opt, Comment comment, int position) {
        if (id.equals(keyId) && 1 == opt && position == -1&&entity!=null) {
            entity.setAnswerCount(entity.getAnswerCount() + 1);
            saveCache(entity);

            if (mToolBarFragment != null) {
                mToolBarFragment.setCommentCount(entity.getAnswerCount());
            }

            // Each own top-level comment leads straight to the comment list, opened with request
            // code 225, the same one ACTION_VIEW_COMMENT uses.
            CommentPath.showCommentList(getActivity(), 225, entity.getId(), getTargetClass(), null);
        }
    }

    /**
     * CHANGE and WRITE_COMMENT toggle the emoji toolbar through the host activity when it
     * implements the interface, and WRITE_COMMENT also raises the keyboard. That call uses
     * mEmojiFragment without a null check, so setEmojiFragment must have run first.
     */
    private ToolbarFragment.OnActionClickListener mActionListener = new ToolbarFragment.OnActionClickListener() {
        @Override
        public void onActionClick(ToolbarFragment.ToolAction action) {
            switch (action) {
                case ACTION_CHANGE:
                    Activity act = getActivity();
                    if (act != null && act instanceof ToolbarEmojiVisiableControl) {
                        ((ToolbarEmojiVisiableControl) act).toggleToolbarEmoji();
                    }
                    break;
                case ACTION_WRITE_COMMENT:
                    act = getActivity();
                    if (act != null && act instanceof ToolbarEmojiVisiableControl) {
                        ((ToolbarEmojiVisiableControl) act).toggleToolbarEmoji();
                    }
                    mEmojiFragment.showKeyboardIfNoEmojiGrid();
                    break;
                case ACTION_VOICE_COMMENT:
                    act = getActivity();
                    if (act != null && act instanceof ToolbarVoiceVisiableControl) {
                        ((ToolbarVoiceVisiableControl) act).toggleToolbarVoice();
                    }
                    break;
                case ACTION_PICTURE_COMMENT:
                    handleSelectPicture();
                    break;
                case ACTION_VIEW_COMMENT:
                    if(entity == null){
                        return;
                    }

                    CommentPath.showCommentList(getActivity(), 225, entity.getId(), getTargetClass(), null);
                    break;

            }
        }
    };

    /**
     * Toggles the emoji toolbar through the host activity, the same call ACTION_CHANGE makes.
     */
    private View.OnClickListener mMoreEmojiListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity act = getActivity();
            if (act != null && act instanceof ToolbarEmojiVisiableControl) {
                ((ToolbarEmojiVisiableControl) act).toggleToolbarEmoji();
            }
        }
    };

    /**
     * Toggles the voice toolbar through the host activity, the same call ACTION_VOICE_COMMENT
     * makes.
     */
    private View.OnClickListener mMoreVoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity act = getActivity();
            if (act != null && act instanceof ToolbarVoiceVisiableControl) {
                ((ToolbarVoiceVisiableControl) act).toggleToolbarVoice();
            }
        }
    };

    /**
     * Press plays a start sound, and recording begins when it completes if the finger is still
     * down. Sliding vertically beyond a third of the screen height marks a cancel. Release stops
     * the recorder and sends only a recording of at least one second that was not cancelled.
     */
    private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
        // Press time and press height for the current gesture, read on release and on move.
        long startVoiceT = 0, endVoiceT = 0;
        int startY = 0;
        // These fields persist across gestures. state is reset on ACTION_DOWN and updated on
        // ACTION_MOVE.
        byte state = RECORDER_STATE_RECARDING;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Once the 60-second limit is hit, every touch event up to the release lands here
            // instead of the gesture switch. The recording is stopped here rather than at release.
            if (isOverTime) {
                mvTimeMess.setVisibility(View.INVISIBLE);
                stopRecorder();
                mVoiceFragment.setVoiceBackground(R.drawable.btn_white_default_normal);
                mVoiceFragment.setVoiceText(R.string.comment_voice_start);
                // 超时：未取消则发送录音，否则删除
                if (state != RECORDER_STATE_CANALE && state != TWEET_PUBING) {
                    if (state != TWEET_PUBING) {
                        state = TWEET_PUBING;
                        handler.sendEmptyMessage(COMMENT_VOICE);
                    }
                } else {
                    deleteVoiceFile();
                    amrFile = null;
                    // Clearing the flag on cancel sends the rest of the gesture, release included,
                    // through the normal switch, where the cancel state deletes the file again.
                    if (state == RECORDER_STATE_CANALE) {
                        isOverTime = false;
                        mvTimeMess.setVisibility(View.INVISIBLE);

                    }
                }
                // Cleared on release so the next press takes the normal path.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isOverTime = false;
                }
            } else {
                String timeStamp;
                int tempY;
                long voiceT;
                switch (event.getAction()) {
                    //按下
                    case MotionEvent.ACTION_DOWN:
                        mRecardStatus.setVisibility(View.VISIBLE);
                        isRecording = true;
                        savePath = getRecorderPath();
                        // Recording starts only from the sound's completion callback and only
                        // while isRecording holds, so lifting before the sound ends records
                        // nothing. fileName is assigned further down, but the callback fires later
                        // and so reads this press's name.
                        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.start);
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                if (isRecording) {
                                    startRecorder(fileName);
                                }
                            }
                        });

                        // 控件设置
                        isOverTime = false;
                        state = RECORDER_STATE_RECARDING;
                        mvTimeMess.setVisibility(View.INVISIBLE);
                        mVoiceFragment.setVoiceBackground(R.drawable.btn_white_default_pressed);
                        mVoiceFragment.setVoiceText(R.string.comment_voice_end);

                        // 数据设置
                        timeStamp = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date());
                        // Names take the form uid_yyyyMMddHHmmss.amr, so two presses by one user
                        // within the same second share a file name.
                        fileName = AppContext.instance().getLoginUid() + "_" + timeStamp + ".amr";
                        // 记录起始位置和时间
                        startY = (int) event.getY();
                        startVoiceT = System.currentTimeMillis();
                        mRecardStatusShow.setVisibility(View.VISIBLE);
                        break;
                    //松开
                    case MotionEvent.ACTION_UP:
                        mRecardStatus.setVisibility(View.GONE);
                        isRecording = false;
                        // Makes the timer's first tick in the next recording restart its count at
                        // zero, since the count lives on in the runnable.
                        isResetTime = true;
                        // 控件设置
                        mVoiceFragment.setVoiceBackground(R.drawable.btn_white_default_normal);
                        mVoiceFragment.setVoiceText(R.string.comment_voice_start);

                        // 数据设置
                        endVoiceT = System.currentTimeMillis();
                        // Measured from the press, so the start sound counts toward the one-second
                        // minimum. Example: releasing after 800 ms deletes the file and shows the
                        // too-short hint.
                        voiceT = endVoiceT - startVoiceT;
                        stopRecorder();
                        if (voiceT < (RECORDER_TIME_MINTIME * 1000) || state == RECORDER_STATE_CANALE) {
                            deleteVoiceFile();
                            amrFile = null;
                            if (voiceT < (RECORDER_TIME_MINTIME * 1000)) {
                                showRecarderStatus(RECORDER_STATE_SHORT);
                            }
                            if (state == RECORDER_STATE_CANALE) {
                                mvTimeMess.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            handler.sendEmptyMessage(COMMENT_VOICE);
                        }
                        break;
                    //滑动
                    case MotionEvent.ACTION_MOVE:
                        tempY = (int) event.getY();
                        // The distance counts either direction. Example: on a 1920-pixel-tall
                        // screen, moving more than 640 pixels cancels, and moving back within that
                        // range returns to recording.
                        if (Math.abs(startY - tempY) > displayMetrics.heightPixels / 3) {
                            state = RECORDER_STATE_CANALE;
                            showRecarderStatus(RECORDER_STATE_CANALE);
                        } else {
                            state = RECORDER_STATE_RECARDING;
                            showRecarderStatus(RECORDER_STATE_RECARDING);
                        }
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Reschedules itself every 300 ms until stopRecorder removes it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = recordUtils.getAmplitude();
            updateDisplay(amp);
            voiceHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };

    /**
     * The counter i ticks once per second while recording and is kept between recordings until
     * isResetTime clears it.
     */
    private Runnable mTimerTask = new Runnable() {
        int i = 0;

        @Override
        public void run() {
            // When not recording, the task ends without rescheduling itself.
            if (isRecording) {
                if (isResetTime) {
                    i = 0;
                    isResetTime = false;
                }
                // Example: ticks 50 to 59 show the remaining 10 down to 1 seconds, with one
                // vibration at tick 50. Tick 60 sets isOverTime and stops rescheduling, so the
                // next touch event is handled by the over-time branch.
                if (++i == RECORDER_TIME_MAXTIME) {
                    isOverTime = true;
                    i = 0;
                    mvTimeMess.setVisibility(View.INVISIBLE);
                } else {
                    if (i >= RECORDER_TIME_MAXTIME - 10) {
                        if (i == RECORDER_TIME_MAXTIME - 10) {
                           Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(300);
                        }
                        mvTimeMess.setVisibility(View.VISIBLE);
                        mvTimeMess.setText(getResources().getString(R.string.comment_voice_time, RECORDER_TIME_MAXTIME - i));
                    }
                    voiceHandler.postDelayed(mTimerTask, 1000);
                }
            }
        }
    };

}
