package app.net;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the connectivity listeners weakly and tells them whether a network is connected; the
 * first listener registers the receiver.
 */
public final class ConnectivityMonitor {
    public static ConnectivityMonitor instance;
    public static final Object lock = new Object();

    public final ArrayList<WeakReference<ConnectivityListener>> listeners = new ArrayList<>();
    public final WeakReference<Context> contextRef;
    public ConnectivityReceiver receiver;
    public boolean receiverRegistered;
    public boolean idle;
    public boolean connected;

    public ConnectivityMonitor(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Tells every live listener the state; references whose listener is gone are dropped.
     */
    public void notifyListeners(boolean isConnected) {
        Iterator<WeakReference<ConnectivityListener>> it = listeners.iterator();
        while (it.hasNext()) {
            ConnectivityListener listener = it.next().get();
            if (listener == null) {
                it.remove();
            } else {
                listener.onConnectivityChanged(isConnected);
            }
        }
    }
}
