// Stand-in for androidx.appcompat.app.ActionBar: calls forwarded to the platform android.app.ActionBar.
package androidx.appcompat.app;

/**
 * Concrete, unlike androidx's abstract ActionBar; every call goes to the platform bar.
 */
public class ActionBar {
    final android.app.ActionBar mBar;

    ActionBar(android.app.ActionBar bar) {
        mBar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        mBar.setHomeButtonEnabled(enabled);
    }

    public void setTitle(CharSequence title) {
        mBar.setTitle(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        mBar.setSubtitle(subtitle);
    }

    public void show() {
        mBar.show();
    }

    public void hide() {
        mBar.hide();
    }
}
