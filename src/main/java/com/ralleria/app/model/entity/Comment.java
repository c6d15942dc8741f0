/*
 * Holds one comment, which may be a reply (parentId), carry a picture or voice file, carry an
 * approval state, and hold nested replies and a forwarded comment. parse(JSONObject) builds the
 * tree recursively: each child and the referred comment go through the same method, so any depth
 * of nesting is read. Fields marked as submit only are set by the caller before posting; parse
 * never touches them.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论
 */
public class Comment extends Entity {

	private static final long serialVersionUID = -4863075018523517304L;

	private String parentId;// 所回复评论的Id
	/**
	 * Only for building a reply; parsing fills parentId instead.
	 */
	private Comment parent;// 所回复的评论（只用于提交）
	private String toUsersId;// 接收人Id
	private String toUsersName;// 接收人
	private String targetClass;// 所属单据类型
	private String targetId;// 所属单据Id
	private EnumManage.CommentModelEnum model;// 评论类型，文字评论为null
	private String text;// 内容
	private String filePath;// 图片、语音的下载地址
	/**
	 * A local path set before posting; the upload step reads it, and parse leaves it null.
	 */
	private String tempFilePath;// 待上传的本地文件（只用于提交）
	private EnumManage.CommentState commentState;// 审批状态，普通评论为null
	private List<Comment> children;// 回复
	private Comment refer;// 转发的评论

	public String getParentId() {
		return parentId;
	}

	public Comment getParent() {
		return parent;
	}

	public void setParent(Comment parent) {
		this.parent = parent;
	}

	public String getToUsersId() {
		return toUsersId;
	}

	public void setToUsersId(String toUsersId) {
		this.toUsersId = toUsersId;
	}

	public String getToUsersName() {
		return toUsersName;
	}

	public String getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public EnumManage.CommentModelEnum getModel() {
		return model;
	}

	public void setModel(EnumManage.CommentModelEnum model) {
		this.model = model;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getTempFilePath() {
		return tempFilePath;
	}

	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}

	public EnumManage.CommentState getCommentState() {
		return commentState;
	}

	public List<Comment> getChildren() {
		return children;
	}

	public void setChildren(List<Comment> children) {
		this.children = children;
	}

	public Comment getRefer() {
		return refer;
	}

	/**
	 * 解析应答中的评论，没有data对象时返回null
	 */
	public static Comment parse(String json) throws AppException {
		// Passes the JSONObject parser below to the inherited response handling.
		return parse(json, Comment::parse);
	}

	/**
	 * model、commentState必须是常量名称，否则整条解析失败；children为空时为null，refer只在带id时解析
	 */
	public static Comment parse(JSONObject tempObject) throws AppException {
		try {
			Comment entity = new Comment();
			entity.parseEntity(tempObject);
			entity.parentId = tempObject.optString("parentId");
			entity.toUsersId = tempObject.optString("toUsersId");
			entity.toUsersName = tempObject.optString("toUsersName");
			entity.targetClass = tempObject.optString("targetClass");
			entity.targetId = tempObject.optString("targetId");
			if (StringUtils.isNotEmpty(tempObject.optString("model")))
				entity.model = EnumManage.CommentModelEnum.valueOf(tempObject.getString("model"));
			entity.text = tempObject.optString("text");
			// The server path becomes a download URL through fileUrl.
			entity.filePath = fileUrl(tempObject.optString("filePath"));
			if (StringUtils.isNotEmpty(tempObject.optString("commentState")))
				entity.commentState = EnumManage.CommentState.valueOf(tempObject.getString("commentState"));
			JSONArray children = tempObject.optJSONArray("children");
			// An absent or empty array leaves children null, so callers must check for null.
			if (children != null && children.length() > 0) {
				entity.children = new ArrayList<Comment>();
				for (int i = 0; i < children.length(); i++) {
					JSONObject child = children.optJSONObject(i);
					// Entries without an id are skipped, but a child that fails parsing fails its
					// parent too.
					if (child != null && StringUtils.isNotEmpty(child.optString("id")))
						entity.children.add(parse(child));
				}
			}
			JSONObject refer = tempObject.optJSONObject("refer");
			// A refer object without an id key is ignored and refer stays null.
			if (refer != null && refer.has("id"))
				entity.refer = parse(refer);
			return entity;
		} catch (Exception e) {
			// Errors from nested children or refer surface here as one AppException for the top
			// comment.
			throw AppException.json(e);
		}
	}
}
