package com.mobile.auth.gatewayauth.model;

/** Stand-in for the gateway phone-number auth SDK's answer: a status code and the token. */
public class TokenRet {
    private String code;
    private String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
