package launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity with the extras of a BundleBuilder.
 */
public class ActivityLauncher {

    /**
     * clearTask starts the activity as the root of a new task. A context that is not an activity
     * always needs a new task.
     */
    public static void start(Context context, Class<?> activityClass, boolean clearTask, BundleBuilder extras) {
        if (context == null || activityClass == null) {
            return;
        }
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras.build());
        }
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
