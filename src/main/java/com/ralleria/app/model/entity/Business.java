/*
 * Turns server JSON for a sales opportunity into a Java object holding its identity, client, sales
 * area, stage, money figures, approval and lock flags, contract details and three child
 * collections. The string parse unwraps a response envelope and passes its "data" object to the
 * JSONObject parse. That parse fills each field with org.json opt reads, so a missing key gives an
 * empty string or zero instead of an error. Contact persons, visiting staff and demands are built
 * by their own parse methods and kept only when they carry an id, and demands are keyed by product
 * id. Every failure along the way comes out as AppException.json.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.LinkmanEasyView;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商机实体对象
 */
public class Business extends CommentEntity {

    /**
     * Used only by Java serialization; changing it makes earlier serialized Business objects fail
     * to deserialize.
     */
    private static final long serialVersionUID = 6265450184582231993L;
    private String no;// 商机编号
    private String name;// 商机名称
    /**
     * Filled straight from the server's pinYin and pinYinHead keys; nothing here computes them
     * from name.
     */
    private String pinYinHead;
    private String pinYin;
    private String clientId;// 客户Id
    private String clientName;// 客户名称
    private String communityId;// 集团ID
    private String salesAreaId;// 销售区域id
    private String salesAreaName;// 销售区域名称
    private String preDate;// 立项时间
    private String deliveryDate;// 预计成交日期
    private double money;// 预计成交金额
    private String stepId;// 商机阶段Id
    private String stepName;// 商机阶段
    private String stepValue;// 商机阶段值
    private String possibilityId;// 可能性
    private String possibilityName;// 可能性
    private double projectedCost;// 预计成本
    /**
     * Taken as sent by the server; parse does not compute it from money and projectedCost.
     */
    private double grossMargin;// 毛利
    private String others;// 备注
    /**
     * parse reads this with optInt, so a missing or non-numeric key gives 0.
     */
    private int ifApprove;// 是否完成所有审批
    /**
     * parse reads this as text and converts it with StringUtils.toInt, with 0 as the fallback.
     */
    private int ifLock;// 是否锁定
    /**
     * Left null by parse when the "linkman" array is absent or empty; otherwise it holds the
     * parsed entries that have a non-empty id, in array order.
     */
    private List<LinkmanEasyView> linkman;// 客户接触人
    /**
     * Same rules as linkman, built from the "visitMan" array.
     */
    private List<UserEasyView> visitMan;// 拜访专员

    /**
     * parse never sets the approver fields; they change only through their setters.
     */
    private String approverId;// 最新审批人Id
    private String approverText;// 最新审批意见
    private String negotiationId;// 使用洽谈ID
    /**
     * Keyed by each demand's product id, so a later demand for the same product replaces an
     * earlier one; null when the "demands" array is absent or empty.
     */
    private Map<String, Demand> demandMap;// 需求书Map
    /**
     * parse never sets this or visitmanIds; they change only through their accessors.
     */
    private String demandListJson;// 需求Json
    private String visitmanIds;// 拜访专员Ids
    //合同关联信息
    private String contractNo;// 合同编号
    /**
     * The contract fields are not read by parse and change only through their setters.
     */
    private String contractName;// 合同名称
    private String contractDeal;// 合同条件
    private String contractSignDate;// 签订日期
    private String contractStartDate;// 开始时间
    private String contractEndDate;// 结束时间
    private String contractClause;// 合同条款

    /**
     * Stays null unless the JSON carries a non-empty formState naming a BusinessEnum constant.
     */
    private EnumManage.BusinessEnum formState;//表单状态

    public String getNegotiationId() {
        return negotiationId;
    }

    public void setNegotiationId(String negotiationId) {
        this.negotiationId = negotiationId;
    }
    public String getVisitmanIds() {
        return visitmanIds;
    }

    public void setVisitmanIds(String visitmanIds) {
        this.visitmanIds = visitmanIds;
    }

    public String getDemandListJson() {
        return demandListJson;
    }

    public void setDemandListJson(String demandListJson) {
        this.demandListJson = demandListJson;
    }

    public String getApproverId() {
        return approverId;
    }

    public void setApproverId(String approverId) {
        this.approverId = approverId;
    }

    public String getApproverText() {
        return approverText;
    }

    public void setApproverText(String approverText) {
        this.approverText = approverText;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getContractSignDate() {
        return contractSignDate;
    }

    public void setContractSignDate(String contractSignDate) {
        this.contractSignDate = contractSignDate;
    }

    public String getContractStartDate() {
        return contractStartDate;
    }

    public void setContractStartDate(String contractStartDate) {
        this.contractStartDate = contractStartDate;
    }

    public String getContractEndDate() {
        return contractEndDate;
    }

    public void setContractEndDate(String contractEndDate) {
        this.contractEndDate = contractEndDate;
    }

    public String getContractDeal() {
        return contractDeal;
    }

    public void setContractDeal(String contractDeal) {
        this.contractDeal = contractDeal;
    }

    public String getContractClause() {
        return contractClause;
    }

    public void setContractClause(String contractClause) {
        this.contractClause = contractClause;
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

    public int getIfApprove() {
        return ifApprove;
    }

    public void setIfApprove(int ifApprove) {
        this.ifApprove = ifApprove;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    /**
     * Overrides the parent's accessor so the value lives in this class's own field; the pinyin
     * accessors below do the same.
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

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getPreDate() {
        return preDate;
    }

    public void setPreDate(String preDate) {
        this.preDate = preDate;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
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

    public String getStepId() {
        return stepId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public String getStepValue() {
        return stepValue;
    }

    public void setStepValue(String stepValue) {
        this.stepValue = stepValue;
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

    public String getPossibilityId() {
        return possibilityId;
    }

    public void setPossibilityId(String possibilityId) {
        this.possibilityId = possibilityId;
    }

    public String getPossibilityName() {
        return possibilityName;
    }

    public void setPossibilityName(String possibilityName) {
        this.possibilityName = possibilityName;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }


    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * object.
     */
    public List<LinkmanEasyView> getLinkman() {
        return linkman;
    }

    public void setLinkman(List<LinkmanEasyView> linkman) {
        this.linkman = linkman;
    }

    public List<UserEasyView> getVisitMan() {
        return visitMan;
    }

    public void setVisitMan(List<UserEasyView> visitMan) {
        this.visitMan = visitMan;
    }

    public Map<String, Demand> getDemandMap() {
        return demandMap;
    }

    public void setDemandMap(Map<String, Demand> demandMap) {
        this.demandMap = demandMap;
    }

    public int getIfLock() {
        return ifLock;
    }

    public void setIfLock(int ifLock) {
        this.ifLock = ifLock;
    }

    public EnumManage.BusinessEnum getFormState() {
        return formState;
    }

    public void setFormState(EnumManage.BusinessEnum formState) {
        this.formState = formState;
    }

    /**
     * Reads a response envelope where "data" holds the business and "result" the status. Returns
     * null when StringUtils.isNotEmpty rejects the input, and when "data" is missing or not an
     * object, even if "result" is present. Any failure is rethrown as AppException.json carrying
     * the raw input text together with the original cause.
     */
    public static Business parse(String json) throws AppException {
        // Stays null unless the envelope holds a "data" object, so callers must check for null.
        Business business = null;
        Result result = null;
        try {
            if (StringUtils.isNotEmpty(json)) {
                JSONObject object = new JSONObject(json);
                // optJSONObject tests both presence and type, so a "result" or "data" that is a
                // string or array is ignored rather than thrown on.
                if (object.optJSONObject("result") != null)
                    result = Result.parse(object.getJSONObject("result"));
                if (object.optJSONObject("data") != null)
                    business = parse(object.getJSONObject("data"));
                // result is inherited from the base entity and is set only after the nested parse
                // returns, so the nested parse never sees the status.
                if (result != null && business != null)
                    business.result = result;
            }
        } catch (Exception e) {
            throw AppException.json(new Exception(json, e));
        }

        return business;
    }


    /**
     * Builds a Business from the inner data object and expects tempObject to be non-null; a null
     * argument throws inside the try and comes back as AppException.json. optString yields an
     * empty string for a missing key, so absent text fields hold "" rather than null.
     */
    public static Business parse(JSONObject tempObject) throws AppException {
        try {
            Business business = new Business();
            // These id, date, creator and saler fields are inherited from the entity ancestors
            // rather than declared here.
            business.id = tempObject.optString("id");
            business.createDate = tempObject.optString("createDate");
            business.modifyDate = tempObject.optString("modifyDate");
            business.createrId = tempObject.optString("createrId");
            business.createrName = tempObject.optString("createrName");
            // Face values are key ids. Only a non-empty one gets the fixed file-download URL
            // prefix, so a missing face leaves the field null instead of a bare prefix. For
            // example, a createrFace of "abc" is stored as the prefix followed by "abc".
            if (StringUtils.isNotEmpty(tempObject.optString("createrFace")))
                business.createrFace = "http://files.example/us/com/file.action?keyId="
                        + tempObject.getString("createrFace");
            business.salerId = tempObject.optString("salerId");
            business.salerName = tempObject.optString("salerName");
            if (StringUtils.isNotEmpty(tempObject.optString("salerFace")))
                business.salerFace = "http://files.example/us/com/file.action?keyId="
                        + tempObject.getString("salerFace");
            // valueOf needs the exact constant name; an unknown name throws
            // IllegalArgumentException, and the catch turns it into AppException.json, so the
            // whole record fails to parse.
            if(StringUtils.isNotEmpty(tempObject.optString("formState")))
            business.formState = EnumManage.BusinessEnum.valueOf(tempObject.getString("formState"));
            business.clientId = tempObject.optString("clientId");
            business.clientName = tempObject.optString("clientName");
            business.communityId = tempObject.optString("communityId");
            business.no = tempObject.optString("no");
            business.name = tempObject.optString("name");
            business.pinYin = tempObject.optString("pinYin");
            business.pinYinHead = tempObject.optString("pinYinHead");
            business.deliveryDate = tempObject.optString("deliveryDate");
            business.preDate = tempObject.optString("preDate");
            business.money = StringUtils.toDouble(tempObject.optString("money"), 0);
            business.stepId = tempObject.optString("stepId");
            business.stepName = tempObject.optString("stepName");
            business.stepValue = tempObject.optString("stepValue");
            business.projectedCost = StringUtils.toDouble(tempObject.optString("projectedCost"), 0);
            business.grossMargin = StringUtils.toDouble(tempObject.optString("grossMargin"), 0);
            business.salesAreaId = tempObject.optString("salesAreaId");
            business.salesAreaName = tempObject.optString("salesAreaName");
            business.possibilityId = tempObject.optString("possibilityId");
            business.possibilityName = tempObject.optString("possibilityName");
            business.others = tempObject.optString("others");
            // Unlike ifLock just below, this uses org.json's own optInt coercion rather than
            // StringUtils.toInt.
            business.ifApprove = tempObject.optInt("ifApprove");
            business.ifLock = StringUtils.toInt(tempObject.optString("ifLock"), 0);
            // answerCount is the comment counter inherited from CommentEntity.
            business.answerCount = StringUtils.toInt(tempObject.optString("answerCount"), 0);

            //解析客户接触人
            JSONArray dataArray = tempObject.optJSONArray("linkman");
            // An absent or empty array leaves the list field null rather than an empty list.
            if (null != dataArray && dataArray.length() > 0) {
                List<LinkmanEasyView> linkmanList = new ArrayList<>();
                LinkmanEasyView linkman;
                for (int i = 0; i < dataArray.length(); i++) {
                    linkman = null;
                    // Null slots and non-object elements are skipped before parsing, so a mixed
                    // array does not throw here.
                    if (!dataArray.isNull(i) && dataArray.optJSONObject(i) != null)
                        linkman = LinkmanEasyView.parse(dataArray.getJSONObject(i));
                    // Parsed entries without an id are dropped.
                    if (null != linkman && StringUtils.isNotEmpty(linkman.getId()))
                        linkmanList.add(linkman);
                }
                business.linkman = linkmanList;
            }
            //解析拜访专员
            dataArray = tempObject.optJSONArray("visitMan");
            // Same pattern as the contact list: skip null or non-object slots, then keep only
            // users with an id.
            if (null != dataArray && dataArray.length() > 0) {
                List<UserEasyView> visitmanList = new ArrayList<>();
                UserEasyView user;
                for (int i = 0; i < dataArray.length(); i++) {
                    user = null;
                    if (!dataArray.isNull(i) && dataArray.optJSONObject(i) != null)
                        user = UserEasyView.parse(dataArray.getJSONObject(i));
                    if (null != user && StringUtils.isNotEmpty(user.getId()))
                        visitmanList.add(user);
                }
                business.visitMan = visitmanList;
            }
            //解析相关需求，按产品Id存放
            dataArray = tempObject.optJSONArray("demands");
            // Each demand is kept only with a non-empty id, and its getProduct() must then be
            // non-null, because the map key is the product id. Otherwise the exception fails the
            // whole parse through the catch.
            if (null != dataArray && dataArray.length() > 0) {
                Map<String, Demand> demandMap = new HashMap<>();
                Demand demand;
                for (int i = 0; i < dataArray.length(); i++) {
                    demand = null;
                    if (!dataArray.isNull(i) && dataArray.optJSONObject(i) != null)
                        demand = Demand.parse(dataArray.getJSONObject(i));
                    if (null != demand && StringUtils.isNotEmpty(demand.getId()))
                        demandMap.put(demand.getProduct().getId(), demand);
                }
                business.demandMap = demandMap;
            }
            JSONObject resumeJson = tempObject.optJSONObject("resume");
            // A resume is parsed only when the object has an "id" key, so an empty {} resume
            // leaves the inherited field unset.
            if (resumeJson != null && resumeJson.has("id"))
                business.resume = Resume.parse(tempObject.getJSONObject("resume"));
            return business;
        } catch (Exception e) {
            // Unlike the string parse, the input is not attached here; only the cause is wrapped.
            throw AppException.json(e);
        }
    }

}
