// Stand-in for androidx.fragment.app.Fragment: a fragment whose lifecycle the stand-in FragmentManager drives.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, STARTED = 3, RESUMED = 4;
    static final String CHILDREN_KEY = "android:support:fragments";

    int mState = INITIALIZING;
    FragmentActivity mActivity;
    FragmentManager mFragmentManager;
    FragmentManager mChild;
    Bundle mArguments;
    Bundle mSavedState;
    String mTag;
    int mContainerId;
    ViewGroup mContainer, mFixedContainer;
    View mView;
    boolean mAdded, mDetached, mHasMenu;
    int mBackStackNesting;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public View getView() {
        return mView;
    }

    public String getTag() {
        return mTag;
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public FragmentManager getChildFragmentManager() {
        if (mChild == null) {
            mChild = new FragmentManager(null, this);
            mChild.dispatch(mState);
        }
        return mChild;
    }

    public Resources getResources() {
        if (mActivity == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return mActivity.getResources();
    }

    public String getString(int resId) {
        return getResources().getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public CharSequence getText(int resId) {
        return getResources().getText(resId);
    }

    public void startActivity(Intent intent) {
        if (mActivity == null) throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        mActivity.startActivity(intent);
    }

    public boolean isAdded() {
        return mActivity != null && mAdded;
    }

    public boolean isDetached() {
        return mDetached;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        if (mHasMenu == hasMenu) return;
        mHasMenu = hasMenu;
        if (isAdded()) mActivity.invalidateOptionsMenu();
    }

    // Lifecycle callbacks the app overrides.

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    // Hooks for DialogFragment.

    void afterViewCreated() {
    }

    void afterStart() {
    }

    void beforeStop() {
    }

    void beforeDestroyView() {
    }

    /** Steps this fragment (and its children) up or down to the target state. */
    void moveTo(int target) {
        FragmentManager fm = mFragmentManager;
        while (mState < target) {
            switch (mState) {
                case INITIALIZING:
                    mActivity = fm.activity();
                    onAttach(mActivity);
                    onCreate(mSavedState);
                    // Children are restored only after onCreate returns, so onCreate cannot find
                    // them through the child manager; the library restores them inside
                    // Fragment.onCreate.
                    if (mSavedState != null && mSavedState.containsKey(CHILDREN_KEY)) {
                        getChildFragmentManager().restoreState(mSavedState.getParcelableArrayList(CHILDREN_KEY));
                    }
                    break;
                case CREATED:
                    mContainer = fm.container(this);
                    mView = onCreateView(mActivity.getLayoutInflater(), mContainer, mSavedState);
                    if (mView != null) {
                        if (mContainer != null) mContainer.addView(mView);
                        onViewCreated(mView, mSavedState);
                    }
                    onActivityCreated(mSavedState);
                    afterViewCreated();
                    mSavedState = null;
                    break;
                case ACTIVITY_CREATED:
                    onStart();
                    afterStart();
                    break;
                default:
                    onResume();
                    break;
            }
            mState++;
            if (mChild != null) mChild.dispatch(mState);
        }
        while (mState > target) {
            if (mChild != null) mChild.dispatch(mState - 1);
            switch (mState) {
                case RESUMED:
                    onPause();
                    break;
                case STARTED:
                    beforeStop();
                    onStop();
                    break;
                case ACTIVITY_CREATED:
                    beforeDestroyView();
                    onDestroyView();
                    if (mView != null && mContainer != null) mContainer.removeView(mView);
                    mView = null;
                    mContainer = null;
                    break;
                default:
                    onDestroy();
                    onDetach();
                    mActivity = null;
                    mChild = null;
                    break;
            }
            mState--;
        }
    }

    /** The state handed back to onCreate when the fragment is restored. */
    Bundle saveState() {
        // Only what onSaveInstanceState and the child fragments write is kept. The library also
        // saves the view hierarchy state and restores it into the recreated view, which does not
        // happen here.
        Bundle state = new Bundle();
        onSaveInstanceState(state);
        if (mChild != null) state.putParcelableArrayList(CHILDREN_KEY, mChild.saveState());
        return state;
    }
}
