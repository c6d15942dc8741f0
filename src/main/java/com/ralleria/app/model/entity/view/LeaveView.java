/*
 * Holds one leave request read from a JSON response: form state, number, category, reason text,
 * start and end time, day count, approver and a lock flag, on top of the CommentEntity fields. The
 * string parse splits the envelope into an optional Result from "result" and the view from "data",
 * which the JSONObject parse builds, and links them only when both exist. The JSONObject parse
 * copies each key, turns the creator, saler and approver face keys into file URLs, and converts
 * the numbers and the state name. A failure in either step surfaces as an AppException.
 */
package com.ralleria.app.model.entity.view;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.CommentEntity;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 请假
 */
public class LeaveView extends CommentEntity {

    private static final long serialVersionUID = -7820040941890627920L;

    /**
     * Null when the JSON gives no form state. formStateName is read from its own key and is not
     * derived from this enum.
     */
    private EnumManage.LeaveEnum formState;

    private String formStateName;

    private String no;

    private String categoryId;

    private String categoryName;

    private String content;

    private String startTime;

    private String endTime;

    /**
     * parse fills this with optDouble, so a missing or non-numeric value gives 0 and a fraction
     * such as 0.5 is kept.
     */
    private double dayNum;

    private String approverId;

    private String approverName;

    /**
     * Holds a full file URL built in parse, not the raw key. It stays null when the JSON key is
     * missing or empty.
     */
    private String approverFace;

    /**
     * Converted from text, with 0 passed as the fallback to StringUtils.toInt.
     */
    private int ifLock;

    public LeaveView() {
        super();
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getDayNum() {
        return dayNum;
    }

    public void setDayNum(double dayNum) {
        this.dayNum = dayNum;
    }

    public String getApproverId() {
        return approverId;
    }

    public void setApproverId(String approverId) {
        this.approverId = approverId;
    }

    public String getApproverName() {
        return approverName;
    }

    public void setApproverName(String approverName) {
        this.approverName = approverName;
    }

    public String getApproverFace() {
        return approverFace;
    }

    public void setApproverFace(String approverFace) {
        this.approverFace = approverFace;
    }

    public int getIfLock() {
        return ifLock;
    }

    public void setIfLock(int ifLock) {
        this.ifLock = ifLock;
    }

    public EnumManage.LeaveEnum getFormState() {
        return formState;
    }

    public void setFormState(EnumManage.LeaveEnum formState) {
        this.formState = formState;
    }

    public String getFormStateName() {
        return formStateName;
    }

    public void setFormStateName(String formStateName) {
        this.formStateName = formStateName;
    }

    /**
     * Gives null for a null or empty string, and whenever "data" is absent, even if "result" is
     * present. Parsing errors are rethrown with the input JSON as the message of the wrapped
     * exception.
     */
    public static LeaveView parse(String json) throws AppException {
        LeaveView memorandum = null;
        Result result = null;
        try {
            if (StringUtils.isNotEmpty(json)) {
                JSONObject object = new JSONObject(json);
                if (object.optJSONObject("result") != null) {
                    result = Result.parse(object.getJSONObject("result"));
                }
                if (object.optJSONObject("data") != null) {
                    memorandum = parse(object.getJSONObject("data"));
                }
                // Both parts are needed here, because a lone result has no view to carry it.
                if (result != null && memorandum != null) {
                    memorandum.result = result;
                }
            }
        } catch (Exception e) {
            throw AppException.json(new Exception(json, e));
        }
        return memorandum;
    }

    /**
     * optString turns absent keys into empty strings rather than null. A null argument fails at
     * once and comes back as an AppException.
     */
    public static LeaveView parse(JSONObject tempObject) throws AppException {
        try {
            LeaveView memorandum = new LeaveView();
            memorandum.id = tempObject.optString("id");
            memorandum.createDate = tempObject.optString("createDate");
            memorandum.modifyDate = tempObject.optString("modifyDate");
            memorandum.createrId = tempObject.optString("createrId");
            memorandum.createrName = tempObject.optString("createrName");
            // Face values are file keys: a non-empty key is appended to the fixed file prefix, and
            // otherwise the field keeps its default. The saler and approver faces below use the
            // same rule.
            if (StringUtils.isNotEmpty(tempObject.optString("createrFace"))) {
                memorandum.createrFace = "http://files.example/us/com/file.action?keyId="
                        + tempObject.getString("createrFace");
            }
            memorandum.salerId = tempObject.optString("salerId");
            memorandum.salerName = tempObject.optString("salerName");
            if (StringUtils.isNotEmpty(tempObject.optString("salerFace"))) {
                memorandum.salerFace = "http://files.example/us/com/file.action?keyId="
                        + tempObject.getString("salerFace");
            }
            // valueOf needs the exact constant name. A name with no match throws, and the whole
            // parse then fails with an AppException; an empty or missing value leaves formState
            // null.
            if (StringUtils.isNotEmpty(tempObject.optString("formState"))) {
                memorandum.formState = EnumManage.LeaveEnum.valueOf(tempObject.getString("formState"));
            }
            memorandum.formStateName = tempObject.optString("formStateName");
            memorandum.no = tempObject.optString("no");
            memorandum.categoryId = tempObject.optString("categoryId");
            memorandum.categoryName = tempObject.optString("categoryName");
            memorandum.content = tempObject.optString("content");
            memorandum.startTime = tempObject.optString("startTime");
            memorandum.endTime = tempObject.optString("endTime");

            // The day count is read as a number directly, with 0 as the default, rather than being
            // converted from text through StringUtils like the counts below.
            memorandum.dayNum = tempObject.optDouble("dayNum", 0);
            memorandum.approverId = tempObject.optString("approverId");
            memorandum.approverName = tempObject.optString("approverName");
            if (StringUtils.isNotEmpty(tempObject.optString("approverFace"))) {
                memorandum.approverFace = "http://files.example/us/com/file.action?keyId="
                        + tempObject.getString("approverFace");
            }
            // ifLock and answerCount are both read as text and converted, each falling back to 0.
            memorandum.ifLock = StringUtils.toInt(
                    tempObject.optString("ifLock"), 0);

            memorandum.answerCount = StringUtils.toInt(
                   tempObject.optString("answerCount"), 0);

            return memorandum;
        } catch (Exception e) {
            throw AppException.json(e);
        }
    }
}
