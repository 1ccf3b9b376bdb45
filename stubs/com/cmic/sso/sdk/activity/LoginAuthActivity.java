package com.cmic.sso.sdk.activity;

import android.app.Activity;

/**
 * Stand-in for the CM sign-in SDK's own auth page; the manifest declares it, and CmAuthImpl checks
 * that it resolves.
 */
public class LoginAuthActivity extends Activity {
}
