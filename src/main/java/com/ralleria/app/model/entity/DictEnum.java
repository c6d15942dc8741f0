/*
 * Groups small enumerations that pair each constant with a display label, returned by value(), and
 * an integer code, returned by key(). In every enum here the codes run from 0 upward in
 * declaration order and so match ordinal(). Only key() is tied to the declared number, though, so
 * code that stores or sends codes should use key() to stay correct if constants are reordered.
 */
package com.ralleria.app.model.entity;

/**
 * 枚举字典
 *
 */

public class DictEnum {
    public enum ClientCategory {
        personal("个人客户",0);
        private final String value;
        private final int key;
        public String value(){
            return this.value;
        }
        public int key(){
            return this.key;
        }
        /**
         * The constructor's name argument is stored as value, so value() returns the display
         * label, while name() still returns the Java identifier, e.g. "personal".
         */
        ClientCategory(String name, int key){
            this.value=name;
            this.key=key;
        }
    }
    /**
     * 沟通方式
     */
    public enum NegotiateWay {
        phone("电话",0),mail("邮件",1),visit("上门拜访",2),im("即时通讯",3),other("其他",4);
        private final String value;
        private final int key;
        public String value(){
            return this.value;
        }
        public int key(){
            return this.key;
        }
        NegotiateWay(String name, int key){
            this.value=name;
            this.key=key;
        }
    }

    /**
     * 商机-状态阶段（意向/方案/试用/谈判/成交/失败/放弃）
     */
    public enum BusinessStep {
        willing("有意向",0),plan("方案提报",1),trial("试用",2),negotiate("成交谈判",3),
        success("成交",4),fail("失败",5),giveup("放弃",6);
        private final String value;
        private final int key;
        public String value(){
            return this.value;
        }
        public int key(){
            return this.key;
        }
        BusinessStep(String name, int key){
            this.value=name;
            this.key=key;
        }
    }
    /**
     * 成交-进度
     */
    public enum ProceedsState {
        nostart("未开始",0),force("实施中",1),pause("暂停中",2),finish("完成",3),
        discontinue("中止",4),cancel("撤销",5);
        private final String value;
        private final int key;
        public String value(){
            return this.value;
        }
        public int key(){
            return this.key;
        }
        ProceedsState(String name, int key){
            this.value=name;
            this.key=key;
        }
    }
}
