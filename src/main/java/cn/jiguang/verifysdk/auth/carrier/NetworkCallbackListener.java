package cn.jiguang.verifysdk.auth.carrier;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Told by NetworkRequester when the cellular network is up or could not be had. The receiver
 * unregisters networkCallback (null when none was registered).
 */
public interface NetworkCallbackListener {
    void onAvailable(Network network, String url, ConnectivityManager.NetworkCallback networkCallback);

    void onError(int code, String errMsg, ConnectivityManager.NetworkCallback networkCallback);
}
