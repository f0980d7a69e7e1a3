/*
 * Holds the activity that currently hosts the platform UI, which the container activity sets on
 * create and clears on destroy, and starts activities with options through a given activity.
 */
package com.bridetra.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 平台界面的控制：当前打开的DKContainerActivity
 */
public class DKControllerManager {

	private Activity mUIController;

	public Activity getUIController() {
		return mUIController;
	}

	public void setUIController(Activity controller) {
		mUIController = controller;
	}

	public void invokeActivity(Activity activity, Intent intent, Bundle options) {
		activity.startActivity(intent, options);
	}
}
