/*
 * Wraps one page of rows of type T, bounded by Entity, with paging counters, and defines int codes
 * that pick which kind of list is meant. The counters are plain fields with no checks, so nothing
 * here keeps pageCount consistent with totalCount and pageSize; whoever fills the object sets all
 * four. The codes fall into three groups: base list types, per-kind extension filters and combined
 * lists, and many codes share a value across groups and kinds.
 */
package com.ralleria.app.model.base;

import java.util.ArrayList;

/**
 * <p/>
 * 功能说明：分页信息列表实体类
 */
public class EntityList<T extends Entity> extends Base {
    /**
     * Fixes the serialized form's version, so streams written by this class stay readable after
     * compatible field changes.
     */
    private static final long serialVersionUID = 4103026543689935829L;
    public int pageCount;
    public int pageNum;
    public int pageSize;
    public int totalCount;
    /**
     * No initializer, so dataRows is null until assigned; the Entity bound on T means each row
     * carries the id, date and creator fields.
     */
    public ArrayList<T> dataRows;

    // 公共分页列表数据类型
    public static final int DATATYPE_LIST_CLIENT = 1;// 客户
    /**
     * All seven base list codes, the client one above included, equal 1, so comparing an int
     * against one of them matches every one.
     */
    public static final int DATATYPE_LIST_BUSINESS = 1;// 商机
    public static final int DATATYPE_LIST_CONTRACT = 1;// 合同
    public static final int DATATYPE_LIST_LINKMAN = 1;// 联系人
    public static final int DATATYPE_LIST_NEGOTIATION = 1;// 协访
    public static final int DATATYPE_LIST_PROCEEDSPLAN = 1;// 回款计划
    public static final int DATATYPE_LIST_RESERVATION = 1;//拜访

    // 扩展类型
    public static final int DATATYPE_LIST_BUSINESS_BYTIME = 2;// 日期
    public static final int DATATYPE_LIST_BUSINESS_NOW = 3;// 当前阶段
    public static final int DATATYPE_LIST_BUSINESS_NORMAL = 4;// 正常
    public static final int DATATYPE_LIST_BUSINESS_SUCCESS = 5;// 成功
    public static final int DATATYPE_LIST_BUSINESS_FAIL = 6;// 失败
    /**
     * Extension codes restart at 2 for each kind, so the same number names a different filter for
     * contracts than for business, proceeds-plan or reservation lists.
     */
    public static final int DATATYPE_LIST_CONTRACT_BYTIME = 2;// 日期
    public static final int DATATYPE_LIST_CONTRACT_NOW = 3;// 当前阶段
    public static final int DATATYPE_LIST_CONTRACT_NORMAL = 4;// 正常
    public static final int DATATYPE_LIST_CONTRACT_FINISH = 5;// 完成
    public static final int DATATYPE_LIST_CONTRACT_PAUSE = 6;// 暂停
    public static final int DATATYPE_LIST_CONTRACT_CANCEL = 7;// 取消
    public static final int DATATYPE_LIST_PROCEEDSPLAN_BYTIME = 2;// 日期
    public static final int DATATYPE_LIST_PROCEEDSPLAN_NOW = 3;// 当前阶段
    public static final int DATATYPE_LIST_PROCEEDSPLAN_PLAN = 4;// 计划
    public static final int DATATYPE_LIST_PROCEEDSPLAN_INVOICE = 5;// 发票
    public static final int DATATYPE_LIST_PROCEEDSPLAN_UNFINISHED = 6;// 待完成
    public static final int DATATYPE_LIST_PROCEEDSPLAN_FINISH = 7;// 完成
    public static final int DATATYPE_LIST_PROCEEDSPLAN_CANCEL = 8;// 取消
    public static final int DATATYPE_LIST_PROCEEDSPLAN_INCOME = 9;// 收入
    public static final int DATATYPE_LIST_PROCEEDSPLAN_WARING_INVOICE = 10;// 警告发票
    public static final int DATATYPE_LIST_PROCEEDSPLAN_WARING_INCOME = 11;// 警告收入
    public static final int DATATYPE_LIST_RESERVATION_BYTIME = 2;// 日期
    public static final int DATATYPE_LIST_RESERVATION_NOW = 3;// 当前阶段
    public static final int DATATYPE_LIST_RESERVATION_NORMAL = 4;// 正常
    public static final int DATATYPE_LIST_RESERVATION_APPOINTMENT = 5;// 预约
    public static final int DATATYPE_LIST_RESERVATION_CANCEL = 6;// 取消

    public static final int DATATYPE_LIST_NEGOTIATION_BYTIME = 2;// 日期
    /**
     * This 18 equals DATATYPE_LIST_CONTRACT_PROCEEDSPLAN below, and it lies outside the 2 and 3
     * the other negotiation codes use.
     */
    public static final int DATATYPE_LIST_NEGOTIATION_BUSINESS = 18;// 指定商机
    public static final int DATATYPE_LIST_NEGOTIATION_NOW = 3;// 当前阶段

    // 特殊列表
    public static final int DATATYPE_LIST_CONTRACT_PROCEEDSPLAN = 18;// 合同-回款计划
    /**
     * 8 and 9 here equal the proceeds-plan cancel and income extension codes.
     */
    public static final int DATATYPE_LIST_CONTRACT_NEW_PROCEEDSPLAN = 8;// 回款计划合同-新增回款计划
    public static final int DATATYPE_LIST_CONTRACT_WARING_BALANCE = 9 ;// 回款合同-警告
    /**
     * Six client-scoped codes equal 17; only the normal-business variant differs, at 19.
     */
    public static final int DATATYPE_LIST_CLIENT_CONTRACT = 17;// 客户-合同
    public static final int DATATYPE_LIST_CLIENT_LINKMAN = 17;// 客户-联系人
    public static final int DATATYPE_LIST_CLIENT_BUSINESS = 17;// 客户-商机
    public static final int DATATYPE_LIST_CLIENT_BUSINESS_NORMAL = 19;// 客户-正常商机
    public static final int DATATYPE_LIST_CLIENT_NEGOTIATION = 17;// 客户-协访
    public static final int DATATYPE_LIST_CLIENT_PROCEEDSPLAN = 17;// 客户-回款计划
    public static final int DATATYPE_LIST_CLIENT_RESERVATION = 17;// 客户-拜访


}
