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
 * With {@link #followUps} set, a request to the bare address is answered 30002 with that many
 * follow-up urls here instead ("urls" in data); each answers after a short pause, a POST like the
 * bare address, a GET with the key of the request that got the 30002.
 */
public class CtPreAuthEndpoint implements HttpHandler {
    private static final KeyPair KEYS = newKeyPair();
    private static final long MAX_AGE_MS = 10 * 60 * 1000L;
    /** Follow-up urls a request to the bare address gets (30002); 0 answers it at once. */
    public static volatile int followUps;
    /** When true, every follow-up url answers with an error. */
    public static volatile boolean followUpsFail;

    /** Base64 X.509 form of this server's RSA public key (what the client encrypts paramKey with). */
    public static String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = StandInServer.readBody(exchange);
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            String here = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
            StandInServer.respond(exchange, 200, answer(body, followUps > 0 ? here : null));
            return;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
        StandInServer.respond(exchange, 200, followUpsFail ? error(-20008, "follow-up refused")
                : "GET".equals(exchange.getRequestMethod()) ? answerGet(query) : answer(body, null));
    }

    /** The GET to a follow-up url: paramKey in the query names the key. */
    private static String answerGet(String query) {
        String paramKey = StandInServer.form(query).get("paramKey");
        try {
            return success(aesKey(paramKey), "{\"accessCode\":\"" + StandInDevice.code(StandInApps.CT_APP_SECRET, paramKey)
                    + "\",\"operatorType\":\"CT\"}", 0);
        } catch (GeneralSecurityException | RuntimeException e) {
            return error(-20007, "cannot read paramKey");
        }
    }

    /** followUp: the address to send follow-up urls for, or null to answer with the access code. */
    private static String answer(String body, String followUp) {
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
            Key key = aesKey(form.get("paramKey"));
            Map<String, String> params = StandInServer.form(new String(crypt("AES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, key,
                    HexFormat.of().parseHex(form.get("paramStr"))), StandardCharsets.UTF_8));
            long timestamp = Long.parseLong(params.get("timestamp"));
            if (!"jy".equals(params.get("bussinessType")) || Math.abs(System.currentTimeMillis() - timestamp) > MAX_AGE_MS) {
                return error(-20007, "paramStr expired or not for this business");
            }
            if (followUp != null) {
                StringBuilder urls = new StringBuilder();
                for (int i = 0; i < followUps; i++) {
                    urls.append(i == 0 ? "\"" : ",\"").append(followUp).append("?hop=").append(i)
                            .append("&paramKey=").append(form.get("paramKey")).append('"');
                }
                return success(key, "{\"urls\":[" + urls + "]}", 30002);
            }
            String accessCode = StandInDevice.code(StandInApps.CT_APP_SECRET, appId + "|" + timestamp);
            return success(key, "{\"accessCode\":\"" + accessCode + "\",\"operatorType\":\"CT\"}", 0);
        } catch (GeneralSecurityException | RuntimeException e) {
            return error(-20007, "cannot read paramKey or paramStr");
        }
    }

    private static Key aesKey(String paramKey) throws GeneralSecurityException {
        byte[] aesKey = crypt("RSA/ECB/PKCS1Padding", Cipher.DECRYPT_MODE, KEYS.getPrivate(), HexFormat.of().parseHex(paramKey));
        return new SecretKeySpec(aesKey, "AES");
    }

    private static String success(Key key, String data, int result) throws GeneralSecurityException {
        String cipher = HexFormat.of().formatHex(crypt("AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, key,
                data.getBytes(StandardCharsets.UTF_8)));
        return "{\"result\":" + result + ",\"msg\":\"success\",\"data\":\"" + cipher + "\"}";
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
