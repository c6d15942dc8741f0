/*
 * Binds Comment entries into list rows for a recycler-style base adapter. Each row shows an
 * avatar, author, relative time and a body that is text, image or voice, followed by inline
 * replies and a quoted referenced comment. Reply-button, reply-row and refer clicks go back to the
 * host through three optional listener interfaces. Avatar and image clicks read the Comment from
 * view tags and open user or image screens. One audio player and the remembered position of the
 * row that last started playback are shared by all rows, so starting a clip in one row stops the
 * clip in another; stopPlay lets the host halt it.
 */
package com.ralleria.app.activity.comment.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivio.customwidget.textview.MyLinkMovementMethod;
import com.selvivio.customwidget.textview.TweetTextView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.Comment;
import com.ralleria.app.path.MainPath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.ui.text.MyURLSpan;
import com.ralleria.app.utils.AudioPlayerUtils;
import com.ralleria.app.utils.StringUtils;

import java.util.List;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class CommentAdapter extends RecycleBaseAdapter<Comment> {

    /**
     * Used for image loading, for inflating reply and refer rows, and for navigation from the
     * click listeners; onCreateItemView uses the parent's context instead.
     */
    private Context context;
    /**
     * All three listeners are optional: each click handler checks for null, so a click with no
     * listener set is ignored.
     */
    private OnReplyBtnClickListener replyBtnClickListener;
    private OnReplyClickListener replyClickListener;
    private OnReferClickListener referListener;

    public CommentAdapter(Context context){
        this.context = context;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout_* attributes on the layout's root element
        // are not applied.
        return getLayoutInflater(parent.getContext()).inflate(R.layout.v2_list_cell_comment, null);
    }

    @Override
    protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {

        return new ViewHolder(viewType, view);
    }

    /**
     * Removes a nested reply when index is zero or more, otherwise the whole top-level comment.
     * For example, removeItem(2, 0) drops the first reply of the third comment, while
     * removeItem(2, -1) falls back to the base adapter's removeItem(pos). The index matches the
     * one passed to OnReplyClickListener.
     */
    public void removeItem(int pos, int index){
        if(index >= 0){
            // Requires a non-null children list at pos and an index below its size, or List.remove
            // throws.
            _data.get(pos).getChildren().remove(index);
            // A full refresh is used because reply rows are rebuilt from the children list on
            // every bind.
            notifyDataSetChanged();
        }else {
            removeItem(pos);
        }
    }

    @Override
    protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, final int position) {
        super.onBindItemViewHolder(holder, position);

        final ViewHolder vh = (ViewHolder) holder;
        final Comment item = _data.get(position);
        // Captured for the anonymous listeners below, which report the position the row had when
        // it was bound.
        final int curPosition = position;

        // 初始化用户头像
        if (StringUtils.isNotEmpty(item.getCreaterFace())) {
            Glide.with(context)
                    .load(item.getCreaterFace())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_circle_placeholder)
                    .error(R.drawable.ic_default_avatar)
                    .centerCrop()
                    .transform(new CropCircleTransformation(context))
                    .into(vh.mIvTextUserface);
        }else {
            vh.mIvTextUserface.setImageResource(R.drawable.ic_default_avatar);
        }
        // The shared faceClickListener reads the Comment back from this tag, so no per-row
        // listener is needed.
        vh.mIvTextUserface.setTag(R.id.comment_listitem_userface, item);
        vh.mIvTextUserface.setOnClickListener(faceClickListener);

        // 初始化用户名
        vh.mTvTextUserName.setText(item.getCreaterName());
        // 初始化创建时间
        vh.mTvTextDate.setText(StringUtils.friendly_time(item.getCreateDate()));
        // 初始化消息内容
        if(EnumManage.CommentModelEnum.image.equals(item.getModel()) && StringUtils.isNotEmpty(item.getFilePath())){
            vh.mTvTextContent.setVisibility(View.GONE);
            vh.mIvTextImage.setVisibility(View.VISIBLE);
            vh.mVwTextVoice.setVisibility(View.GONE);

            Glide.with(context)
                    .load(item.getFilePath())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_error)
                    .error(R.drawable.default_error)
                    .centerCrop()
                    .into(vh.mIvTextImage);
            vh.mIvTextImage.setTag(R.id.comment_listitem_image, item);
            vh.mIvTextImage.setOnClickListener(imageClickListener);
        }else if(EnumManage.CommentModelEnum.voice.equals(item.getModel()) && StringUtils.isNotEmpty(item.getFilePath())){
            vh.mTvTextContent.setVisibility(View.GONE);
            vh.mIvTextImage.setVisibility(View.GONE);
            vh.mVwTextVoice.setVisibility(View.VISIBLE);
            vh.mIvVoiceController.setVisibility(View.VISIBLE);

            vh.mIvVoiceTime.setText("");
            // The resource is loaded on every bind and cast, so it must be an animation-list
            // drawable.
            AnimationDrawable drawable = (AnimationDrawable) context.getResources().getDrawable(R.anim.audio_animation_asc);
            // A recycled view shows the first frame unless it is bound to the clip still playing.
            if (position != audioPosition || !playerUtils.isPlaying()) {
                vh.mIvVoiceController.setBackgroundDrawable(drawable.getFrame(0));
            }
            // Only the click handler is installed here; playback starts later, when the voice area
            // is tapped.
            initVoice(position, item.getFilePath(), vh.mVwTextVoice, vh.mIvVoiceController, drawable, vh.mIvVoiceTime);

        }else {
            vh.mTvTextContent.setVisibility(View.VISIBLE);
            vh.mIvTextImage.setVisibility(View.GONE);
            vh.mVwTextVoice.setVisibility(View.GONE);

            // 初始化消息详情
            vh.mTvTextContent.setMovementMethod(MyLinkMovementMethod.getInstance());
            vh.mTvTextContent.setFocusable(false);
            vh.mTvTextContent.setDispatchToParent(true);
            vh.mTvTextContent.setLongClickable(false);

            // Comment text is parsed as HTML, and MyURLSpan then processes the resulting spans for
            // links.
            Spanned span = Html.fromHtml(item.getText());
            vh.mTvTextContent.setText(span);
            MyURLSpan.parseLinkText(vh.mTvTextContent, span);
        }
        // 初始化消息来源(text)
        vh.mTvTextClient.setVisibility(View.GONE);

        // 评论按钮
        vh.mBtnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(replyBtnClickListener != null){
                    replyBtnClickListener.onReplyBtnClick(curPosition, item);
                }
            }
        });

        // 留言回复
        vh.mLyRelies.removeAllViews();
        if(item.getChildren() != null && item.getChildren().size() > 0){

            final List<Comment> children = item.getChildren();
            // 头部标题
            View view = getLayoutInflater(context).inflate(R.layout.v2_list_cell_comment_reply, null);
            TextView tv = (TextView) view.findViewById(R.id.comment_reply_content);
            // The header row reuses the reply layout and shows the reply count through a formatted
            // string resource.
            tv.setText(AppContext.string(R.string.comment_reply_title, children.size()));
            vh.mLyRelies.addView(view);

            // 组建回复
            for(int i=0; i<children.size(); i++){

                final Comment reply = children.get(i);
                final int index = i;

                view = getLayoutInflater(context).inflate(R.layout.v2_list_cell_comment_reply, null);

                // 初始化消息内容
                TweetTextView textContent = (TweetTextView) view.findViewById(R.id.comment_reply_content);
                // Builds "<name>(<time>)：回复@<target>：<text>". The 回复@<target>： part appears only
                // when getToUsersName is non-empty; otherwise the result is
                // "<name>(<time>)：<text>". The string is then parsed as HTML.
                String _text = reply.getCreaterName() +"("+ StringUtils.friendly_time(reply.getCreateDate()) +")："
                        + (StringUtils.isNotEmpty(reply.getToUsersName())? "回复@"+reply.getToUsersName()+"：" : "") + reply.getText();

                // 设置消息详情
                textContent.setMovementMethod(MyLinkMovementMethod.getInstance());
                textContent.setFocusable(false);
                textContent.setDispatchToParent(true);
                textContent.setLongClickable(false);
                Spanned textSpan = Html.fromHtml(_text);
                textContent.setText(textSpan);
                MyURLSpan.parseLinkText(textContent, textSpan);
                // 设置列表背景
                view.setClickable(true);
                view.setBackgroundResource(R.drawable.list_item_reply);
                // Reports the parent's bind-time position and the reply's index in children, which
                // is the pair removeItem(pos, index) takes.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(replyClickListener != null){
                            replyClickListener.onReplyClick(curPosition, index, reply);
                        }
                    }
                });

                vh.mLyRelies.addView(view);
            }

            vh.mLyRelies.setVisibility(View.VISIBLE);

        }else {
            vh.mLyRelies.setVisibility(View.GONE);
        }

        // 转发信息
        vh.mLyRefers.removeAllViews();
        if(item.getRefer() != null){
            // 转发头部
            View view = getLayoutInflater(context).inflate(R.layout.v2_list_cell_comment_refer, null);
            TextView mVwTitle = (TextView) view.findViewById(R.id.comment_refer_title);
            TextView mVwContent = (TextView) view.findViewById(R.id.comment_refer_body);
            mVwTitle.setText("查看详情...");
            // The refer body is plain text, not HTML, in the same name(time)：text shape used for
            // replies.
            mVwContent.setText(item.getRefer().getCreaterName()+"("+ StringUtils.friendly_time(item.getRefer().getCreateDate()) +")："+item.getRefer().getText());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(referListener != null){
                        referListener.onReferClick(item.getRefer());
                    }
                }
            });

            vh.mLyRefers.addView(view);
            vh.mLyRefers.setVisibility(View.VISIBLE);
        }else {
            vh.mLyRefers.setVisibility(View.GONE);
        }
    }

    /**
     * One player serves every row, so only one clip can play at a time.
     */
    private final AudioPlayerUtils playerUtils = new AudioPlayerUtils();
    /**
     * Holds -1 until some row starts playback; afterwards it holds the row position of the last
     * clip started.
     */
    private int audioPosition = -1;
    private void initVoice(final int position, final String attach, View audioLayout, final ImageView audio, final AnimationDrawable drawable, final TextView audioTime) {

        audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isNotEmpty(attach)) {
                    // Tapping the same row toggles between stop and start. Tapping another row
                    // records that row's position, stops the current clip and starts the new one.
                    // For example, after row 3 plays, tapping row 5 sets audioPosition to 5 before
                    // stopping, so on rebind row 3 shows frame 0.
                    if (audioPosition == position) {
                        if (playerUtils.isPlaying()) {
                            playerUtils.stopPlay();
                        }else {
                            startVoice(attach, audio, drawable, audioTime);
                        }
                    }else {
                        audioPosition = position;
                        playerUtils.stopPlay();
                        startVoice(attach, audio, drawable, audioTime);
                    }
                } else {
                    AppContext.showToast("找不到语音记录,可能已经被主人删除了");
                }
            }
        });

    }

    private void startVoice(final String attach, final ImageView audio, final AnimationDrawable drawable, final TextView audioTime){

        // The listener is replaced before every start, so later callbacks drive only this row's
        // icon and animation. In initVoice, stopPlay runs before this replacement, so any stop
        // callback it triggers still reaches the previous row's listener.
        playerUtils.setOnPlayListener(new AudioPlayerUtils.OnPlayListener() {
            @Override
            public void stopPlay() {
                drawable.stop();
                // Resets the icon to the first frame, which matches the idle state that
                // onBindItemViewHolder sets.
                audio.setBackgroundDrawable(drawable.getFrame(0));
            }

            @Override
            public void starPlay() {
                audio.setBackgroundDrawable(drawable);
                // The animation loops until stopPlay resets it.
                drawable.setOneShot(false);
                drawable.start();
            }
        });
        playerUtils.startPlay(attach, audioTime);

    }
    /**
     * Stops only when audio is actually playing, so the host can call this at any time.
     */
    public void stopPlay() {
        if (playerUtils != null && playerUtils.isPlaying()) {
            playerUtils.stopPlay();
        }
    }

    // 用户头像
    private View.OnClickListener faceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Comment item = (Comment) v.getTag(R.id.comment_listitem_userface);
            if(StringUtils.isNotEmpty(item.getCreaterId())){
                if(AppContext.instance().getLoginUid().equals(item.getCreaterId())){
                    UserPath.showUserInfo(CommentAdapter.this.context);
                }else {
                    UserPath.showMemberInfo(CommentAdapter.this.context, item.getCreaterId());
                }
            }
        }
    };

    // 图片展示
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Comment item = (Comment) v.getTag(R.id.comment_listitem_image);

            if(EnumManage.CommentModelEnum.image.equals(item.getModel()) && StringUtils.isNotEmpty(item.getFilePath())){
                MainPath.showImage(context, item.getFilePath());
            }
        }
    };

    public void setOnReplyBtnClickListener(OnReplyBtnClickListener listener){
        replyBtnClickListener = listener;
    }

    public void setOnReplyClickListener(OnReplyClickListener listener){
        replyClickListener = listener;
    }

    public void setOnReferClickListener(OnReferClickListener listener){
        referListener = listener;
    }

    /**
     * Looks up each row's subviews once per created view, so binding does not repeat findViewById.
     * The ids belong to v2_list_cell_comment.
     */
    private static class ViewHolder extends RecycleBaseAdapter.ViewHolder {
        public ImageView mIvTextUserface;
        public TextView mTvTextUserName;
        public TextView mTvTextDate;
        public TextView mTvTextUpdateDate;
        public TweetTextView mTvTextContent;
        public ImageView mIvTextImage;
        public View mVwTextVoice;
        public ImageView mIvVoiceController;
        public TextView mIvVoiceTime;
        public TextView mTvTextClient;

        public Button mBtnReply;
        public LinearLayout mLyRelies;
        public LinearLayout mLyRefers;

        public ViewHolder(int viewType, View view) {
            super(viewType, view);

            mIvTextUserface = (ImageView) view.findViewById(R.id.comment_listitem_userface);
            mTvTextUserName = (TextView) view.findViewById(R.id.comment_listitem_username);
            mTvTextDate = (TextView) view.findViewById(R.id.comment_listitem_date);
            mTvTextContent = (TweetTextView) view.findViewById(R.id.comment_listitem_content);
            mIvTextImage = (ImageView) view.findViewById(R.id.comment_listitem_image);
            mVwTextVoice = view.findViewById(R.id.comment_listitem_voice);
            mIvVoiceController = (ImageView) view.findViewById(R.id.comment_voice_controller);
            mIvVoiceTime = (TextView) view.findViewById(R.id.comment_voice_time);
            mTvTextClient = (TextView) view.findViewById(R.id.comment_listitem_client);

            mBtnReply = (Button) view.findViewById(R.id.comment_listitem_reply);
            mLyRelies = (LinearLayout) view.findViewById(R.id.comment_listitem_relies);
            mLyRefers = (LinearLayout) view.findViewById(R.id.comment_listitem_refers);
        }
    }

    /**
     * position is the adapter position captured when the row was bound.
     */
    public interface OnReplyBtnClickListener {
        public void onReplyBtnClick(int position, Comment item);
    }

    public interface OnReplyClickListener {
        /**
         * index is the reply's position within the parent's children list.
         */
        public void onReplyClick(int position, int index, Comment reply);
    }

    /**
     * Receives the referenced Comment itself, not the row that quotes it.
     */
    public interface OnReferClickListener {
        public void onReferClick(Comment refer);
    }

}
