/*
 * Abstract base that adds a comment count to named entities; Business and Contract fill
 * answerCount when parsing.
 */
package com.ralleria.app.model.entity;

/**
 *
 * 含有评论数量的实体类基类
 */
public abstract class CommentEntity extends NameEntity {

    private static final long serialVersionUID = 3344069792617716643L;

    protected int answerCount;// 评论数

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }
}
