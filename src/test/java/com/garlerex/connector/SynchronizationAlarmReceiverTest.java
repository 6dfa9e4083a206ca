/*
 * Delivers an alarm intent straight to onReceive and checks, through Robolectric's record of
 * started services, that the receiver started SynchronizationIntentService.
 */
package com.garlerex.connector;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SynchronizationAlarmReceiverTest {

    @Test
    public void theAlarmStartsTheSynchronizationService() {
        Application application = RuntimeEnvironment.getApplication();

        new SynchronizationAlarmReceiver().onReceive(application, new Intent(application, SynchronizationAlarmReceiver.class));

        // getNextStartedService gives null if nothing was started, so a missing start fails on the
        // next line with a NullPointerException.
        Intent started = Shadows.shadowOf(application).getNextStartedService();
        assertEquals(SynchronizationIntentService.class.getName(), started.getComponent().getClassName());
    }
}
