/*
 * Gives the error screen's retry a single entry point, onRetry, which reaches whichever of the
 * three names the implementer overrides and does nothing if none is overridden.
 */
package com.welmenex.irib.network;

/**
 * Reloads after an error; the retry button of FragmentNavigator's error screen calls onRetry.
 * Implementers declare one of the names; the defaults hand the call down the chain.
 */
public interface EndlessPager {
    default void onRetry() { onReloadRequested(); }
    default void onReloadRequested() { onReload(); }
    default void onReload() { }
}
