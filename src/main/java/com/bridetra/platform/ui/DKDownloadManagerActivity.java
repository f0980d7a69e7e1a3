/*
 * Shows a one-time snapshot of every platform download as a game name with a percentage; the list
 * does not refresh while it is open.
 */
package com.bridetra.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridetra.platform.kwdownload.DownloadRecord;
import com.bridetra.platform.kwdownload.DownloadServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：列出平台的下载，每项为游戏名和百分比
 */
public class DKDownloadManagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> items = new ArrayList<String>();
		for (DownloadRecord record : DownloadServiceManager.getInstance().getDownloadService().getDownloadRecords()) {
			long length = record.getFileLength();
			// An unknown length of 0 shows 0%; otherwise the code multiplies before dividing so
			// integer division keeps precision, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
			int percent = length == 0 ? 0 : (int) (record.getDownloadedLength() * 100 / length);
			items.add(record.getGameName() + "  " + percent + "%");
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		setContentView(listView);
	}
}
