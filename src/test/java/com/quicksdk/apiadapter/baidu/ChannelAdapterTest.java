/*
 * Robolectric tests that drive the channel adapter through the stubbed SDKs and check their
 * results in the log, in config values and in callback answers. The flows covered are app start,
 * SDK init from framework settings, the real-name query behind function code 105 and its refusals,
 * and the popup dialog's size and close button. The login user in BDPlatformSDK and the values in
 * AppConfig are process-wide singletons, so tests share them. The real-name query outcome depends
 * on both the logged-in user and the emulated network state.
 */
package com.quicksdk.apiadapter.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.R;
import com.quicksdk.BaseCallBack;
import com.quicksdk.utility.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() runs the activity through its creation lifecycle, so every test gets a resumed
        // activity to pass to the adapter and dialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The stubbed login user sits in a static singleton, so without this reset a user from one
        // test would still be logged in during the next, and the not-logged-in case would fail.
        BDPlatformSDK.getInstance().setLoginUser(null);
    }

    @Test
    public void appStartInitsSdkAndStoresOaid() {
        // Robolectric creates the application class from the manifest, so its startup work,
        // including the SDK's initApplication log, has already run before this test body.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ChannelApplication);
        assertTrue(logged("BDGameSDK", "initApplication"));
        assertTrue(ShadowLog.getLogsForTag(ActivityAdapter.TAG).isEmpty());
        // this device has no ANDROID_ID at start; the identifiers arrived all the same
        assertTrue(logged("channel.", "oaid: null"));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ChannelApplication.initMsa(RuntimeEnvironment.getApplication());
        // The identifier stub hands the ANDROID_ID back as the OAID, so the stored channel_oaid
        // must equal the value written just above.
        assertEquals("a1b2c3", AppConfig.getInstance().getConfigValue("channel_oaid"));
    }

    @Test
    public void sdkInitTakesTheFrameworkSettings() {
        AppConfig.getInstance().addConfigValue("channel_app_id", "4321");
        AppConfig.getInstance().addConfigValue("channel_app_key", "key-1");
        AppConfig.getInstance().addConfigValue("screenOrientation", "Portrait");
        assertEquals("", ExtendAdapter.getInstance().callFunction(activity, 120));
        // The stub logs "init " plus the setting's toString, so the whole setting line is matched;
        // the string 4321 arrives as appId 4321.
        assertTrue(logged("BDGameSDK", "init appId=4321, appKey=key-1, domain=RELEASE, orientation=PORTRAIT"));

        AppConfig.getInstance().addConfigValue("screenOrientation", "sensor");
        ExtendAdapter.getInstance().callFunction(activity, 120);
        // Any orientation other than Portrait, here sensor, is expected to map to LANDSCAPE.
        assertTrue(logged("BDGameSDK", "orientation=LANDSCAPE"));
    }

    @Test
    public void realNameQueryAnswersForTheLoggedInPlayer() throws Exception {
        // The arguments are uid, not a guest, real-name state 4 and no bound phone; the table
        // below maps state 4 to age 8 in the answer and 15 for the plug-in.
        BDPlatformSDK.getInstance().setLoginUser(new BDPlatformUser("u-7", false, 4, false));
        Answer answer = query(activity, 105);
        assertEquals("u-7", answer.success.getString("uid"));
        assertEquals(8, answer.success.getInt("age"));
        assertTrue(answer.success.getBoolean("realName"));
        assertTrue(answer.success.getBoolean("resumeGame"));
        assertTrue(logged("Extend", "callPlugin 10086: [UserInfo{uid=u-7, age=15, realName=true}]"));
    }

    @Test
    public void realNameStatesMapToAges() throws Exception {
        // state, age in the answer, age handed to the plug-in
        int[][] cases = {{0, -1, -1}, {1, 0, 7}, {2, 18, 18}, {3, 0, 7}, {4, 8, 15}, {5, 16, 17}, {6, -1, -1}};
        for (int[] c : cases) {
            // Each state gets its own uid, so the log lookup cannot match an entry from an earlier
            // pass, since logs accumulate over the loop.
            BDPlatformSDK.getInstance().setLoginUser(new BDPlatformUser("u" + c[0], false, c[0], false));
            Answer answer = query(activity, 105);
            assertEquals("state " + c[0], c[1], answer.success.getInt("age"));
            // Every nonzero state counts as real-named, even state 6, whose age is -1.
            assertEquals(c[0] != 0, answer.success.getBoolean("realName"));
            // The trailing comma pins the age exactly, so age=1 cannot pass by matching age=15.
            assertTrue(logged("Extend", "UserInfo{uid=u" + c[0] + ", age=" + c[2] + ","));
        }
    }

    @Test
    public void realNameQueryWithoutPlayerOrSupportIsRefused() {
        // The emulated network is connected by default, so the stub gets past its network check
        // and fails on the missing user.
        assertEquals("用户未登录", query(activity, 105).failure);
        // offline, the SDK answers with a failure code and no state
        BDPlatformSDK.getInstance().setLoginUser(new BDPlatformUser("u-8", false, 2, false));
        // With no active network, the stub answers -2 with null state before it looks at the user.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("实名认证查询结果失败", query(activity, 105).failure);

        assertTrue(ExtendAdapter.getInstance().isFunctionSupported(120));
        assertFalse(ExtendAdapter.getInstance().isFunctionSupported(101));
        // An unsupported code and a null activity must produce neither callback.
        assertTrue(query(activity, 101).isEmpty());
        assertTrue(query(null, 105).isEmpty());
    }

    @Test
    public void popupShowsSizedAndCloses() {
        MyBaseDialog popup = new MyBaseDialog(activity);
        popup.showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.dialog_txt_title));
        int width = MyBaseDialog.getScreenWidth(activity);
        int height = MyBaseDialog.getScreenHeight(activity);
        // Integer division comes first: a width of 100 gives 100/8=12, times 6 = 72, not 75.
        assertEquals(width / 8 * 6, dialog.getWindow().getAttributes().width);
        assertEquals(height / 10 * 3, dialog.getWindow().getAttributes().height);
        // the link ends the process, so it is not clicked here
        assertTrue(popup.linkView.hasOnClickListeners());
        popup.closeButton.performClick();
        assertFalse(dialog.isShowing());

        // The qualifier applies only to activities built after this call, so a new activity is
        // needed to get a landscape screen.
        RuntimeEnvironment.setQualifiers("+land");
        Activity landscape = Robolectric.buildActivity(Activity.class).setup().get();
        new MyBaseDialog(landscape).showDialog();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(MyBaseDialog.getScreenWidth(landscape) / 9 * 4, dialog.getWindow().getAttributes().width);
        assertEquals(MyBaseDialog.getScreenHeight(landscape) / 6 * 3, dialog.getWindow().getAttributes().height);
    }

    /**
     * Returns true if any entry under the tag contains the text as a substring, so a fragment such
     * as orientation=LANDSCAPE matches the whole init line.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The stubbed SDK answers synchronously, so the callback has already filled the answer when it
     * is returned; if the adapter never calls back, the answer stays empty.
     */
    private static Answer query(Activity activity, int code) {
        Answer answer = new Answer();
        ExtendAdapter.getInstance().callFunctionWithParamsCallBack(activity, code, answer);
        return answer;
    }

    /**
     * Keeps whichever callback arrived last; isEmpty tells apart the case where the adapter gave
     * no answer at all.
     */
    private static class Answer implements BaseCallBack {
        JSONObject success;
        String failure;

        @Override
        public void onSuccess(JSONObject result) {
            success = result;
        }

        @Override
        public void onFailed(String message) {
            failure = message;
        }

        boolean isEmpty() {
            return success == null && failure == null;
        }
    }
}
