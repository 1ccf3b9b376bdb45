package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Key;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the CT pre-auth server that CarrierAuthManager.preAuth posts its signed form to. It
 * checks appId and sign (Base64 HMAC-SHA1 with the app secret from StandInApps), reads the AES key
 * from paramKey with its own RSA private key, checks paramStr (fresh timestamp, bussinessType=jy)
 * and answers {"result":0,"msg":"success","data":hex AES(key, {"accessCode":..,"operatorType":"CT"})}
 * with an access code computed from appId and timestamp; errors as {"result":code,"msg":..}.
 */
public class CtPreAuthEndpoint implements HttpHandler {
    private static final KeyPair KEYS = newKeyPair();
    private static final long MAX_AGE_MS = 10 * 60 * 1000L;

    /** Base64 X.509 form of this server's RSA public key (what the client encrypts paramKey with). */
    public static String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInServer.respond(exchange, 200, answer(StandInServer.readBody(exchange)));
    }

    private static String answer(String body) {
        Map<String, String> form = StandInServer.form(body);
        String appId = form.get("appId");
        if (!StandInApps.CT_APP_ID.equals(appId)) {
            return error(-20005, "unknown appId");
        }
        String signed = appId + form.get("clientType") + form.get("format") + form.get("paramKey")
                + form.get("paramStr") + form.get("version");
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(StandInApps.CT_APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String sign = Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
            if (!sign.equals(form.get("sign"))) {
                return error(-20006, "sign mismatch");
            }
            String aesKey = new String(crypt("RSA/ECB/PKCS1Padding", Cipher.DECRYPT_MODE, KEYS.getPrivate(),
                    HexFormat.of().parseHex(form.get("paramKey"))), StandardCharsets.UTF_8);
            Key key = new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES");
            Map<String, String> params = StandInServer.form(new String(crypt("AES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, key,
                    HexFormat.of().parseHex(form.get("paramStr"))), StandardCharsets.UTF_8));
            long timestamp = Long.parseLong(params.get("timestamp"));
            if (!"jy".equals(params.get("bussinessType")) || Math.abs(System.currentTimeMillis() - timestamp) > MAX_AGE_MS) {
                return error(-20007, "paramStr expired or not for this business");
            }
            String accessCode = StandInDevice.code(StandInApps.CT_APP_SECRET, appId + "|" + timestamp);
            String data = "{\"accessCode\":\"" + accessCode + "\",\"operatorType\":\"CT\"}";
            String cipher = HexFormat.of().formatHex(crypt("AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, key,
                    data.getBytes(StandardCharsets.UTF_8)));
            return "{\"result\":0,\"msg\":\"success\",\"data\":\"" + cipher + "\"}";
        } catch (GeneralSecurityException | RuntimeException e) {
            return error(-20007, "cannot read paramKey or paramStr");
        }
    }

    private static byte[] crypt(String transformation, int mode, Key key, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, key);
        return cipher.doFinal(input);
    }

    private static String error(int code, String msg) {
        return "{\"result\":" + code + ",\"msg\":\"" + msg + "\"}";
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
