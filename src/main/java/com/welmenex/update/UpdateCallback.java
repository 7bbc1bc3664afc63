/*
 * A one-method listener through which each update check's outcome, with the described release,
 * reaches the caller.
 */
package com.welmenex.update;

/**
 * Receives every parsed answer of the update server, whether or not it offers an update.
 */
public interface UpdateCallback {
    void onUpdateResult(boolean updateAvailable, VersionInfo info);
}
