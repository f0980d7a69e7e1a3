/*
 * Custom Application that installs multidex and starts the Baidu game SDK's application-level
 * setup during attachBaseContext. In onCreate it starts an asynchronous device identifier lookup
 * through MiitHelper. When the identifiers arrive, the OAID is stored in AppConfig as
 * "channel_oaid", while VAID and AAID are only logged.
 */
package com.quicksdk.apiadapter.baidu;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.quicksdk.utility.AppConfig;

import java.lang.reflect.Method;

public class ChannelApplication extends MultiDexApplication {

    /**
     * Static reference to the helper whose listener receives the identifiers once the lookup
     * finishes.
     */
    static MiitHelper miitHelper;

    public static void initMsa(Application appContext) {
        try {
            miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String oaid, String vaid, String aaid) {
                    Log.d("channel.", "oaid: " + oaid + "   vaid: " + vaid + "   aaid:" + aaid);
                    // Only the OAID is saved; it may be null if the supplier returned none.
                    AppConfig.getInstance().addConfigValue("channel_oaid", oaid);
                }
            });
            miitHelper.getDeviceIds(appContext);
        } catch (Exception e) {
            Log.e("channel.", "init MSA  Erro: " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex is installed before the reflective lookup, so classes in secondary dex files
        // can be found.
        MultiDex.install(this);

        try {
            // The method is looked up by name; if the class or method is absent, the exception is
            // logged and startup continues without it.
            Class<?> bdGameSDK = Class.forName("com.baidu.gamesdk.BDGameSDK");
            Method initApplication = bdGameSDK.getDeclaredMethod("initApplication", Application.class);
            initApplication.invoke(null, this);
        } catch (Exception e) {
            Log.e("channel.baidu", e.toString());
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        //msa初始化方法
        initMsa(this);
    }
}
