/*
 * When the permission request with code 2407 returns with every permission granted, starts the
 * Cluify manager with this activity; results for every request code are then handed to the Unity
 * activity.
 */
package fentaza.com.fentaza;

import android.content.pm.PackageManager;
import android.util.Log;

import com.cluify.android.CluifyManager;
import com.unity3d.player.UnityPlayerActivity;

public class FentaZaActivity extends UnityPlayerActivity {
    
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2407) {
            // An empty result array, from an interrupted request, grants nothing.
            boolean isAllPermissionGranted = grantResults.length > 0;
            Log.e("cluify", "permission");
            // Stops at the first denied permission, since one denial is enough to skip starting
            // Cluify.
            for (int result : grantResults) {
                if(result != PackageManager.PERMISSION_GRANTED) {
                    isAllPermissionGranted = false;
                    break;
                }
            }

            if (isAllPermissionGranted) {
                CluifyManager.start(this);
                Log.e("cluify", "all granted");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
