/*
 * Fixes ResponseResult's payload type to KeyResult and adds no members.
 */
package com.ralleria.app.model.entity.result;

/**
 * @title: 应答Key实体
 */

public class ResponseKeyResult extends ResponseResult<KeyResult> {

    private static final long serialVersionUID = 4741599114493313453L;

}
