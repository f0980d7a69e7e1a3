/*
 * Lets the game register one static listener; a user change in the float window is forwarded to it
 * as a JSON string, or dropped if no listener is set.
 */
package com.bridetra.platform;

/**
 * 游戏注册的回调：悬浮窗里切换账号时通知游戏
 */
public class DKProCallbackListener {

	public interface OnChangeUserListener {
		void onChangeUser(String json);
	}

	private static OnChangeUserListener sChangeUserListener;

	public static void setOnChangeUserListener(OnChangeUserListener listener) {
		sChangeUserListener = listener;
	}

	public static void onSuspendWindowChangeUser(String json) {
		if (sChangeUserListener != null) {
			sChangeUserListener.onChangeUser(json);
		}
	}
}
