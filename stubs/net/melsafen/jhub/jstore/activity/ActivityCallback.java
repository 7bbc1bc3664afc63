// Stand-in for the billing SDK's screen callback (net.melsafen.jhub.jstore.activity.ActivityCallback).
package net.melsafen.jhub.jstore.activity;

public interface ActivityCallback {

    void onReload();
}
