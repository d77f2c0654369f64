/*
 * Shows a fixed "about" screen. onCreate loads the layout, looks up the title bar, texts and
 * images, sets the title and the back-button listener, then sizes and places everything through
 * LayoutUtil. The order matters because initcontent and initLocation both use fields that findview
 * assigns, and calling them first would hit null views. The only interaction is the title-bar back
 * button, which goes through onBackPressed.
 */
package com.valrarix.doctor.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrarix.doctor.R;
import com.valrarix.doctor.util.LayoutUtil;

public class AboutActivity extends Activity implements View.OnClickListener {
    private TextView title_txt, service_tv, contact_tv;
    private Button btn_title_left;
    private ImageView mengmeng_iv, company_iv, bg_iv, mbg_iv;
    private LayoutUtil mLayoutUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        init();
        findview();
        initcontent();
        initLocation();
    }

    private void initLocation() {
        mLayoutUtil = new LayoutUtil();
        // Each item's last argument is written as 0.164 plus a per-item step, e.g. contact_tv gets
        // 0.164 + 0.425 = 0.589, so all items are offset from the same base of 0.164.
        mLayoutUtil.drawViewLayout(mengmeng_iv, 0.312f, 0.164f + 0.1f, 0.343f, 0.161f);
        // 服务热线
        mLayoutUtil.drawViewLayout(service_tv, 0f, 0.037f, 0.218f,
                0.164f + 0.329f);
        mLayoutUtil.drawViewLayout(contact_tv, 0f, 0.037f, 0.218f,
                0.164f + 0.425f);

        mLayoutUtil.drawViewLayout(company_iv, 0.557f, 0.063f, 0.221f,
                0.164f + 0.642f);
        // bg_iv and mbg_iv share one size and differ only in offset by 0.096 (0.312 vs 0.408), the
        // same gap as between service_tv and contact_tv (0.329 vs 0.425).
        mLayoutUtil.drawViewLayout(bg_iv, 0.703f, 0.07f, 0.16f, 0.164f + 0.312f);
        mLayoutUtil.drawViewLayout(mbg_iv, 0.703f, 0.07f, 0.16f, 0.164f + 0.408f);

        mLayoutUtil.drawViewLayout(btn_title_left, 0f, 0f, 0.044f, 0f);

    }

    /**
     * The annotation only silences a lint check; nothing in this method touches JavaScript.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initcontent() {
        title_txt.setText("关于");
        btn_title_left.setOnClickListener(this);
    }

    private void findview() {
        title_txt = (TextView) findViewById(R.id.tv_title_view_title);
        btn_title_left = (Button) findViewById(R.id.btn_title_view_left);
        mengmeng_iv = (ImageView) findViewById(R.id.mengmeng_iv);
        service_tv = (TextView) findViewById(R.id.service_tv);
        contact_tv = (TextView) findViewById(R.id.contact_tv);
        company_iv = (ImageView) findViewById(R.id.company_iv);
        bg_iv = (ImageView) findViewById(R.id.bg_iv);
        mbg_iv = (ImageView) findViewById(R.id.bg_iv2);
    }

    private void init() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_view_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
