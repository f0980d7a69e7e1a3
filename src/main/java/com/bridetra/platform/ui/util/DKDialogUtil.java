/*
 * Shows two alert dialogs: a restart prompt that cannot be cancelled, on the activity passed to
 * setActivity, and a Wi-Fi warning whose buttons report the choice to a callback. setActivity must
 * be called before showRestartDialog.
 */
package com.bridetra.platform.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class DKDialogUtil {

	private static final DKDialogUtil INSTANCE = new DKDialogUtil();

	private Activity mActivity;

	public static DKDialogUtil getInstance() {
		return INSTANCE;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 登录已失效：唯一的按钮重新启动应用
	 */
	public void showRestartDialog() {
		new AlertDialog.Builder(mActivity)
				.setTitle("提示")
				.setMessage("登录已失效，请重新启动游戏")
				.setCancelable(false)
				.setPositiveButton("重新启动", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Relaunching the app's own launch activity with clear-task replaces the
						// current task, and the old activity is finished whether or not a launch
						// intent exists.
						Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
						if (intent != null) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							mActivity.startActivity(intent);
						}
						mActivity.finish();
					}
				}).show();
	}

	/**
	 * 不在Wi-Fi下时询问是否继续下载
	 */
	public void showHintDownloadDialog(Context context, final DKDownloadHintCallBack callBack) {
		// Closing the dialog with back or an outside touch presses neither button, so the callback
		// may never be called.
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("当前不是Wi-Fi网络，是否继续下载？")
				.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.callBack(true);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.callBack(false);
					}
				}).show();
	}
}
