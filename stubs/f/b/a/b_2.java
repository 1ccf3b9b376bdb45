package f.b.a;

/**
 * Stand-in for the CT3 SDK's result callback: a() on failure, b(accessCode, masked number).
 */
public interface b_2 {
    void a();

    void b(String accessCode, String phone);
}
