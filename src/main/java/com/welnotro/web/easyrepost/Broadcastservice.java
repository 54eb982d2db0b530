package com.welnotro.web.easyrepost;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service started by Onboot when the device boots.
 */
public class Broadcastservice extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }
}
