/*
 * Adds nothing, so callers can name the nested release type directly from the update package.
 */
package com.welmenex.update;

public class VersionInfo extends UpdateManager.VersionInfo {
}
