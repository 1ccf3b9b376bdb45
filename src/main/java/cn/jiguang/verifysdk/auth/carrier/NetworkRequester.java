package cn.jiguang.verifysdk.auth.carrier;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

/**
 * Asks the system for a cellular network so a request can go out over it while Wi-Fi is the
 * active network.
 */
public class NetworkRequester {
    private static final int TIMEOUT_MS = 10000;

    public static void request(Context context, final String url, final NetworkCallbackListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < 21 || cm == null) {
            listener.onError(-10002, "cellular network request not supported", null);
            return;
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                listener.onAvailable(network, url, this);
            }

            @Override
            public void onUnavailable() {
                listener.onError(-10003, "cellular network unavailable", this);
            }
        };
        try {
            // onUnavailable comes after the timeout only from API 26 on.
            if (Build.VERSION.SDK_INT >= 26) {
                cm.requestNetwork(request, callback, TIMEOUT_MS);
            } else {
                cm.requestNetwork(request, callback);
            }
        } catch (Throwable e) {
            listener.onError(-10002, "request cellular network failed:" + e.getMessage(), null);
        }
    }
}
