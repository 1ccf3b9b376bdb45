/*
 * An activity that only hands a new CtLoginDelegate to its DelegateActivity base.
 */
package cn.jiguang.verifysdk.ui;

/**
 * 一键登录授权页，逻辑在 CtLoginDelegate 中
 */
public class CtLoginActivity extends DelegateActivity {

    @Override
    public ActivityDelegate createDelegate() {
        return new CtLoginDelegate();
    }
}
