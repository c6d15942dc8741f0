/*
 * Holds one contract read from a JSON response, adding number, name, pinyin, client, signing time,
 * balance, proceeds state and a form-state enum to the fields of CommentEntity. The string parse
 * unwraps the envelope: it reads the optional "result" object with Result.parse and the "data"
 * object with the JSONObject parse, and joins them only when both are present. The JSONObject
 * parse also fills the inherited creator and saler fields, turns face keys into file URLs, and
 * converts the text numbers and the state name. Any failure surfaces as an AppException.
 */
package com.ralleria.app.model.entity.view;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.CommentEntity;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 合同
 */
public class ContractView extends CommentEntity {

    private static final long serialVersionUID = -1219631715480350836L;

    private String no;

    private String name;

    private String pinYinHead;

    private String pinYin;

    private String clientId;

    private String clientName;

    private String signTime;

    private double balanceMoney;

    private String proceedsStateId;

    private String proceedsStateName;

    /**
     * Null unless the JSON named a form state. It is resolved by constant name, so the JSON must
     * carry the enum name itself.
     */
    private EnumManage.ContractEnum formState;

    public ContractView() {
        super();
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    /**
     * These overrides route name and pinyin access, including any from superclass code, to the
     * fields declared here, which parse fills.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPinYinHead() {
        return pinYinHead;
    }

    @Override
    public void setPinYinHead(String pinYinHead) {
        this.pinYinHead = pinYinHead;
    }

    @Override
    public String getPinYin() {
        return pinYin;
    }

    @Override
    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public double getBalanceMoney() {
        return balanceMoney;
    }

    public void setBalanceMoney(double balanceMoney) {
        this.balanceMoney = balanceMoney;
    }

    public String getProceedsStateId() {
        return proceedsStateId;
    }

    public void setProceedsStateId(String proceedsStateId) {
        this.proceedsStateId = proceedsStateId;
    }

    public String getProceedsStateName() {
        return proceedsStateName;
    }

    public void setProceedsStateName(String proceedsStateName) {
        this.proceedsStateName = proceedsStateName;
    }

    public EnumManage.ContractEnum getFormState() {
        return formState;
    }

    public void setFormState(EnumManage.ContractEnum formState) {
        this.formState = formState;
    }

    /**
     * Returns null for a null or empty string, or when no "data" object is present; a "result"
     * that comes without "data" is therefore never returned. Parse failures are rethrown with the
     * raw JSON as the message of the wrapped exception.
     */
    public static ContractView parse(String json) throws AppException {
        ContractView contract = null;
        Result result = null;
        try {
            if (StringUtils.isNotEmpty(json)) {
                JSONObject object = new JSONObject(json);
                if (object.optJSONObject("result") != null) {
                    result = Result.parse(object.getJSONObject("result"));
                }
                if (object.optJSONObject("data") != null) {
                    contract = parse(object.getJSONObject("data"));
                }
                // A result can only be attached to a view that was built.
                if (result != null && contract != null) {
                    contract.result = result;
                }
            }
        } catch (Exception e) {
            throw AppException.json(new Exception(json, e));
        }
        return contract;
    }

    /**
     * Absent string keys become empty strings via optString. A null argument fails at its first
     * read and is reported as an AppException.
     */
    public static ContractView parse(JSONObject tempObject) throws AppException {
        try {
            ContractView contract = new ContractView();
            contract.id = tempObject.optString("id");
            contract.createDate = tempObject.optString("createDate");
            contract.modifyDate = tempObject.optString("modifyDate");
            contract.createrId = tempObject.optString("createrId");
            contract.createrName = tempObject.optString("createrName");
            // Only a non-empty key is appended to the fixed file prefix; an empty or missing key
            // leaves createrFace unchanged. The saler face just below follows the same rule.
            if (StringUtils.isNotEmpty(tempObject.optString("createrFace"))) {
                contract.createrFace = "http://files.example/us/com/file.action?keyId="
                        + tempObject.getString("createrFace");
            }
            contract.salerId = tempObject.optString("salerId");
            contract.salerName = tempObject.optString("salerName");
            if (StringUtils.isNotEmpty(tempObject.optString("salerFace"))) {
                contract.salerFace = "http://files.example/us/com/file.action?keyId="
                        + tempObject.getString("salerFace");
            }
            // Enum.valueOf matches the exact, case-sensitive constant name. A name with no
            // matching constant throws IllegalArgumentException, and the catch turns it into an
            // AppException, so the whole contract is lost. A missing or empty value just leaves
            // formState null.
            if (StringUtils.isNotEmpty(tempObject.optString("formState"))) {
                contract.formState = EnumManage.ContractEnum.valueOf(tempObject.getString("formState"));
            }
            contract.no = tempObject.optString("no");
            contract.name = tempObject.optString("name");
            contract.pinYinHead = tempObject.optString("pinYinHead");
            contract.pinYin = tempObject.optString("pinYin");
            contract.clientId = tempObject.optString("clientId");
            contract.clientName = tempObject.optString("clientName");
            contract.signTime = tempObject.optString("signTime");
            contract.balanceMoney = StringUtils.toDouble(tempObject.optString("balanceMoney"), 0);
            contract.proceedsStateId = tempObject.optString("proceedsStateId");
            contract.proceedsStateName = tempObject.optString("proceedsStateName");
            // answerCount arrives as text and falls back to 0 through StringUtils.toInt.
            contract.answerCount = StringUtils.toInt(tempObject.optString("answerCount"), 0);
            return contract;
        } catch (Exception e) {
            throw AppException.json(e);
        }
    }

}
