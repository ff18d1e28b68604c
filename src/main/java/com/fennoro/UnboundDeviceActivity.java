/*
 * Shows a one-column list of devices in a RecyclerView backed by DeviceAdapter2, inside a
 * SwipeRefreshLayout whose pull-to-refresh is turned off.
 */
package com.fennoro;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fennoro.adapter.DeviceAdapter2;
import com.fennoro.base.BaseActivity;

public class UnboundDeviceActivity extends BaseActivity {

	RecyclerView recyclerView;
	GridLayoutManager layoutManager;
	DeviceAdapter2 adapter;
	SwipeRefreshLayout refreshLayout;

	@Override
	protected void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// A span count of 1 makes the grid a single column.
		layoutManager = new GridLayoutManager(this, 1);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new DeviceAdapter2(context);
		recyclerView.setAdapter(adapter);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		// Disabled, so pulling down on the list starts no refresh.
		refreshLayout.setEnabled(false);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbound_device);
	}
}
