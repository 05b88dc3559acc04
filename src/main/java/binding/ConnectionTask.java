package binding;

import android.os.RemoteException;

public class ConnectionTask implements Runnable {
    // kind 0 sends the kept requests.
    public final BindingConnection connection;
    public final int kind;

    public ConnectionTask(BindingConnection connection, int kind) {
        this.connection = connection;
        this.kind = kind;
    }

    @Override
    public void run() {
        BindingConnection c = connection;
        synchronized (c) {
            while (c.state == 2 && !c.pending.isEmpty()) {
                try {
                    c.messenger.send(c.pending.poll());
                } catch (RemoteException e) {
                    c.fail(e.getMessage());
                }
            }
        }
    }
}
