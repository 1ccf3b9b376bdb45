package cn.jiguang.verifysdk.carrier;

import android.content.Context;

import cn.jiguang.verifysdk.auth.AuthProvider;
import cn.jiguang.verifysdk.auth.carrier.Ct2AuthImpl;
import cn.jiguang.verifysdk.auth.cm.CmAuthImpl;
import cn.jiguang.verifysdk.auth.telecom.TelecomAuthImpl;
import cn.jiguang.verifysdk.auth.unicom.UnicomAuthImpl;
import cn.jiguang.verifysdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the operator providers present in this build and hands out their helpers.
 */
public class AuthHelperFactory {
    /**
     * Shared static list, guarded by the class lock that init and getChannels hold.
     */
    private static final List<AuthProvider> providers = new ArrayList<>();

    /**
     * Keeps every provider that could be created and passes it the debug switch; false when there
     * is none.
     */
    public static synchronized boolean init(Context context) {
        // Cleared first so a repeated init does not add the same providers twice.
        providers.clear();
        // Any entry may be null when that provider cannot be created. TelecomAuthImpl gets the
        // application context, as in CtAuthHelper.
        AuthProvider[] found = {CmAuthImpl.createProvider(context), Ct2AuthImpl.getInstance(context),
                TelecomAuthImpl.getInstance(context.getApplicationContext()), UnicomAuthImpl.getInstance(context)};
        for (AuthProvider p : found) {
            if (p != null) {
                // The debug switch is passed only here; a later change to Logger.debugMode does
                // not reach these providers.
                p.dispatch(AuthProvider.ACTION_SET_DEBUG, Logger.debugMode);
                providers.add(p);
            }
        }
        return !providers.isEmpty();
    }

    /**
     * Operator types of the providers found by init: "CM", "CT2", "CT3", "CU".
     */
    public static synchronized Iterable<String> getChannels() {
        List<String> channels = new ArrayList<>();
        for (AuthProvider p : providers) {
            channels.add(p.getOperatorType());
        }
        return channels;
    }

    /**
     * The helper for "CU", "CT" or "CM"; null for any other name.
     */
    public static AuthHelper create(Context context, String operator) {
        // Channel names such as "CT2" from getChannels are not accepted here. Each getInstance may
        // return null.
        if ("CU".equals(operator)) {
            return CuAuthHelper.getInstance(context);
        } else if ("CT".equals(operator)) {
            return CtAuthHelper.getInstance(context);
        } else if ("CM".equals(operator)) {
            return CmCarrierManager.getInstance(context);
        }
        return null;
    }
}
