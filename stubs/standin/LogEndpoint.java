package standin;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.chinatelecom.account.api.Helper;

/**
 * Stand-in for the log server that logupload.LogUploader posts to: URL-decodes, Base64-decodes and
 * decrypts the body with the Helper stand-in's inverse; a JSON array gets {"code":0} and its entries
 * are kept in {@link #received}, anything else gets {"code":1}.
 */
public class LogEndpoint implements HttpHandler {
    /** When true, every post is answered with HTTP 500 {"code":1}. */
    public static volatile boolean fail;
    /** Entries received so far (each a JSON object string), in arrival order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = StandInServer.readBody(exchange);
        if (fail) {
            StandInServer.respond(exchange, 500, "{\"code\":1}");
            return;
        }
        List<String> entries = new ArrayList<>();
        try {
            byte[] plain = Helper.dneulret(Base64.decode(URLDecoder.decode(body, "UTF-8"), Base64.DEFAULT));
            JSONArray array = new JSONArray(new String(plain, StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                entries.add(array.getJSONObject(i).toString());
            }
        } catch (Exception e) {
            StandInServer.respond(exchange, 200, "{\"code\":1}");
            return;
        }
        received.addAll(entries);
        StandInServer.respond(exchange, 200, "{\"code\":0}");
    }
}
