/*
 * Birthday picker: three scrolling pickers are filled with labelled year, month and day strings,
 * and each picker's end-of-scroll callback records the chosen text. Confirming returns the three
 * strings to the caller with result code 4, using 1990年, 2月 and 2日 for any picker that was never
 * moved. The left title button backs out without setting a result.
 */
package com.valrarix.doctor.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrarix.doctor.R;
import com.valrarix.doctor.util.LayoutUtil;
import com.valrarix.doctor.view.ScrollerNumberPicker;

import java.util.ArrayList;

public class SelectBirthdayActivity extends FragmentActivity implements View.OnClickListener {
	private TextView title_txt;
	private Button mBtnLeft;
	private Button btn_title_right;

	private ScrollerNumberPicker provincePicker; // 年
	private ScrollerNumberPicker mouth; // 月
	private ScrollerNumberPicker day; // 日

	private ArrayList<String> li;
	private ArrayList<String> mouth2;
	private ArrayList<String> day2;

	private String year; // 年
	private String mouth3; // 月
	private String day3; // 日

	private LinearLayout ll;
	private RelativeLayout lls;
	private LayoutUtil mutil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_birthday_activity);
		// Order matters: init builds the lists that initcontent loads into the pickers, and
		// findview must run before initcontent and initLocation because both use the views it
		// looks up.
		init();
		findview();
		initcontent();
		initLocation();
	}

	private void initLocation() {
		mutil = new LayoutUtil();
		mutil.drawViewLayout(ll, 0, 0, 0, (float) 0.5);
		mutil.drawViewLayout(mBtnLeft, 0, 0, (float) 0.044, 0);
	}

	private void init() {
		li = new ArrayList<String>();
		mouth2 = new ArrayList<String>();
		day2 = new ArrayList<String>();
		// 年
		for (int i = 1800; i < 2015; i++) {
			// Years run from 1800 to 2014 inclusive, 215 entries; index i holds 1800 + i.
			li.add(i + "年");
		}
		// 月
		for (int i = 1; i < 13; i++) {
			mouth2.add(i + "月");
		}
		// 日
		for (int i = 1; i < 32; i++) {
			// Every month is offered days 1 to 31; the chosen day is not checked against the
			// month.
			day2.add(i + "日");
		}

	}

	private void initcontent() {
		title_txt.setText("生日");
		btn_title_right.setText("确定");

		mBtnLeft.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
		lls.setOnClickListener(this);

		// 装入数据
		provincePicker.setData(li);
		mouth.setData(mouth2);
		day.setData(day2);

		// Index 190 is 1800 + 190 = 1990年, the same year that is returned when the year picker is
		// never scrolled.
		provincePicker.setDefault(190);

		day.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {
			}

			@Override
			public void endSelect(int id, String text) {
				// Only endSelect records the value, so day3 stays null until a scroll finishes;
				// selecting while dragging is ignored.
				day3 = text;
			}

		});

		mouth.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {
			}

			@Override
			public void endSelect(int id, String text) {
				mouth3 = text;
			}

		});

		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {
			}

			@Override
			public void endSelect(int id, String text) {
				year = text;
			}
		});

	}

	private void findview() {
		title_txt = (TextView) this.findViewById(R.id.tv_title_view_title);

		mBtnLeft = (Button) this.findViewById(R.id.btn_title_view_left);
		btn_title_right = (Button) this.findViewById(R.id.btn_title_view_right);

		provincePicker = (ScrollerNumberPicker) this.findViewById(R.id.province);
		mouth = (ScrollerNumberPicker) this.findViewById(R.id.mouth);
		day = (ScrollerNumberPicker) this.findViewById(R.id.day);
		ll = (LinearLayout) findViewById(R.id.ll);
		lls = (RelativeLayout) findViewById(R.id.lls);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_title_view_left:
			this.onBackPressed();
			break;

		case R.id.btn_title_view_right:
		// Tapping the lls container confirms just like the right title button.
		case R.id.lls:
			Intent data = new Intent();
			// A null field means that picker never finished a scroll, so the fixed default is sent
			// even though the picker may show another item.
			if (year == null) {
				data.putExtra("year", "1990年");
			} else {
				data.putExtra("year", year);
			}

			if (mouth3 == null) {
				data.putExtra("mouth", "2月");
			} else {
				data.putExtra("mouth", mouth3);
			}

			if (day3 == null) {
				data.putExtra("day", "2日");
			} else {
				data.putExtra("day", day3);
			}

			// The caller is expected to match result code 4 and read the year, mouth and day
			// extras, each a string with its unit suffix.
			setResult(4, data);
			finish();
			break;
		}
	}

}
