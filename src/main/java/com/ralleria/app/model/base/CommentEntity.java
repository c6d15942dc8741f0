/*
 * Adds an int counter, answerCount, to the inherited form-level fields; it starts at 0 until set.
 */
package com.ralleria.app.model.base;

/**
 * <p/>
 * 功能说明：评论实体类
 */
public abstract class CommentEntity extends FormEntity {
    public int answerCount;
}
