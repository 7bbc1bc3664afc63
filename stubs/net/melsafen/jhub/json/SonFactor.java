// Stand-in for the billing SDK's invoice reply (net.melsafen.jhub.json.SonFactor).
package net.melsafen.jhub.json;

public class SonFactor extends SonSuccess {

    public Long factorId;

    public Long getFactorId() {
        return factorId;
    }
}
