/*
 * Adapts HistoryOrderManager's order list to list rows in reverse list order. Each row shows the
 * order id, product name, date and status, and has a restore button whose tag is the order id. One
 * shared click listener reads that tag and checks orders that are no older than a week.
 * flushButtonInfo sets the button's label and enabled state from the manager's paid, canceled and
 * checked flags. Rows are recycled through a ViewCache kept in the view's tag.
 */
package com.dallania.sdkbridge.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dallania.sdkbridge.R;

import java.util.ArrayList;

public class HistoryOrderAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private int resource;
	private OnClickListener listener = new OnClickListener();

	private Context m_context;

	public HistoryOrderAdapter(Context context, int resource)
	{
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resource = resource;
		this.m_context = context;
	}

	/**
	 * Fetched from the manager on every call, so the count and the rows follow its current list
	 * whenever the view redraws.
	 */
	public ArrayList<HistoryOrderInfo> getOrders()
	{
		return HistoryOrderManager.getInstance().getOrders();
	}

	@Override
	public int getCount()
	{
		return getOrders().size();
	}

	@Override
	public Object getItem(int position)
	{
		// Reverses the order. With 3 orders, position 0 maps to index 2 and position 2 maps to
		// index 0.
		return getOrders().get(getCount() - position - 1);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView orderView = null;
		TextView nameView = null;
		TextView dateView = null;
		TextView statusView = null;
		Button btnRestore = null;

		// Views are looked up and the listener attached only for a new row. A recycled row reuses
		// the ViewCache from its tag.
		if (convertView == null)
		{
			convertView = this.inflater.inflate(this.resource, null);

			orderView  = (TextView) convertView.findViewById( R.id.tx_order );
			nameView   = (TextView) convertView.findViewById( R.id.tx_product );
			dateView   = (TextView) convertView.findViewById(R.id.tx_date);
			statusView = (TextView) convertView.findViewById(R.id.tx_status);
			btnRestore = (Button) convertView.findViewById(R.id.btn_restore);
			btnRestore.setOnClickListener(listener);
			ViewCache cache = new ViewCache();
			cache.nameView = nameView;
			cache.dateView = dateView;
			cache.statusView = statusView;
			cache.btnRestore = btnRestore;
			cache.orderView = orderView;

			convertView.setTag(cache);
		} else {
			ViewCache cache = (ViewCache) convertView.getTag();

			orderView  = cache.orderView;
			nameView   = cache.nameView;
			dateView   = cache.dateView;
			statusView = cache.statusView;
			btnRestore = cache.btnRestore;
		}

		HistoryOrderInfo info = getOrders().get(getCount() - position - 1);
		orderView.setText(info.orderId);
		nameView.setText(info.productName);
		dateView.setText(info.getDate());
		statusView.setText(info.getStatus());
		// The listener and flushButtonInfo both read the order id from this tag, so it must be set
		// before the refresh below.
		btnRestore.setTag(info.orderId);

		flushButtonInfo(btnRestore);

		return convertView;
	}

	private class OnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// An order older than a week only gets a toast. Otherwise checkHistoryOrder runs and
			// the button is refreshed at once from the manager's current flags.
			String pendingOrderId = (String) v.getTag();
			if( HistoryOrderManager.getInstance().isOrderWithinWeek( pendingOrderId ))
			{
				HistoryOrderManager.getInstance().checkHistoryOrder(m_context, pendingOrderId);
				flushButtonInfo(v);
			}else
			{
				Toast.makeText(m_context, "该订单已过期,如需恢复请联系客服", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The paid state is tested first. A canceled order that is already checked shows the checked
	 * label and is disabled; an unchecked one stays enabled with the canceled label. A null tag
	 * leaves the button unchanged.
	 */
	static void flushButtonInfo(View v)
	{
		String pendingOrderId = (String) v.getTag();
		if (pendingOrderId != null)
		{
			if( HistoryOrderManager.getInstance().isOrderPayed(pendingOrderId))
			{
				v.setEnabled(false);
				((Button)v).setText(R.string.payed_button);
			}else if( HistoryOrderManager.getInstance().isOrderCanceled(pendingOrderId))
			{
				if( HistoryOrderManager.getInstance().isOrderChecked(pendingOrderId))
				{
					v.setEnabled(false);
					((Button)v).setText(R.string.checked_button);
				}else
				{
					v.setEnabled(true);
					((Button)v).setText(R.string.canceled_button);
				}
			}else
			{
				if( HistoryOrderManager.getInstance().isOrderChecked(pendingOrderId))
				{
					v.setEnabled(false);
					((Button)v).setText(R.string.checked_button);
				}else
				{
					v.setEnabled(true);
					((Button)v).setText(R.string.restore_button);
				}
			}
		}
	}

	/**
	 * Holds one row's views so recycled rows skip findViewById.
	 */
	private final class ViewCache
	{
		public TextView orderView;
		public TextView nameView;
		public TextView dateView;
		public TextView statusView;
		public Button btnRestore;
	}
}
