package systembars;

import android.app.Activity;

/**
 * Holds the activity whose system bars it stands for. The screens keep it only; the default
 * window insets apply.
 */
public class SystemBarsHelper {
    public final Activity activity;

    public SystemBarsHelper(Activity activity) {
        this.activity = activity;
    }
}
