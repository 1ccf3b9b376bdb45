package cn.com.chinatelecom.account.api;

/**
 * Stand-in for the CT pre-login SDK's result callback: a(answer JSON).
 */
public interface d_2 {
    void a(String json);
}
