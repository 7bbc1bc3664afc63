// Stand-in for the billing SDK's payment-methods reply (net.melsafen.jhub.json.SonPaymentMethods).
package net.melsafen.jhub.json;

import java.util.List;

public class SonPaymentMethods extends SonSuccess {

    public List<String> methods;

    public List<String> getMethods() {
        return methods;
    }
}
