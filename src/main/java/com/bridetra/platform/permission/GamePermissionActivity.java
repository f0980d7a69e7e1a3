/*
 * An activity with no layout that asks for permissions through PermissionUtil as soon as it is
 * created, and forwards the system's permission and activity results to it. When PermissionUtil
 * reports the outcome, the statically set callback receives it and the activity finishes.
 * setCallBack must be called before the activity starts, or the outcome is dropped.
 */
package com.bridetra.platform.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridetra.platform.util.PermissionUtil;

/**
 * 申请存储权限的界面，没有布局：对话框由PermissionUtil显示
 */
public class GamePermissionActivity extends Activity {

	private static PermissionUtil.OnApplyPermissionListener sCallBack;

	private PermissionUtil mPermissionUtil;

	public static void setCallBack(PermissionUtil.OnApplyPermissionListener callBack) {
		sCallBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPermissionUtil = new PermissionUtil(this);
		mPermissionUtil.setOnApplyPermissionListener(new PermissionUtil.OnApplyPermissionListener() {
			@Override
			public void onAfterApplyAllPermission(boolean agreedAll) {
				// the caller is kept statically: hand the answer on once, then let it go
				PermissionUtil.OnApplyPermissionListener callBack = sCallBack;
				sCallBack = null;
				if (callBack != null) {
					callBack.onAfterApplyAllPermission(agreedAll);
				}
				finish();
			}
		});
		mPermissionUtil.requestPermissionsSimple();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Both result hooks use mPermissionUtil, which onCreate sets before any result can arrive.
		mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mPermissionUtil.onActivityResult(requestCode, resultCode, data);
	}
}
