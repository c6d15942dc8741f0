/*
 * Binds ActiveView entries to recycled list rows. Each row shows the sender's avatar and name, an
 * unread marker, a relative time, a title built from prefix, title and suffix, and one of three
 * content forms (image, voice clip, or HTML text with links), plus an optional quoted reply. One
 * AudioPlayerUtils instance serves every row, and audioPosition records which row's clip was last
 * started, so a tap either toggles that clip or switches playback to a new row. The click
 * listeners read the bound item back from view tags that binding sets. readActive and stopPlay let
 * the host mark a row read and halt playback.
 */
package com.ralleria.app.activity.active.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.selvivio.customwidget.textview.MyLinkMovementMethod;
import com.selvivio.customwidget.textview.TweetTextView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.entity.view.ActiveView;
import com.ralleria.app.path.MainPath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.ui.text.MyURLSpan;
import com.ralleria.app.utils.AudioPlayerUtils;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import me.nereo.multi_image_selector.utils.CropCircleTransformation;

public class ActiveAdapter extends RecycleBaseAdapter<ActiveView> {
    private Context context;
    /**
     * Shared by all rows, so starting a clip in one row replaces whatever the player was doing for
     * another.
     */
    private final AudioPlayerUtils playerUtils = new AudioPlayerUtils();
    /**
     * -1 until the first clip is tapped. After that it holds the adapter position of the row whose
     * clip was last started.
     */
    private int audioPosition = -1;

    public ActiveAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        return getLayoutInflater(parent.getContext()).inflate(
                R.layout.v3_list_cell_active, null);
    }

    @Override
    protected RecycleBaseAdapter.ViewHolder onCreateItemViewHolder(View view, int viewType) {
        ActiveAdapter.ViewHolder vh = new ActiveAdapter.ViewHolder(viewType, view);
        return vh;
    }

    @Override
    protected void onBindItemViewHolder(RecycleBaseAdapter.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        ActiveAdapter.ViewHolder vh = (ActiveAdapter.ViewHolder) holder;
        ActiveView item = _data.get(position);
        // An empty sender id marks a row with no user sender: it gets the app icon and a fixed
        // name, and its avatar clicks do nothing.
        if (StringUtils.isNotEmpty(item.getSenderId())) {
            if (StringUtils.isNotEmpty(item.getSenderFace())) {
                // The avatar is cropped to a circle. A circular placeholder shows while it loads,
                // and the default avatar shows if loading fails.
                Glide.with(context).load(item.getSenderFace()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_circle_placeholder).error(R.drawable.ic_default_avatar).centerCrop().transform(new BitmapTransformation[]{new CropCircleTransformation(context)}).into(vh.mIvTextUserface);
            } else {
                vh.mIvTextUserface.setImageResource(R.drawable.ic_default_avatar);
            }
            vh.mTvTextUserName.setText(item.getSenderName());
        } else {
            vh.mIvTextUserface.setImageResource(R.drawable.icon);
            vh.mTvTextUserName.setText("泛销");
        }
        // Rebinding a recycled view overwrites this tag, so faceClickListener always reads the
        // item currently shown in the row.
        vh.mIvTextUserface.setTag(R.id.active_listitem_userface, item);
        vh.mIvTextUserface.setOnClickListener(faceClickListener);
        // Only isRead == 0 counts as unread; any other value hides the marker.
        if (item.getIsRead() == 0) {
            vh.mIvTextNew.setVisibility(View.VISIBLE);
        } else {
            vh.mIvTextNew.setVisibility(View.GONE);
        }
        vh.mTvTextDate.setText(StringUtils.friendly_time(item.getSendDate()));
        vh.mTvTextTitle.setText(UIHelper.parseActiveAction(item.getPrefix(), item.getTitle(), item.getSuffix()));
        // Both conditions are needed for the image form. For example, an image or voice item with
        // an empty file id falls through to the text branch and shows its objectText.
        if (EnumManage.CommentModelEnum.image.equals(item.getObjectModel()) && StringUtils.isNotEmpty(item.getObjectFileId())) {
            vh.mTvTextContent.setVisibility(View.GONE);
            vh.mIvTextImage.setVisibility(View.VISIBLE);
            vh.mVwTextVoice.setVisibility(View.GONE);
            Glide.with(context).load(item.getObjectFileId()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_error).error(R.drawable.default_error).centerCrop().into(vh.mIvTextImage);
            vh.mIvTextImage.setTag(R.id.active_listitem_image, item);
            vh.mIvTextImage.setOnClickListener(imageClickListener);
        } else if (EnumManage.CommentModelEnum.voice.equals(item.getObjectModel()) && StringUtils.isNotEmpty(item.getObjectFileId())) {
            vh.mTvTextContent.setVisibility(View.GONE);
            vh.mIvTextImage.setVisibility(View.GONE);
            vh.mVwTextVoice.setVisibility(View.VISIBLE);
            vh.mIvVoiceController.setVisibility(View.VISIBLE);
            // Clears any duration left over from the item this recycled row showed before.
            vh.mIvVoiceTime.setText("");
            // The animation is fetched on each bind and then captured by this row's click and play
            // listeners, so the icon that animates is the one for this row.
            AnimationDrawable drawable = (AnimationDrawable) context.getResources().getDrawable(R.anim.audio_animation_asc);
            // A recycled view shows the first frame unless it is bound to the clip still playing.
            if (position != audioPosition || !playerUtils.isPlaying()) {
                vh.mIvVoiceController.setBackgroundDrawable(drawable.getFrame(0));
            }
            initVoice(position, item.getObjectFileId(), vh.mVwTextVoice, vh.mIvVoiceController, drawable, vh.mIvVoiceTime);
        } else {
            vh.mTvTextContent.setVisibility(View.VISIBLE);
            vh.mIvTextImage.setVisibility(View.GONE);
            vh.mVwTextVoice.setVisibility(View.GONE);
            // The text view takes no focus and no long presses, so row-level touch handling is not
            // blocked by the content text.
            vh.mTvTextContent.setMovementMethod(MyLinkMovementMethod.getInstance());
            vh.mTvTextContent.setFocusable(false);
            vh.mTvTextContent.setDispatchToParent(true);
            vh.mTvTextContent.setLongClickable(false);
            // objectText is treated as HTML, and the resulting spans are then handed to MyURLSpan
            // for link handling.
            Spanned span = Html.fromHtml(item.getObjectText());
            vh.mTvTextContent.setText(span);
            MyURLSpan.parseLinkText(vh.mTvTextContent, span);
        }
        // A recycled row may still hold the previous item's reply view. Without this clear,
        // replies would pile up across binds.
        vh.mVwReply.removeAllViews();
        // A reply shows only when both the name and the text are non-empty; otherwise the whole
        // container is hidden.
        if (StringUtils.isNotEmpty(item.getReplyUserName()) && StringUtils.isNotEmpty(item.getReplyText())) {
            View view = getLayoutInflater(context).inflate(R.layout.v2_list_cell_comment_reply, null);
            TextView tv = (TextView) view.findViewById(R.id.comment_reply_content);
            tv.setText(item.getReplyUserName() + "：" + item.getReplyText());
            vh.mVwReply.addView(view);
            vh.mVwReply.setVisibility(View.VISIBLE);
        } else {
            vh.mVwReply.setVisibility(View.GONE);
        }
    }

    /**
     * position must be a valid index into _data. The whole list is redrawn, so the unread marker
     * for that row disappears.
     */
    public void readActive(int position) {
        ActiveView item = _data.get(position);
        item.setIsRead(1);
        this.notifyDataSetChanged();
    }

    /**
     * Tapping the row that owns audioPosition toggles its clip. Tapping any other row takes over
     * playback. For example, with row 2 playing, a tap on row 5 sets audioPosition to 5, stops the
     * player and starts row 5; a second tap on row 5 while it plays stops it.
     */
    private void initVoice(final int position, String attach, View audioLayout, final ImageView audio, final AnimationDrawable drawable, final TextView audioTime) {
        final String filePath = attach;
        audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isNotEmpty(filePath)) {
                    if (audioPosition == position) {
                        if (playerUtils.isPlaying()) {
                            playerUtils.stopPlay();
                        } else {
                            startVoice(filePath, audio, drawable, audioTime);
                        }
                    } else {
                        audioPosition = position;
                        // The player is stopped while the previous row's listener is still
                        // registered, before startVoice installs the new row's listener.
                        playerUtils.stopPlay();
                        startVoice(filePath, audio, drawable, audioTime);
                    }
                } else {
                    // A row with no file path gets a toast and leaves the player untouched.
                    AppContext.showToast("找不到语音记录,可能已经被主人删除了");
                }
            }
        });
    }

    private void startVoice(String filePath, final ImageView audio, final AnimationDrawable drawable, TextView audioTime) {
        // The player's listener is replaced on every start, so only the row started last gets its
        // icon updated. Starting plays the animation in a loop, and stopping returns the icon to
        // the first frame.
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
        // The row's time view is handed to the player together with the file path.
        playerUtils.startPlay(filePath, audioTime);
    }

    /**
     * Calls the player's stopPlay only while a clip is playing. audioPosition is left as it was,
     * so the next tap on that row starts its clip again.
     */
    public void stopPlay() {
        if (playerUtils != null) {
            if (playerUtils.isPlaying()) {
                playerUtils.stopPlay();
            }
        }
    }

    private View.OnClickListener faceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set during binding supplies the item. Rows with an empty sender id ignore
            // the click.
            ActiveView item = (ActiveView) v.getTag(R.id.active_listitem_userface);
            if (StringUtils.isNotEmpty(item.getSenderId())) {
                // The sender's own id opens the user's own profile; any other id opens that
                // member's profile.
                if (AppContext.instance().getLoginUid().equals(item.getSenderId())) {
                    UserPath.showUserInfo(context);
                } else {
                    UserPath.showMemberInfo(context, item.getSenderId());
                }
            }
        }
    };

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActiveView item = (ActiveView) v.getTag(R.id.active_listitem_image);
            // The image viewer opens only under the same condition that made binding show the
            // image.
            if (EnumManage.CommentModelEnum.image.equals(item.getObjectModel()) && StringUtils.isNotEmpty(item.getObjectFileId())) {
                MainPath.showImage(context, item.getObjectFileId());
            }
        }
    };

    /**
     * The child views are looked up once per inflated row, so binding reuses these references
     * instead of searching the layout each time.
     */
    private static class ViewHolder extends RecycleBaseAdapter.ViewHolder {
        public ImageView mIvTextUserface;
        public ImageView mIvTextNew;
        public TextView mTvTextUserName;
        public TextView mTvTextDate;
        public TextView mTvTextTitle;
        public TweetTextView mTvTextContent;
        public ImageView mIvTextImage;
        public View mVwTextVoice;
        public ImageView mIvVoiceController;
        public TextView mIvVoiceTime;
        public LinearLayout mVwReply;
        public TextView mTvTextUpdateDate;

        public ViewHolder(int viewType, View view) {
            super(viewType, view);
            mIvTextUserface = (ImageView) view.findViewById(R.id.active_listitem_userface);
            mIvTextNew = (ImageView) view.findViewById(R.id.active_listitem_new);
            mTvTextUserName = (TextView) view.findViewById(R.id.active_listitem_username);
            mTvTextDate = (TextView) view.findViewById(R.id.active_listitem_date);
            mTvTextTitle = (TextView) view.findViewById(R.id.active_listitem_title);
            mTvTextContent = (TweetTextView) view.findViewById(R.id.active_listitem_content);
            mIvTextImage = (ImageView) view.findViewById(R.id.active_listitem_image);
            mVwTextVoice = view.findViewById(R.id.active_listitem_voice);
            mIvVoiceController = (ImageView) view.findViewById(R.id.active_voice_controller);
            mIvVoiceTime = (TextView) view.findViewById(R.id.active_voice_time);
            mVwReply = (LinearLayout) view.findViewById(R.id.active_listitem_reply);
        }
    }
}
