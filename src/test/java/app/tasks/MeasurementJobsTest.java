/*
 * Robolectric tests that drive measurement tasks through TaskRunnable and then check the host's
 * preferences, state, uploads and FA log output. setUp grants network permissions, registers the
 * receiver and service components, and fixes the app id before any task runs. Most tests call
 * start, which runs task type 4 with StartupParams on the worker and waits for it. onWorker wraps
 * a task in a FutureTask posted to host.scheduler and blocks on it. Assertions made after onWorker
 * therefore see the task's effects, and an exception inside the task fails the test.
 */
package app.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import measurement.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import startup.StartupParams;

@RunWith(RobolectricTestRunner.class)
public class MeasurementJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MeasurementHost host;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(new ComponentName(app, MeasurementUtils.RECEIVER));
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, MeasurementUtils.SERVICE));
        host = new MeasurementHost(app);
        // t4 expects this id to be stored as gmp_app_id.
        host.appIdOverride = "1:123:android:abc";
    }

    private void onWorker(Runnable task) throws Exception {
        FutureTask<Void> done = new FutureTask<>(task, null);
        host.scheduler.post(done);
        // get rethrows a task failure as ExecutionException and throws TimeoutException after 5
        // seconds.
        done.get(5, TimeUnit.SECONDS);
    }

    private void start() throws Exception {
        onWorker(new TaskRunnable(4, new StartupParams(null, 1L), host));
    }

    private boolean logged(String text) {
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void t2_tcfRefreshedAfterDelay() throws Exception {
        start();
        // The TCF listener schedules frontend.tcfTask; job 2 moves it to the worker.
        host.prefs.getListenerPrefs().edit().putString("IABTCF_TCString", "CP1").commit();
        // Advances the main looper by the listener's delay so the scheduled refresh fires; an
        // empty task is then posted to the worker and waited for.
        shadowOf(Looper.getMainLooper()).idleFor(TcfPrefListener.REFRESH_DELAY_MS, TimeUnit.MILLISECONDS);
        onWorker(() -> { });
        assertEquals("CP1", host.prefs.tcfPref.get());
    }

    @Test
    public void t4_measurementStarted() throws Exception {
        start();
        assertTrue(host.ready);
        // Every component has finished initializing by the time startup returns.
        assertEquals(host.componentCount, host.initializedComponents.get());
        assertEquals("1:123:android:abc", host.prefs.getPrefs().getString("gmp_app_id", null));
        assertEquals(host.firstOpenTime, host.prefs.firstOpenPref.get());
        assertTrue(host.prefs.getPrefs().getBoolean("app_launched", false));
        // Exactly one upload job is pending after startup.
        assertEquals(1, host.uploadScheduler.jobScheduler.getAllPendingJobs().size());
        // A log containing this text would mean startup finished with components still
        // uninitialized.
        assertFalse(logged("Not all components initialized"));
    }

    @Test
    public void t6_sessionIdSent() throws Exception {
        start();
        Bundle[] sent = new Bundle[1];
        onWorker(new TaskRunnable(host.frontend, b -> sent[0] = b));
        // The bundle's r value must equal the stored session id and must not be zero.
        assertEquals(host.prefs.sessionIdPref.get(), sent[0].getLong("r"));
        assertNotEquals(0L, sent[0].getLong("r"));
    }

    @Test
    public void t7_measurementDisabledThenEnabled() throws Exception {
        start();
        // After task 7 with false, the host state is 3 and collection is off; with true, both are
        // restored.
        onWorker(new TaskRunnable(7, false, host.frontend));
        assertEquals(3, host.getState());
        assertFalse(host.frontend.collecting);
        onWorker(new TaskRunnable(7, true, host.frontend));
        assertTrue(host.isEnabled());
        assertTrue(host.frontend.collecting);
    }

    @Test
    public void t8_dmaConsentStored() throws Exception {
        start();
        DmaConsent granted = new DmaConsent(true, 20, null, null);
        onWorker(new TaskRunnable(8, granted, host.frontend));
        // A source-40 update following a source-20 one is rejected, so the first serialized
        // consent stays and the rejection is logged.
        onWorker(new TaskRunnable(8, new DmaConsent(false, 40, null, null), host.frontend));
        assertEquals(granted.serialized, host.prefs.getPrefs().getString("dma_consent_settings", null));
        assertTrue(logged("Lower precedence consent source ignored, proposed source: 40"));
    }

    @Test
    public void t10_triggersQueued() throws Exception {
        start();
        // With source 1's timestamp set to 1000, only the source-2 trigger of the three remains
        // pending.
        host.prefs.setTriggerTimestamp(1, 1000L);
        onWorker(() -> {
            new TaskRunnable(10, host.frontend, Arrays.asList(new TriggerUri("https://a/1", 1000L, 1),
                    new TriggerUri("https://a/2", 1001L, 1), new TriggerUri("https://b/1", 5L, 2))).run();
            assertTrue(host.frontend.fetchingTriggers);
            assertEquals(1, host.frontend.getPendingTriggers().size());
            assertEquals("https://b/1", host.frontend.getPendingTriggers().get(0).uri);
        });
    }

    @Test
    public void t11_trackedIdChanged() throws Exception {
        start();
        // Task 11 runs on the test thread. Repeating the same id keeps the instance id, and a
        // different id clears it.
        new TaskRunnable(11, host.frontend, "user-1").run();
        host.prefs.instanceIdPref.set("iid");
        new TaskRunnable(11, host.frontend, "user-1").run();
        assertEquals("iid", host.prefs.instanceIdPref.get());
        new TaskRunnable(11, host.frontend, "user-2").run();
        assertNull(host.prefs.instanceIdPref.get());
    }

    @Test
    public void consentSourcePrecedence() {
        // These cases match a new source overriding only when it is less than or equal to the
        // current one.
        assertTrue(ConsentSettings.canOverride(-10, 100));
        assertTrue(ConsentSettings.canOverride(30, 30));
        assertFalse(ConsentSettings.canOverride(40, 30));
    }

    @Test
    public void dmaConsentRoundTrip() {
        DmaConsent dma = new DmaConsent(false, 30, true, "EU;x");
        DmaConsent read = DmaConsent.parse(dma.serialized);
        assertEquals(dma.serialized, read.serialized);
        assertEquals(ConsentStatus.DENIED, read.values.get(ConsentType.AD_USER_DATA));
        // Parsing null gives a default consent with source 100.
        assertEquals(100, DmaConsent.parse(null).source);
    }

    @Test
    public void hostStateReasons() throws Exception {
        start();
        assertEquals(0, host.getState());
        host.prefs.getPrefs().edit().putBoolean("measurement_enabled", false).commit();
        // The measurement_enabled preference set to false gives state 3.
        assertEquals(3, host.getState());
        Bundle metadata = new Bundle();
        metadata.putBoolean("firebase_analytics_collection_deactivated", true);
        // getState sees this change without a restart, and the deactivated flag's state 1 takes
        // precedence over the preference's state 3.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metadata;
        assertEquals(1, host.getState());
    }
}
