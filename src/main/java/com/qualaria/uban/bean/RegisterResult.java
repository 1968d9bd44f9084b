package com.qualaria.uban.bean;

/**
 * 注册（第一步或设置密码）的结果：与登录的结果字段相同
 */
public class RegisterResult extends LoginRegisterResult {
}
