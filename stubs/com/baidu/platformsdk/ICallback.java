// Stand-in for the channel's sign-in SDK (not rebuilt): an SDK answer.
package com.baidu.platformsdk;

public interface ICallback<T> {

    void onCallback(int resultCode, String resultDesc, T data);
}
