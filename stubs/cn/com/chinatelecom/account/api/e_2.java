package cn.com.chinatelecom.account.api;

/**
 * Stand-in for the CT pre-login SDK's log sink: a(tag, msg, error) and b(tag, msg).
 */
public interface e_2 {
    void a(String tag, String msg, Throwable e);

    void b(String tag, String msg);
}
