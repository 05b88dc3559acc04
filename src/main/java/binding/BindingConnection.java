/*
 * Sends Messages to a bound service, queuing them until binding completes. send queues each
 * request; when unbound it starts a bind, when bound it hands the queue to a ConnectionTask on the
 * owner's executor. onServiceConnected passes the binder to a type-29 TaskRunnable, while a
 * disconnect or failed bind drops pending requests and unbinds, so the next send binds again. send
 * and fail hold this object's lock, as does ConnectionTask.
 */
package binding;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import app.tasks.TaskRunnable;
import ipc.MessengerProxy;

import java.util.ArrayDeque;

public class BindingConnection implements ServiceConnection {
    // state: 0 unbound, 1 binding, 2 bound. 29: a taskType without its own case.
    static final int BOUND_TASK = 29;
    public final BindingClient owner;
    public final ArrayDeque<Message> pending = new ArrayDeque<>();
    public MessengerProxy messenger;
    public int state;

    public BindingConnection(BindingClient owner) {
        this.owner = owner;
    }

    // Requests wait in `pending` until the service is bound.
    public synchronized void send(Message request) {
        pending.add(request);
        if (state == 2) {
            owner.executor.execute(new ConnectionTask(this, 0));
        } else if (state == 0) {
            state = 1;
            if (!owner.context.bindService(owner.service, this, Context.BIND_AUTO_CREATE)) {
                fail("Cannot bind");
            }
        }
    }

    // The next request binds again.
    public synchronized void fail(String reason) {
        Log.w("BindingConnection", reason + ", dropped " + pending.size() + " requests");
        pending.clear();
        if (state != 0) {
            state = 0;
            owner.context.unbindService(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        new TaskRunnable(BOUND_TASK, this, binder).run();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fail("Service disconnected");
    }
}
