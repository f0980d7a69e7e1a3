/*
 * Each helper holds a set of message types and one callback, and registered helpers sit in a
 * static weak set. sendMessage can be called from any thread and posts delivery to the main
 * looper, where each registered helper that has a callback and a matching type receives the
 * message. Attach the types and set the callback before messages arrive, or those messages are
 * skipped.
 */
package com.bridetra.platform.kwdownload.message;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 消息分发：registerMessages之后，回调在主线程收到所关注类型的消息
 */
public class MessageHelper {

	// 弱引用：没有注销的helper也随页面一起回收
	private static final Set<MessageHelper> sRegistered = Collections.newSetFromMap(
			new WeakHashMap<MessageHelper, Boolean>());

	private final Set<MessageType> mTypes = EnumSet.noneOf(MessageType.class);

	private MessageCallback mCallback;

	public void setMessageCallback(MessageCallback callback) {
		mCallback = callback;
	}

	public void attachMessage(MessageType type) {
		mTypes.add(type);
	}

	public void registerMessages() {
		synchronized (sRegistered) {
			sRegistered.add(this);
		}
	}

	public void unregisterMessages() {
		synchronized (sRegistered) {
			sRegistered.remove(this);
		}
	}

	/**
	 * 下载线程也会发送消息，统一切换到主线程分发
	 */
	public static void sendMessage(MessageType type, Object data) {
		final Message message = new Message(type, data);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<MessageHelper> helpers;
				synchronized (sRegistered) {
					// The set is copied under the lock, so a callback that registers or
					// unregisters a helper during delivery does not change the set being iterated.
					helpers = new ArrayList<MessageHelper>(sRegistered);
				}
				for (MessageHelper helper : helpers) {
					if (helper.mCallback != null && helper.mTypes.contains(message.mType)) {
						helper.mCallback.onReceiveMessage(message);
					}
				}
			}
		});
	}
}
