/*
 * Base activity that checks and requests runtime permissions and reports the outcome per request
 * code through two abstract callbacks.
 */
package zennonex.photo.frame.fluffyheart.activity;

import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    /**
     * Requests the whole array once any one permission is missing. If all are already held, it
     * calls onPermissionGranted at once and shows no dialog.
     */
    public void requestRuntimePermissions(String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, requestCode);
                return;
            }
        }
        onPermissionGranted(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial reports denied. An empty grantResults array falls through to
        // onPermissionGranted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                onPermissionDenied(requestCode);
                return;
            }
        }
        onPermissionGranted(requestCode);
    }

    public abstract void onPermissionGranted(int requestCode);

    public abstract void onPermissionDenied(int requestCode);
}
