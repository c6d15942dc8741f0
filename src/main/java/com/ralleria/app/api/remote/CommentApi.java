/*
 * Builds parameters for the comment endpoints and hands them, with the caller's handler, to the
 * inherited getResult for listing or to postResult for create, approve and method calls. Each call
 * makes its own RequestParams, so calls share no state. createComment sends only the fields that
 * are set and can attach one file named by a local path.
 */
package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.model.entity.Comment;
import com.ralleria.app.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class CommentApi extends BaseApi {

    /**
     * 获取评论列表
     *
     * @param catalog
     * @param pageIndex
     * @param keyId
     * @param handler
     */
    public static void getCommentList(int catalog, int pageIndex, String keyId,
                                      AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("catalog", catalog);
        // keyId is sent as given next to the paging keys, and pageSize is always the inherited
        // DEF_PAGE_SIZE.
        params.put("keyId", keyId);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", DEF_PAGE_SIZE);

        String url = "comment!getList.action";
        getResult(url, params, handler);
    }

    /**
     * 保存评论
     *
     * @param comment
     * @param handler
     */
    public static void createComment(Comment comment, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // parentId is read from the parent Comment, so the null test on getParent() must come
        // before reading its id. With no parent, or a parent without an id, the key is left out.
        if (comment.getParent() != null && StringUtils.isNotEmpty(comment.getParent().getId())) {
            params.put("parentId", comment.getParent().getId());
        }
        if (StringUtils.isNotEmpty(comment.getToUsersId())) {
            params.put("toUsersId", comment.getToUsersId());
        }

        if (StringUtils.isNotEmpty(comment.getTargetClass())) {
            params.put("targetClass", comment.getTargetClass());
        }
        if (StringUtils.isNotEmpty(comment.getTargetId())) {
            params.put("targetId", comment.getTargetId());
        }

        if (comment.getModel() != null) {
            // The model enum is sent by name(), its declared constant name, not its ordinal; a
            // null model puts no key.
            params.put("model", comment.getModel().name());
        }

        if (StringUtils.isNotEmpty(comment.getText())) {
            params.put("text", comment.getText());
        }
        if (StringUtils.isNotEmpty(comment.getTempFilePath())) {
            // new File(path) does not itself check the path, but put throws FileNotFoundException
            // when it cannot use the file. In that case the trace is printed and the comment is
            // still posted, without tempFile.
            try {
                params.put("tempFile", new File(comment.getTempFilePath()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        String url = "comment!create.action";
        postResult(url, params, handler);
    }

    public static void approveComment(String parentId, int commentApprove, String commentText,
                                      AsyncHttpResponseHandler handler) {
        // All three values are put with no emptiness test, and commentApprove goes out as an int.
        RequestParams params = new RequestParams();
        params.put("parentId", parentId);
        params.put("commentApprove", commentApprove);
        params.put("commentText", commentText);

        String url = "comment!approve.action";
        postResult(url, params, handler);
    }

    public static void methodComment(String keyId, String oper, String reasonText,
                                     AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // keyId, oper and reasonText are all put unconditionally, and oper is forwarded as
        // whatever string the caller passes.
        params.put("keyId", keyId);
        params.put("oper", oper);
        params.put("reasonText", reasonText);

        String url = "comment!method.action";
        postResult(url, params, handler);
    }
}
