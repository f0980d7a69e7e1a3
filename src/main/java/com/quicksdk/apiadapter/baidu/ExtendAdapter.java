/*
 * Singleton adapter serving two function codes for the Baidu channel. Code 120 initializes the
 * Baidu game SDK from AppConfig values. Code 105 asks the SDK for the logged-in user's real-name
 * state, converts it into an age bucket, writes age and real-name status into UserInfo through
 * plugin call 10086, and returns a JSON summary to the caller's callback. The activity and
 * callBack fields are set by callFunctionWithParamsCallBack and read later by the asynchronous
 * response and by RealNameJson.
 */
package com.quicksdk.apiadapter.baidu;

import android.app.Activity;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.apiadapter.IExtendAdapter;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.utility.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendAdapter implements IExtendAdapter {
    /**
     * Set only by callFunctionWithParamsCallBack; RealNameJson reads it, so it holds the activity
     * of the most recent such call.
     */
    Activity activity = null;
    String tag = ActivityAdapter.TAG;
    /**
     * A null cb leaves the previous callback in place, so later calls can still report to it.
     */
    BaseCallBack callBack = null;
    /**
     * Reaches the JSON through String.valueOf(extra), which gives the text "null" while this Long
     * is null, so RealNameJson's extraInfo null check does not trip.
     */
    Long extra;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    public static ExtendAdapter getInstance() {
        return AdapterHolder.INSTANCE;
    }

    @Override
    public String callFunction(Activity activity, int funcCode) {
        Log.d(this.tag, "callFunction");
        if (funcCode == 120) { // 用户初始化
            Log.d(this.tag, "callFunction： funcType === " + funcCode);
            callBaiduInit(activity);
        }
        return "";
    }

    @Override
    public void callFunctionWithParams(Activity activity, int funcType, Object... paramList) {
    }

    @Override
    public void callFunctionWithParamsCallBack(Activity mactivity, int funcType, BaseCallBack cb, Object... paramList) {
        // Unsupported codes and a null activity return early without touching the stored callback.
        if (!isFunctionSupported(funcType) || mactivity == null) {
            return;
        }
        if (cb != null) {
            this.callBack = cb;
        }
        this.activity = mactivity;
        switch (funcType) {
            case 120: // 用户初始化
                callBaiduInit(activity);
                break;

            case 105:
                // The answer goes to the callback of the query that asked, even if another query
                // has come in since.
                final BaseCallBack queryCallBack = callBack;
                // Needs a logged-in user; otherwise the stored callback gets the not-logged-in
                // failure at once.
                if (UserAdapter.getInstance().getUserInfo(activity) != null) {
                    BDGameSDK.queryLoginUserAuthenticateState(activity, new IResponse<Integer>() {
                        @Override
                        public void onResponse(int resultCode, String resultDesc, Integer extraData) {
                            Log.i(tag,"LoginUserAuth:" + "resultCode" + resultCode + "==" + extraData + ":" + resultDesc);
                            // A failed query carries no state to map.
                            if (resultCode != 0 || extraData == null) {
                                if (queryCallBack != null) {
                                    queryCallBack.onFailed("实名认证查询结果失败");
                                }
                                return;
                            }
                            // Any non-zero state counts as real-name verified.
                            boolean isRealName = extraData != 0;
                            // States map to ages: 1 and 3 give 0, 2 gives 18, 4 gives 8, 5 gives
                            // 16, and any other value gives -1. RealNameJson then converts these
                            // again for UserInfo, for example state 4 becomes 8 here and 15 there.
                            int age = -1;
                            if(extraData == 1){
                                age = 0;
                            }else if(extraData == 2){
                                age = 18;
                            }
                            else if(extraData == 3){
                                age = 0;
                            }
                            else if(extraData == 4){
                                age = 8;
                            }else if(extraData == 5){
                                age = 16;
                            }
                            UserInfo userInfo = UserAdapter.getInstance().getUserInfo(activity);
                            JSONObject object = RealNameJson(userInfo.getUID(),age,isRealName,true,String.valueOf(extra));
                            if (queryCallBack != null) {
                                // The object is null when uid is null, when extraInfo is null,
                                // when no user is logged in, or when a JSON error occurs.
                                if (object != null) {
                                    Log.d(tag, object.toString());
                                    queryCallBack.onSuccess(object);
                                } else {
                                    queryCallBack.onFailed("实名认证查询结果失败");
                                }
                            }
                        }
                    });
                } else {
                    // Uses the stored callBack, which after the check above is either cb or the
                    // one kept from an earlier call.
                    if (callBack != null) {
                        callBack.onFailed("用户未登录");
                    }
                }
                break;
        }
    }

    /**
     * True only for 120 and 105; callFunctionWithParamsCallBack uses this as its gate.
     */
    @Override
    public boolean isFunctionSupported(int funcCode) {

        Log.d(tag, "isSupportedFunc");
        boolean funcSet = false;
        switch (funcCode) {
            case 120: // 用户初始化
                funcSet = true;
                break;
            case 105:
                funcSet = true;
                break;
            default:
                break;
        }
        return funcSet;
    }

    public void callBaiduInit(final Activity activity) {

        BDGameSDKSetting sdkSetting = new BDGameSDKSetting();

        // parseInt throws NumberFormatException when channel_app_id is missing or not numeric, so
        // init never starts in that case.
        int appId = Integer.parseInt(AppConfig.getInstance().getConfigValue("channel_app_id"));
        String appKey = AppConfig.getInstance().getConfigValue("channel_app_key");
        String ori = AppConfig.getInstance().getConfigValue("screenOrientation");
        sdkSetting.setAppID(appId);
        sdkSetting.setAppKey(appKey);
        sdkSetting.setDomain(BDGameSDKSetting.Domain.RELEASE); // 切换接入环境，正式环境

        // Any value other than "portrait", compared without case, selects landscape; a null value
        // throws here.
        sdkSetting.setOrientation(ori.equalsIgnoreCase("portrait") ? BDGameSDKSetting.Orientation.PORTRAIT : BDGameSDKSetting.Orientation.LANDSCAPE);

        // The init result is only logged; no callback reports it to the caller.
        BDGameSDK.init(activity, sdkSetting, new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                Log.i("DkPlatform", "百度SDK初始化结果,code:" + resultCode + ",desc:" + resultDesc);
            }
        });
    }

    /**
     * Returns null when uid or extraInfo is null or when no user is logged in. UserInfo receives
     * the converted age, but the JSON "age" keeps the value passed in.
     */
    public JSONObject RealNameJson(String uid, int age, boolean isRealName, boolean isResumeGame, String extraInfo) {
        JSONObject realnameInfo = null;
        if (uid == null || extraInfo == null) {
            return null;
        }
        realnameInfo = new JSONObject();
        try {
            UserInfo userInfo = null;
            if (UserAdapter.getInstance().getUserInfo(activity) != null) {
                userInfo = UserAdapter.getInstance().getUserInfo(activity);

                // 插件使用的年龄，未知的年龄段为 -1
                int theage = -1;
                // Converts 0 to 7, 8 to 15, 16 to 17 and 18 to 18; any other input, including -1,
                // stays -1.
                switch (age) {
                    case 0:
                        theage = 7;
                        break;
                    case 8:
                        theage = 15;
                        break;
                    case 16:
                        theage = 17;
                        break;
                    case 18:
                        theage = 18;
                        break;
                }

                userInfo.setAge(theage + "");
                userInfo.setRealName(isRealName + "");
                // The plugin call runs before the JSON is built, so UserInfo is updated even if a
                // put fails afterward.
                Extend.getInstance().callPlugin(activity, 10086, userInfo);
                realnameInfo.put("uid", userInfo.getUID());
                realnameInfo.put("age", age);
                realnameInfo.put("realName", isRealName);
                // Always written as true, whatever isResumeGame holds.
                realnameInfo.put("resumeGame", true);
                realnameInfo.put("other", extraInfo);
                return realnameInfo;
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    private static class AdapterHolder {
        private static final ExtendAdapter INSTANCE = new ExtendAdapter();
    }
}
