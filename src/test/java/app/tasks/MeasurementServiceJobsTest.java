/*
 * Drives measurement work through TaskRunnable under Robolectric, one test per type code, and
 * checks each result through shared fields, captured logs or a thrown message. JUnit builds a
 * fresh instance for every test, so host, service, holder, client, handler and got start new each
 * time and are never shared between tests. Work that must happen on the measurement worker goes
 * through onWorker, which posts the job to host.scheduler and blocks for its outcome. Tests that
 * need the worker queue emptied post an empty job, because its completion means everything posted
 * before it has run.
 */
package app.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.*;
import android.content.ComponentName;
import android.os.*;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import connection.ConnectionStatus;
import futures.PendingFuture;
import handlers.TriggerHandler;
import jobs.JobServiceHelper;
import measurement.*;
import startup.StartupParams;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MeasurementServiceJobsTest {
    MeasurementHost host = new MeasurementHost(RuntimeEnvironment.getApplication());
    UploadService service = new UploadService(host);
    UploadServiceHolder holder = new UploadServiceHolder(service);
    ServiceClient client = new ServiceClient(host);
    /**
     * The 1000 and the 1 come back in t19_triggerRegistered as the timestamp stored under key 1
     * once the trigger is registered.
     */
    TriggerUri trigger = new TriggerUri("https://a.test/t", 1000L, 1);
    TriggerHandler handler = new TriggerHandler(trigger, host.frontend);
    List<Object> got = new ArrayList<>();

    // Runs the job on the worker; what it threw, or null.
    Throwable onWorker(Runnable job) {
        var done = new CompletableFuture<Throwable>();
        host.scheduler.post(() -> {
            // Catching Throwable rather than Exception lets Errors and assertion failures come
            // back to the test thread instead of escaping on the worker.
            try { job.run(); done.complete(null); } catch (Throwable t) { done.complete(t); }
        });
        // orTimeout makes join throw if the worker never runs the job within 5 seconds, so a stuck
        // scheduler fails the test instead of hanging it.
        return done.orTimeout(5, TimeUnit.SECONDS).join();
    }

    static boolean logged(String text) {
        // Matches a substring of any captured message, whatever its tag, so a test only needs a
        // distinctive fragment of the log line.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test public void t3_referrerAsked() {
        var r = new ReferrerRequest(new ReferrerClient(host), "a.shop");
        // The callback records the package_name found in the bundle it receives and returns null;
        // the asserts expect this call, then a null-response log, and still an exception from the
        // run.
        Throwable e = onWorker(new TaskRunnable(r, b -> { got.add(b.getString("package_name")); return null; }, r));
        assertEquals("Unexpected call on client side", e.getMessage());
        assertEquals(List.of("a.shop"), got);
        assertTrue(logged("Install Referrer Service returned a null response"));
    }

    @Test public void t5_userPropertySet() {
        holder.getAppInstanceId(new AppInfo("a.shop", "1:1:android:1", "1.0"));
        // Traced against the expected map: tier is first gold, then removed by the null value, n
        // stays 3, and the b.app record leaves no entry (unlike a.shop, b.app was never passed to
        // getAppInstanceId above).
        for (String[] p : new String[][] {{"a.shop", "tier", "gold"}, {"a.shop", "n", "3"}, {"a.shop", "tier", null}, {"b.app", "n", "1"}}) {
            new TaskRunnable(5, new PropertyRecord(p[0], new UserProperty(p[1], p[2])), holder).run();
        }
        assertEquals(Map.of("a.shop", Map.of("n", "3")), service.properties);
    }

    @Test public void t9_interceptorSet() {
        var dynamite = new AppMeasurementDynamiteService();
        // The host must be set on the stub's field before the task runs, since the installed
        // interceptor is later read from host.frontend.
        dynamite.a = host;
        onWorker(new TaskRunnable(9, handler, dynamite));
        // Installing the same handler a second time must not throw; only a different instance
        // trips the check below, and the first handler stays installed.
        assertNull(onWorker(new TaskRunnable(9, handler, dynamite)));
        Throwable e = onWorker(new TaskRunnable(9, new TriggerHandler(trigger, host.frontend), dynamite));
        assertEquals("EventInterceptor already set.", e.getMessage());
        assertSame(handler, host.frontend.interceptor);
    }

    @Test public void t12_screenSent() {
        // With client.service still null, the send is expected to end in a log line rather than an
        // exception.
        new TaskRunnable(client, new ScreenInfo(7L, "Home", "Main")).run();
        assertTrue(logged("Failed to send current screen to service"));
        client.service = holder;
        new TaskRunnable(client, new ScreenInfo(7L, "Home", "Main")).run();
        var sent = service.screens.get(host.context.getPackageName());
        assertEquals("7 Home Main", sent.screenId + " " + sent.screenName + " " + sent.screenClass);
    }

    @Test public void t13_disconnected() {
        client.service = holder;
        // ComponentName("a", "S") prints as ComponentInfo{a/S}, which is the text the log assert
        // looks for.
        onWorker(new TaskRunnable(13, new ComponentName("a", "S"), new ServiceConnectionHandler(client)));
        assertNull(client.service);
        assertTrue(logged("Disconnected from the measurement service: ComponentInfo{a/S}"));
    }

    @Test public void t14_connectionFailed() {
        // Robolectric answers bindService for the measurement service component with holder, so a
        // reconnect attempt can bind to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(host.context, MeasurementUtils.SERVICE), holder);
        client.service = holder;
        new TaskRunnable(14, new ConnectionStatus(7777), new ServiceConnectionHandler(client)).run();
        assertNull(client.service);
        // Its delay is RECONNECT_DELAY; run it now.
        ((ScheduledThreadPoolExecutor) client.reconnectExecutor).getQueue().peek().run();
        // Each empty onWorker waits until earlier worker jobs have run, so these lines flush the
        // worker, then the main looper (where Robolectric delivers the bind callback), then the
        // worker again.
        onWorker(() -> { });
        ShadowLooper.idleMainLooper();
        onWorker(() -> { });
        assertSame(holder, client.service);
    }

    @Test public void t15_taskQueued() {
        var helper = new JobServiceHelper(new Jobs());
        // Each call waits on onWorker before the next starts; the assert expects the two queued
        // tasks to have run in that order.
        onWorker(new TaskRunnable(helper, service, () -> got.add(1)));
        onWorker(new TaskRunnable(helper, service, () -> got.add(2)));
        assertEquals(List.of(1, 2), got);
    }

    @Test public void t16_jobCompleted() {
        Jobs jobs = new Jobs();
        // The null third argument is accepted here; jobs.done counts onJobComplete calls, and one
        // is expected.
        new TaskRunnable(16, new JobServiceHelper(jobs), null).run();
        assertEquals(1, jobs.done);
        assertTrue(logged("processed last Scion upload request"));
    }

    @Test public void t19_triggerRegistered() {
        onWorker(new TaskRunnable(4, new StartupParams(null, 1L), host));
        var future = new PendingFuture<>();
        // The listener is run on host.scheduler once the future completes, which is why an empty
        // onWorker follows future.set.
        future.addListener(new TaskRunnable(19, future, handler), host.scheduler);
        host.frontend.fetchingTriggers = true;
        future.set(null);
        onWorker(() -> { });
        assertEquals(1000L, (long) host.prefs.getTriggerTimestamps().get(1));
        assertFalse(host.frontend.fetchingTriggers);
        assertTrue(logged("Successfully registered trigger URI: https://a.test/t"));
    }

    @Test public void toString_showsHandler() {
        assertEquals("TaskRunnable{TriggerHandler{https://a.test/t}}", new TaskRunnable(19, null, handler).toString());
    }

    @Test public void triggerRetry_requeuesWithGrowingDelay() {
        for (int i = 1; i <= 2; i++) {
            var failed = new PendingFuture<>();
            failed.setException(new IllegalStateException());
            host.frontend.getPendingTriggers().clear();
            onWorker(new TaskRunnable(19, failed, handler));
            assertEquals(List.of(trigger), host.frontend.getPendingTriggers());
            // Robolectric's paused clock does not move while the test runs, so next task time
            // minus uptime is exactly the requeue delay.
            long due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            // The same handler is reused across iterations, so the delay grows: i = 1 expects
            // RETRY_BASE_MS << 1 (twice the base), and i = 2 expects << 2 (four times).
            assertEquals(TriggerHandler.RETRY_BASE_MS << i, due - SystemClock.uptimeMillis());
        }
    }

    /**
     * A JobService whose start and stop do nothing; it only counts onJobComplete calls in done.
     */
    static class Jobs extends JobService implements JobCompletionCallback {
        int done;
        public boolean onStartJob(JobParameters p) { return false; }
        public boolean onStopJob(JobParameters p) { return false; }
        public void onJobComplete(JobParameters p) { done++; }
    }
}
