// Replacement for the host framework com.quicksdk (not served): the answer of an extended function.
package com.quicksdk;

import org.json.JSONObject;

public interface BaseCallBack {

    void onSuccess(JSONObject result);

    void onFailed(String message);
}
