/*
 * Shows the order history list together with a service info text. The list is backed by a
 * HistoryOrderAdapter that reads HistoryOrderManager's orders. The adapter is stored in the
 * manager's shared currentAdapter field in onCreate, onStart and onResume. It is set to null in
 * onPause, onStop and onDestroy, so the manager holds it only while this screen is in the
 * foreground.
 */
package com.dallania.sdkbridge.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallania.sdkbridge.R;

public class HistoryOrderActivity extends Activity
{
	private BaseAdapter _historyAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.history_order_main );

		ListView listView = (ListView)findViewById(R.id.listView);
		_historyAdapter = new HistoryOrderAdapter(this, R.layout.history_order_item );
		HistoryOrderManager.getInstance().currentAdapter = _historyAdapter;
		listView.setAdapter( _historyAdapter );

		initServiceInfo();
	}

	void initServiceInfo()
	{
		String text = HistoryOrderManager.SERVICE_INFO;
		TextView textView = (TextView)findViewById(R.id.tx_service_desc);
		textView.setText( text );
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		HistoryOrderManager.getInstance().currentAdapter = _historyAdapter;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		HistoryOrderManager.getInstance().currentAdapter = _historyAdapter;
	}

	@Override
	protected void onStop()
	{
		HistoryOrderManager.getInstance().currentAdapter = null;
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		// Cleared on pause as well as stop. onResume sets it again when the screen comes back.
		HistoryOrderManager.getInstance().currentAdapter = null;
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		HistoryOrderManager.getInstance().currentAdapter = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The action bar home button closes this screen.
			case android.R.id.home:
				finish();
				return true;
		}
        return super.onOptionsItemSelected(item);
	}
}
