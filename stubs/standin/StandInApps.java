package standin;

/**
 * Stand-in data: the table of registered apps that the stand-in servers and operator SDK stand-ins
 * share (made-up test credentials), and the subscriber number the CU gateway sees.
 */
public final class StandInApps {
    /** The app's JCore appKey, as the manifest's JPUSH_APPKEY gives it. */
    public static final String APP_KEY = "8d3f1c2a9b7e4f6a0c5d2e1b";
    public static final String CM_APP_ID = "300012345678";
    public static final String CM_APP_KEY = "CM5F2A9C1E7B3D40";
    public static final String CT_APP_ID = "8138111234";
    public static final String CT_APP_SECRET = "ctS3cr3tF1a7Q9x2";
    public static final String CU_APP_ID = "99166000000000001234";
    public static final String CU_APP_KEY = "cuK9d2F7a1B3c5E8";
    /** The number the CU gateway sees for a request from this machine. */
    public static final String CU_NUMBER = "18612345678";

    private StandInApps() {
    }

    /** "18912345678" -> "189****5678"; short or empty numbers come back as given. */
    public static String mask(String number) {
        if (number == null || number.length() < 7) {
            return number;
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }
}
