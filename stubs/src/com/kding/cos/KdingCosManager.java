// Stand-in for the log-upload client: there is no cloud storage here, so the request is only logged.
package com.kding.cos;

import android.app.Application;
import android.util.Log;

public class KdingCosManager {
    public static void uploadLog(Application application, String uid) {
        Log.i("KdingCosManager", "log upload requested for uid " + uid + "; no cloud storage here");
    }
}
