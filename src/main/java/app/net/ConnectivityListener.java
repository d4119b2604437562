package app.net;

/**
 * Told by ConnectivityMonitor whether a network is connected.
 */
public interface ConnectivityListener {
    void onConnectivityChanged(boolean isConnected);
}
