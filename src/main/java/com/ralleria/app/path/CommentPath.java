package com.ralleria.app.path;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralleria.app.model.entity.Comment;
import com.ralleria.app.path.model.SimpleBackPage;

public class CommentPath extends BasePath {

	/**
	 * 显示评论列表
	 * 
	 * @param context
	 *            上下文
	 * @param dataType
	 *            数据类型
	 * @param keyId
	 *            跳转界面的ID
	 * @param targetClass
	 *            跳转界面类名
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showCommentList(Activity context, int dataType, String keyId, String targetClass, int[] startingLocation) {
		Bundle args = new Bundle();
		// The comment list is scoped by this key id together with dataType. Pick mode stays NONE.
		args.putString("BUNDLE_KEY_DISPLAY_KEYID", keyId);
		args.putInt("BUNDLE_KEY_DISPLAY_TYPE", dataType);
		args.putInt("BUNDLE_KEY_DISPLAY_OPERATE", LISTVIEW_OPERATE_NONE);
		args.putString("BUNDLE_KEY_TARGETCLASS", targetClass);
		showSimpleBack(context, SimpleBackPage.COMMENT_LIST, args, startingLocation);
	}

	/**
	 * 显示回复评论界面
	 * 
	 * @param context
	 *            上下文
	 * @param requestCode
	 *            requestCode
	 * @param targetId
	 *            targetId
	 * @param targetClass
	 *            类名
	 * @param position
	 *            位置
	 * @param comment
	 *            评论实体
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showReplyCommentForResult(Activity context, int requestCode, String targetId, String targetClass, int position, Comment comment, int[] startingLocation) {
		Bundle args = new Bundle();
		// The reply page reads lowercase keys, unlike the BUNDLE_KEY_ constants elsewhere. These
		// exact strings must match the reading side.
		args.putString("bundle_key_targetId", targetId);
		args.putString("bundle_key_targetClass", targetClass);
		args.putInt("bundle_key_position", position);
		// The comment entity goes in through putSerializable, so Comment must remain Serializable.
		args.putSerializable("bundle_key_comment", comment);
		showSimpleBackForResult(context, requestCode, SimpleBackPage.REPLY_COMMENT, args, startingLocation);
	}

	/**
	 * 显示回复评论界面
	 * 
	 * @param fragment
	 *            上下文
	 * @param requestCode
	 *            requestCode
	 * @param targetId
	 *            targetId
	 * @param targetClass
	 *            类名
	 * @param position
	 *            位置
	 * @param comment
	 *            评论实体
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showReplyCommentForResult(Fragment fragment, int requestCode, String targetId, String targetClass, int position, Comment comment, int[] startingLocation) {
		// The arguments match the Activity overload. The result goes to this fragment's
		// onActivityResult, and the host activity turns off the animation.
		Bundle args = new Bundle();
		args.putString("bundle_key_targetId", targetId);
		args.putString("bundle_key_targetClass", targetClass);
		args.putInt("bundle_key_position", position);
		args.putSerializable("bundle_key_comment", comment);
		showSimpleBackForResult(fragment, requestCode, SimpleBackPage.REPLY_COMMENT, args, startingLocation);
	}
}
