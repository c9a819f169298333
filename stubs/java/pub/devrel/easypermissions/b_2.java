/*
 * Stand-in for the permissions library's checks (the served release needs AndroidX, which clashes
 * with the Support Library): a(activity, perms) says whether all are granted, a(activity, code,
 * perms) requests them.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class b_2 {

    public static boolean a(Activity activity, String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void a(Activity activity, int requestCode, String[] perms) {
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
