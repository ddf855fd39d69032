/* Stand-in for the China Telecom sign-in SDK (a sign-in service, not rebuilt): nobody is signed in unless a test signs a user in. */
package cn.com.chinatelecom.account.lib.base.entities;

/** The outcome of a sign-in: a result code and message, and the signed-in user's tokens. */
public class AuthResultModel {
    public int result;
    public String msg;
    public String accessToken;
    public long atExpiresIn;
    public String refreshToken;
    public long rfExpiresIn;
    public long timeStamp;
    public String openId;
    public int loginMode;

    @Override
    public String toString() {
        return "AuthResultModel{result=" + result + ", msg=" + msg + ", accessToken=" + accessToken
                + ", atExpiresIn=" + atExpiresIn + ", refreshToken=" + refreshToken + ", rfExpiresIn=" + rfExpiresIn
                + ", timeStamp=" + timeStamp + ", openId=" + openId + ", loginMode=" + loginMode + "}";
    }
}
