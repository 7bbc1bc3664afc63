// Stand-in for the billing SDK's sign-in reply (net.melsafen.jhub.json.SonSignIn).
package net.melsafen.jhub.json;

public class SonSignIn extends SonSuccess {

    public String ticket;

    public String getTicket() {
        return ticket;
    }
}
