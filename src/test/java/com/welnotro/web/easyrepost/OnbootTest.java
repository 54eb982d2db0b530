/*
 * Sends ACTION_BOOT_COMPLETED to the application and idles the main looper so the receiver runs.
 * It then checks that the next started service is Broadcastservice, which only works if the
 * receiver is declared in the manifest for that action.
 */
package com.welnotro.web.easyrepost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The boot broadcast, delivered through the manifest, starts Broadcastservice.
 */
@RunWith(RobolectricTestRunner.class)
public class OnbootTest {

    @Test
    public void bootCompletedStartsBroadcastservice() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Broadcastservice.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
