package ir.privavik;

/**
 * Flags set while the app runs, e.g. by a host that starts the app without its outside services.
 */
public final class RuntimeFlags {

    /**
     * When set before App.onCreate, Pushe, the delayed analytics setup and the Charkhone SDK are
     * skipped.
     */
    public static volatile boolean skipServiceInit = false;

}
