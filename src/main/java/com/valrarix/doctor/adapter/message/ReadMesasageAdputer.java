/*
 * Adapts a list of MessageBean objects to rows of item_read_message, showing each message's
 * content and its time in a year/month/day hour:minute pattern. The list arrives through the
 * constructor, addItemLast or delectItemLast, and each of them only swaps the held reference.
 * After a swap, callers must call notifyDataSetChanged for the list to redraw.
 */
package com.valrarix.doctor.adapter.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrarix.doctor.R;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.entity.MessageBean;
import com.valrarix.doctor.util.LayoutUtil;
import com.valrarix.doctor.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ReadMesasageAdputer extends BaseAdapter {

	public LayoutUtil mLayoutUtil;
	public ArrayList<MessageBean> mNoMessageList1;

	public ReadMesasageAdputer(LayoutUtil mLayoutUtil,
			ArrayList<MessageBean> mNoMessageList) {
		this.mLayoutUtil = mLayoutUtil;
		this.mNoMessageList1 = mNoMessageList;
	}

	/**
	 * Leaves mNoMessageList1 null, so a list must be assigned through addItemLast before getCount
	 * is called.
	 */
	public ReadMesasageAdputer() {
	}

	@Override
	public int getCount() {
		return mNoMessageList1.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * These fields are overwritten on every getView call, so they only ever refer to the row built
	 * last.
	 */
	private View read_view;
	private TextView tv_message_item_1, tv_message_item_2;
	private RelativeLayout rel_message_item_main;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled convertView is reused, but its children are still looked up and resized on
		// every call because no holder is kept.
		if (convertView == null) {
			read_view = View.inflate(ApplicationData.context,
					R.layout.item_read_message, null);
		} else {
			read_view = convertView;
		}
		
			tv_message_item_1 = (TextView) read_view
					.findViewById(R.id.tv_message_item_1);
			tv_message_item_2 = (TextView) read_view
					.findViewById(R.id.tv_message_item_2);
			rel_message_item_main = (RelativeLayout) read_view
					.findViewById(R.id.rel_message_item_main);
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			// The getTime string is parsed as a long before formatting, so a non-numeric or null
			// value throws NumberFormatException and aborts the row.
			tv_message_item_2.setText(TimeUtils.getTime(
							Long.parseLong(mNoMessageList1.get(position)
									.getTime()), df));
			tv_message_item_1.setText(mNoMessageList1.get(position)
					.getContent());
		

		mLayoutUtil.drawViewlLayout(tv_message_item_1, 0.0f, 0.0f, 0.037f,
				0.037f, 0.026f);
		mLayoutUtil.drawViewRBLayout(tv_message_item_2, 0.0f, 0.0f, 0.037f,
				0.0f, 0.01f, 0.0f);
		mLayoutUtil.drawViewlLayout(rel_message_item_main, 0.0f, 0.114f, 0.0f,
				0.0f, 0.0f);
		return read_view;
	}

	public void addItemLast(ArrayList<MessageBean> mNoMessageList) {
		this.mNoMessageList1 = mNoMessageList;
	}

	public void delectItemLast(ArrayList<MessageBean> mNoMessageList) {
		this.mNoMessageList1 = mNoMessageList;
	}

	/**
	 * Clears the list passed in, not the adapter's field; when both are the same instance, the
	 * adapter is left with zero rows.
	 */
	public void addItemTop(ArrayList<MessageBean> mNoMessageList) {
		mNoMessageList.clear();
	}

}
