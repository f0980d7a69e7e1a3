/*
 * A shared instance that only logs each statistic's type and parameters at debug level.
 */
package com.bridetra.platform.statistic;

import android.util.Log;

import java.util.HashMap;

public class DKClickStatistic {

	private static final DKClickStatistic INSTANCE = new DKClickStatistic();

	public static DKClickStatistic getInstance() {
		return INSTANCE;
	}

	public void addNewStatstic(String type, HashMap<String, String> params) {
		Log.d("DKClickStatistic", type + " " + params);
	}
}
