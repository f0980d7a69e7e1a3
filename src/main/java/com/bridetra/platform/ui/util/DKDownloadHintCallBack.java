/*
 * Receives the user's answer to the Wi-Fi hint, true meaning continue downloading.
 */
package com.bridetra.platform.ui.util;

public interface DKDownloadHintCallBack {

	void callBack(boolean isConfirm);
}
