package com.ralleria.app.api.service;

/**
 * 用户服务接口
 */

public interface UserService {

}
