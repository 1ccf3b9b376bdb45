package f.a.a.a.d;

import org.json.JSONObject;

/**
 * Stand-in for the CM sign-in SDK's result callback: a(resultCode, answer).
 */
public interface e_2 {
    void a(int code, JSONObject json);
}
