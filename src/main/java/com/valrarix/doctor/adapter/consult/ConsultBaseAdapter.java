/*
 * Lists consultation messages and lets the doctor open a chat from each row's reply button. Data
 * enters through addItemTop, which replaces the list, or addItemLast, which appends a page.
 * getView builds rows from mInfos, reusing recycled views through a ViewHolder tag. paddingData
 * writes the message text and a formatted creation time, and stores the sender's imid and username
 * as tags on the reply button. onClick reads those tags back into ApplicationData's static chat
 * fields before starting ChatActivity. Neither add method calls notifyDataSetChanged, so callers
 * must do so for the list to redraw.
 */
package com.valrarix.doctor.adapter.consult;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrarix.doctor.R;
import com.valrarix.doctor.activity.consult.chat.ChatActivity;
import com.valrarix.doctor.adapter.MyBaseAdapter;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.entity.consult.ConsultEntity;
import com.valrarix.doctor.util.TransitionTime;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 咨询数据适配器：
 */
public class ConsultBaseAdapter extends MyBaseAdapter implements View.OnClickListener {

	// 封装数据list排列
	public LinkedList<ConsultEntity.Data.Consult> mInfos;
	public List<ConsultEntity.Data.Consult> datass;

	public ConsultBaseAdapter(Context mContext) {
		super(mContext);
		//转换时间
		tranTimes = new TransitionTime(System.currentTimeMillis());
		mInfos = new LinkedList<ConsultEntity.Data.Consult>();
		datass = new ArrayList<ConsultEntity.Data.Consult>();
	}

	/**
	 * Appends: datass is replaced by the incoming page and its items are added after the existing
	 * ones. For example, 3 shown plus a page of 2 gives 5. A null list throws NullPointerException
	 * in addAll.
	 */
	public void addItemLast(ConsultEntity.Data datas) {
		this.datass = datas.list;
		mInfos.addAll(datass);
	}

	/**
	 * Refreshes: clears mInfos, then copies datas.list in order. For example, 3 shown plus a list
	 * of 2 leaves 2. datass is left unchanged.
	 */
	public void addItemTop(ConsultEntity.Data datas) {
		mInfos.clear();
		for (ConsultEntity.Data.Consult infos : datas.list) {
			mInfos.addLast(infos);
		}
	}
	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 取出当前条目的数据
		// 初始化ViewHolder
		ConsultEntity.Data.Consult bp_data;
		bp_data = mInfos.get(position);
		final ViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_consult, null);
			holder = new ViewHolder();
			holder.rel_consult_item_main = (RelativeLayout) convertView.findViewById(R.id.rel_consult_item_main);

			holder.tv_consult_item_1 = (TextView) convertView.findViewById(R.id.tv_consult_item_1);
			holder.tv_consult_item_2 = (TextView) convertView.findViewById(R.id.tv_consult_item_2);
			holder.btn_consult_item_reply = (Button) convertView.findViewById(R.id.btn_consult_item_reply);
			// The listener is attached once per inflated view. The per-row data it needs arrives
			// through tags that paddingData resets on every bind.
			holder.btn_consult_item_reply.setOnClickListener(this);
			initItemLocation(holder,position);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}


		paddingData(bp_data, holder, position);
		return convertView;
	}

	public void initItemLocation(ViewHolder holder, int position) {
		mLayoutUtil.drawViewlLayout(holder.rel_consult_item_main, 0, 0.104f,0.037f, 0.037f, 0f);
		mLayoutUtil.drawViewlLayout(holder.tv_consult_item_1, 0.695f, 0, 0, 0, 0.019f);
		mLayoutUtil.drawViewlLayout(holder.tv_consult_item_2, 0, 0, 0, 0, 0.009f);
		mLayoutUtil.drawViewlLayout(holder.btn_consult_item_reply, 0.147f, 0.05f, 0, 0, 0.026f);
	}

	public void paddingData(ConsultEntity.Data.Consult info, ViewHolder holder, int position) {
		// Concatenating with an empty string turns a null content into the text "null" instead of
		// throwing.
		holder.tv_consult_item_1.setText(info.content+"");
		holder.tv_consult_item_2.setText(tranTimes.convert(info.createTime, "yyyy/MM/dd hh:mm"));
		// Tags are rewritten on each bind, so a recycled button carries the current row's chat
		// target, not an old one.
		holder.btn_consult_item_reply.setTag(R.id.chat_imid, info.imid);
		holder.btn_consult_item_reply.setTag(R.id.chat_user_name, info.username);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_consult_item_reply:
				// The chat target travels through static ApplicationData fields, not Intent
				// extras, so both fields are set before startActivity. A missing tag becomes the
				// string "null" through the concatenation.
				Intent intent = new Intent(ApplicationData.context,
						ChatActivity.class);
				ApplicationData.myChat_id= view.getTag(R.id.chat_imid)+"";
				ApplicationData.myChatFriend_name= view.getTag(R.id.chat_user_name)+"";
				mContext.startActivity(intent);
				break;
		}
	}

	class ViewHolder {
		public RelativeLayout rel_consult_item_main;

		TextView tv_consult_item_1, tv_consult_item_2;
		Button btn_consult_item_reply;
	}
}
