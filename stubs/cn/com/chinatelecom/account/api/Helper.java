package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the CT operator SDK's crypto helper: AES/CBC with a fixed key (the same in every
 * process, so a cache written earlier stays readable) and a random IV sent in front of the cipher
 * text. eneulret/guulam give Base64(iv + cipher); dneulret takes the decoded bytes back to the plain
 * bytes, so new String(dneulret(Base64.decode(eneulret(s), Base64.DEFAULT))) equals s.
 */
public class Helper {
    private static final byte[] KEY = "standin-ct-logk1".getBytes(StandardCharsets.UTF_8);

    /** Transport encryption of the log payload; the same scheme as eneulret. */
    public static String guulam(Context context, String plain) {
        return eneulret(plain);
    }

    public static String eneulret(String plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
            System.arraycopy(sealed, 0, out, 16, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] dneulret(byte[] data) {
        try {
            return cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, 16)).doFinal(data, 16, data.length - 16);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalArgumentException("undecodable data", e);
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
