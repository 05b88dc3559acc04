/*
 * Sends a BindingConnection's pending requests through its messenger under the connection's lock,
 * stopping once the queue empties or state leaves 2; a RemoteException calls fail, which clears
 * the queue and resets state.
 */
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
        synchronized (connection) {
            while (connection.state == 2 && !connection.pending.isEmpty()) {
                try {
                    connection.messenger.send(connection.pending.poll());
                } catch (RemoteException e) {
                    connection.fail(e.getMessage());
                }
            }
        }
    }
}
