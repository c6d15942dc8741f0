/*
 * Shows a community thread as a paged comment list below the inherited detail data. After the
 * detail loads, `fillUI` sets the title, resets to page 1 and calls `requestCommentData`. That
 * call uses either the network, through `mCommentHandler`, or a per-page cache, through
 * `CommentCacheTask`. Both paths end in `executeOnLoadCommentDataSuccess` or
 * `executeOnLoadCommentDataError`, followed by `executeOnLoadCommentFinish`. The shared `mState`
 * is 1 during a refresh, 2 during load-more and 0 once a load finishes; scrolling near the bottom
 * calls `loadMore` only in state 0. New replies come back through `onActivityResult`, deletes
 * through `DeleteOperationResponseHandler`, and broadcasts about this thread trigger a reload.
 */
package com.ralleria.app.activity.community.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.MySwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.comment.adapter.CommentAdapter;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.fragment.BaseDetailCommentFragment;
import com.ralleria.app.activity.common.fragment.ToolbarFragment;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.CommentApi;
import com.ralleria.app.api.remote.CommunityApi;
import com.ralleria.app.cache.CacheManager;
import com.ralleria.app.cache.ReadCacheTask;
import com.ralleria.app.cache.SaveCacheTask;
import com.ralleria.app.model.entity.Comment;
import com.ralleria.app.model.entity.Community;
import com.ralleria.app.model.entity.list.CommentList;
import com.ralleria.app.path.CommentPath;
import com.ralleria.app.path.CommunityPath;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.app.ui.dialog.DialogHelper;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TDevice;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Serves as the adapter's reply-button and reply-row listener, routing both clicks to reply or
 * delete actions.
 */
public class CommunityFragment extends BaseDetailCommentFragment<Community>
		implements CommentAdapter.OnReplyBtnClickListener,	CommentAdapter.OnReplyClickListener {
	
	private static final String TAG = CommunityFragment.class.getSimpleName();
	/** 数据缓存key前缀 */
	private static final String NEWS_CACHE_KEY = "community_";
	
	/** 页面名称 */
	private static final String FORM_SCREEN = "community_screen";
	
	//评论列表缓存key
	private static final String COMMENT_LIST_CACHE_KEY = "comment_list_";
	private MySwipeRefreshLayout mSwipeRefresh;
	/**评论列表*/
	private RecyclerView mListView;
	private CommentAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;
	/*当前页码*/
	private int mCurrentPage;
	
	//保存的EmptyLayout的状态值
	private int mStoreEmptyState = -1;
	/**
	 * At most one cache read is kept here, and `readCommentCacheData` cancels it before starting
	 * another.
	 */
	private ReadCacheTask<CommentList> mCommentCacheTask;
	/**评论数据的类型*/
	private static final int COMMENT_LIST_DATATYPE = 225;
	/**
	 * Reply screens are started with this code, and `onActivityResult` acts only on results
	 * carrying it.
	 */
	private static final int REQUEST_CODE = 0x0010;

	@Override
	protected String getTargetClass() {
		return "community";
	}
	
	@Override
	public void setToolBarFragment(ToolbarFragment fragment) {
		super.setToolBarFragment(fragment);
		
		// The view-comment action is hidden because this screen already is the comment list.
		mToolBarFragment.setActionVisiable(ToolbarFragment.ToolAction.ACTION_VIEW_COMMENT, false);
	}
	
	@Override
	protected int getLayoutRes() {
		return R.layout.v3_fragment_comment_list;
	}
	
	@Override
	protected void initViews(View view) {
		super.initViews(view);

		mCurrentPage = 1;
		
		mSwipeRefresh = (MySwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
		mSwipeRefresh.setColorSchemeResources(R.color.main_blue,
				R.color.main_gray,
				R.color.main_black,
				R.color.main_purple);
		mSwipeRefresh.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				refreshListView();
			}
		});
		
		mListView = (RecyclerView) view.findViewById(R.id.recycleView);
		mListView.setOnScrollListener(mScrollListener);
		
		mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mListView.setLayoutManager(mLayoutManager);
		mListView.setHasFixedSize(true);
		mListView.setItemAnimator(new DefaultItemAnimator());
		// `mAdapter` outlives the view, so a rebuilt view reuses it and its loaded comments. The
		// empty layout is set to state 4, the same state used after data arrives.
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
			mEmptyLayout.setErrorType(4);
		} else {
			mAdapter = getListAdapter();
			mListView.setAdapter(mAdapter);
		}
		if (mStoreEmptyState != -1) {
			mEmptyLayout.setErrorType(mStoreEmptyState);
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 发表评论成功
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
			int pos = data.getIntExtra("bundle_key_position", -1);
			Comment comment = (Comment) data.getSerializableExtra("bundle_key_comment");
			if (comment != null) {
				if(StringUtils.isNotEmpty(comment.getParentId()) && pos >= 0) {
					Comment refCmt = (Comment) mAdapter.getItem(pos);
					if(refCmt != null) {
						if(refCmt.getChildren() == null) {
							List<Comment> children = new ArrayList<Comment>();
							children.add(comment);
							((Comment) mAdapter.getItem(pos)).setChildren(children);
						} else {
							((Comment) mAdapter.getItem(pos)).getChildren().add(comment);
						}
						mAdapter.notifyDataSetChanged();
					}
				} else {
					mAdapter.addItem(0, comment);
				}
			}
		}
		
	}

	/**获取ListView的适配器*/
	private CommentAdapter getListAdapter() {
		CommentAdapter commentAdapter = new CommentAdapter(getActivity());
		commentAdapter.setOnReplyBtnClickListener(this);
		commentAdapter.setOnReplyClickListener(this);
		return commentAdapter;
	}
	
	protected void refreshListView() {
		// Resetting to page 1 with `mState` 1 makes the success handler clear the adapter before
		// adding the fresh page.
		mCurrentPage = 1;
		mState = 1;
		//发起刷新数据请求
		requestCommentData(true);
	}

	public void loadMore() {
		// Runs only when idle and when the adapter state is 1, which is set after a full page
		// arrives. `mState` 2 makes the next success append rather than replace.
		if (mState == 0 && mAdapter.getState() == 1) {
			mCurrentPage++;
			mState = 2;
			//发起获取更多数据请求
			requestCommentData(true);
		}
	}
	
	private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

			int totalItemCount = mLayoutManager.getItemCount();

			// 判断是否滚动到底部
			if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
				if (mState == 0 && mAdapter != null
						&& mAdapter.getDataSize() > 0) {
					loadMore();
				}
			}
		}
	};
	
	/**BEGIN 具体请求 */
	
	/**评论数据Handler*/
	protected AsyncHttpResponseHandler mCommentHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// A null list, a missing result or a result that is not OK is thrown as an exception.
			// The catch routes it to `onFailure`, which shows the error and falls back to the
			// cache.
			try {
				CommentList comments = parseCommentData(new String(responseBody));
				if(comments == null) {
					throw new RuntimeException(getString(R.string.error_view_load_error));
				}
				com.ralleria.app.model.Result res = comments.getResult();
				if (res == null){
					throw new RuntimeException(getString(R.string.error_view_load_error));
				}
				if(res.OK()) {
					executeOnLoadCommentDataSuccess(comments);
					//保存到缓存
					saveCommentCache(comments);
				} else {
					throw new RuntimeException(res.getErrorMessage());
				}
				// `executeOnLoadCommentFinish` is reached here only on success. On the failure
				// path it is called by the cache task listeners instead.
				executeOnLoadCommentFinish();
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(statusCode, headers, responseBody, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			//请求失败
			executeOnLoadCommentDataError(error.getMessage());
			//读取缓存数据
			readCommentCacheData(getCommentCacheKey());
		}
	};
	
	/**
	 * CommentList对象的json解析
	 * @param responseData 返回的json字符串
	 */
	protected CommentList parseCommentData(String responseData) throws Exception {
		return CommentList.parse(responseData);
	}
	
	/** 发出访问webserivice的请求*/
	protected void sendRequestCommentData() {
		//评论列表
        CommentApi.getCommentList(COMMENT_LIST_DATATYPE, mCurrentPage, keyId, mCommentHandler);
	}
	
	/** 1.判断是否有网络，是则直接发起请求，否则先读取缓存数据 */
	protected void requestCommentData(boolean isCache) {
		String key = getCommentCacheKey();
		// Online, this requests from the network when the cache flag is not set or when `isCache`
		// is true, and every caller here passes true. Offline, only the cache for the current page
		// key is read.
		if(TDevice.hasInternet()
				&& (!CacheManager.isReadDataCache(getActivity(), key) || isCache)) {
			//发起请求
			sendRequestCommentData();
		} else {
			//读取缓存
			readCommentCacheData(key);
		}
	}
	
	/**
	 * 2.读取缓存数据
	 * @param cacheKey 缓存key
	 */
	private void readCommentCacheData(String cacheKey) {
		cancelCommentReadCache();
		mCommentCacheTask = new CommentCacheTask(getActivity());
		mCommentCacheTask.setLoadDataSuccessListener(new ReadCacheTask.OnLoadDataSuccessListener<CommentList>() {
			@Override
			public void executeOnLoadDataSuccess(CommentList entity) {
				executeOnLoadCommentDataSuccess(entity);
				executeOnLoadCommentFinish();
			}
		});
		mCommentCacheTask.setLoadDataErrorListener(new ReadCacheTask.OnLoadDataErrorListener() {
			@Override
			public void executeOnLoadDataError(String message) {
				executeOnLoadCommentDataError(message);
				executeOnLoadCommentFinish();
			}
		});
		// The task receives the key for the current page, so each page is read from its own cache
		// entry.
		mCommentCacheTask.execute(new String[] { cacheKey });
	}

	/**
	 * Adds nothing beyond fixing the cache task's type to `CommentList`.
	 */
	private class CommentCacheTask extends ReadCacheTask<CommentList> {

		public CommentCacheTask(Context context) {
			super(context);
		}
	}
	
	private void cancelCommentReadCache() {
		if(mCommentCacheTask != null) {
			mCommentCacheTask.cancel(true);
			mCommentCacheTask = null;
		}
	}
	
	/** 3.保存缓存数据 */
	protected void saveCommentCache(CommentList dictEntryList) {
		// Saves the result under the current page key, next to the other pages of the thread.
		new SaveCacheTask(getActivity(), dictEntryList,  getCommentCacheKey()).execute();
	}

	/** 4.读取缓存数据成功或者访问webservice成功，更新界面 */
	protected void executeOnLoadCommentDataSuccess(CommentList commentList) {
		List<Comment> dataList = commentList.getList();
		
		// In state 1 (refresh) the list is replaced. In state 2 (load more) the new page is
		// appended.
		if(mState == 1) {
			mAdapter.clear();
		}
		mAdapter.addData(dataList);
		mEmptyLayout.setErrorType(4);
		
		// An empty first page shows empty state 3. A short page sets adapter state 2, meaning no
		// more pages; for example, 7 items with a page size of 20. A full page sets state 1, which
		// lets `loadMore` fetch the next page.
		if(dataList.size() == 0 && mState == 1) {
			mEmptyLayout.setErrorType(3);
		} else if (dataList.size() < TDevice.getPageSize()) {
			/*无更多数据了*/
			if(mState == 1) {
				mAdapter.setState(2);
			} else {
				mAdapter.setState(2);
			}
		} else {
			/*该类型下还有数据*/
			mAdapter.setState(1);
		}
	}
	
	/** 5.读取缓存数据失败或者访问webservice失败，更新界面 */
	protected void executeOnLoadCommentDataError(String msg) {
		// If page 1 fails, the empty layout shows error state 1. If a later page fails, the loaded
		// list stays visible and the adapter footer shows state 5.
		if(mCurrentPage == 1) {
			mEmptyLayout.setErrorType(1);
		} else {
			mEmptyLayout.setErrorType(4);
			mAdapter.setState(5);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/** 6.更新界面结束 */
	public void executeOnLoadCommentFinish() {
		// Setting `mState` back to 0 is what lets `loadMore` and the scroll listener start another
		// load.
		mSwipeRefresh.setRefreshing(false);
		mState = 0;
	}
	
	/**获取缓存key*/
	private String getCommentCacheKey() {
		// The page number is part of the key, so each page of one thread is stored under its own
		// key. For example, user "u1", keyId "k9", page 1 and page size 20 give
		// "comment_list_u1_225_k9_1_20".
		return new StringBuffer(COMMENT_LIST_CACHE_KEY)
				.append(AppContext.instance().getLoginUid()).append("_")
				.append(COMMENT_LIST_DATATYPE).append("_")
				.append(keyId)
				.append("_")
				.append(mCurrentPage).append("_")
				.append(TDevice.getPageSize()).toString();
	}
	
	/** END 具体请求 */
	
	@Override
	public void onReplyBtnClick(int _position, Comment _comment) {
		if(_comment != null) {
			final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
			final Comment comment = _comment;
			
			// The logged-in author of a comment gets a choice: item 0 replies and item 1 deletes.
			// Anyone else goes straight to reply. Top-level comments pass index -1.
			if(AppContext.instance().isLogin() && AppContext.instance().getLoginUid().equals(comment.getCreaterId())) {
				String[] items = new String[] { getString(R.string.reply), getString(R.string.delete) };
				dialog.setItemsWithoutChk(items, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dialog.dismiss();
						if(position == 0) {
							handleReplyComment(_position, -1, _comment);
						} else if(position == 1) {
							handleDeleteComment(_position, -1, _comment);
						}
					}
				});
				dialog.show();
			} else {
				handleReplyComment(_position, -1, _comment);
			}
		}
	}
	
	@Override
	public void onReplyClick(int _position, int _index, Comment _comment) {
		if(_comment != null) {
			final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
			final int index = _index;
			final Comment comment = _comment;
			
			// Works the same way as `onReplyBtnClick`, but for a reply inside a comment, so the
			// reply's `index` is carried through.
			if(AppContext.instance().isLogin() && AppContext.instance().getLoginUid().equals(comment.getCreaterId())) {
				String[] items = new String[] { getString(R.string.reply), getString(R.string.delete) };
				dialog.setItemsWithoutChk(items, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dialog.dismiss();
						if(position == 0) {
							handleReplyComment(_position, index, _comment);
						} else if(position == 1) {
							handleDeleteComment(_position, index, _comment);
						}
					}
				});
				dialog.show();
			} else {
				handleReplyComment(_position, index, _comment);
			}
		}
	}
	
	private void handleReplyComment(int position, int index, Comment reply) {
		// `REQUEST_CODE` ties the result to `onActivityResult`. The position is forwarded, but
		// `index` is not passed on.
		CommentPath.showReplyCommentForResult(this, REQUEST_CODE, keyId, getTargetClass(), position, reply, null);
	}
	
	private void handleDeleteComment(final int position, final int index, final Comment comment) {
		// The delete runs only after the user confirms. The handler receives the comment, position
		// and index in that order, which matches how `onSuccess` reads its args.
		UIHelper.showSureDialog(getActivity(), 0 , R.string.form_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppContext.showToastShort(R.string.deleting);
				
				CommentApi.methodComment(comment.getId(), "del", "", new DeleteOperationResponseHandler(comment, position, index));
				
			}
		});
	}
	
	@Override
	protected void fillUI() {
		// The subject becomes the title only when the host activity is a `DetailActivity`.
		if(StringUtils.isNotEmpty(entity.getSubject()) && (getActivity() instanceof DetailActivity)) {
			((DetailActivity) getActivity()).setActionBarTitle(entity.getSubject());
		}
		
		// Each fill of the detail restarts the comment list as a page-1 refresh, with the empty
		// layout in state 2 until data arrives.
		mCurrentPage = 1;
		mState = 1;
		//初始化评论
		mEmptyLayout.setErrorType(2);
		requestCommentData(true);
		if(mToolBarFragment != null){
			mToolBarFragment.setCommentCount(entity.getAnswerCount());
		}
	}

	@Override
	protected String getCacheKeyPrefix() {
		return NEWS_CACHE_KEY;
	}

	@Override
	protected void sendRequestData() {
		CommunityApi.getCommunityDetail(keyId, mHandler);
	}

	@Override
	protected Community parseData(String responseData) throws Exception {
		return Community.parse(responseData);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.detail_community_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
        switch (item.getItemId()) {
	        case R.id.main_menu_info:
	        	// A record with a business id opens the community detail view. One without opens
	        	// the community input screen with mode 1 and the record id.
	        	if(entity != null) {
	        		if(StringUtils.isNotEmpty(entity.getBusinessId())) {
	        			CommunityPath.showCommunityDetail(getActivity(), entity.getId(), null);
	        		} else {
	        			CommunityPath.showCommunityInput(getActivity(), 1, entity.getId());
	        		}
	        	}
	        	break;
	        default:
	        	result = super.onOptionsItemSelected(item);
        }
		
		return result;
	}
	
	/**
	 * 处理删除评论业务处理
	 * @ClassName DeleteOperationResponseHandler
	 */
	class DeleteOperationResponseHandler extends OperationResponseHandler {
		DeleteOperationResponseHandler(Object... args) {
			super(args);
		} 

		@Override
		public void onSuccess(int code, String result, Object[] args) {
			// The casts depend on the argument order used in `handleDeleteComment`.
			Comment comment = (Comment) args[0];
			int position = (Integer) args[1];
			int index = (Integer) args[2];
			// 删除评论
			try {
				com.ralleria.app.model.Result res = com.ralleria.app.model.Result.parse(result);
				if(res.OK()) { 
					AppContext.showToastShort(R.string.delete_success);
					// Removes the comment by position and index, where index -1 means a top-level
					// comment.
					mAdapter.removeItem(position, index);
				} else {
					AppContext.showToastShort(res.getErrorMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A response that cannot be parsed is reported as a delete failure.
				onFailure(code, e.getMessage(), args);
			}
		}

		@Override
		public void onFailure(int code, String errorMessage, Object[] args) {
			AppContext.showToastShort(R.string.delete_fail);
		}
	}
	

	@Override
	protected IntentFilter getDetailChangedIntentFilter() {
		IntentFilter filter = super.getDetailChangedIntentFilter();
		// Adding the community action to the inherited filter lets `onDetailChange` receive edits
		// to this record.
		filter.addAction("com.ralleria.app.FORM_COMMUNITY");
		return filter;
	}
	
	@Override
	protected void onCommentChanged(String id, int opt, Comment comment, int position) {
		// Only events for this thread count. `opt` 1 with position -1 adds one to the answer
		// count, caches the updated entity, updates the toolbar count and reloads page 1.
		if(id.equals(keyId)) {
			if(1 == opt && position == -1) {
				if(entity != null) {
					entity.setAnswerCount(entity.getAnswerCount() + 1);
					
					saveCache(entity);
					
					if(mToolBarFragment != null){
						mToolBarFragment.setCommentCount(entity.getAnswerCount());
					}
					
					refreshListView();
				}
			}
		}
	}
	
	@Override
	protected void onDetailChange(Context context, Intent intent) {
		super.onDetailChange(context, intent);
		
		if("com.ralleria.app.FORM_COMMUNITY".equals(intent.getAction())) {
			String msg_keyId = intent.getStringExtra("BUNDLE_KEY_FORM_KEYID");
			// The record's detail is reloaded only when the broadcast names this thread.
			if(msg_keyId.equals(keyId)) {
				requestData(true);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
        MobclickAgent.onPageStart(FORM_SCREEN); //统计页面
        MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (mAdapter != null) {
			// Playback started from the comment list is stopped once the screen is no longer
			// visible.
			mAdapter.stopPlay();
		}
	}
	
}
