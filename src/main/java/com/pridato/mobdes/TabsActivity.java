package com.pridato.mobdes;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The data tab host: tab 0 is DataList, tab 1 the drawing screen, which DataList switches to.
 */
public class TabsActivity extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("data").setIndicator(getString(R.string.tab_data))
				.setContent(new Intent(this, DataList.class)));
		tabHost.addTab(tabHost.newTabSpec("workflow").setIndicator(getString(R.string.tab_workflow))
				.setContent(new Intent(this, paint.class)));
	}
}
