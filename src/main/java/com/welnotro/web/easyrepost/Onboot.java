/*
 * Starts the Broadcastservice service each time this receiver gets a broadcast, whatever the
 * intent's action.
 */
package com.welnotro.web.easyrepost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Onboot extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent serviceIntent = new Intent(context, Broadcastservice.class);
        context.startService(serviceIntent);
    }
}
