/*
 * Robolectric tests that drive the JavaScript bridge the container activity registers on its web
 * view, calling the bridge's methods directly and checking what follows: the URL last loaded into
 * the web view, started intents, toasts, dialogs, the clipboard, log lines, preferences and local
 * broadcasts. Every test starts from a page opened by openPage, which setUp runs and which a test
 * calls again after a bridge call has finished the page; the controller, activity, webView and
 * bridge fields always point at the latest page. Download tests start a local TestFileServer, poll
 * the record while the download runs on other threads, then idle the main looper so queued
 * messages reach the page.
 */
package com.bridetra.platform.floatview;

import static com.bridetra.platform.TestFileServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.DKProCallbackListener;
import com.bridetra.platform.R;
import com.bridetra.platform.TestFileServer;
import com.bridetra.platform.download.DownloadService;
import com.bridetra.platform.kwdownload.DownloadRecord;
import com.bridetra.platform.kwdownload.DownloadServiceManager;
import com.bridetra.platform.kwdownload.message.Message;
import com.bridetra.platform.kwdownload.message.MessageHelper;
import com.bridetra.platform.kwdownload.message.MessageType;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.DKDownloadManagerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HtmlJavascriptInterfaceTest {

	/**
	 * The address the container page is opened with; the first test checks that the web view
	 * loaded exactly this.
	 */
	private static final String PAGE_URL = "https://platform.test/center";

	/**
	 * Taken from the manager's getInstance; tests find the record a bridge call created by looking
	 * it up here by its download URL.
	 */
	private final DownloadService service = DownloadServiceManager.getInstance().getDownloadService();
	/**
	 * Replaced by each openPage call, together with the three fields below, so they always
	 * describe the same page.
	 */
	private ActivityController<DKContainerActivity> controller;
	private DKContainerActivity activity;
	private WebView webView;
	private HtmlJavascriptInterface bridge;
	/**
	 * Stays null unless a download test creates a server; tearDown closes it only in that case.
	 */
	private TestFileServer server;

	@Before
	public void setUp() {
		openPage();
	}

	@After
	public void tearDown() {
		// Clears the login user that the account test sets, so the next test's page does not start
		// with a guest logged in.
		BDPlatformSDK.getInstance().setLoginUser(null);
		if (server != null) {
			server.close();
		}
	}

	/**
	 * Opening the page must load PAGE_URL with JavaScript on and make the activity both the UI
	 * controller and the container context; an install broadcast then reaches the page as
	 * checkProgress with progress 0 and state 4, and after destroy the page no longer reacts.
	 */
	@Test
	public void pageOpensWithTheBridgeAndHearsInstalls() {
		assertEquals(PAGE_URL, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertSame(activity, DKPlatformInternal.getInstance().getControllerManager().getUIController());
		assertSame(activity, DKContainerActivity.dkContainerContext);

		// Registers the package with a launcher activity in the shadow package manager before the
		// broadcast names it.
		install("com.example.installed", 1);
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.installed")));
		// The broadcast and the web view load it leads to run on the main looper, so nothing is
		// seen until it is idled.
		idle();
		assertEquals("javascript:checkProgress('com.example.installed',0,4)", shadowOf(webView).getLastLoadedUrl());

		// Destroy must also drop the activity as UI controller, which the next line checks.
		controller.destroy();
		assertNull(DKPlatformInternal.getInstance().getControllerManager().getUIController());
		// a closed page hears nothing more
		MessageHelper.sendMessage(MessageType.PACKAGE_UNINSTALL, "com.example.installed");
		idle();
		// The last loaded URL is still the install one, showing the uninstall message produced no
		// new checkProgress call.
		assertEquals("javascript:checkProgress('com.example.installed',0,4)", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void pageDownloadReachesThePage() throws Exception {
		// 400 KiB is sent as seven 64 KiB pieces, the last one 16 KiB.
		server = new TestFileServer(400 * 1024);
		// Both storage permissions are granted before the bridge is asked to download; the next
		// test does the same.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		String url = server.url("/file/page.apk");
		bridge.startDownload("com.example.page", "页面游戏", 2, "icon", url, "tj");
		// not on Wi-Fi: the player confirms first
		assertNull(service.getDownloadRecordByDownloadUrl(url));
		// Only the positive button of the confirmation dialog creates the record looked up on the
		// next line.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		final DownloadRecord record = service.getDownloadRecordByDownloadUrl(url);
		// The download runs on background threads against the real local server, so the test polls
		// the record for up to 20 s.
		await(() -> record.getStatus() == DownloadService.STATUS_COMPLETE);
		// The completion message is delivered on the main looper, so it must be idled before the
		// page URL is read.
		idle();
		// The page hears package, progress 100 and state 3 for a finished download that is not yet
		// installed.
		assertEquals("javascript:checkProgress('com.example.page',100,3)", shadowOf(webView).getLastLoadedUrl());
		assertEquals(100, bridge.checkInitProgress("com.example.page", url));
		assertEquals(3, bridge.getAppState("com.example.page", 2, "icon", url));
		// The bridge's download count must match the size the service reports.
		assertEquals(service.getDownloadSize(), bridge.getDownLoadNum());

		bridge.installApk(url);
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer intent must point at the very file the record wrote, with the package
		// archive MIME type.
		assertEquals(record.getFileDestPath(), installer.getData().getPath());

		bridge.enterDownLoadManager();
		Intent managerIntent = shadowOf(activity).getNextStartedActivity();
		// The download manager screen is built from the intent the bridge started, and its list is
		// taken as the first child of the content view.
		ListView list = (ListView) ((ViewGroup) Robolectric.buildActivity(DKDownloadManagerActivity.class,
				managerIntent).setup().get().findViewById(android.R.id.content)).getChildAt(0);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i));
		}
		// The adapter's items are gathered into a list whose text serves as the failure message;
		// the expected entry is the game name, two spaces and the percentage.
		assertTrue(items.toString(), items.contains("页面游戏  100%"));
	}

	/**
	 * With an active Wi-Fi network, downloadGame creates the record at once, with no confirmation
	 * dialog as in the test above.
	 */
	@Test
	public void downloadStatesMapToPageStates() throws Exception {
		server = new TestFileServer(100 * 1024);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		String url = server.url("/file/states.apk");
		bridge.downloadGame("com.example.states", "状态游戏", "5", "icon", url, "tj", "1000");
		final DownloadRecord record = service.getDownloadRecordByDownloadUrl(url);
		await(() -> record.getStatus() == DownloadService.STATUS_COMPLETE);
		idle();

		// Pairs of record status and the page state getAppState must give: status 0 gives 1, 1
		// gives 2, 2 gives 5 and 3 gives 3.
		int[][] statusToState = {{0, 1}, {1, 2}, {2, 5}, {3, 3}};
		for (int[] pair : statusToState) {
			record.setStatus(pair[0]);
			assertEquals(pair[1], bridge.getAppState("com.example.states", 5, "icon", url));
		}
		// Once the package is installed as version 5, the installed state 4 wins over the record's
		// status.
		install("com.example.states", 5);
		assertEquals(4, bridge.getAppState("com.example.states", 5, "icon", url));
		// Asking with version 6 while version 5 is installed gives state 6.
		assertEquals(6, bridge.getAppState("com.example.states", 6, "icon", url));
		// An empty download URL gives state 0 even though the package is installed.
		assertEquals(0, bridge.getAppState("com.example.states", 5, "icon", ""));

		// Each message goes through updateDownloadState; the arguments are package, progress and
		// state, and progress stays 100 because this record has finished.
		assertPage("'com.example.states',100,1", new Message(MessageType.DOWNLOAD_PAREPARE, record.getGameId()));
		assertPage("'com.example.states',100,2", new Message(MessageType.DOWNLOAD_DOWNLOADING, record));
		assertPage("'com.example.states',100,5", new Message(MessageType.DOWNLOAD_ERROR, record.getGameId()));
		assertPage("'com.example.states',100,4", new Message(MessageType.DOWNLOAD_COMPLETE, record));
		assertPage("'com.example.states',100,0", new Message(MessageType.PACKAGE_UNINSTALL, "com.example.states"));
		// A fresh record with no file length reports progress 0, and a downloading message then
		// gives state 1 instead of the 2 seen above.
		DownloadRecord unknownLength = new DownloadRecord();
		unknownLength.setPackageName("com.example.other");
		assertPage("'com.example.other',0,1", new Message(MessageType.DOWNLOAD_DOWNLOADING, unknownLength));
		// Even with a length of 10, nothing has been downloaded, so the cancel message gives
		// progress 0 with state 7.
		unknownLength.setFileLength(10);
		assertPage("'com.example.other',0,7", new Message(MessageType.DOWNLOAD_CANCEL, unknownLength));
	}

	@Test
	public void appHelpersLaunchCopyAndShow() {
		// An empty package name gives the error toast instead of starting any activity.
		bridge.launchApp("");
		assertEquals("包名错误，请重试", ShadowToast.getTextOfLatestToast());
		// The launcher activity that install adds lets launchApp and startApp resolve a component
		// in this package.
		install("com.example.game", 1);
		assertTrue(bridge.isInstall("com.example.game"));
		assertFalse(bridge.isInstall("com.example.absent"));
		bridge.launchApp("com.example.game");
		assertEquals("com.example.game", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		bridge.startApp("com.example.game");
		assertEquals("com.example.game", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		bridge.startH5Game("https://game.test/h5");
		assertEquals("https://game.test/h5", shadowOf(activity).getNextStartedActivity().getDataString());

		bridge.copy("邀请码");
		assertEquals("邀请码", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
		bridge.toast("已复制");
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
		bridge.showToast("领取成功");
		// showToast uses a custom view, so its text is read from R.id.textView rather than from
		// the toast's own text.
		assertEquals("领取成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView)).getText());

		bridge.showProgressView("加载中");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("加载中", ((TextView) progress.findViewById(R.id.tv_progress_small_title)).getText());
		// closeProgressView must dismiss the same dialog object that showProgressView showed.
		bridge.closeProgressView();
		assertFalse(progress.isShowing());
	}

	@Test
	public void openUrlTypes() {
		// Type 0 needs the messaging client package: without it only a toast appears, and once
		// installed the bridge starts that package.
		bridge.openUrl("{\"type\":0}");
		assertEquals("请安装QQ客户端", ShadowToast.getTextOfLatestToast());
		install("com.tencent.mobileqq", 1);
		bridge.openUrl("{\"type\":0}");
		assertEquals("com.tencent.mobileqq", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		// Type 1 opens a new container page carrying the URL in dk_operate_url and function code
		// 10001.
		bridge.openUrl("{\"type\":1,\"url\":\"https://platform.test/feedback\"}");
		Intent feedback = shadowOf(activity).getNextStartedActivity();
		assertEquals(DKContainerActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals("https://platform.test/feedback", feedback.getStringExtra("dk_operate_url"));
		assertEquals(10001, feedback.getIntExtra("function_code", 0));

		// Types 2 and 3 both hand the URL to the system as an ACTION_VIEW intent.
		for (int type = 2; type <= 3; type++) {
			bridge.openUrl("{\"type\":" + type + ",\"url\":\"https://platform.test/" + type + "\"}");
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("https://platform.test/" + type, view.getDataString());
		}
	}

	/**
	 * Several calls here finish the page (changeAccount, guestToFullMember, closeFloatView and the
	 * session dialog), so openPage is called again before each group that follows.
	 */
	@Test
	public void accountHelpersReachTheSdkAndTheGame() throws Exception {
		// In the cloud-phone environment changeAccount only shows a toast and leaves the page
		// open.
		com.baidu.operationsdk.BDGameSDK.getInstance(activity).setCloudPhoneEnvironment(true);
		bridge.changeAccount();
		assertEquals("云手机环境下不支持切换账号", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		com.baidu.operationsdk.BDGameSDK.getInstance(activity).setCloudPhoneEnvironment(false);
		final List<String> changed = new ArrayList<String>();
		// The listener collects the JSON strings passed on a user change; the change must carry
		// code 2005.
		DKProCallbackListener.setOnChangeUserListener(changed::add);
		bridge.changeAccount();
		assertTrue(activity.isFinishing());
		assertEquals(2005, new JSONObject(changed.get(0)).getInt("code"));

		openPage();
		// A guest user; guestToFullMember must clear its guest flag and close the page.
		BDPlatformUser guest = new BDPlatformUser("g-1", true, 0, true);
		BDPlatformSDK.getInstance().setLoginUser(guest);
		assertTrue(bridge.hasBindPhoneNum());
		bridge.bindPhoneNumber();
		// These three SDK calls are checked by the last line logged under the BDGameSDK tag.
		assertEquals("changeBindPhoneNum", lastLog("BDGameSDK"));
		bridge.modifyPassword();
		assertEquals("modifyPassword", lastLog("BDGameSDK"));
		bridge.getRechargeHistory();
		assertEquals("enterRechargeHistory", lastLog("BDGameSDK"));
		bridge.guestToFullMember();
		assertFalse(guest.isGuest());
		assertTrue(activity.isFinishing());

		openPage();
		bridge.setTitle("个人中心");
		assertEquals("个人中心", activity.getTitle());
		assertFalse(bridge.isHorizontalScreen());
		// getPublicParameter returns JSON whose packageName is the host app's package.
		assertEquals(activity.getPackageName(), new JSONObject(bridge.getPublicParameter()).getString("packageName"));
		// A local receiver for the action closeTimeLimit must broadcast exactly once, after the
		// main looper has run.
		final List<Intent> broadcasts = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter("broadcast_action_NAME_change"));
		bridge.closeTimeLimit();
		idle();
		assertEquals(1, broadcasts.size());

		// Only result code 0 stores anything: u-1 gets a JSON entry in the dk_platform preferences
		// with realNameAuthVer 0, while u-2, whose result is 1, gets none.
		bridge.onRealNameAuthResult("{\"ResultCode\":\"1\",\"BaiduOauthID\":\"u-2\"}");
		bridge.onRealNameAuthResult("{\"ResultCode\":\"0\",\"BaiduOauthID\":\"u-1\"}");
		android.content.SharedPreferences preferences = activity.getSharedPreferences("dk_platform", 0);
		assertEquals(0, new JSONObject(preferences.getString("authenticate_info_u-1", "")).getInt("realNameAuthVer"));
		assertFalse(preferences.contains("authenticate_info_u-2"));

		bridge.closeFloatView();
		assertTrue(activity.isFinishing());

		openPage();
		// A failed session shows an alert, and its positive button finishes the page.
		bridge.sessionFailedCallBack();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	private void openPage() {
		// The page URL arrives as the dk_operate_url extra, the same key the type 1 openUrl case
		// puts on its intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DKContainerActivity.class)
				.putExtra("dk_operate_url", PAGE_URL);
		// setup runs the activity through create, start and resume, so the web view and its bridge
		// exist afterwards.
		controller = Robolectric.buildActivity(DKContainerActivity.class, intent).setup();
		activity = controller.get();
		// The web view is the first child of the content view; the cast fails if the layout puts
		// anything else there.
		webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The bridge is fetched under the name the activity registers it with, and the test cannot
		// go on without it.
		bridge = (HtmlJavascriptInterface) shadowOf(webView).getJavascriptInterface(DKContainerActivity.JS_BRIDGE_NAME);
		assertNotNull(bridge);
	}

	private void assertPage(String progress, Message message) {
		// Calls the bridge straight from the test thread, with no idle, then reads the URL the web
		// view last loaded.
		bridge.updateDownloadState(message);
		assertEquals("javascript:checkProgress(" + progress + ")", shadowOf(webView).getLastLoadedUrl());
	}

	/** Installs a package with a launcher activity. */
	private void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.versionCode = versionCode;
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		packageManager.installPackage(info);
		// A Main activity with a MAIN and LAUNCHER filter lets launch intents for the package
		// resolve to a component.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		packageManager.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			// This call declares a checked exception, which is turned into an AssertionError so
			// callers need no throws clause.
			packageManager.addIntentFilterForActivity(main, launcher);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns the message of the newest log line with this tag; with no line logged, get(-1)
	 * throws IndexOutOfBoundsException.
	 */
	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(logs.size() - 1).msg;
	}

	/**
	 * Idles after the click so that work the button posts to the main looper has run before the
	 * test checks its result.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * Runs every task already queued on the main looper, so posted messages and broadcasts are
	 * delivered.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
