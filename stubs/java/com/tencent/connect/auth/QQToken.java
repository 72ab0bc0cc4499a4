/* Stand-in for the QQ sign-in SDK's token (see com.tencent.tauth.Tencent). */
package com.tencent.connect.auth;

public class QQToken {

    private String openId;
    private String accessToken;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * expiresIn is dropped here; the SDK's token keeps it.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
