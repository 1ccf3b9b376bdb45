package cn.com.chinatelecom.account.api.f;

import android.util.Base64;

/**
 * Stand-in for the CT operator SDK's Base64 helper: decodes what Helper.eneulret encodes.
 */
public class a {
    public static byte[] a(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
