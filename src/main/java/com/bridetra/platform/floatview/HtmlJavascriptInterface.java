/*
 * Bridges a web page shown in a WebView to native SDK features. Each method marked
 * @JavascriptInterface is callable from page script, and most of them delegate to platform
 * singletons for downloads, installs, account actions, dialogs and navigation. The constructor
 * registers a MessageHelper for download and package events. Those events arrive in
 * onReceiveMessage, which passes them to updateDownloadState, and that method pushes a
 * checkProgress(package, percent, status) call back into the page. The host must call
 * unregisterCallback when the page closes to stop that flow.
 */
package com.bridetra.platform.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamesdk.impl.BDPHelper;
import com.baidu.operationsdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.util.a;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.s;
import com.baidu.platformsdk.utils.z;
import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.DKProCallbackListener;
import com.bridetra.platform.download.DownloadService;
import com.bridetra.platform.json.JSONManager;
import com.bridetra.platform.kwdownload.DownloadRecord;
import com.bridetra.platform.kwdownload.DownloadServiceManager;
import com.bridetra.platform.kwdownload.message.Message;
import com.bridetra.platform.kwdownload.message.MessageCallback;
import com.bridetra.platform.kwdownload.message.MessageHelper;
import com.bridetra.platform.kwdownload.message.MessageType;
import com.bridetra.platform.kwdownload.utils.PackageUtil;
import com.bridetra.platform.statistic.DKClickStatistic;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.util.DKDialogUtil;
import com.bridetra.platform.ui.util.DKDownloadHintCallBack;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.DownAndInstall;
import com.bridetra.platform.util.PermissionUtil;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.SharePreferenceUtil;
import com.bridetra.platform.util.ToastFactory;
import com.bridetra.platform.util.Utils;
import com.bridetra.platform.view.DialogView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives download and package messages as a MessageCallback and exposes the bridge methods to
 * page script.
 */
public class HtmlJavascriptInterface implements MessageCallback {

	private Activity mActivity;
	private WebView mWebView;
	/**
	 * Returned by getPublicParameter when non-null; otherwise that method builds the parameters on
	 * each call.
	 */
	private String mPostData;

	private DownloadService mDownloadService;
	private MessageHelper messageHelper;
	private JsBridgeListener mJsBridgeListener;
	/**
	 * Created lazily by showProgressView and reused after that, so one dialog backs all progress
	 * requests.
	 */
	private DialogView mProgressDialog = null;
	/**
	 * Inflated once in the constructor with no parent, then used as the progress dialog's content
	 * view.
	 */
	private View mProgressSmall = null;
	private TextView mProgressSmallTitle = null;
	private LayoutInflater mLayoutInflater;
	private View toastView;
	private TextView tv_toast;
	/**
	 * Created on the first showToast call; later calls reuse it together with toastView and
	 * tv_toast.
	 */
	private Toast mToast;
	
	/**
	 * Implemented by the host. setTitle receives non-empty titles from the page, and closeView is
	 * invoked after a successful guest upgrade.
	 */
	public interface JsBridgeListener {
		void closeView();

		void setTitle(String title);
	}

	public HtmlJavascriptInterface(Activity context, WebView webView, String postData, JsBridgeListener jsBridgeListener) {
		mActivity = context;
		mWebView = webView;
		mPostData = postData;

		mJsBridgeListener = jsBridgeListener;
		// Fetched once here; updateDownloadState checks it for null before its fallback lookups,
		// and getDownLoadNum asks the manager again instead of using this field.
		mDownloadService=DownloadServiceManager.getInstance().getDownloadService();
		// Registration happens at construction, so messages can arrive as soon as the object
		// exists.
		registerCallback();
		mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mProgressSmall = mLayoutInflater.inflate(ResourceUtil.getLayoutId(mActivity, "dk_common_progress_small"), null);
		mProgressSmallTitle = mProgressSmall.findViewById(ResourceUtil.getId(mActivity,"tv_progress_small_title"));
		
        toastView = mLayoutInflater.inflate(ResourceUtil.getLayoutId(mActivity, "dk_floatview_custom_toast"), null);
        tv_toast = toastView.findViewById(ResourceUtil.getId(mActivity, "textView"));
	}




	private void registerCallback() {
		messageHelper = new MessageHelper();
		messageHelper.setMessageCallback(this);
		// Attaches eight message types, and updateDownloadState has a case for each one.
		messageHelper.attachMessage(MessageType.DOWNLOAD_PAREPARE);
		messageHelper.attachMessage(MessageType.DOWNLOAD_CANCEL);
		messageHelper.attachMessage(MessageType.DOWNLOAD_DOWNLOADING);
		messageHelper.attachMessage(MessageType.DOWNLOAD_PAUSE);
		messageHelper.attachMessage(MessageType.DOWNLOAD_ERROR);
		messageHelper.attachMessage(MessageType.DOWNLOAD_COMPLETE);
		messageHelper.attachMessage(MessageType.PACKAGE_INSTALL);
		messageHelper.attachMessage(MessageType.PACKAGE_UNINSTALL);

		// The helper stays in messageHelper so unregisterCallback can unregister this same
		// instance.
		messageHelper.registerMessages();
	}

	/**
	 * 页面关闭时调用，之后不再收到下载消息
	 */
	public void unregisterCallback() {
		messageHelper.unregisterMessages();
	}

	
	@JavascriptInterface
	public int getAppState(String appName, long version, String icon, String url) {
		int status = 0;
		DownloadRecord downloadRecord = null;
		if (!TextUtils.isEmpty(url)) {
			downloadRecord = mDownloadService.getDownloadRecordByDownloadUrl(url);
			if (downloadRecord != null) {
				// Stores the page's version on the record; updateDownloadState reads it back with
				// getVersionCode when a download is cancelled.
				downloadRecord.setVersionCode(version);
				// map the record's download status to the page's state code
				switch (downloadRecord.getStatus()) {
				case DownloadService.STATUS_COMPLETE:
					// For a finished download, the returned value comes from checking the record's
					// package against the requested version.
					status = PackageUtil.checkInstalledForH5(mActivity, downloadRecord.getPackageName(),  version);
					break;
				case DownloadService.STATUS_WAITING:
					status = 1;
					break;
				case DownloadService.STATUS_DOWNLOADING:
					status = 2;
					break;
				case DownloadService.STATUS_PAUSED:
					status = 5;
					break;
				default:
					break;
				}
			} else {
				if (PackageUtil.isAppInstall(mActivity, appName)) {
					status = PackageUtil.checkInstalledForH5(mActivity, appName, version);
				}
			}
		}
		return status;
	}

	@JavascriptInterface
	public void startDownload(String appName, String name, long version, String icon, String path, String tjUrl) {
		// Converts the version to text and passes a fixed mod of "1000", so the page's request
		// goes through the permission step in downloadGame.
		downloadGame(appName, name, String.valueOf(version),icon, path, tjUrl, "1000");
	}

	@JavascriptInterface
	public void installApk(String downloadUrl) {
		if (TextUtils.isEmpty(downloadUrl)) {
			return;
		}
		// Only a download that the service knows by this URL is installed, and its file path is
		// taken from the record.
		DownloadRecord downloadRecord = mDownloadService.getDownloadRecordByDownloadUrl(downloadUrl);
		if (downloadRecord != null) {
			PackageUtil.installApk(mActivity,downloadRecord.getFileDestPath() ,downloadRecord);
		}
	}

	@JavascriptInterface
	public void launchApp(String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			PackageUtil.startApp(mActivity, packageName);
		} else {
			z.a(mActivity, "包名错误，请重试");
		}
	}

	@JavascriptInterface
	public void toast(String msg) {
		z.a(mActivity, msg);
	}

	@JavascriptInterface
	public int checkInitProgress(String packageName, final String downloadUrl) {
		int percent=0;
		DownloadRecord downloadRecord = null;
		if ((!TextUtils.isEmpty(downloadUrl))&&(mDownloadService!=null)) {
			downloadRecord =mDownloadService.getDownloadRecordByDownloadUrl(downloadUrl);
			if (downloadRecord != null) {
				long length = downloadRecord.getFileLength();
				long completed = downloadRecord.getDownloadedLength();
				percent = length==0? 0:(int) (completed * 100 /length) ;
			}
		}
		return percent;
	}

	@Override
	public void onReceiveMessage(Message mes) {
		updateDownloadState(mes);
	}

	/**
	 * Works in three steps. First it derives an id, package, record and status from the message.
	 * Then it looks up a missing record by id or package. Finally it reports the record's package
	 * and percent to the page, or the bare package with 0%.
	 */
	public synchronized void updateDownloadState(Message mes) {
		DownloadRecord downloadRecord=null;
		int status = 0;
		long id =0;
		String pkg ="";
		switch (mes.mType) {
		case DOWNLOAD_PAREPARE:
			// PAREPARE, PAUSE and ERROR carry a Long game id; DOWNLOADING, COMPLETE and CANCEL
			// carry a DownloadRecord; the two package messages carry a package name String.
			id = (Long) mes.mData;
			status = 1;
			break;
		case DOWNLOAD_DOWNLOADING:
			downloadRecord = (DownloadRecord) mes.mData;
			id = downloadRecord.getGameId();
			status = 2;
			break;
		case DOWNLOAD_COMPLETE:
			downloadRecord = (DownloadRecord) mes.mData;
			id = downloadRecord.getGameId();
			// Passes version 0, unlike the cancel case, which uses the version stored on the
			// record.
			status = PackageUtil.checkInstalledForH5(mActivity, downloadRecord.getPackageName(), 0);
			break;
		case DOWNLOAD_PAUSE:
		case DOWNLOAD_ERROR:
			id = (Long) mes.mData;
			status = 5;
			break;
		case DOWNLOAD_CANCEL:
			downloadRecord = (DownloadRecord) mes.mData;
			id = downloadRecord.getGameId();
			pkg = downloadRecord.getPackageName();
			// If the package is still installed after the cancel, the page gets its install state;
			// otherwise it gets status 7.
			if (PackageUtil.isAppInstall(mActivity, downloadRecord.getPackageName())) {
				status = PackageUtil.checkInstalledForH5(mActivity, downloadRecord.getPackageName(), downloadRecord.getVersionCode());
			} else {
				status = 7;
			}
			break;
		case PACKAGE_INSTALL:
			pkg = (String) mes.mData;
			if (PackageUtil.isAppInstall(mActivity, pkg)) {
				status = PackageUtil.checkInstalledForH5(mActivity, pkg,0);
			}else{
				status = 0;
			}
			break;
		case PACKAGE_UNINSTALL:
			pkg = (String) mes.mData;
			// The record is used only for its package and progress; the status sent for an
			// uninstall stays 0 either way.
			downloadRecord =mDownloadService.getDownloadRecordByPkg(pkg);
			status = 0;
			break;
		default:
			break;
		}
		// A non-zero id takes precedence over the package name, and an id of 0 means the message
		// carried none.
		if(mDownloadService!=null&&downloadRecord==null){
			if (id!=0) {
				downloadRecord =mDownloadService.getDownloadRecordById(id);
			}else{
				if (!TextUtils.isEmpty(pkg)) {
					downloadRecord =mDownloadService.getDownloadRecordByPkg(pkg);
				}
			}

		}
		if(mWebView != null){
			if (downloadRecord !=null) {
				String packname = downloadRecord.getPackageName();
				long completed=downloadRecord.getDownloadedLength();
				long length=downloadRecord.getFileLength();
				int pro;
				if (length == 0) {
					// unknown file length: report no progress and the prepared state
					pro = 0;
					status = 1;
				} else {
					// Integer division truncates: 512 of 2048 bytes gives 51200 / 2048 = 25, and
					// 2047 of 2048 gives 99.
					pro = (int) (completed * 100 /length);
				}
				LogUtils.a(HtmlJavascriptInterface.class, "downloadRecord != null ====== javascript:checkProgress('"+ packname + "',"+pro+","+status+")");
				// Produces a script call such as checkProgress('com.example.game',25,2), built by
				// string concatenation.
				mWebView.loadUrl("javascript:checkProgress('"+ packname + "',"+pro+","+status+")");
			} else {
				LogUtils.a(HtmlJavascriptInterface.class, "downloadRecord == null ====== javascript:checkProgress('"+ pkg + "',"+ 0+","+status+")");
				// For id-based messages whose record lookup fails, pkg is still empty, so the page
				// receives an empty package name.
				mWebView.loadUrl("javascript:checkProgress('"+ pkg + "',"+ 0+","+status+")");
			}
		}
	}

	@JavascriptInterface
	public void onRealNameAuthResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String resultCode = jsonObject.getString("ResultCode");
			if (resultCode.equals("0")) {
				String userId = jsonObject.getString("BaiduOauthID");
				jsonObject.put("realNameAuthVer", SharePreferenceUtil.getAuthenticateVersion(mActivity));
				SharePreferenceUtil.setAuthenticateInfo(mActivity, userId,	jsonObject.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@JavascriptInterface
	public void copy(String text) {
		ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the primary clip with plain text labelled "text".
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	@JavascriptInterface
	public void dial(String phoneNumber) {
	}

	@JavascriptInterface
	synchronized public boolean isInstall(String packageName) {
		PackageInfo packageInfo = null;

		try {
			packageInfo = mActivity.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	@JavascriptInterface
	public void startApp(String packageName) {
		PackageManager packageManager = mActivity.getPackageManager();
		// Packages without a launch intent are skipped silently; NEW_TASK is added before the
		// activity starts.
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
		}
	}

	@JavascriptInterface
	public void showToast(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
        if (mToast == null) {
            mToast = new Toast(mActivity);
            tv_toast.setText(msg);
            mToast.setView(toastView);
        }else {
            tv_toast.setText(msg);
        }
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
	}

	@JavascriptInterface
	public void changeAccount() {
		// In a cloud phone environment only a hint is shown. Otherwise it records the switch
		// action to both statistics channels, closes the UI controller, and reports a change-user
		// response built with code 2005.
		if (BDGameSDK.getInstance(mActivity).isCloudPhoneEnvironment()) {
			ToastFactory.showToast(mActivity, s.a(mActivity, "dk_cloud_game_change_account_hint"));
		}else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("actionname",Constants.personal_center_switch);
			DKClickStatistic.getInstance().addNewStatstic("sdkvdetail", params);
			BDPHelper.mtaRecord(mActivity,Constants.personal_center_switch);
			DKPlatformInternal.getInstance().getControllerManager().getUIController().finish();
			DKProCallbackListener.onSuspendWindowChangeUser(JSONManager.getJsonBuilder().buildDKLoginResPonse(2005, null, null, null));
		}
		
	}

	@JavascriptInterface
	public void modifyPassword() {
		com.baidu.gamesdk.BDGameSDK.modifyPassword(DKPlatformInternal.getInstance().getSDKContext());
	}

	@JavascriptInterface
	public boolean hasBindPhoneNum() {
		try {
			return com.baidu.gamesdk.BDGameSDK.hasBindPhoneNum(DKPlatformInternal.getInstance().getSDKContext());
		} catch (Exception e) {
		}
		return false;
	}

	@JavascriptInterface
	public void bindPhoneNumber() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actionname",Constants.personal_center_bind);
		DKClickStatistic.getInstance().addNewStatstic("sdkvdetail", params);
		BDPHelper.mtaRecord(mActivity,Constants.personal_center_bind);
		
		// Statistics are recorded first. A bound number leads to the change flow and an unbound
		// one to the bind flow.
		if (com.baidu.gamesdk.BDGameSDK.hasBindPhoneNum(DKPlatformInternal.getInstance().getSDKContext())) {
			com.baidu.gamesdk.BDGameSDK.changeBindPhoneNum(DKPlatformInternal.getInstance().getSDKContext());
		} else {
			com.baidu.gamesdk.BDGameSDK.bindPhoneNum(DKPlatformInternal.getInstance().getSDKContext());
		}
	}

	@JavascriptInterface
	public void closeFloatView() {
		DKPlatformInternal.getInstance().getControllerManager().getUIController().finish();
	}

	@JavascriptInterface
	public void showProgressView(String title) {
		if (mProgressDialog==null) {
			mProgressDialog=new DialogView(mActivity);
			mProgressDialog.setContentView(mProgressSmall);
		}
		if (mProgressSmallTitle!=null&&!TextUtils.isEmpty(title)) {
			mProgressSmallTitle.setText(title);
		}
		mProgressDialog.show();
	}

	@JavascriptInterface
	public void closeProgressView() {
		if (mActivity!=null) {
			// Dismisses only while the activity is not finishing and the dialog is showing, and
			// any exception from dismiss is swallowed.
			if ((!mActivity.isFinishing())&&mProgressDialog!=null&&mProgressDialog.isShowing()) {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
				
			}
		}
	}

	@JavascriptInterface
	public String getPublicParameter() {
		return (mPostData==null)?JSONManager.getJsonBuilder().buildH5Data():mPostData;
	}

	@JavascriptInterface
	public void sessionFailedCallBack() {
		// DKDialogUtil is a shared instance, so its activity is set to the current UI controller
		// each time before the restart dialog is shown.
		DKDialogUtil.getInstance().setActivity(DKPlatformInternal.getInstance().getControllerManager().getUIController());
		DKDialogUtil.getInstance().showRestartDialog();
	}

	@JavascriptInterface
	public void getRechargeHistory() {
		// Does nothing when there is no SDK context.
		if (DKPlatformInternal.getInstance().getSDKContext()!=null) {
			com.baidu.gamesdk.BDGameSDK.enterRechargeHistory(DKPlatformInternal.getInstance().getSDKContext());
		}
	}

	@JavascriptInterface
	public void h5GuideInstall() {

	}

	@JavascriptInterface
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			if (mJsBridgeListener != null) {
				mJsBridgeListener.setTitle(title);
			}
		}
	}

	@JavascriptInterface
	public boolean isHorizontalScreen() {
		return DKPlatformInternal.getInstance().isHorizontalScreen();
	}

	
	@JavascriptInterface
	synchronized public void uploadImage(String bundleType, String requestURL, String requestMethodName) {

	}

	@JavascriptInterface
	synchronized public void startH5Game(String url) {
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);    
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);     
			mActivity.startActivity(intent);
		}
	}

	@JavascriptInterface
    synchronized public void downloadGame(final String appName,final String name,final String versionCode, final String icon, final String path, final String tjUrl, final String mod) {
        PermissionUtil.applyPermission(mActivity, new PermissionUtil.OnApplyPermissionListener() {
            @Override
            public void onAfterApplyAllPermission(boolean isAllSuccess) {
                if(isAllSuccess) {
                    download(appName, name,versionCode, icon, path, tjUrl, mod);
                }
            }
        });
    }

    /**
     * Constants.isDownloadNative chooses between the SDK download, which takes all parameters, and
     * the download-manager path, which uses only path. Off Wi-Fi, both paths first ask for
     * confirmation, and declining does nothing.
     */
    private synchronized void download(final String appName,final String name,final String versionCode, final String icon, final String path, final String tjUrl, final String mod) {
		if (Constants.isDownloadNative) {
			if(!Utils.isWifi(mActivity)){
				// The confirmation dialog is shown on DKContainerActivity.dkContainerContext
				// rather than on mActivity.
				DKDialogUtil.getInstance().showHintDownloadDialog(DKContainerActivity.dkContainerContext, new DKDownloadHintCallBack() {
					
					@Override
					public void callBack(boolean isConfirm) {
						if(isConfirm){
							com.baidu.gamesdk.BDGameSDK.downLoad(appName, name,versionCode, icon, path, tjUrl, mod);
						}
					}
				});
			}else{
				com.baidu.gamesdk.BDGameSDK.downLoad(appName, name,versionCode, icon, path, tjUrl, mod);
			}
		}else{
			if(!Utils.isWifi(mActivity)){
				DKDialogUtil.getInstance().showHintDownloadDialog(DKContainerActivity.dkContainerContext, new DKDownloadHintCallBack() {
					
					@Override
					public void callBack(boolean isConfirm) {
						if(isConfirm){
							DownAndInstall.startDownloadByDownLoadManager(mActivity, path);
						}
					}
				});
			}else{
				DownAndInstall.startDownloadByDownLoadManager(mActivity, path);
			}
		}
	}

	@JavascriptInterface
	synchronized public void enterDownLoadManager() {
		DKPlatformInternal.getInstance().getDownloadTasks().startDownloadManagerActivity(mActivity);
	}

	@JavascriptInterface
	synchronized public int getDownLoadNum() {
		return DownloadServiceManager.getInstance().getDownloadService().getDownloadSize();
	}

	@JavascriptInterface
	synchronized public void closeTimeLimit() {
		// Sends a local broadcast, so only receivers registered in this process with
		// LocalBroadcastManager for this action get it.
		Intent intent = new Intent();
        intent.setAction("broadcast_action_NAME_change");
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}

	@JavascriptInterface
	synchronized public void guestToFullMember() {
		// Acts only for a logged-in guest. On result code 0 it notifies a new login and closes the
		// view; other result codes are ignored.
		BDPlatformUser user = BDPlatformSDK.getInstance().getLoginUserInternal(mActivity);
		if(user != null && user.isGuest()){
			BDPlatformSDK.getInstance().guestToFullMember(DKPlatformInternal.getInstance().getSDKContext(),
			new ICallback<Void>() {
			@Override
			public void onCallback(int resultCode, String message, Void data) {
				if(resultCode == 0){
					BDPlatformPassportContext.getInstance().notifyLoginAgain(mActivity, "bdp_account_login_again");
					if (mJsBridgeListener != null) {
						mJsBridgeListener.closeView();
					}
				}
				}
			}, 0);
		}
	}

	@JavascriptInterface
	synchronized public void openUrl(String jsonString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			int type = jsonObject.optInt("type");
			String url = jsonObject.optString("url");
			
			switch (type) {
			case 0:
				// When a.b(mActivity) returns true, starts that package's launch intent; otherwise
				// a long toast is shown.
				if (a.b(mActivity)) {
					mActivity.startActivity(mActivity.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq"));
				}else {
					Toast.makeText(mActivity, "请安装QQ客户端", Toast.LENGTH_LONG).show();
				}
				
				break;
			case 1:
				// Opens the container activity with function code 10001, adding the URL only when
				// it is non-empty.
				Intent feedbackIntent = new Intent(mActivity, DKContainerActivity.class);
				feedbackIntent.putExtra("function_code", 10001);
				if (!TextUtils.isEmpty(url)) {
					feedbackIntent.putExtra("dk_operate_url", url);
				}
				DKPlatformInternal.getInstance().getControllerManager().invokeActivity(mActivity, feedbackIntent, null);
				break;
			case 2:
				// Cases 2 and 3 both open url with an ACTION_VIEW intent.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				mActivity.startActivity(intent);
				break;
				
			case 3:
				Uri uri = Uri.parse(url);    
				Intent butIntent = new Intent(Intent.ACTION_VIEW,uri);  
				mActivity.startActivity(butIntent);
				break;		
			default:
				break;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}


}
