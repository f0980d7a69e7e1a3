/*
 * A dialog with no title bar; the feature is requested in the constructor, before any content is
 * set.
 */
package com.bridetra.platform.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * 没有标题的对话框，显示给它的内容
 */
public class DialogView extends Dialog {

	public DialogView(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
