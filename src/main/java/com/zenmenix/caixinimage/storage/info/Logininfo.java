/*
 * Plain holder for a login response's code, message, user id, nickname and email.
 */
package com.zenmenix.caixinimage.storage.info;

public class Logininfo {

    // 错误码
    public String code = null;

    // 返回消息
    public String msg = null;

    // 用户id
    public String uid = null;

    // 用户昵称
    public String username = null;

    // 用户邮箱
    public String email = null;

}
