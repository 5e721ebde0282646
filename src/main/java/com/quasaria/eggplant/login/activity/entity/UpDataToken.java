/*
 * Holds an access token with an integer expiry, plus an error code and message.
 */
package com.quasaria.eggplant.login.activity.entity;

public class UpDataToken {
    public int Expires;

    public String AccessToken;
    /**
     * 错误码
     */
    public String ErrorCode;

    /**
     * 错误提示
     */
    public String ErrorMessage;


}
