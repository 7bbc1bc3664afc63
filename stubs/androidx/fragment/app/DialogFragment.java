// Stand-in for androidx.fragment.app.DialogFragment: a fragment whose view is shown in a platform Dialog.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

public class DialogFragment extends Fragment {
    /**
     * Only STYLE_NORMAL and STYLE_NO_TITLE exist here; the library also defines STYLE_NO_FRAME and
     * STYLE_NO_INPUT.
     */
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_NO_TITLE = 1;

    private int mStyle = STYLE_NORMAL;
    private int mTheme;
    private Dialog mDialog;
    private boolean mDismissed = true;

    public void setStyle(int style, int theme) {
        mStyle = style;
        mTheme = theme;
    }

    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
        removeSelf();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), mTheme);
    }

    private void removeSelf() {
        if (mDismissed) return;
        mDismissed = true;
        if (mFragmentManager != null) mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    void afterViewCreated() {
        mDismissed = false;
        mDialog = onCreateDialog(null);
        if (mStyle == STYLE_NO_TITLE) mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getView() != null) mDialog.setContentView(getView());
        mDialog.setOwnerActivity(getActivity());
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removeSelf();
            }
        });
    }

    @Override
    void afterStart() {
        if (mDialog != null) mDialog.show();
    }

    @Override
    void beforeStop() {
        if (mDialog != null) mDialog.hide();
    }

    @Override
    void beforeDestroyView() {
        if (mDialog != null) {
            Dialog dialog = mDialog;
            mDialog = null;
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }
}
