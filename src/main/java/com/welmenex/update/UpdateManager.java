/*
 * Holds the release description that update results carry; the outer class has no behaviour and
 * only nests VersionInfo for the server's fields.
 */
package com.welmenex.update;

public final class UpdateManager {

    /**
     * A release as the update server describes it; com.welmenex.update.VersionInfo is the same type.
     */
    public static class VersionInfo {
        public int id;
        public String code;
        public int version;
        public String versionName;
        public String name;
        public String latestChanges;
        public String updateLink;
        public int forceUpdateVersion;
    }
}
