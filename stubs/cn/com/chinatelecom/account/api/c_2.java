package cn.com.chinatelecom.account.api;

/**
 * Stand-in for the CT pre-login SDK's request config: connect, read and total timeouts in ms.
 */
public class c_2 {
    public final int connectTimeout;
    public final int readTimeout;
    public final int totalTimeout;

    public c_2(int connectTimeout, int readTimeout, int totalTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.totalTimeout = totalTimeout;
    }
}
