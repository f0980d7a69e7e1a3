// Stand-in for the channel's game SDK (sign-in, real-name and billing services, not rebuilt): an SDK answer.
package com.baidu.gamesdk;

public interface IResponse<T> {

    void onResponse(int resultCode, String resultDesc, T extraData);
}
