/*
 * Backs an evaluation ListView with a LinkedList of EvaluateEntity.Data.Evaluate items. getView
 * inflates item_evaluate only when no recycled view is given, keeps the row's children in a
 * ViewHolder stored as the view's tag, and sizes them through mLayoutUtil only at inflation.
 * paddingData then writes username, level and content as text on every call. addItemLast appends a
 * page of results and addItemTop replaces everything with a fresh page; neither refreshes the list
 * view, so callers have to.
 */
package com.valrarix.doctor.adapter.evaluate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrarix.doctor.R;
import com.valrarix.doctor.adapter.MyBaseAdapter;
import com.valrarix.doctor.entity.evaluate.EvaluateEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EvaluateBaseAdapter extends MyBaseAdapter implements View.OnClickListener {

    /**
     * The only source for getCount, getItem and getView; datass just holds the most recently
     * appended batch.
     */
    public  LinkedList<EvaluateEntity.Data.Evaluate> mInfos = new LinkedList<EvaluateEntity.Data.Evaluate>();
    /**
     * addItemLast reassigns it to the batch's own list rather than a copy.
     */
    public List<EvaluateEntity.Data.Evaluate> datass = new ArrayList<EvaluateEntity.Data.Evaluate>();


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
    public void onClick(View view) {

    }

    class ViewHolder{
        public RelativeLayout rel_evaluate_item_main;
        TextView tv_evaluate_item_1;
        TextView tv_evaluate_item_value;
        TextView tv_evaluate_item_content;
        ImageView iv_evaluate_item_line;
    }
    public EvaluateBaseAdapter(Context mContext) {
        super(mContext);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final EvaluateEntity.Data.Evaluate bp_data = mInfos.get(position);
        ViewHolder holder;
        // Recycled rows reuse their tagged holder: layout sizing runs only for newly inflated
        // views, while data is bound again on every call.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_evaluate, null);
            holder = new ViewHolder();

            holder.rel_evaluate_item_main = (RelativeLayout) convertView.findViewById(R.id.rel_evaluate_item_main);
            holder.tv_evaluate_item_1 = (TextView) convertView.findViewById(R.id.tv_evaluate_item_1);
            holder.tv_evaluate_item_value = (TextView) convertView.findViewById(R.id.tv_evaluate_item_value);
            holder.tv_evaluate_item_content = (TextView) convertView.findViewById(R.id.tv_evaluate_item_content);
            holder.iv_evaluate_item_line = (ImageView) convertView.findViewById(R.id.iv_evaluate_item_line);

            initItemLocation(holder, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        paddingData(bp_data, holder, position);

        return convertView;
    }
    public void initItemLocation(ViewHolder holder, int position) {
        // item main
        mLayoutUtil.drawViewlLayout(holder.rel_evaluate_item_main, 0, 0.114f, 0.037f, 0.037f, 0f);

        mLayoutUtil.drawViewlLayout(holder.tv_evaluate_item_1, 0, 0, 0, 0, 0.019f);
        mLayoutUtil.drawViewlLayout(holder.tv_evaluate_item_value, 0, 0, 0, 0, 0.019f);
        mLayoutUtil.drawViewlLayout(holder.tv_evaluate_item_content, 0, 0, 0, 0, 0.007f);
        mLayoutUtil.drawViewlLayout(holder.iv_evaluate_item_line, 0, 0, 0, 0, 0f);
    }

    public void paddingData(EvaluateEntity.Data.Evaluate info, ViewHolder holder, int position) {
        // Concatenating with "" turns each field into a string, so a null field shows as the text
        // null.
        holder.tv_evaluate_item_1.setText("" + info.username);
        holder.tv_evaluate_item_value.setText(""+info.level);
        holder.tv_evaluate_item_content.setText(""+info.content);
    }


    /**
     * 添加多个元素
     * @param datas
     */
    public void addItemLast(EvaluateEntity.Data datas) {//加到底部
        // A null datas.list makes addAll throw a NullPointerException.
        datass = datas.list;
        mInfos.addAll(datass);
    }
    /**
     * 刷新
     * @param datas
     */
    public void addItemTop(EvaluateEntity.Data datas) {
        // Clearing first means a refresh never keeps earlier pages; the new items keep the batch's
        // order.
        mInfos.clear();

        for (EvaluateEntity.Data.Evaluate info : datas.list) {
            mInfos.addLast(info);
        }
    }
}
