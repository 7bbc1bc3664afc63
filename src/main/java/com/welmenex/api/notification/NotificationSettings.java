/*
 * A single shared, mutable flag, reached through SettingsHolder.get(), decides whether the library
 * posts notifications.
 */
package com.welmenex.api.notification;

/**
 * Whether the library may post its notifications (the update notice). On unless turned off.
 */
public class NotificationSettings {
    public boolean enabled = true;

    public static class SettingsHolder {
        /**
         * Created when SettingsHolder is first used; every get returns this same instance.
         */
        private static final NotificationSettings INSTANCE = new NotificationSettings();

        public static NotificationSettings get() {
            return INSTANCE;
        }
    }
}
