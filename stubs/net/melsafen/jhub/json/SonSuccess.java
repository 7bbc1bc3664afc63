// Stand-in for the billing SDK's base reply model (net.melsafen.jhub.json.SonSuccess).
package net.melsafen.jhub.json;

import java.util.List;

public class SonSuccess {

    public Integer errorCode;
    public String errorDetail;
    public List<String> warnings;

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public List<String> getWarnings() {
        return warnings;
    }
}
