// Stand-in for the channel's game SDK (sign-in, real-name and billing services, not rebuilt). It answers from the
// account that BDPlatformSDK holds, and nobody is logged in unless a test logs an account in there. The real-name
// query fails with no state while the device is offline. Its own screens only log; downloads go to the platform's own
// download service.
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.kwdownload.DownloadServiceManager;

public class BDGameSDK {

    private static final String TAG = "BDGameSDK";

    public static void initApplication(Application application) {
        Log.d(TAG, "initApplication " + application.getPackageName());
    }

    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
        Log.d(TAG, "init " + setting);
        response.onResponse(0, "success", null);
    }

    public static void queryLoginUserAuthenticateState(Activity activity, IResponse<Integer> response) {
        BDPlatformUser user = BDPlatformSDK.getInstance().getLoginUserInternal(activity);
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            // the state is kept on the channel's server: offline there is none to give
            response.onResponse(-2, "network unavailable", null);
        } else if (user == null) {
            response.onResponse(-1, "not logged in", 0);
        } else {
            response.onResponse(0, "success", user.getRealNameState());
        }
    }

    public static boolean hasBindPhoneNum(Context context) {
        BDPlatformUser user = BDPlatformSDK.getInstance().getLoginUserInternal(context);
        return user != null && user.isPhoneBound();
    }

    public static void modifyPassword(Context context) {
        Log.d(TAG, "modifyPassword");
    }

    public static void bindPhoneNum(Context context) {
        Log.d(TAG, "bindPhoneNum");
    }

    public static void changeBindPhoneNum(Context context) {
        Log.d(TAG, "changeBindPhoneNum");
    }

    public static void enterRechargeHistory(Context context) {
        Log.d(TAG, "enterRechargeHistory");
    }

    public static void downLoad(String appName, String name, String versionCode, String icon, String path,
            String tjUrl, String mod) {
        DownloadServiceManager.getInstance().getDownloadService().startDownload(appName, name, versionCode, path);
    }
}
