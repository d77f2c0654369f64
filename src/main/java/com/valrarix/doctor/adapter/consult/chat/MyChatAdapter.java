/*
 * Chat list adapter that adds image taps to MyChatBaseAdapter. Tapping a message image stores the
 * image URL, kept in the view's tag, in preferences under picture_uri. It then sets
 * ApplicationData.isShowPhone to 1 and starts ShowPhone. Left and right images behave the same,
 * except that the left one also logs its tag.
 */
package com.valrarix.doctor.adapter.consult.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.valrarix.doctor.R;
import com.valrarix.doctor.activity.ShowPhone;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.entity.consult.chat.ChatMsgEntity;
import com.valrarix.doctor.util.PreferencesUtils;

import java.util.List;

/**
 *
 * 类 ： MyChatAdapter 聊天界面ListView的适配器
 */

public class MyChatAdapter extends MyChatBaseAdapter {

    public MyChatAdapter(Context mContext, List<ChatMsgEntity> coll) {
        super(mContext,coll);
    }
    @Override
    public void onClick(View view) {
        // Only the two message-image ids are handled; avatar clicks wired by the base adapter
        // match no case and do nothing.
        switch (view.getId()) {
            case R.id.iv_chat_left_img:
                    Log.i("spoort_list",view.getTag()+"left");
                    ApplicationData.isShowPhone=1;
                    Intent intent_left_img = new Intent(mContext, ShowPhone.class);
                    // The URL is stored before startActivity is called; concatenating a null tag
                    // with "" would store the text null.
                    PreferencesUtils.putString(mContext, "picture_uri", "" +view.getTag());
                    mContext.startActivity(intent_left_img);
                    break;
            case R.id.iv_chat_right_img:
                ApplicationData.isShowPhone=1;
                Intent intent_right_img = new Intent(mContext, ShowPhone.class);
                PreferencesUtils.putString(mContext, "picture_uri", "" + view.getTag());
                mContext.startActivity(intent_right_img);
                break;
        }
    }

}
