/*
 * Stand-in for the permissions library: checks and requests run-time permissions through the support
 * library.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class EasyPermissions {
	private EasyPermissions() {
	}

	/** Whether every permission is granted. */
	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Requests the permissions; the answer comes to the activity under requestCode. */
	public static void requestPermissions(Activity activity, int requestCode, String... perms) {
		// Shows no rationale, unlike EasyPermissions, which takes a rationale string and explains
		// it first when the user has denied before.
		ActivityCompat.requestPermissions(activity, perms, requestCode);
	}
}
