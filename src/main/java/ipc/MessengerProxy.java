/*
 * Wraps a binder as a Messenger after checking its interface descriptor is IMessenger; any other
 * descriptor raises RemoteException at construction, so a built proxy holds a checked messenger.
 */
package ipc;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class MessengerProxy {
    public final Messenger messenger;

    public MessengerProxy(IBinder binder) throws RemoteException {
        String descriptor = binder.getInterfaceDescriptor();
        if (!"android.os.IMessenger".equals(descriptor)) {
            throw new RemoteException("Invalid interface descriptor: " + descriptor);
        }
        messenger = new Messenger(binder);
    }

    public void send(Message message) throws RemoteException {
        messenger.send(message);
    }
}
