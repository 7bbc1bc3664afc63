/*
 * Empty abstract base that the app's fragments extend instead of Fragment.
 */
package ir.privavik;

import androidx.fragment.app.Fragment;

public abstract class BetterFragment extends Fragment {
}
