package systembars;

import android.app.Activity;

/**
 * Entry point of the edge-to-edge insets helper: attach gives the helper for an activity.
 */
public class SystemBars {
    public static SystemBarsHelper attach(Activity activity) {
        return new SystemBarsHelper(activity);
    }
}
