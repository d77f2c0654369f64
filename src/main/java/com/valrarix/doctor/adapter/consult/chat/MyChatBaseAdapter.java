/*
 * Backs a chat ListView with a LinkedList of ChatMsgEntity kept oldest first: the constructor and
 * ReferchItem reverse an incoming newest-first list, addItemLast appends at the tail and addMore
 * prepends an older batch. getView picks a left or right row layout from isComFromMe, sizes its
 * parts through mLayoutUtil, and then setData fills in the avatar and either text or an image by
 * message type. viewState switches which of text, time and image are visible. timehide uses the
 * shared beforeDate field so that a time is shown only when enough time has passed since the last
 * shown one. Both row layouts route their message image to onClick, which subclasses override.
 */
package com.valrarix.doctor.adapter.consult.chat;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrarix.doctor.R;
import com.valrarix.doctor.adapter.MyBaseAdapter;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.entity.consult.chat.ChatMsgEntity;
import com.valrarix.doctor.entity.consult.chat.MsgListEntity;
import com.lidroid.xutils.HttpUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MyChatBaseAdapter extends MyBaseAdapter implements View.OnClickListener {

    public LayoutInflater mInflater;
    public LinkedList<ChatMsgEntity> coll;
    /**
     * Static, so every adapter of this class shares one instance; nothing in this class assigns
     * it.
     */
    public static HttpUtils httpUtils;
    MsgListEntity msglistEntity = new MsgListEntity();
    public long newDate = 0;
    /**
     * Time of the last row whose time label timehide showed; timehide compares each new time
     * against it and moves it forward only when the label is shown.
     */
    public long beforeDate = 0;
    /**
     * Values returned by getItemViewType; both have to stay below getViewTypeCount(), which
     * returns 2.
     */
    public static interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    public MyChatBaseAdapter(Context mContext, List<ChatMsgEntity> coll) {
        super(mContext);
        // Calling size() here means a null list fails at once with a NullPointerException.
        Log.i("spoort_list","MyChatBaseAdapter coll.size():"+coll.size());
        this.coll = new LinkedList<ChatMsgEntity>();
        // Reverses the caller's list in place, so the passed list stays reversed too; a
        // newest-first list [c,b,a] is stored as [a,b,c].
        Collections.reverse(coll);//翻转
        for (ChatMsgEntity chatmsgentity : coll) {
            this.coll.addLast(chatmsgentity);
        }
        // Field initializers run before this constructor body, so these assignments are not
        // overwritten by the empty-string defaults declared further down.
        mysHeaderPath  =  ApplicationData.myChat_header;
        dcHeaderPath =  ApplicationData.dcChat_header;
    }

    @Override
    public int getCount() {
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Messages from the local user map to type 0 and all others to type 1, matching the right
        // and left layouts that getView inflates.
        ChatMsgEntity entity = coll.get(position);
        return entity.isComFromMe() ? IMsgViewType.IMVT_COM_MSG
                : IMsgViewType.IMVT_TO_MSG;
    }

    @Override
    public int getViewTypeCount() {
        Log.i("spoort_list","MyChatBaseAdapter getViewTypeCount");
        return 2;
    }

    /**
     * 添加一条消息
     * @param datas
     */
    public void addItemLast(ChatMsgEntity datas) {//加到底部
        // Adds at the tail, the newest end; none of the list-changing methods here refresh the
        // view, so the caller has to do that for the row to appear.
        coll.add(datas);
    }
    public void ReferchItem(List<ChatMsgEntity> colls) {//清空后重新填充
        // Clearing first means only the new batch is shown; the passed list is reversed in place,
        // just as in the constructor.
        coll.clear();
        Collections.reverse(colls);//翻转
        for (ChatMsgEntity chatmsgentity : colls) {
            coll.addLast(chatmsgentity);
        }
    }
    /**
     * The batch comes newest first; adding each item at the front puts it at the head oldest
     * first. Example: [c,d] plus [b,a] gives [a,b,c,d].
     */
    public void addMore(List<ChatMsgEntity> coll) {
        for (ChatMsgEntity chatmsgentity : coll) {
            this.coll.addFirst(chatmsgentity);
        }
    }

    /**
     * Scratch value that setData overwrites for each row with whichever of the two paths below it
     * uses.
     */
    public  String myHeaderPath = "";//头像路径
    public  String mysHeaderPath = "";//自己头像路径
    public  String dcHeaderPath = "";//医生头像路径

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row gets its
        // own holder and its own listeners.
        ChatMsgEntity entity = coll.get(position);
        boolean isComMsg = entity.isComFromMe();
        ViewHolder viewHolder = null;
        // isComFromMe false picks the left layout and true picks the right one; only the left
        // layout also routes its avatar to onClick.
        if (!isComMsg) {
            convertView = View.inflate(mContext,
                    R.layout.chatting_item_msg_text_left, null);
            viewHolder = new ViewHolder();
            viewHolder.rel_chat_item_main = (RelativeLayout) convertView
                    .findViewById(R.id.rel_chat_item_main);
            viewHolder.rel_chat_item_time = (RelativeLayout) convertView
                    .findViewById(R.id.rel_chat_item_time_left);

            viewHolder.iv_chat_left_header = (ImageView) convertView
                    .findViewById(R.id.iv_chat_left_header);
            viewHolder.tvSendTime_content = (TextView) convertView
                    .findViewById(R.id.tv_chat_left_time_content);
            viewHolder.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_chat_left_content);
            viewHolder.ivImg = (ImageView) convertView
                    .findViewById(R.id.iv_chat_left_img);
            viewHolder.ivImg.setOnClickListener(this);
            viewHolder.iv_chat_left_header.setOnClickListener(this);
            viewHolder.isComMsg = isComMsg;
            initLeftLocation(viewHolder, position);
        } else {
            convertView = View.inflate(mContext,
                    R.layout.chatting_item_msg_text_right, null);
            viewHolder = new ViewHolder();
            viewHolder.rel_chat_item_main = (RelativeLayout) convertView
                    .findViewById(R.id.rel_chat_item_main_right);
            viewHolder.rel_chat_item_time = (RelativeLayout) convertView
                    .findViewById(R.id.rel_chat_item_time_right);

            viewHolder.iv_chat_left_header = (ImageView) convertView
                    .findViewById(R.id.iv_chat_right_header);
            viewHolder.tvSendTime_content = (TextView) convertView
                    .findViewById(R.id.tv_chat_right_time_content);
            viewHolder.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_chat_right_content);
            viewHolder.ivImg = (ImageView) convertView
                    .findViewById(R.id.iv_chat_right_img);
            viewHolder.ivImg.setOnClickListener(this);
            viewHolder.isComMsg = isComMsg;
            initRightLocation(viewHolder, position);
        }

        // Only the last row gets the extra bottom spacing; with 5 messages that is position 4.
        if(position == (coll.size()-1)){
            mLayoutUtil.drawViewRBLayout(viewHolder.rel_chat_item_main, 0, 0, 0, 0, 0.02f, 0.026f);
        }
        // setData receives the negation of isComFromMe. A left row therefore takes its first
        // branch and shows mysHeaderPath, and a right row takes the other branch and shows
        // dcHeaderPath.
        setData(viewHolder, !isComMsg, entity, position);
        return convertView;
    }

    public void setData(final ViewHolder viewHolder,boolean isComMsg,ChatMsgEntity entity,int position){
        //头像
        viewHolder.iv_chat_left_header.setTag(entity.getMsgFrom());
        if(isComMsg){//本地发出去的图片
            myHeaderPath = mysHeaderPath ;
            // An empty path skips the image request for this avatar.
            if(!myHeaderPath.equals(""))
                imageLoader_base.displayImage(myHeaderPath, viewHolder.iv_chat_left_header, options_roundness_3, animateFirstListener_base);
        }else{
            myHeaderPath = dcHeaderPath ;
            // This branch loads without checking for an empty path.
            imageLoader_base.displayImage(myHeaderPath, viewHolder.iv_chat_left_header, options_roundness_3, animateFirstListener_base);
        }
        // A switch on a String compares with equals, so a null message type throws a
        // NullPointerException here.
        switch (entity.getMsgType()) {
            case "TM_T"://文字
                viewState(1, viewHolder);
                viewHolder.tvContent.setText(entity.getMsgContent());
                viewHolder.tvContent.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.tvContent.getLineCount();
                    }
                });
                viewHolder.tvSendTime_content.setText(entity.getMsgDate());
                break;
            case "TM_I"://图片
                viewState(3, viewHolder);
                viewHolder.tvSendTime_content.setText(entity.getMsgDate());
                // The image URL is kept as the view's tag so that MyChatAdapter.onClick can pass
                // it on to ShowPhone.
                viewHolder.ivImg.setTag(entity.getMsgContent());
                imageLoader_base.displayImage(entity.getMsgContent(), viewHolder.ivImg, options_roundness_30, animateFirstListener_base);
                break;
            // Any other type is shown as plain text, the same as TM_T.
            default://默认
                viewState(1, viewHolder);
                viewHolder.tvContent.setText(entity.getMsgContent());
                viewHolder.tvSendTime_content.setText(entity.getMsgDate());//显示时间
                break;
        }
    };

    /**
     * The left and right versions mirror each other: for the text and image views they swap the
     * third and fourth arguments, for example 0.006f, 0.112f on the left against 0.112f, 0.006f on
     * the right.
     */
    public  void initLeftLocation(ViewHolder holder,int position){//初始化坐标
        mLayoutUtil.drawViewLayout(holder.rel_chat_item_main, 0, 0, 0, 0.02f);
        //时间
        mLayoutUtil.drawViewRBLayout(holder.tvSendTime_content, 0,0.032f, 0, 0,0,0.011f);

        mLayoutUtil.drawViewLayout(holder.rel_chat_item_time, 0, 0, 0, 0);
        //头像
        mLayoutUtil.drawViewLayout(holder.iv_chat_left_header, 0.125f, 0.07f, 0.031f, 0);
        //内容
        mLayoutUtil.drawViewlLayout(holder.tvContent, 0, 0, 0.006f, 0.112f, 0);
        mLayoutUtil.drawViewlLayout(holder.ivImg, 0.475f, 0.211f, 0.031f,0.112f, 0);
    };
    public  void initRightLocation(ViewHolder holder,int position){//初始化坐标
        mLayoutUtil.drawViewLayout(holder.rel_chat_item_main, 0, 0, 0, 0.02f);
        mLayoutUtil.drawViewRBLayout(holder.tvSendTime_content, 0, 0.032f, 0, 0, 0, 0.011f);
        mLayoutUtil.drawViewLayout(holder.rel_chat_item_time, 0, 0, 0, 0);
        //头像
        mLayoutUtil.drawViewlLayout(holder.iv_chat_left_header, 0.125f, 0.07f, 0, 0.031f, 0);
        //内容
        mLayoutUtil.drawViewlLayout(holder.tvContent, 0, 0, 0.112f, 0.006f, 0);
        mLayoutUtil.drawViewlLayout(holder.ivImg, 0.475f, 0.211f, 0.112f, 0.031f, 0);

    };

    /**
     * Holds the views of one row; both layouts fill the same fields, so in right rows
     * iv_chat_left_header holds the right avatar.
     */
    class ViewHolder{
        public boolean isComMsg = true;
        public RelativeLayout rel_chat_item_main;
        public RelativeLayout rel_chat_item_time;
        public TextView tvSendTime_content;
        public TextView tvContent;
        public ImageView iv_chat_left_header;
        public ImageView ivImg;
    }

    /**
     * Type 1 shows text and time, 2 only time, and 3 image and time. Types 4 and 5 only show or
     * hide the time and leave the rest as it was, and any other value changes nothing.
     */
    public void viewState(int type,ViewHolder viewHolder){
        switch (type){
            case 1:
                viewHolder.tvContent.setVisibility(View.VISIBLE);viewHolder.tvSendTime_content.setVisibility(View.VISIBLE);viewHolder.ivImg.setVisibility(View.GONE);
                break;
            case 2:
                viewHolder.tvContent.setVisibility(View.GONE);viewHolder.tvSendTime_content.setVisibility(View.VISIBLE);viewHolder.ivImg.setVisibility(View.GONE);
                break;
            case 3:
                viewHolder.tvContent.setVisibility(View.GONE);viewHolder.tvSendTime_content.setVisibility(View.VISIBLE);viewHolder.ivImg.setVisibility(View.VISIBLE);
                break;
            case 4:
                viewHolder.tvSendTime_content.setVisibility(View.VISIBLE);
                break;
            case 5:
                viewHolder.tvSendTime_content.setVisibility(View.GONE);
                break;
        }
    }

    public void timehide(long newDate,long beforeDate,ViewHolder viewHolder){
        long differenceValue = newDate - beforeDate;
        Log.i("spoort_list", "MYChatAdapter 计算时间差" + newDate + " - " + beforeDate + "=" + differenceValue);
        // The test is strictly greater, so a gap of exactly 30000 hides the time. Example:
        // beforeDate 1000 and newDate 32000 give 31000, so the time shows and beforeDate becomes
        // 32000; a next newDate of 40000 then gives 8000 and is hidden.
        if(differenceValue>30000){//时间超过30秒就显示
            this.beforeDate = newDate;//更新时间
            viewState(4, viewHolder);
        }else{
            viewState(5, viewHolder);
        }
    }

    /**
     * Left empty, so clicks routed here do nothing unless a subclass such as MyChatAdapter
     * overrides it.
     */
    @Override
    public void onClick(View view) {

    }
}
