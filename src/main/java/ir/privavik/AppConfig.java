/*
 * Derives compile-time configuration from build flags; its one constant is true when either the
 * subjects flag or the providers flag is set.
 */
package ir.privavik;

public final class AppConfig {

    /**
     * Product files are also read as subjects exactly when ProductActivity can offer the subject
     * chooser, so that chooser always gets a list.
     */
    public static final boolean groupFilesBySubject = BuildFlags.subjectsEnabled || BuildFlags.providersEnabled;

}
