package f.e.a.b.d;

/**
 * Stand-in for the old CU sign-in SDK's switch holder: its debug and print-log flags, which
 * SDKManager.setDebug and setPrintLog write.
 */
public class f_2 {

    /** Debug switch, set by SDKManager.setDebug. */
    public static boolean b;

    /** Print-log switch, set by SDKManager.setPrintLog. */
    public static boolean d;
}
