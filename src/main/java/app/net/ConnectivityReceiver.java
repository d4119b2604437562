package app.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;

/**
 * Reads on each connectivity change whether a network is connected now and hands it to the
 * monitor.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {
    public WeakReference<ConnectivityMonitor> monitorRef;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityMonitor monitor = monitorRef.get();
        if (monitor == null) return;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        monitor.connected = info != null && info.isConnected();
        monitor.notifyListeners(monitor.connected);
    }
}
