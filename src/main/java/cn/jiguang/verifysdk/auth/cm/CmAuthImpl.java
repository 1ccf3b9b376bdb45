/*
 * Concrete provider on top of CmAuthImplBase: createProvider registers a factory for this class
 * and returns the shared instance. It adds a preparation action and activity checks to dispatch,
 * requests phone info, and passes a flag to the SDK before the inherited login.
 */
package cn.jiguang.verifysdk.auth.cm;

import android.content.Context;

import cn.jiguang.verifysdk.auth.AuthListener;
import cn.jiguang.verifysdk.auth.AuthProvider;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.NetworkUtil;

import com.cmic.sso.sdk.activity.LoginAuthActivity;

import org.json.JSONObject;

public class CmAuthImpl extends CmAuthImplBase {
    public static AuthProvider createProvider(Context context) {
        // The factory is read only while no instance exists, so after the first build this
        // registration does not change the returned object.
        setFactory(new Factory() {
            @Override
            public CmAuthImplBase create(Context ctx) {
                return new CmAuthImpl();
            }
        });
        return CmAuthImplBase.getInstance(context);
    }

    @Override
    public Object dispatch(int action, Object data) {
        if (AuthProvider.ACTION_PREPARE == action) {
            // After this call the action falls through to the parent dispatch, which returns null
            // for it.
            cmSdk.y();
        } else if (AuthProvider.ACTION_CHECK_ACTIVITY == action) {
            // data must be a Context here; any other type throws ClassCastException.
            Context context = (Context) data;
            return hasLoginActivity(context);
        } else if (AuthProvider.ACTION_CHECK_LOGIN_ACTIVITY == action) {
            return data instanceof LoginAuthActivity;
        }
        return super.dispatch(action, data);
    }


    @Override
    public void preGetPhoneInfo(final AuthListener authListener) {
        Logger.info("CmAuthImpl", "preGetPhoneInfo appId: " + appId);
        // Because CmAuthCallback always passes true, handlePhoneInfoResult takes its resultSuccess
        // branch.
        cmSdk.r(appId, appKey, new CmAuthCallback() {
            @Override
            public void onSdkResult(boolean result, int code, JSONObject jsonObject) {
                CmAuthImpl.this.handlePhoneInfoResult(result, jsonObject, authListener);
            }
        });
    }

    @Override
    public void login(AuthListener authListener) {
        Logger.info("CmAuthImpl", "login appId: " + appId);
        // The flag is computed fresh on each login and passed to cmSdk.z before the inherited
        // login starts.
        boolean enable = new f.a.a.a.a.b_2()
                .e0();
        cmSdk.z(enable);

        super.login(authListener);
    }

    public boolean hasLoginActivity(Context context) {
        // Returns false both when no activity resolves for LoginAuthActivity, with a warning, and
        // when the check throws.
        try {
            boolean result = NetworkUtil.hasActivityResolves(context, LoginAuthActivity.class);
            if (result) {
                return true;
            } else {
                Logger.warn("CmAuthImpl", "AndroidManifest.xml missing required activity: "
                        + LoginAuthActivity.class.getCanonicalName());
                return false;
            }
        } catch (Throwable e) {
            Logger.warnWithCause("CmAuthImpl", "hasActivityResolves", e);
            return false;
        }
    }
}
