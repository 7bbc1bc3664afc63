// Stand-in for androidx.appcompat.app.ActionBar: obfuscated calls forwarded to the platform android.app.ActionBar.
package androidx.appcompat.app;

public class ActionBar {
    final android.app.ActionBar mBar;

    ActionBar(android.app.ActionBar bar) {
        mBar = bar;
    }

    /** setDisplayHomeAsUpEnabled */
    public void a(boolean showHomeAsUp) {
        mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setHomeButtonEnabled(true) */
    public void a() {
        mBar.setHomeButtonEnabled(true);
    }

    /** setTitle */
    public void a(CharSequence title) {
        mBar.setTitle(title);
    }

    /** setSubtitle */
    public void b(CharSequence subtitle) {
        mBar.setSubtitle(subtitle);
    }

    /** show */
    public void c() {
        mBar.show();
    }

    /** hide */
    public void d() {
        mBar.hide();
    }
}
