// Stand-in for androidx.fragment.app.FragmentTransaction: a list of add/replace/remove operations run by the FragmentManager.
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentTransaction {
    static final int ADD = 1, REPLACE = 2, REMOVE = 3, DETACH = 4, ATTACH = 5;

    static final class Op {
        final int cmd;
        final Fragment fragment;
        final int containerId;
        final String tag;
        ViewGroup container;

        Op(int cmd, Fragment fragment, int containerId, String tag) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
            this.tag = tag;
        }
    }

    private final FragmentManager mManager;
    ArrayList<Op> mOps = new ArrayList<>();
    boolean mAddToBackStack;
    int mEnter;
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    private FragmentTransaction op(int cmd, Fragment fragment, int containerId, String tag) {
        mOps.add(new Op(cmd, fragment, containerId, tag));
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return op(ADD, fragment, containerViewId, null);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return op(ADD, fragment, containerViewId, tag);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return op(ADD, fragment, 0, tag);
    }

    /** Adds the fragment's view straight into the given view group (as a pager does). */
    public FragmentTransaction add(ViewGroup container, Fragment fragment, String tag) {
        op(ADD, fragment, container.getId(), tag);
        mOps.get(mOps.size() - 1).container = container;
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return op(REPLACE, fragment, containerViewId, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        return op(REPLACE, fragment, containerViewId, tag);
    }

    public FragmentTransaction remove(Fragment fragment) {
        return op(REMOVE, fragment, 0, null);
    }

    public FragmentTransaction detach(Fragment fragment) {
        return op(DETACH, fragment, 0, null);
    }

    public FragmentTransaction attach(Fragment fragment) {
        return op(ATTACH, fragment, 0, null);
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        // The exit animation is dropped; the library plays it on views that leave.
        mEnter = enter;
        return this;
    }

    public int commit() {
        if (mCommitted) throw new IllegalStateException("commit already called");
        mCommitted = true;
        mManager.enqueue(new Runnable() {
            @Override
            public void run() {
                mManager.execute(FragmentTransaction.this);
            }
        });
        return mAddToBackStack ? mManager.getBackStackEntryCount() : -1;
    }

    public int commitAllowingStateLoss() {
        return commit();
    }

    public void commitNowAllowingStateLoss() {
        if (mCommitted) throw new IllegalStateException("commit already called");
        mCommitted = true;
        // This runs even when addToBackStack was called and then adds the transaction to the back
        // stack; the library's commitNow variants throw IllegalStateException for such a
        // transaction.
        mManager.execute(this);
    }
}
