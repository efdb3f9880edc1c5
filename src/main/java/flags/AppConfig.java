package flags;

/**
 * Build switches. All debugging aids are off; the fields are not final so a test run can turn them
 * on.
 */
public final class AppConfig {

    /** Logger writes to the log only when set. */
    public static boolean debugEnabled = false;

    /** ApiErrorDialog shows the request details only when set. */
    public static boolean enabled = false;

    /** Extra checks after the master data and store saves. */
    public static boolean debug = false;

    public static boolean DEBUG = false;

    /** API errors other than 401 are shown as a dialog whose choice is reported to the caller. */
    public static boolean SHOW_API_ERROR_DIALOG = true;

    private AppConfig() {
    }
}
