package com.bridetra.platform;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bridetra.platform.ui.DKContainerActivity;
import com.quicksdk.BaseCallBack;
import com.quicksdk.apiadapter.baidu.ExtendAdapter;
import com.quicksdk.utility.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The start. Robolectric boots the app from the manifest, so ChannelApplication runs; then this does the part of
 * the host framework com.quicksdk, which is not served: it fills the settings, calls the channel's functions and
 * opens the float view page. Surefire's test pattern leaves it out of `mvn test`; see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelHostExample {

	@Test
	public void run() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// Printed before any setting is added, next to the sandbox's ANDROID_ID for comparison.
		System.out.println("channel_oaid: " + AppConfig.getInstance().getConfigValue("channel_oaid")
				+ " (the device's ANDROID_ID: "
				+ Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID) + ")");

		// The settings are added before function 120 is called.
		for (String key : new String[] {"channel_app_id", "channel_app_key", "screenOrientation"}) {
			AppConfig.getInstance().addConfigValue(key, required(key));
		}
		String answer = ExtendAdapter.getInstance().callFunction(game, 120);
		List<ShadowLog.LogItem> init = ShadowLog.getLogsForTag("DkPlatform");
		// Takes the last DkPlatform log line; throws IndexOutOfBoundsException if function 120
		// logged nothing.
		System.out.println("SDK init: returned \"" + answer + "\"; " + init.get(init.size() - 1).msg);

		ExtendAdapter.getInstance().callFunctionWithParamsCallBack(game, 105, new BaseCallBack() {
			@Override
			public void onSuccess(JSONObject result) {
				System.out.println("105 onSuccess: " + result);
			}

			@Override
			public void onFailed(String message) {
				System.out.println("105 onFailed: " + message);
			}
		});

		Intent page = new Intent(game, DKContainerActivity.class)
				.putExtra("dk_operate_url", required("page_url"));
		DKContainerActivity container = Robolectric.buildActivity(DKContainerActivity.class, page).setup().get();
		// setContentView(mWebView) makes the WebView the only child of the content frame.
		WebView webView = (WebView) ((ViewGroup) container.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("page: loaded " + shadowOf(webView).getLastLoadedUrl() + ", bridge \""
				+ DKContainerActivity.JS_BRIDGE_NAME + "\": "
				+ shadowOf(webView).getJavascriptInterface(DKContainerActivity.JS_BRIDGE_NAME));
	}

	private static String required(String key) {
		String value = System.getProperty(key);
		// A missing property fails the test here, naming the -D flag to pass.
		assertNotNull("give -D" + key + "=…", value);
		return value;
	}
}
