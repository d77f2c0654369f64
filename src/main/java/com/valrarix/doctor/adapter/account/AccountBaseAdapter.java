/*
 * Feeds account rows to a list view from the mInfos linked list: getCount and getItem read it
 * directly, and getItemId is just the position. getView inflates item_account only when no
 * recycled view is offered. It caches that view's subviews in a ViewHolder stored as the view's
 * tag and applies initItemLocation once at that point. Every call, for a new or a recycled row,
 * then goes through paddingData to set the row's text. AccountAdapter subclasses this and adds
 * click handling on top.
 */
package com.valrarix.doctor.adapter.account;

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

/**
 * 我的账户数据适配器：
 */
public class AccountBaseAdapter extends MyBaseAdapter implements View.OnClickListener {

	// 封装数据list排列
	public LinkedList<AccountEntity.Data.Account> mInfos = new LinkedList<AccountEntity.Data.Account>();
	public List<AccountEntity.Data.Account> datass = new ArrayList<AccountEntity.Data.Account>();

	public AccountBaseAdapter(Context mContext) {
		super(mContext);
	}

	public void addItemLast(AccountEntity.Data datas) {

	}

	public void addItemTop(AccountEntity.Data datas) {

	}
	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// LinkedList.get walks the list, so lookup time grows with position; an index outside
		// 0..size-1 throws IndexOutOfBoundsException.
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with an item when items are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 取出当前条目的数据
		// 初始化ViewHolder
		AccountEntity.Data.Account bp_data;
		bp_data = mInfos.get(position);
		final ViewHolder holder;
		// Layout is applied only to freshly inflated rows; a recycled row keeps the sizing it got
		// when it was first created.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_account, null);
			holder = new ViewHolder();
			holder.rel_account_item_main = (RelativeLayout) convertView.findViewById(R.id.rel_account_item_main);

			holder.tv_account_item_1 = (TextView) convertView.findViewById(R.id.tv_account_item_1);
			holder.tv_account_item_2 = (TextView) convertView.findViewById(R.id.tv_account_item_2);
			holder.tv_account_item_3 = (TextView) convertView.findViewById(R.id.tv_account_item_3);
			holder.tv_account_item_time = (TextView) convertView.findViewById(R.id.tv_account_item_time);
			holder.iv_account_item_line = (ImageView) convertView.findViewById(R.id.iv_account_item_line);

			initItemLocation(holder,position);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}


		// Runs for both new and recycled rows, so a reused view never keeps the text of the row it
		// showed before.
		paddingData(bp_data, holder, position);
		return convertView;
	}

	public void initItemLocation(ViewHolder holder, int position) {
		mLayoutUtil.drawViewlLayout(holder.rel_account_item_main, 0, 0.114f,0.037f, 0.037f, 0f);
		mLayoutUtil.drawViewlLayout(holder.tv_account_item_1, 0, 0, 0, 0, 0.019f);
		mLayoutUtil.drawViewlLayout(holder.tv_account_item_2, 0, 0, 0, 0, 0.019f);
		mLayoutUtil.drawViewlLayout(holder.tv_account_item_3, 0, 0, 0, 0, 0.019f);
		mLayoutUtil.drawViewlLayout(holder.tv_account_item_time, 0, 0, 0, 0, 0.007f);
		mLayoutUtil.drawViewlLayout(holder.iv_account_item_line, 0, 0, 0, 0, 0f);
	}

	public void paddingData(AccountEntity.Data.Account info, ViewHolder holder, int position) {
		holder.tv_account_item_1.setText("用户电话咨询");
		holder.tv_account_item_2.setText("收入元");
		holder.tv_account_item_3.setText("10分钟");
		holder.tv_account_item_time.setText("时间");
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Holds the looked-up subviews so that recycled rows skip the findViewById calls.
	 */
	class ViewHolder {
		public RelativeLayout rel_account_item_main;

		TextView tv_account_item_1, tv_account_item_2, tv_account_item_3, tv_account_item_time;

		ImageView iv_account_item_line;
	}
}
