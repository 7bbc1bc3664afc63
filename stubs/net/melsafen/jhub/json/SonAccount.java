// Stand-in for the billing SDK's account-lookup reply (net.melsafen.jhub.json.SonAccount).
package net.melsafen.jhub.json;

public class SonAccount extends SonSuccess {

    public String userName;

    public String getUserName() {
        return userName;
    }
}
