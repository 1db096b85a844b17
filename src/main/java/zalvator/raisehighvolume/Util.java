/*
 * Scans the ActivityManager's running services, asking for all of them with Integer.MAX_VALUE, and
 * matches the wanted class by full name; an empty list gives false.
 */
package zalvator.raisehighvolume;

import android.app.ActivityManager;
import android.content.Context;

public class Util {

    /**
     * True when the ActivityManager reports a running service of the given class.
     */
    public static boolean checkServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
