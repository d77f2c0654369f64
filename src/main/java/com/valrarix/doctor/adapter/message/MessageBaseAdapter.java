/*
 * Backs a list of message rows with the public LinkedList mInfos, which callers fill directly.
 * getCount and getItem read that list. getView inflates item_message once for each new row, caches
 * its four views in a ViewHolder stored as the view's tag, and sizes them through
 * initItemLocation. It then fills the row through paddingData on every call. mContext and
 * mLayoutUtil are inherited from MyBaseAdapter.
 */
package com.valrarix.doctor.adapter.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrarix.doctor.R;
import com.valrarix.doctor.adapter.MyBaseAdapter;
import com.valrarix.doctor.entity.account.AccountEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MessageBaseAdapter extends MyBaseAdapter implements
		View.OnClickListener {

	public LinkedList<AccountEntity.Data.Account> mInfos = new LinkedList<AccountEntity.Data.Account>();
	public List<AccountEntity.Data.Account> datass = new ArrayList<AccountEntity.Data.Account>();

	public MessageBaseAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside mInfos; the list view only asks
		// for positions below getCount.
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id, so ids shift whenever an item is inserted above
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取当前界面所对应的数据
		AccountEntity.Data.Account bp_data = mInfos.get(position);
		ViewHolder holder = null;
		// View lookup and layout sizing happen only for freshly inflated rows; a recycled
		// convertView already carries its sized ViewHolder in its tag, so both steps are skipped.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_message, null);
			holder = new ViewHolder();
			holder.rel_message_item_main = (RelativeLayout) convertView
					.findViewById(R.id.rel_message_item_main);
			holder.tv_message_item_1 = (TextView) convertView
					.findViewById(R.id.tv_message_item_1);
			holder.tv_message_item_2 = (TextView) convertView
					.findViewById(R.id.tv_message_item_2);
			holder.iv_message_item_line = (ImageView) convertView
					.findViewById(R.id.iv_message_item_line);

			initItemLocation(holder, position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so every row has its text reset each time it is
		// bound.
		paddingData(bp_data, holder, position);
		return convertView;
	}

	class ViewHolder {
		public RelativeLayout rel_message_item_main;

		TextView tv_message_item_1;
		TextView tv_message_item_2;
		ImageView iv_message_item_line;
	}

	// 对ViewHolder里面的控件进行布局
	public void initItemLocation(ViewHolder holder, int position) {
		mLayoutUtil.drawViewlLayout(holder.rel_message_item_main, 0, 0.115f,
				0.037f, 0.037f, 0f);
		mLayoutUtil.drawViewlLayout(holder.tv_message_item_1, 0, 0, 0, 0,
				0.019f);
		mLayoutUtil.drawViewlLayout(holder.tv_message_item_2, 0, 0, 0, 0, 0.07f);
		mLayoutUtil.drawViewlLayout(holder.iv_message_item_line, 0, 0, 0, 0, 0);
	}

	// 对ViewHoder里面的控件进行赋值
	public void paddingData(AccountEntity.Data.Account info, ViewHolder holder,
			int position) {
		holder.tv_message_item_1.setText("用户电话咨询");
		holder.tv_message_item_2.setText("时间");

	}

	@Override
	public void onClick(View v) {

	}

	public void addItemLast(AccountEntity.Data datas) {

	}

	public void addItemTop(AccountEntity.Data datas) {

	}

}
