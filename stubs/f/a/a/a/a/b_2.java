package f.a.a.a.a;

/**
 * Stand-in for the CM sign-in SDK's config switch that CmAuthImpl hands to the SDK on each login
 * (e0); off unless a test sets {@link #enabled}.
 */
public class b_2 {
    public static volatile boolean enabled;

    public boolean e0() {
        return enabled;
    }
}
