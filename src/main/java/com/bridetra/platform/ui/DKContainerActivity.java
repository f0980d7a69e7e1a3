/*
 * Hosts the platform's web page. On create it becomes the controller the platform reads its
 * context from, builds a WebView with JavaScript and the bridge, listens for package installs and
 * removals, and then loads the URL from the launch intent. Package events are passed to the page
 * as messages. onDestroy undoes these steps and clears the controller only if it still points at
 * this activity.
 */
package com.bridetra.platform.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridetra.platform.DKControllerManager;
import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.floatview.HtmlJavascriptInterface;
import com.bridetra.platform.kwdownload.message.MessageHelper;
import com.bridetra.platform.kwdownload.message.MessageType;

/**
 * 平台页面的容器：WebView加载dk_operate_url，页面通过JS_BRIDGE_NAME调用HtmlJavascriptInterface
 */
public class DKContainerActivity extends Activity {

	public static final String JS_BRIDGE_NAME = "dkPlatform";

	/**
	 * Set to the newest container in onCreate.
	 */
	public static Context dkContainerContext;

	private WebView mWebView;

	private HtmlJavascriptInterface mJsInterface;

	// 安装、卸载应用时通知页面
	private final BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter allows only added and removed, so any action other than added counts as
			// an uninstall.
			MessageType type = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
					? MessageType.PACKAGE_INSTALL : MessageType.PACKAGE_UNINSTALL;
			// The data URI has the form package:<name>, so its scheme-specific part is the package
			// name.
			MessageHelper.sendMessage(type, intent.getData().getSchemeSpecificPart());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dkContainerContext = this;
		DKPlatformInternal.getInstance().getControllerManager().setUIController(this);

		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mJsInterface = new HtmlJavascriptInterface(this, mWebView, null,
				new HtmlJavascriptInterface.JsBridgeListener() {
					@Override
					public void closeView() {
						finish();
					}

					@Override
					public void setTitle(String title) {
						DKContainerActivity.this.setTitle(title);
					}
				});
		// The bridge is added before loadUrl so the object is there when the page's scripts run.
		mWebView.addJavascriptInterface(mJsInterface, JS_BRIDGE_NAME);
		setContentView(mWebView);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so without this data scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		registerReceiver(mPackageReceiver, filter);

		mWebView.loadUrl(getIntent().getStringExtra("dk_operate_url"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mPackageReceiver);
		mJsInterface.unregisterCallback();
		DKControllerManager controllerManager = DKPlatformInternal.getInstance().getControllerManager();
		// 反馈页面关闭时，打开它的页面仍是控制者
		if (controllerManager.getUIController() == this) {
			controllerManager.setUIController(null);
		}
		mWebView.destroy();
		super.onDestroy();
	}
}
