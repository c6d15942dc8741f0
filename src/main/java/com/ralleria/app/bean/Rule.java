package com.ralleria.app.bean;

/**
 * A single filter condition. op is a raw string and is never checked against the operator enums
 * below.
 */
public class Rule {
    public String field;
    public String op;
    public String data;

    public enum StrOpType {
        eq,  //等于
        ne,  //不等于
        bw,  //始于
        bn,  //不始于
        ew,  //止于
        en,  //不止于
        cn,  //包含
        nc,  //不包含
        nu,  //为空
        nn,  //不为空
        in,  //在该范围内
        ni   //不在该范围内

    }

    public enum NumOpType {
        eq,  //等于
        ne,  //不等于
        lt,  //小于
        le,  //小于等于
        gt,  //大于
        ge,  //大于等于
        nu,  //为空
        nn,  //不为空
        in,  //在该范围内
        ni   //不在该范围内
    }

    public Rule(String field, String op, String data) {
        this.field = field;
        this.op = op;
        this.data = data;
    }
}
