// Stand-in for the billing SDK's account-number reply (net.melsafen.jhub.json.SonSignUp).
package net.melsafen.jhub.json;

public class SonSignUp extends SonSuccess {

    public String mtnNum;
    public Boolean mtnVerify;

    public String getMtnNum() {
        return mtnNum;
    }

    public Boolean getMtnVerify() {
        return mtnVerify;
    }
}
