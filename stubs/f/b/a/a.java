package f.b.a;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import standin.StandInApps;
import standin.StandInDevice;

/**
 * Stand-in for the CT3 SDK: b answers on the calling thread with an access code computed from the
 * appId and the SIM's number and the masked number (no network); an unknown appId or a SIM without a
 * number gives a().
 */
public class a {
    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public void b(Context context, b_2 callback, String appId, boolean debug) {
        String number = StandInDevice.number(context);
        if (debug) {
            Log.d("Ct3Sdk", "getAccessCode appId=" + appId);
        }
        if (!StandInApps.CT_APP_ID.equals(appId) || TextUtils.isEmpty(number)) {
            callback.a();
            return;
        }
        callback.b(StandInDevice.code(StandInApps.CT_APP_SECRET, appId + "|" + number + "|" + System.currentTimeMillis()),
                StandInApps.mask(number));
    }
}
