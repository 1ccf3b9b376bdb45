package f.e.a.c.a;

import android.content.Context;

/**
 * Stand-in for the old CU sign-in SDK's core manager: one per process, it keeps the context it
 * was first asked for and the channel and app key SDKManager.init hands it.
 */
public class a {

    private static a instance;

    /** The context of the first call to {@link #a(Context)}. */
    public final Context context;
    /** The channel of the last {@link #b(String, String)}; null when init gave none. */
    public volatile String channel;
    /** The app key of the last {@link #b(String, String)}. */
    public volatile String appKey;

    private a(Context context) {
        this.context = context;
    }

    /** Returns the process's manager, creating it on the first call. Never null. */
    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a(context);
        }
        return instance;
    }

    /** Sets the SDK up with the given channel (may be null) and app key. */
    public void b(String channel, String appKey) {
        this.channel = channel;
        this.appKey = appKey;
    }
}
