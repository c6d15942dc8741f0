/*
 * Shows a paged list of comments for one entity and routes taps on them into reply, delete and
 * approval actions. Pages come from CommentApi.getCommentList, using the base fragment's dataType,
 * mCurrentPage and keyId, and are parsed by CommentList.parse. A reply opens the reply screen for
 * a result under REQUEST_CODE. onActivityResult then puts the returned comment either under the
 * item at the returned position or at the top of the list. Deletes and approvals are server calls
 * whose handlers update the adapter or broadcast the change. onAttach places an EmojiFragment in
 * the host's emoji_container, and onCreate hides that container.
 */
package com.ralleria.app.activity.comment.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.comment.adapter.CommentAdapter;
import com.ralleria.app.activity.common.view.InputAlertDialog;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.CommentApi;
import com.ralleria.app.base.v2.BaseRecycleViewFragment;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.base.v3.BaseActivity;
import com.ralleria.app.emoji.EmojiFragment;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Comment;
import com.ralleria.app.model.entity.list.CommentList;
import com.ralleria.app.path.CommentPath;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.app.ui.dialog.DialogHelper;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 根据相关实体获取评论列表
 */
public class CommentListFragment extends BaseRecycleViewFragment<CommentList, Comment>
         implements EmojiFragment.EmojiTextListener, CommentAdapter.OnReplyBtnClickListener,CommentAdapter.OnReplyClickListener
{
	
	protected static final String TAG = CommentListFragment.class.getSimpleName();

	/**
	 * Argument key that initCustomArguments reads into _targetClass, which is later handed to the
	 * reply screen.
	 */
	public static final String BUNDLE_KEY_TARGETCLASS = "BUNDLE_KEY_TARGETCLASS";
	protected String _targetClass;

	/**
	 * Passed when starting the reply screen; onActivityResult acts only on results that carry this
	 * code.
	 */
	private static final int REQUEST_CODE = 10001;
	
	protected int _curPosition;
	protected String _content,_toUserId,_targetId;
	protected Comment _parent;

	/**
	 * Created in every onAttach; onBackPressed hands back presses to it.
	 */
	private EmojiFragment mEmojiFragment;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUEST_CODE){ // 来自评论的发表返回
                // The position defaults to -1 when the extra is absent, and that sends the comment
                // down the top-of-list branch.
                int position = data.getIntExtra(CommentReplyFragment.BUNDLE_KEY_POSITION, -1);
                Comment comment = (Comment) data.getSerializableExtra(CommentReplyFragment.BUNDLE_KEY_COMMENT);
                if(comment != null){
                    // A reply with a parent id and a valid position is appended to the children of
                    // the item at that position, for example position 2 adds to item 2's list. Any
                    // other returned comment is inserted at index 0.
                    if(StringUtils.isNotEmpty(comment.getParentId()) && position >= 0){
                        Comment parentItem = mAdapter.getItem(position);
                        // If no item exists at the position, the new comment is dropped without
                        // any change.
                        if(parentItem == null) {
                            return;
                        }
                        // A child list is created on the first reply, so later replies can simply
                        // be added to it.
                        if (parentItem.getChildren() == null) {
                            List<Comment> comments = new ArrayList<>();
                            comments.add(comment);
                            mAdapter.getItem(position).setChildren(comments);
                        } else {
                            mAdapter.getItem(position).getChildren().add(comment);
                        }
                        // Adding to a child list is not an adapter insert, so the whole data set
                        // is refreshed.
                        mAdapter.notifyDataSetChanged(); // 刷新
                    }else{
                        mAdapter.addItem(0, comment); // 直接加到列表顶部
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires a BaseActivity host, and its layout must contain emoji_container for
		// the replace to succeed.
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
		// The keyboard starts hidden and the window resizes for it. The emoji input area is also
		// hidden on this list screen.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getActivity().findViewById(R.id.emoji_container).setVisibility(
				View.GONE);
	}

	@Override
	protected void initCustomArguments(Bundle args) {
		// _targetClass is set only when the key is present; otherwise it stays null.
		if (args.containsKey(BUNDLE_KEY_TARGETCLASS)) {
			_targetClass = args.getString(BUNDLE_KEY_TARGETCLASS);
		}
	}

    @Override
    protected RecycleBaseAdapter<Comment> getListAdapter() {
        // The adapter reports taps back through this fragment's two listener interfaces:
        // onReplyClick and onReplyBtnClick.
        CommentAdapter adapter = new CommentAdapter(getActivity());
        adapter.setOnReplyBtnClickListener(this);
        adapter.setOnReplyClickListener(this);
        return adapter;
    }

    @Override
    protected boolean isNeedListDivider() {
        return false;
    }
	
	@Override
	protected String getCacheKeyPrefix() {
		return CACHE_KEY_PREFIX;
	}

	@Override
	protected CommentList parseList(String json) throws Exception {
		return CommentList.parse(json);
	}

	@Override
	public boolean onBackPressed() {
		// Once the emoji fragment exists, its result alone decides whether the back press is
		// consumed; super is used only before onAttach has run.
		if (mEmojiFragment != null) {
			return mEmojiFragment.onBackPressed();
		} else {
			return super.onBackPressed();
		}
	}

	@Override
	protected void sendRequestData()
    {
        // Results arrive through the base fragment's mHandler and are turned into a CommentList by
        // parseList.
        CommentApi.getCommentList(dataType, mCurrentPage,keyId, mHandler);
	}

    private void handleReplyComment(int _position,int _index,Comment _comment) {
        // Passes the list position so that onActivityResult can attach the returned reply under
        // the right item.
        CommentPath.showReplyCommentForResult(this, REQUEST_CODE,keyId, _targetClass, _position, _comment, null);
    }

    private void handleDeleteComment(final int _position, final int _index, final Comment _comment) {
        // Asks for confirmation before anything is sent. The handler gets the comment, position
        // and index in that order, which is the order DeleteOperationResponseHandler reads them
        // back from args.
        UIHelper.showSureDialog(getActivity(),0,R.string.form_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppContext.showToastShort(R.string.deleting);
                CommentApi.methodComment(_comment.getId(), "del", "", new DeleteOperationResponseHandler(_comment, _position, _index));
            }
        });
    }

    /**
     * isApprove is 1 for agree and 0 for disagree, as the two approval dialog buttons pass it.
     * content is the opinion the user typed.
     */
    private void handleApproveComment(final Comment _comment, int isApprove, String content) {
        AppContext.showToastShort(R.string.operation_publishing);
        CommentApi.approveComment(_comment.getId(), isApprove, content, new ApproveOperationResponseHandler((_comment)));
    }

    @Override
    public void onSendClick(String content) {

	}

    /**
     * 点击每一条评论触发方法，如果评论为当前用户则显示【回复】和【删除】操作，否则直接回复
     * @param _position
     * @param _index
     * @param _comment
     */
    @Override
    public void onReplyClick(final int _position,final int _index, final Comment _comment) {
        // A null comment is ignored.
        if (_comment != null) {
           final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
            // A comment counts as the user's own only when someone is logged in and the login uid
            // equals the comment's creator id.
            boolean isAllow = AppContext.instance().isLogin() && AppContext.instance().getLoginUid().equals(_comment.getCreaterId());
            if(isAllow){ // 如果是自己的评论
                String[] items = new String[]{getString(R.string.reply), getString(R.string.delete)};
                dialog.setItemsWithoutChk(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        // Positions 0 and 1 follow the order of items, which is reply then delete.
                        if(position == 0){
                            handleReplyComment(_position, _index, _comment);
                        }else if(position == 1){
                            handleDeleteComment(_position,_index,_comment);
                        }
                    }
                });
                dialog.show();
            }else{ // 不是自己的评论
                handleReplyComment(_position, _index, _comment);
            }
        }
    }

    /**
     * 点击每一条评论的回复触发方法，1.如果评论处于请审状态，则显示【审批】操作，
     * 2.否则如果评论为当前用户则显示【回复】和【删除】操作，3.否则直接回复
     * @param _position
     * @param _comment
     */
    @Override
    public void onReplyBtnClick(final int _position, final Comment _comment) {
        if (_comment != null){
            // Comments in the request state offer only approval. Only the logged-in user whose uid
            // equals the comment's toUsersId may approve.
            if(_comment.getCommentState() != null && EnumManage.CommentState.request.equals(_comment.getCommentState())){
                // 如果是请审状态
                if(AppContext.instance().isLogin() && AppContext.instance().getLoginUid().equals(_comment.getToUsersId())) {
                    // 当前登录用户是否有权限进行审批
                    final InputAlertDialog dialog = new InputAlertDialog(getActivity(), "意见", "请输入意见");
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            String content = dialog.getContentText();
                            handleApproveComment(_comment,0,content);
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            String content = dialog.getContentText();
                            handleApproveComment(_comment,1,content);
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }else {
                    AppContext.showToastShort("您没有权限进行审批操作！");
                }
            }else{ // 如果不是请审状态,点击评论的回复触发方法，显示【删除】或【回复】操作
                // This branch passes -1 as the index, whereas onReplyClick forwards the index that
                // the adapter supplied.
                final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
                boolean isAllow = AppContext.instance().isLogin() && AppContext.instance().getLoginUid().equals(_comment.getCreaterId());
                if(isAllow){ // 如果是自己的评论
                    String[] items = new String[]{getString(R.string.reply), getString(R.string.delete)};
                    dialog.setItemsWithoutChk(items, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialog.dismiss();
                            if(position == 0){
                                handleReplyComment(_position, -1, _comment);
                            }else if(position == 1){
                                handleDeleteComment(_position,-1,_comment);
                            }
                        }
                    });
                    dialog.show();
                }else{ // 不是自己的评论
                    handleReplyComment(_position, -1, _comment);
                }
            }
        }
    }

    /**
     * Expects the approved Comment as args[0], as handleApproveComment passes it.
     */
    class ApproveOperationResponseHandler extends OperationResponseHandler {

        ApproveOperationResponseHandler(Object... args){
            super(args);
        }

        @Override
        public void onSuccess(int statusCode, String responseBody, Object[] args) {
            Comment comment = (Comment) args[0];
            try {
                Result res = Result.parse(responseBody);
                if (res.OK()) {
                    AppContext.showToastShort(R.string.operation_publish_success);
                    // Tells other screens that the comment changed, keyed by its target id.
                    UIHelper.sendBroadCastCommentChanged(AppContext.instance(), comment.getTargetId(), 3, comment, 0);
                    // After a successful approval the change is broadcast and the host activity, if
                    // still there, is closed.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    AppContext.showToastShort(res.getErrorMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse error is treated like a network failure and produces the generic
                // publish-fail toast.
                onFailure(statusCode, e.getMessage(), args);
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMessage, Object[] args) {
            AppContext.showToastShort(R.string.operation_publish_fail);
        }
    }

    /**
     * Reads args[0], args[1] and args[2] as comment, position and index; the unboxing casts depend
     * on that order.
     */
    class DeleteOperationResponseHandler extends OperationResponseHandler {

        DeleteOperationResponseHandler(Object... args){
            super(args);
        }

        @Override
        public void onSuccess(int statusCode, String responseBody, Object[] args) {
            Comment comment = (Comment) args[0];
            int _position = (int) args[1];
            int _index = (int) args[2];
            try {
                Result res = Result.parse(responseBody);
                if (res.OK()) {
                    AppContext.showToastShort(R.string.delete_success);
                    ((CommentAdapter)mAdapter).removeItem(_position,_index); // 删除相关节点
                } else {
                    AppContext.showToastShort(res.getErrorMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(statusCode, e.getMessage(), args);
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMessage, Object[] args) {
            AppContext.showToastShort(R.string.delete_fail);
        }
    }

	@Override
	public void onStop() {
		super.onStop();
		// Stops any voice playback the adapter started once the fragment is no longer visible.
		if (mAdapter != null && mAdapter instanceof CommentAdapter) {
			((CommentAdapter) mAdapter).stopPlay();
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
	
	/**
	 * Returned by getCacheKeyPrefix.
	 */
	private static final String CACHE_KEY_PREFIX = "comment_list_";

	private static final String FORM_SCREEN = "comment_list_screen";
}
