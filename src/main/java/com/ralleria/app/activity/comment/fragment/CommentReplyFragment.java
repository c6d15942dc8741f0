/*
 * Reply screen for one parent comment passed in the arguments. It shows the parent's avatar and
 * then its image, voice clip or HTML text, chosen by its model and file path. The EmojiFragment
 * hosted in emoji_container supplies the typed text through onSendClick. That method checks the
 * network and the content, builds a new Comment under the same target and parent, and posts it
 * with CommentApi.createComment. On success the handler returns RESULT_OK with the original list
 * position and the server's comment, then finishes the activity. CommentListFragment's
 * onActivityResult reads that result with the same bundle keys.
 */
package com.ralleria.app.activity.comment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivio.customwidget.textview.MyLinkMovementMethod;
import com.selvivio.customwidget.textview.TweetTextView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.api.remote.CommentApi;
import com.ralleria.app.base.v3.BaseActivity;
import com.ralleria.app.base.v3.BaseFragment;
import com.ralleria.app.emoji.EmojiFragment;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Comment;
import com.ralleria.app.ui.text.MyURLSpan;
import com.ralleria.app.utils.AudioPlayerUtils;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TDevice;
import com.umeng.analytics.MobclickAgent;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

import org.apache.http.Header;

public class CommentReplyFragment extends BaseFragment implements EmojiFragment.EmojiTextListener {

	/**
	 * These keys name both the arguments and the result extras; CommentListFragment reads POSITION
	 * and COMMENT from the result.
	 */
	public static final String BUNDLE_KEY_POSITION = "bundle_key_position";
	public static final String BUNDLE_KEY_TARGETID = "bundle_key_targetId";
	public static final String BUNDLE_KEY_TARGETCLASS = "bundle_key_targetClass";
	public static final String BUNDLE_KEY_COMMENT = "bundle_key_comment";

	private EmojiFragment mEmojiFragment;
	private ImageView mIvAvatar;
	private LinearLayout mVwComment;
	private TweetTextView mTvContent;
	private ImageView mIvImage;
	private View mVwVoice;
	private ImageView mIvVoiceController;
	private TextView mIvVoiceTime;
	
	private int _curPosition;
	private Comment _parent;
	private String _targetId,_targetClass,_content,_toUserId;
	/**
	 * Holds the comment currently being submitted.
	 */
	private Comment entityTemp;
	/**
	 * One player per screen; the voice click listener toggles it and onStop halts it.
	 */
	private final AudioPlayerUtils playerUtils = new AudioPlayerUtils();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity whose layout contains emoji_container.
		BaseActivity act = (BaseActivity) activity;
		FragmentTransaction trans = act.getSupportFragmentManager()
				.beginTransaction();
		mEmojiFragment = new EmojiFragment();
		mEmojiFragment.setEmojiTextListener(this);
		trans.replace(R.id.emoji_container, mEmojiFragment);
		trans.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the list screen, the keyboard opens as soon as this screen appears.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void onDestroy() {
		// Hides the keyboard before the fragment goes away.
		if (mEmojiFragment != null) {
			mEmojiFragment.hideKeyboard();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_fragment_reply_comment,
				container, false);
		// initViews must run first, because initData writes into the views it finds.
		initViews(view);
		initData();
		return view;
	}
	
	private void initViews(View view) {
		mIvAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
		mVwComment = (LinearLayout) view.findViewById(R.id.tv_comment);
		mTvContent = (TweetTextView) view.findViewById(R.id.tv_content);
		mIvImage = (ImageView) view.findViewById(R.id.tv_image);
		mVwVoice = view.findViewById(R.id.tv_voice);
		mIvVoiceController = (ImageView) view.findViewById(R.id.tv_voice_controller);
		mIvVoiceTime = (TextView) view.findViewById(R.id.tv_voice_time);
	}

	private void initData() {
		Bundle bundle = getArguments();
		// A missing position reads as 0. The arguments must carry the parent Comment, which is
		// used at once without a null check.
		_curPosition = bundle.getInt(BUNDLE_KEY_POSITION);
		_targetId = bundle.getString(BUNDLE_KEY_TARGETID);
		_targetClass = bundle.getString(BUNDLE_KEY_TARGETCLASS);
		_parent = (Comment) bundle.getSerializable(BUNDLE_KEY_COMMENT);

		Glide.with(getActivity())
                .load(_parent.getCreaterFace())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.img_circle_placeholder)
                .error(R.drawable.ic_default_avatar)
                .centerCrop()
                .transform(new CropCircleTransformation(getActivity()))
                .into(mIvAvatar);

		// Image mode needs both the image model and a non-empty path; an image or voice comment
		// with no path falls through to the text branch.
		if(EnumManage.CommentModelEnum.image.equals(_parent.getModel()) && StringUtils.isNotEmpty(_parent.getFilePath())){
			// 图片模式
			mTvContent.setVisibility(View.GONE);
			mIvImage.setVisibility(View.VISIBLE);
			mVwVoice.setVisibility(View.GONE);
			Glide.with(getActivity())
                    .load(_parent.getFilePath())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_error)
                    .error(R.drawable.default_error)
                    .centerCrop()
                    .into(mIvImage);
		}else if(EnumManage.CommentModelEnum.voice.equals(_parent.getModel()) && StringUtils.isNotEmpty(_parent.getFilePath())){
			// 语音模式
			mTvContent.setVisibility(View.GONE);
			mIvImage.setVisibility(View.GONE);
			mVwVoice.setVisibility(View.VISIBLE);
			initVoice(_parent.getFilePath(),mVwVoice,mIvVoiceController,mIvVoiceTime);
		}else{
			// 文本模式
			mTvContent.setVisibility(View.VISIBLE);
			mIvImage.setVisibility(View.GONE);
			mVwVoice.setVisibility(View.GONE);
			// Links stay clickable, while focus and long-press are turned off and touches are
			// passed on to the parent.
			mTvContent.setMovementMethod(MyLinkMovementMethod.getInstance());
	        mTvContent.setFocusable(false);
	        mTvContent.setDispatchToParent(true);
	        mTvContent.setLongClickable(false);
	        // The comment text is parsed as HTML, and MyURLSpan then processes the link spans in
	        // the result.
	        Spanned span = Html.fromHtml(_parent.getText());
	        mTvContent.setText(span);
	        MyURLSpan.parseLinkText(mTvContent, span);
		}
	}

	@Override
	public void onSendClick(String content) {
		// The network is checked first, then whitespace-only content is rejected; both checks
		// return before the wait dialog is shown.
		if (!TDevice.hasInternet()) {
			AppContext.showToastShort(R.string.tip_network_error);
			return;
		}
		if (TextUtils.isEmpty(content.trim())) {
			AppContext.showToastShort(R.string.tip_comment_content_empty);
			return;
		}
		// Every outcome of mReplyCommentHandler hides this dialog.
		showWaitDialog(R.string.progress_submit);
		entityTemp = new Comment();
		entityTemp.setTargetClass(_targetClass);
		entityTemp.setTargetId(_targetId);
		entityTemp.setParent(_parent != null ? _parent : null);
		entityTemp.setText(content);
		entityTemp.setTimestamp(timestamp);
		CommentApi.createComment(entityTemp, mReplyCommentHandler);
	}

	private AsyncHttpResponseHandler mReplyCommentHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				// The body is parsed as a Comment, and its embedded Result decides between success
				// and the server's error message.
				Comment comment = Comment.parse(new String(responseBody));
				Result res = comment.getResult();
				if (res.OK()) {
					hideWaitDialog();
					AppContext.showToastShort(R.string.comment_success);

					Intent data = new Intent();
					Bundle bundle = new Bundle();
					// Returns the server's parsed comment, not entityTemp, along with the position
					// this screen was opened with.
					bundle.putInt(CommentReplyFragment.BUNDLE_KEY_POSITION, _curPosition);
					bundle.putSerializable(CommentReplyFragment.BUNDLE_KEY_COMMENT, comment);
					data.putExtras(bundle);
					getActivity().setResult(Activity.RESULT_OK, data);

					getActivity().finish();
				} else {
					hideWaitDialog();
					AppContext.showToastShort(res.getErrorMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Parse errors go through onFailure so that the wait dialog is still hidden and a
				// failure toast is shown.
				onFailure(statusCode, headers, responseBody, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			hideWaitDialog();
			AppContext.showToastShort(R.string.comment_fail);
		}
	};

	private void initVoice(final String attach , View audioLayout, final ImageView audio, final TextView audioTime) {
		// The controller's background must be an AnimationDrawable, or this cast fails.
		final AnimationDrawable drawable = (AnimationDrawable)audio.getBackground();
		audioLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty path shows a toast and does not touch the player.
				if(StringUtils.isNotEmpty(attach)){
					// The same tap stops playback while a clip is playing and starts it otherwise.
					if(playerUtils.isPlaying()){
						playerUtils.stopPlay();
					}else{
						playerUtils.startPlay(attach , audioTime);
					}
				}else{
					AppContext.showToast("找不到语音记录,可能已经被主人删除了");
				}
			}
		});
		// Loops the controller animation while playing; on stop it shows the first frame as a
		// still icon.
		playerUtils.setOnPlayListener(new AudioPlayerUtils.OnPlayListener() {

			@Override
			public void stopPlay() {
				drawable.stop();
				audio.setBackgroundDrawable(drawable.getFrame(0));
			}

			@Override
			public void starPlay() {
				audio.setBackgroundDrawable(drawable);
				drawable.setOneShot(false);
				drawable.start();
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the clip when the screen leaves view, so it does not keep playing in the
		// background.
		if (playerUtils != null && playerUtils.isPlaying()) {
			playerUtils.stopPlay();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Opens the analytics page session that onPause closes under the same screen name.
		MobclickAgent.onPageStart( FORM_SCREEN );
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( FORM_SCREEN );
		MobclickAgent.onPause(getActivity());
	}
	
	private static final String FORM_SCREEN = "comment_reply_screen";
}
