/*
 * Turns server JSON for a contract into a Java object with its number, client, linked opportunity,
 * sales area, amounts, dates, payment state and detail lines. The string parse unwraps the
 * response envelope and passes "data" to the JSONObject parse. That parse reads each field with
 * org.json opt methods, so an absent key gives an empty string or zero. Detail lines are parsed by
 * ContractDetail.parse and stored in a map keyed by product id. Every failure comes out as
 * AppException.json.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 合同实体对象
 */
public class Contract extends CommentEntity {

    private static final long serialVersionUID = -1850557830574553975L;
    private String no;// 合同编号
    private String name;// 合同名称
    private String pinYinHead;
    private String pinYin;
    private String clause;// 合同条款
    private double money;// 合同金额
    /**
     * Read as sent by the server; parse does not derive it from money.
     */
    private double balanceMoney;// 未收金额
    private String deal;// 成交条件
    private String others;// 备注
    private String signTime;// 签订日期
    private String endTime;// 截止时间
    private String startTime;// 生效日期
    private String clientId;// 客户Id
    private String clientName;// 客户名称
    private String businessId;// 商机Id
    private String businessName;// 商机名称
    private String salesAreaId;// 销售区域id
    private String salesAreaName;// 销售区域名称
    private String proceedsStateId;// 回款状态Id
    private String proceedsStateName;// 回款状态
    private String proceedsStateValue;// 回款状态值
    private double projectedCost;// 预计成本
    private double grossMargin;// 毛利
    /**
     * Null when "contractDetails" is absent or empty; keyed by product id, so a later detail for
     * the same product replaces an earlier one.
     */
    private Map<String, ContractDetail> contractDetailsMap;//从表Map
    /**
     * Stays null unless the JSON carries a non-empty formState naming a ContractEnum constant.
     */
    private EnumManage.ContractEnum formState;//表单状态

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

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

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getSalesAreaId() {
        return salesAreaId;
    }

    public void setSalesAreaId(String salesAreaId) {
        this.salesAreaId = salesAreaId;
    }

    public String getSalesAreaName() {
        return salesAreaName;
    }

    public void setSalesAreaName(String salesAreaName) {
        this.salesAreaName = salesAreaName;
    }

    public String getClause() {
        return clause;
    }

    public void setClause(String clause) {
        this.clause = clause;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getBalanceMoney() {
        return balanceMoney;
    }

    public void setBalanceMoney(double balanceMoney) {
        this.balanceMoney = balanceMoney;
    }

    public String getDeal() {
        return deal;
    }

    public void setDeal(String deal) {
        this.deal = deal;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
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

    public String getProceedsStateValue() {
        return proceedsStateValue;
    }

    public void setProceedsStateValue(String proceedsStateValue) {
        this.proceedsStateValue = proceedsStateValue;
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

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public double getProjectedCost() {
        return projectedCost;
    }

    public void setProjectedCost(double projectedCost) {
        this.projectedCost = projectedCost;
    }

    public double getGrossMargin() {
        return grossMargin;
    }

    public void setGrossMargin(double grossMargin) {
        this.grossMargin = grossMargin;
    }

    public Map<String, ContractDetail> getContractDetailsMap() {
        return contractDetailsMap;
    }

    public void setContractDetailsMap(Map<String, ContractDetail> contractDetailsMap) {
        this.contractDetailsMap = contractDetailsMap;
    }

    public EnumManage.ContractEnum getFormState() {
        return formState;
    }

    public void setFormState(EnumManage.ContractEnum formState) {
        this.formState = formState;
    }

    /**
     * Returns null for empty input or when "data" is missing or not an object, even if "result" is
     * present. Failures are rethrown as AppException.json carrying the raw text and the cause.
     */
    public static Contract parse(String json) throws AppException {
        Contract contract = null;
        Result result = null;
        try {
            if (StringUtils.isNotEmpty(json)) {
                JSONObject object = new JSONObject(json);
                if (object.optJSONObject("result") != null)
                    result = Result.parse(object.getJSONObject("result"));
                if (object.optJSONObject("data") != null)
                    contract = parse(object.getJSONObject("data"));
                // The status lands in the inherited result field only after the contract itself
                // was built.
                if (result != null && contract != null)
                    contract.result = result;
            }
        } catch (Exception e) {
            throw AppException.json(new Exception(json, e));
        }

        return contract;
    }


    /**
     * Builds a Contract from the inner data object, which must be non-null. Missing text keys
     * become "" through optString, and any exception is wrapped as AppException.json.
     */
    public static Contract parse(JSONObject tempObject) throws AppException {
        try {
            Contract contract = new Contract();
            contract.id = tempObject.optString("id");
            contract.createDate = tempObject.optString("createDate");
            contract.modifyDate = tempObject.optString("modifyDate");
            contract.createrId = tempObject.optString("createrId");
            contract.createrName = tempObject.optString("createrName");
            // Face key ids get the file-download URL prefix only when non-empty; otherwise the
            // field stays null.
            if (StringUtils.isNotEmpty(tempObject.optString("createrFace")))
                contract.createrFace = "http://files.example/us/com/file.action?keyId="
                        + tempObject.getString("createrFace");
            contract.salerId = tempObject.optString("salerId");
            contract.salerName = tempObject.optString("salerName");
            if (StringUtils.isNotEmpty(tempObject.optString("salerFace")))
                contract.salerFace = "http://files.example/us/com/file.action?keyId="
                        + tempObject.getString("salerFace");
            // An unknown constant name makes valueOf throw, which fails the whole parse through
            // the catch.
            if(StringUtils.isNotEmpty(tempObject.optString("formState")))
                contract.formState = EnumManage.ContractEnum.valueOf(tempObject.getString("formState"));
            contract.no = tempObject.optString("no");
            // apino is inherited; this parse fills it, while Business.parse does not.
            contract.apino = tempObject.optString("apino");
            contract.name = tempObject.optString("name");
            contract.pinYinHead = tempObject.optString("pinYinHead");
            contract.pinYin = tempObject.optString("pinYin");
            contract.clientId = tempObject.optString("clientId");
            contract.clientName = tempObject.optString("clientName");
            contract.businessId = tempObject.optString("businessId");
            contract.businessName = tempObject.optString("businessName");
            contract.salesAreaId = tempObject.optString("salesAreaId");
            contract.salesAreaName = tempObject.optString("salesAreaName");
            contract.clause = tempObject.optString("clause");
            contract.money = StringUtils.toDouble(tempObject.optString("money"), 0);
            contract.projectedCost = StringUtils.toDouble(tempObject.optString("projectedCost"), 0);
            contract.grossMargin = StringUtils.toDouble(tempObject.optString("grossMargin"), 0);
            contract.balanceMoney = StringUtils.toDouble(tempObject.optString("balanceMoney"), 0);
            contract.deal = tempObject.optString("deal");
            contract.signTime = tempObject.optString("signTime");
            contract.endTime = tempObject.optString("endTime");
            contract.startTime = tempObject.optString("startTime");
            contract.others = tempObject.optString("others");
            contract.proceedsStateId = tempObject.optString("proceedsStateId");
            contract.proceedsStateName = tempObject.optString("proceedsStateName");
            contract.proceedsStateValue = tempObject.optString("proceedsStateValue");
            contract.answerCount = StringUtils.toInt(tempObject.optString("answerCount"), 0);

            //解析合同明细，按产品Id存放
            JSONArray dataArray = tempObject.optJSONArray("contractDetails");
            // An absent or empty array leaves the detail map null rather than empty.
            if (null != dataArray && dataArray.length() > 0) {
                Map<String, ContractDetail> contractDetailsMap = new HashMap<>();
                ContractDetail object;
                for (int i = 0; i < dataArray.length(); i++) {
                    object = null;
                    // Null slots and non-object elements are skipped before ContractDetail.parse
                    // is called.
                    if (!dataArray.isNull(i) && dataArray.optJSONObject(i) != null)
                        object = ContractDetail.parse(dataArray.getJSONObject(i));
                    // Details are not filtered on their own id, unlike Business demands; any
                    // non-null result is stored, and its getProduct() must be non-null or the
                    // parse fails through the catch.
                    if (null != object)
                        contractDetailsMap.put(object.getProduct().getId(), object);
                }
                contract.contractDetailsMap = contractDetailsMap;
            }
            JSONObject resumeJson = tempObject.optJSONObject("resume");
            // A resume is parsed only when it has an "id" key, so an empty {} leaves the inherited
            // field unset.
            if (resumeJson != null && resumeJson.has("id"))
                contract.resume = Resume.parse(tempObject.getJSONObject("resume"));
            return contract;
        } catch (Exception e) {
            // Only the cause is wrapped here; the input text is added by the string parse when it
            // is the caller.
            throw AppException.json(e);
        }
    }
}
