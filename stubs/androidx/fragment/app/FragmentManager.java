// Stand-in for androidx.fragment.app.FragmentManager: adds/replaces fragment views in containers, keeps a back stack.
package androidx.fragment.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

public class FragmentManager {
    private final FragmentActivity mHost;
    private final Fragment mParent;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final ArrayList<Fragment> mActive = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    private final ArrayList<Runnable> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = Fragment.INITIALIZING;
    private boolean mPosted;

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    FragmentActivity activity() {
        return mHost != null ? mHost : mParent.mActivity;
    }

    /** The view group a fragment's view goes into: looked up by id in the host's views. */
    ViewGroup container(Fragment f) {
        if (f.mFixedContainer != null || f.mContainerId == 0) return f.mFixedContainer;
        View root = mParent != null ? mParent.mView : null;
        View v = root != null ? root.findViewById(f.mContainerId) : mHost != null ? mHost.findViewById(f.mContainerId) : null;
        if (!(v instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId) + " for fragment " + f);
        }
        return (ViewGroup) v;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) return null;
        for (int i = mAdded.size() - 1; i >= 0; i--) if (tag.equals(mAdded.get(i).mTag)) return mAdded.get(i);
        for (int i = mActive.size() - 1; i >= 0; i--) if (tag.equals(mActive.get(i).mTag)) return mActive.get(i);
        return null;
    }

    public int getBackStackEntryCount() {
        return mBackStack.size();
    }

    public void popBackStack() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                popNow();
            }
        });
    }

    public boolean popBackStackImmediate() {
        executePendingTransactions();
        return popNow();
    }

    public boolean executePendingTransactions() {
        boolean any = false;
        while (!mPending.isEmpty()) {
            mPending.remove(0).run();
            any = true;
        }
        return any;
    }

    void enqueue(Runnable action) {
        mPending.add(action);
        if (!mPosted) {
            mPosted = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPosted = false;
                    if (activity() != null && !activity().isDestroyed()) executePendingTransactions();
                }
            });
        }
    }

    /** Runs a committed transaction: applies its operations, then moves fragments to their states. */
    void execute(FragmentTransaction t) {
        ArrayList<FragmentTransaction.Op> done = new ArrayList<>();
        for (FragmentTransaction.Op op : t.mOps) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case FragmentTransaction.REPLACE:
                    for (Fragment old : new ArrayList<>(mAdded)) {
                        if (old != f && old.mContainerId == op.containerId) {
                            removeInternal(old);
                            done.add(new FragmentTransaction.Op(FragmentTransaction.REMOVE, old, 0, null));
                        }
                    }
                    // fall through: the new fragment is added
                case FragmentTransaction.ADD:
                    f.mContainerId = op.containerId;
                    f.mFixedContainer = op.container;
                    if (op.tag != null) f.mTag = op.tag;
                    addInternal(f);
                    done.add(new FragmentTransaction.Op(FragmentTransaction.ADD, f, op.containerId, null));
                    break;
                case FragmentTransaction.REMOVE:
                    removeInternal(f);
                    done.add(op);
                    break;
                case FragmentTransaction.DETACH:
                    f.mDetached = true;
                    mAdded.remove(f);
                    done.add(op);
                    break;
                default:
                    f.mDetached = false;
                    if (!mAdded.contains(f)) mAdded.add(f);
                    done.add(op);
                    break;
            }
        }
        t.mOps = done;
        if (t.mAddToBackStack) {
            mBackStack.add(t);
            for (FragmentTransaction.Op op : done) op.fragment.mBackStackNesting++;
        }
        moveAll();
        // Only the enter animation is played, on the views of fragments that are added or
        // attached. Removed views get no exit animation here, unlike the library.
        if (t.mEnter != 0) {
            for (FragmentTransaction.Op op : done) {
                if (op.cmd != FragmentTransaction.REMOVE && op.fragment.mView != null) {
                    op.fragment.mView.startAnimation(AnimationUtils.loadAnimation(activity(), t.mEnter));
                }
            }
        }
    }

    private void addInternal(Fragment f) {
        if (!mActive.contains(f)) mActive.add(f);
        if (!mAdded.contains(f)) mAdded.add(f);
        f.mFragmentManager = this;
        f.mAdded = true;
        f.mDetached = false;
    }

    private void removeInternal(Fragment f) {
        mAdded.remove(f);
        f.mAdded = false;
    }

    private boolean popNow() {
        if (mBackStack.isEmpty()) return false;
        FragmentTransaction t = mBackStack.remove(mBackStack.size() - 1);
        for (int i = t.mOps.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = t.mOps.get(i);
            Fragment f = op.fragment;
            f.mBackStackNesting--;
            switch (op.cmd) {
                case FragmentTransaction.ADD:
                    removeInternal(f);
                    break;
                case FragmentTransaction.REMOVE:
                    addInternal(f);
                    break;
                case FragmentTransaction.DETACH:
                    f.mDetached = false;
                    if (!mAdded.contains(f)) mAdded.add(f);
                    break;
                default:
                    f.mDetached = true;
                    mAdded.remove(f);
                    break;
            }
        }
        moveAll();
        return true;
    }

    private int target(Fragment f) {
        if (mAdded.contains(f) && !f.mDetached) return mState;
        return Math.min(mState, f.mDetached || f.mBackStackNesting > 0 ? Fragment.CREATED : Fragment.INITIALIZING);
    }

    /** Moves every active fragment to the state it belongs in: removals first, then additions. */
    private void moveAll() {
        for (Fragment f : new ArrayList<>(mActive)) {
            if (target(f) < f.mState) f.moveTo(target(f));
            if (f.mState == Fragment.INITIALIZING && !f.mAdded && !f.mDetached && f.mBackStackNesting == 0) {
                mActive.remove(f);
                f.mFragmentManager = null;
            }
        }
        for (Fragment f : new ArrayList<>(mActive)) {
            if (target(f) > f.mState) f.moveTo(target(f));
        }
    }

    /** Follows the host (activity or parent fragment) to a new state. */
    void dispatch(int state) {
        mState = state;
        moveAll();
    }

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.mState < Fragment.CREATED) continue;
            if (f.mHasMenu) {
                f.onCreateOptionsMenu(menu, inflater);
                show = true;
            }
            if (f.mChild != null) show |= f.mChild.dispatchCreateOptionsMenu(menu, inflater);
        }
        return show;
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.mState < Fragment.CREATED) continue;
            if (f.mHasMenu && f.onOptionsItemSelected(item)) return true;
            if (f.mChild != null && f.mChild.dispatchOptionsItemSelected(item)) return true;
        }
        return false;
    }

    /** Saves the added fragments: class, arguments, tag, container and their own state. */
    ArrayList<Bundle> saveState() {
        executePendingTransactions();
        ArrayList<Bundle> list = new ArrayList<>();
        // Only added fragments are saved. Detached fragments, such as pager pages, and the back
        // stack are lost, so getBackStackEntryCount is 0 after a restore, whereas the library
        // saves all active fragments and the back stack.
        for (Fragment f : mAdded) {
            Bundle b = new Bundle();
            b.putString("class", f.getClass().getName());
            b.putString("tag", f.mTag);
            b.putInt("id", f.mContainerId);
            b.putBundle("args", f.mArguments);
            b.putBundle("state", f.saveState());
            list.add(b);
        }
        return list;
    }

    void restoreState(ArrayList<Bundle> list) {
        if (list == null) return;
        for (Bundle b : list) {
            Fragment f;
            try {
                f = (Fragment) Class.forName(b.getString("class"), true, activity().getClassLoader())
                        .getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to instantiate fragment " + b.getString("class"), e);
            }
            f.mArguments = b.getBundle("args");
            f.mTag = b.getString("tag");
            f.mContainerId = b.getInt("id");
            f.mSavedState = b.getBundle("state");
            addInternal(f);
        }
        moveAll();
    }
}
