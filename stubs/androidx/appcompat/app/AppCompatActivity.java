// Stand-in for androidx.appcompat.app.AppCompatActivity: the support action bar is the platform one set from a Toolbar.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mSupportActionBar;

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) return null;
        if (mSupportActionBar == null || mSupportActionBar.mBar != bar) mSupportActionBar = new ActionBar(bar);
        return mSupportActionBar;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        // Uses the platform setActionBar; the library builds its own action bar around the
        // toolbar.
        setActionBar(toolbar);
    }
}
