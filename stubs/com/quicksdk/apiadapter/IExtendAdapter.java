// Replacement for the host framework com.quicksdk (not served): what it calls on a channel's extended functions.
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.BaseCallBack;

public interface IExtendAdapter {

    String callFunction(Activity activity, int funcCode);

    void callFunctionWithParams(Activity activity, int funcType, Object... paramList);

    void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack cb, Object... paramList);

    boolean isFunctionSupported(int funcCode);
}
