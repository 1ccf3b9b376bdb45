package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

/**
 * 授权页自定义控件的点击回调
 */
public interface AuthPageCloser {

    void onClose(Context context, View view);
}
