/*
 * Tests the remaining TaskRunnable type codes against Android, Firebase and connectivity objects
 * built on the Robolectric application. Callbacks are mostly lambdas over got::add, and delivered
 * runs one task and asserts the value passed in is the only thing recorded. Two tests cover how
 * BoundedDispatcher keeps its running-worker count, reading it through RUNNING_WORKERS. mon is
 * shared only within a test and is fresh in each one, because JUnit makes a new instance per test.
 */
package app.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.graphics.Typeface;
import android.os.*;
import android.webkit.WebView;
import androidx.lifecycle.A_2;
import authstate.*;
import authuser.*;
import binding.*;
import com.google.firebase.auth.*;
import com.google.firebase.storage.*;
import com.razorpay.J_2;
import connectivity.*;
import coroutinecontext.*;
import coroutines.*;
import dispatch.*;
import firebase.*;
import fonts.*;
import listeners.*;
import loaders.*;
import requests.*;
import support.*;
import tokens.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableJobsTest {
    final Application ctx = RuntimeEnvironment.getApplication();
    final ConnectivityMonitor mon = new ConnectivityMonitor(ctx);
    final List<Object> got = new ArrayList<>();
    final List<Runnable> jobs = new ArrayList<>();

    FirebaseAuth auth(String app) {
        return FirebaseAuth.getInstance(new AppInstance(ctx, app));
    }

    /**
     * Asserting the exact list also proves the callback ran exactly once with the value and with
     * nothing else.
     */
    void delivered(int type, Object callback, Object value) {
        new TaskRunnable(type, callback, value).run();
        assertEquals(List.of(value), got);
    }

    int workers(BoundedDispatcher bd) {
        return BoundedDispatcher.RUNNING_WORKERS.get(bd);
    }

    @Test public void t0_fontDelivered() {
        // A state with a null callback is run first; it must not throw and must record nothing, or
        // the following assert on got would fail.
        new TaskRunnable(0, new FontRequestState(null), Typeface.SERIF).run();
        delivered(0, new FontRequestState(got::add), Typeface.DEFAULT);
    }

    @Test public void t1_valueConsumed() {
        delivered(1, (ValueConsumer) got::add, "v");
    }

    @Test public void t17_taskResumed() {
        Dispatcher d = new Dispatcher(Runnable::run);
        // The lambda records its own argument t, and the assert expects that to be d, so the task
        // is handed the dispatcher it was run with.
        new TaskRunnable(17, d, (SuspendedTask) t -> t.dispatch(EmptyContext.INSTANCE, () -> got.add(t))).run();
        assertEquals(List.of(d), got);
    }

    @Test public void t18_boundedWorkers() {
        // The inner dispatcher only collects jobs into the list, and the limit is 2, so nothing
        // runs until the forEach below.
        var bd = new BoundedDispatcher(new Dispatcher(jobs::add), 2);
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> got.add(e.getMessage()));
        bd.dispatch(() -> got.add("a"));
        bd.dispatch(() -> { throw new IllegalStateException("bad"); });
        bd.dispatch(() -> got.add("c"));
        jobs.forEach(Runnable::run);
        Thread.currentThread().setUncaughtExceptionHandler(null);
        // Order a, c, bad shows the failing task does not stop c from running, and its error
        // reaches the uncaught handler only after c has run; the count is back to 0 afterwards.
        assertEquals(List.of("a", "c", "bad"), got);
        assertEquals(0, workers(bd));
    }

    @Test public void workerCount_dropsWhenFailedOrDrained() {
        boolean[] down = {true};
        var bd = new BoundedDispatcher(new Dispatcher(jobs::add) {
            @Override public boolean isDispatchNeeded(Object c) {
                if (down[0]) throw new IllegalStateException();
                return true;
            }
        }, 1);
        // With a limit of 1, these 20 dispatches leave one worker job in jobs, which the next line
        // runs.
        for (int i = 0; i < 20; i++) bd.dispatch(() -> got.add(1));
        assertThrows(DispatchFailure.class, jobs.remove(0)::run);
        assertEquals(0, workers(bd));
        down[0] = false;
        bd.dispatch(() -> got.add(1));
        jobs.remove(0).run(); // the task taken at the failed check is lost
        // Traced: 21 tasks were dispatched in all, and one was lost at the failed check, so 20 are
        // recorded.
        assertEquals(20, got.size());
        assertEquals(0, workers(bd));
    }

    @Test public void t20_loaderResultDelivered() {
        A_2 live = new A_2();
        var loader = new BackgroundLoader(() -> "loaded", Runnable::run, live);
        LoadTask task = loader.currentTask = new LoadTask(loader);
        loader.executePendingTask();
        // Lets anything posted to the main looper, as A_2.h does, land before the asserts read
        // live.value.
        ShadowLooper.idleMainLooper();
        // A LoadTask that is not loader.currentTask delivers "stale"; the asserts expect live to
        // keep "loaded" and the current task's state to read 3.
        new TaskRunnable(20, "stale", new LoadTask(loader)).run();
        assertEquals("loaded", live.value);
        assertEquals(3, task.state);
    }

    @Test public void t21_storageRequestPrepared() {
        UploadRequest req = new UploadRequest();
        new TaskRunnable(21, req, new D_2(new K_2(new F_2(new AppInstance(ctx, "s"))), "tok", "")).run();
        // The token "tok" is expected to arrive prefixed as "Firebase tok".
        assertEquals(Map.of("Authorization", "Firebase tok", "X-Goog-Upload-Protocol", "resumable",
                "X-Android-Package", ctx.getPackageName()), req.headers);
    }

    @Test public void t22_gpuInfoRead() {
        // J_2.s is static, so it is reset here in case an earlier test left it set.
        J_2.s = false;
        WebView web = new WebView(ctx), again = new WebView(ctx);
        new TaskRunnable(22, null, ctx).run();
        new TaskRunnable(22, web, ctx).run();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("UNMASKED_VENDOR_WEBGL"));
        // Once the script callback has a value, a run with a fresh WebView is expected to evaluate
        // no script at all.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Acme\"");
        new TaskRunnable(22, again, ctx).run();
        assertNull(shadowOf(again).getLastEvaluatedJavascript());
    }

    @Test public void t23_verificationFailed() {
        delivered(23, (VerificationCallbacks) got::add, new AppException("expired"));
    }

    @Test public void t24_authChanged() {
        delivered(24, (AuthChangeListener) got::add, auth("a"));
    }

    @Test public void t25_authStateChanged() {
        delivered(25, (AuthStateCallback) got::add, auth("b"));
    }

    @Test public void t26_tokenRefreshRetried() {
        TokenRefresher refresher = new TokenRefresher(Looper.getMainLooper());
        auth("none");
        new TaskRunnable(refresher, "none").run();
        auth("u").f = new AuthUser("u1");
        new TaskRunnable(refresher, "u").run();
        // Moving the clock 30 seconds lets delayed refresh attempts fire; the sixth TokenRefresher
        // log line, at index 5, must name a 60000 ms delay.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("Scheduling refresh in 60000 ms", ShadowLog.getLogsForTag("TokenRefresher").get(5).msg);
    }

    @Test public void t27_networkCallbackUnregistered() {
        NetworkListener l = new NetworkListener(mon);
        mon.connectivityManager.registerDefaultNetworkCallback(l);
        new TaskRunnable(27, l, mon).run();
        assertTrue(shadowOf(mon.connectivityManager).getNetworkCallbacks().isEmpty());
    }

    @Test public void t28_receiverUnregistered() {
        ConnectivityReceiver r = new ConnectivityReceiver(mon);
        String action = "android.net.conn.CONNECTIVITY_CHANGE";
        ctx.registerReceiver(r, new IntentFilter(action));
        new TaskRunnable(28, r, mon).run();
        // Sent after the type 28 run, this broadcast must not reach the receiver, so connected
        // stays false.
        ctx.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
        assertFalse(mon.connected);
    }

    @Test public void tDefault_bindingConnected() throws Exception {
        Handler service = new Handler(Looper.myLooper(), m -> got.add(m.what));
        // A null component makes Robolectric return this binder for the bind; the Messenger wraps
        // a Handler on the test looper that records each message's what.
        shadowOf(ctx).setComponentNameAndServiceForBindService(null, new Messenger(service).getBinder());
        var ex = Executors.newSingleThreadScheduledExecutor();
        BindingConnection c = new BindingConnection(new BindingClient(ctx, new Intent().setPackage("p"), ex));
        c.send(Message.obtain(null, 1));
        c.send(Message.obtain(null, 2));
        // The main looper is idled twice, with the executor drained between them, so messages sent
        // before the connection existed get through; the assert expects 1 then 2.
        ShadowLooper.idleMainLooper();
        ex.submit(() -> {}).get();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(1, 2), got);
        // A plain Binder is not a Messenger; after this run the connection's state is expected to
        // read 0.
        new TaskRunnable(29, c, new Binder()).run(); // a binder of another interface
        assertEquals(0, c.state);
        // shutdownNow stops the executor thread so it does not outlive the test.
        ex.shutdownNow();
    }
}
