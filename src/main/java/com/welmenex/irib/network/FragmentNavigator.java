/*
 * Puts an error screen over a list's container and removes it again. showError swaps an
 * ErrorFragment into the container inside a back-stack transaction, and hideError pops that entry
 * to bring back what the container held, so both must use the same FragmentManager. The retry
 * button calls back into the EndlessPager given to showError.
 */
package com.welmenex.irib.network;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welmenex.irib.R;

/**
 * Shows an error screen with a retry button in a container, on the back stack, and takes it away.
 */
public final class FragmentNavigator {

    private FragmentNavigator() {
    }

    /**
     * Replaces what containerId holds with the error screen; noInternet picks the "no internet"
     * text over the "server error" one, and retry calls pager.onRetry.
     */
    public static void showError(FragmentManager fm, EndlessPager pager, int containerId, boolean noInternet) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putBoolean("noInternet", noInternet);
        fragment.setArguments(args);
        // The pager is kept in a field, not in the arguments, which carry only the noInternet
        // flag.
        fragment.pager = pager;
        fm.beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
    }

    /**
     * Takes the error screen away by popping the back stack.
     */
    public static void hideError(FragmentManager fm) {
        // Pops the newest entry of fm, so it undoes the last showError only when nothing else was
        // pushed since.
        fm.popBackStack();
    }

    /**
     * The error screen: a text and a retry button.
     */
    public static class ErrorFragment extends Fragment {
        EndlessPager pager;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout's first child is taken as the text and its second as the retry button, so
            // their order in the layout matters.
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_navigator, container, false);
            ((TextView) view.getChildAt(0)).setText(getArguments().getBoolean("noInternet")
                    ? R.string.connection_error_no_internet : R.string.network_null_response);
            view.getChildAt(1).setOnClickListener(v -> pager.onRetry());
            return view;
        }
    }
}
