/*
 * Defines the common contract of the carrier login providers: credentials are stored through the
 * two setters, then preGetPhoneInfo, getToken and login each report through an AuthListener.
 * Operator tags and action numbers are shared constants. dispatch returns null and isAvailable
 * returns false unless a subclass overrides them.
 */
package cn.jiguang.verifysdk.auth;

import android.os.Bundle;

public abstract class AuthProvider {
    public static String OPERATOR_CU="CU";
    public static String OPERATOR_CT="CT";
    public static String OPERATOR_CM="CM";
    public static String OPERATOR_CU2="CU2";
    
    /**
     * Holds the same value as OPERATOR_CU, so the two compare equal; OPERATOR_CM_LEGACY likewise
     * equals OPERATOR_CM.
     */
    public static String OPERATOR_CU_LEGACY ="CU";
    public static String OPERATOR_CT2="CT2";
    public static String OPERATOR_CT3="CT3";
    public static String OPERATOR_CM_LEGACY ="CM";
    
    
    public static int ACTION_SET_DEBUG = 1;
    public static int ACTION_CLEAR = 2;
    public static int ACTION_GET_INFO = 3;
    public static int ACTION_PREPARE = 4;
    public static int ACTION_CHECK_ACTIVITY=5;
    public static int ACTION_CHECK_LOGIN_ACTIVITY=6;
    
    public abstract void preGetPhoneInfo(AuthListener authListener);

    public abstract void getToken(AuthListener authListener);
    
    public abstract void setPreLoginCredentials(String appId, String appKey, int timeout, Bundle options);
    
    public abstract void setCredentials(String appId, String appKey, int timeout, Bundle options);
    
    public abstract void login(AuthListener authListener);
    
    public abstract String getOperatorType();

    public Object dispatch(int action, Object data) {
        return null;
    }

    public boolean isAvailable() {
        return false;
    }

}
