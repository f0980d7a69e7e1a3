/*
 * Looks up resource ids by name and type in the context's own package through
 * Resources.getIdentifier, which returns 0 when nothing matches.
 */
package com.bridetra.platform.util;

import android.content.Context;

/**
 * 按名字取资源id，找不到时为0
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
