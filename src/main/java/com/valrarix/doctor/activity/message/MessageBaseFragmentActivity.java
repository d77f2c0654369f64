/*
 * Shows the in-site message screen, where two radio tabs swap a MessageYesFragment or a
 * MessageNoFragment into rel_message_fragment. The base class drives setup through hooks such as
 * initHead and initLocation. initHead sets the title and calls findView, which binds the views,
 * registers this activity as the group's listener and then checks rb_message_no, so the first
 * fragment shown comes from onCheckedChanged. findView also puts the count badge and nomar_tv into
 * static fields of ContextConstant, so other code can reach them while this screen exists.
 */
package com.valrarix.doctor.activity.message;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrarix.doctor.R;
import com.valrarix.doctor.activity.BaseFragmentActivity;
import com.valrarix.doctor.context.ContextConstant;
import com.valrarix.doctor.fragment.message.yes.MessageNoFragment;
import com.valrarix.doctor.fragment.message.yes.MessageYesFragment;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 信息type 类 用于显示
 */
public class MessageBaseFragmentActivity extends BaseFragmentActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public RadioGroup rg_message_main;
    public RadioButton rb_message_yes, rb_message_no;
    public RelativeLayout rel_message_fragment;
    private ImageView my_message_count;
    @ViewInject(R.id.nomar_tv)
    TextView nomar_tv;

    public MessageBaseFragmentActivity() {
        super(R.layout.message_activity);
    }

    @Override
    protected void initHead() {
        setTittle("站内信息");
        findView();
    }

    public void findView() {
        rg_message_main = (RadioGroup) findViewByIds(R.id.rg_message_main);
        rb_message_yes = (RadioButton) findViewByIds(R.id.rb_message_yes);
        rb_message_no = (RadioButton) findViewByIds(R.id.rb_message_no);
        rel_message_fragment = (RelativeLayout) findViewByIds(R.id.rel_message_fragment);
        my_message_count = (ImageView) findViewByIds(R.id.my_message_count);

        // The listener has to be set before setChecked(true) below; checking rb_message_no first
        // would not reach onCheckedChanged, and the container would stay empty until a tab was
        // tapped.
        rg_message_main.setOnCheckedChangeListener(this);
        rb_message_no.setChecked(true);

        ContextConstant.bton = my_message_count;
        ContextConstant.nomar_tv = nomar_tv;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void initLocation() {
        // LayoutUtil takes screen-relative fractions; the two tabs get identical values, 0.5 each
        // in the first argument, and share the group's 0.088 second argument.
        mLayoutUtil.drawViewLayout(rg_message_main, 0f, 0.088f, 0f, 0.0f);
        mLayoutUtil.drawRadiobutton(rb_message_yes, 0.5f, 0.088f, 0f, 0.0f);
        mLayoutUtil.drawRadiobutton(rb_message_no, 0.5f, 0.088f, 0f, 0.0f);
        mLayoutUtil.drawViewlLayout(my_message_count, 0.04f, 0.022f, 0.862f,
                0.0f, 0.022f);

    }

    @Override
    protected void initLogic() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void destroyClose() {

    }

    @Override
    protected void pauseClose() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every selection builds a new fragment and replaces whatever is in rel_message_fragment,
        // so switching back and forth recreates the fragment each time and keeps none of its
        // state; any other id does nothing.
        switch (checkedId) {
            case R.id.rb_message_yes:
                MessageYesFragment yesFragment = new MessageYesFragment();
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction
                        .replace(R.id.rel_message_fragment, yesFragment)
                        .commit();
                break;
            case R.id.rb_message_no:
                MessageNoFragment noFragment = new MessageNoFragment();
                FragmentTransaction transaction1 = getSupportFragmentManager()
                        .beginTransaction();
                transaction1
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction1
                        .replace(R.id.rel_message_fragment, noFragment)
                        .commit();
                break;

            default:
                break;
        }
    }

}
