/*
 * Shows and edits the signed-in doctor's profile form and uploads a head photo or certificate
 * pictures. Startup hooks size every row and wire the listeners. getMyData posts the stored login
 * headers, parses the reply into personData and hands it to mhandler, which fills the form. Photo
 * buttons open TakeChatPhone and record in type which upload should follow. onActivityResult reads
 * the stored photo path or the picked date. The title-bar button checks the name, turns the radio
 * selections in sex and jop into codes, and posts all fields through UplodeData.
 */
package com.valrarix.doctor.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrarix.doctor.R;
import com.valrarix.doctor.context.UrlConstant;
import com.valrarix.doctor.activity.BaseFragmentActivity;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.entity.ChangeImageBean;
import com.valrarix.doctor.entity.PersonData;
import com.valrarix.doctor.entity.PreferenceEntity;
import com.valrarix.doctor.util.PreferencesUtils;
import com.valrarix.doctor.util.TakeChatPhone;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements both listener interfaces, so one instance serves every click and radio change, and
 * each handler tells the views apart by their view id.
 */
public class PersonInfosSettingFragmentActivity extends
		BaseFragmentActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	@ViewInject(R.id.rel_account_title)
	public RelativeLayout rel_account_title;
	@ViewInject(R.id.tv_account_title_1)
	public TextView tv_account_title_1;
	@ViewInject(R.id.rel_account_list_title)
	public RelativeLayout rel_account_list_title;
	@ViewInject(R.id.iv_account_title_line)
	public ImageView iv_account_title_line;
	@ViewInject(R.id.person_heard_im)
	public ImageView person_heard_im;
	@ViewInject(R.id.doctor_name)
	public EditText doctor_name;
	@ViewInject(R.id.sex_rl)
	public RelativeLayout sex_rl;
	@ViewInject(R.id.sex_tv)
	public TextView sex_tv;
	@ViewInject(R.id.rd_man)
	public RadioButton rd_man;
	@ViewInject(R.id.rd_woman)
	public RadioButton rd_woman;
	@ViewInject(R.id.jop_rl)
	public RelativeLayout jop_rl;
	@ViewInject(R.id.jop_tv)
	public TextView jop_tv;
	@ViewInject(R.id.rd_jop1)
	public RadioButton rd_jop1;
	@ViewInject(R.id.rd_jop2)
	public RadioButton rd_jop2;
	@ViewInject(R.id.birty_rl)
	public RelativeLayout birty_rl;
	@ViewInject(R.id.birthday_tv)
	public TextView birthday_tv;
	@ViewInject(R.id.birthday_et)
	public TextView birthday_et;
	@ViewInject(R.id.telephone_rl)
	public RelativeLayout telephone_rl;
	@ViewInject(R.id.telephone_tv)
	public TextView telephone_tv;
	@ViewInject(R.id.telephone_et)
	public EditText telephone_et;
	@ViewInject(R.id.et_rl_bg)
	public RelativeLayout et_rl_bg;
	@ViewInject(R.id.et_rl_bg_telephone)
	public RelativeLayout et_rl_bg_telephone;
	@ViewInject(R.id.et_rl_bg_doct_name)
	public RelativeLayout et_rl_bg_doct_name;
	@ViewInject(R.id.right_iv)
	public ImageView right_iv;
	@ViewInject(R.id.tv_account_title_2)
	public TextView tv_account_title_2;
	@ViewInject(R.id.work_rl)
	public RelativeLayout work_rl;
	@ViewInject(R.id.work_tv)
	public TextView work_tv;
	@ViewInject(R.id.work_et)
	public EditText work_et;
	@ViewInject(R.id.et_rl_bg_work)
	public RelativeLayout et_rl_bg_work;
	@ViewInject(R.id.hotel_rl)
	public RelativeLayout hotel_rl;
	@ViewInject(R.id.hotel_tv)
	public TextView hotel_tv;
	@ViewInject(R.id.hotel_et)
	public EditText hotel_et;
	@ViewInject(R.id.et_rl_bg_hotel)
	public RelativeLayout et_rl_bg_hotel;
	@ViewInject(R.id.keshi_rl)
	public RelativeLayout keshi_rl;
	@ViewInject(R.id.keshi_tv)
	public TextView keshi_tv;
	@ViewInject(R.id.hotel_keshi)
	public EditText hotel_keshi;
	@ViewInject(R.id.et_rl_bg_keshil)
	public RelativeLayout et_rl_bg_keshil;
	@ViewInject(R.id.tex_title_view_right)
	public TextView tex_title_view_right;
	@ViewInject(R.id.jop_title)
	public RelativeLayout jop_title;
	@ViewInject(R.id.jop__iv)
	public ImageView jop__iv;
	@ViewInject(R.id.tv_account_title_3)
	public TextView tv_account_title_3;
	@ViewInject(R.id.beizhu_rl)
	public RelativeLayout beizhu_rl;
	@ViewInject(R.id.et_rl_bg_beizhu)
	public RelativeLayout et_rl_bg_beizhu;
	@ViewInject(R.id.IdCards_tv)
	public TextView IdCards_tv;
	@ViewInject(R.id.hotel_beizhu)
	public EditText hotel_beizhu;
	@ViewInject(R.id.IdCard_account_title)
	public RelativeLayout IdCard_account_title;
	@ViewInject(R.id.right_iv_IdCard)
	public ImageView right_iv_IdCard;
	@ViewInject(R.id.select_photos_bt)
	public Button select_photos_bt;
	@ViewInject(R.id.IdCard_photos_tv)
	public TextView IdCard_photos_tv;
	@ViewInject(R.id.IdCards_rl)
	public RelativeLayout IdCards_rl;
	@ViewInject(R.id.et_rl_bg_IdCards)
	public RelativeLayout et_rl_bg_IdCards;
	@ViewInject(R.id.beizhus_tv)
	public TextView beizhus_tv;
	@ViewInject(R.id.hotel_IdCards)
	public EditText hotel_IdCards;
	@ViewInject(R.id.IdCard_photos_rl)
	public RelativeLayout IdCard_photos_rl;
	@ViewInject(R.id.IdCard_photos_tv1)
	public TextView IdCard_photos_tv1;
	@ViewInject(R.id.select_photos_bt1)
	public Button select_photos_bt1;
	@ViewInject(R.id.IdCard_photos_rl1)
	public RelativeLayout IdCard_photos_rl1;
	@ViewInject(R.id.rl_bottom)
	public RelativeLayout rl_bottom;
	@ViewInject(R.id.address_rl)
	public RelativeLayout address_rl;
	@ViewInject(R.id.address_tv)
	public TextView address_tv;
	@ViewInject(R.id.hotel_address)
	public EditText hotel_address;
	@ViewInject(R.id.et_rl_bg_address)
	public RelativeLayout et_rl_bg_address;
	@ViewInject(R.id.IdCard_account_title5)
	public RelativeLayout IdCard_account_title5;
	@ViewInject(R.id.tv_account_title_5)
	public TextView tv_account_title_5;
	@ViewInject(R.id.right_iv_IdCard5)
	public ImageView right_iv_IdCard5;
	@ViewInject(R.id.IdCards_number_rl)
	public RelativeLayout IdCards_number_rl;
	@ViewInject(R.id.hotel_IdCards_number)
	public EditText hotel_IdCards_number;
	@ViewInject(R.id.IdCards_tv_number)
	public TextView IdCards_tv_number;
	@ViewInject(R.id.et_rl_bg_IdCards_number)
	public RelativeLayout et_rl_bg_IdCards_number;
	@ViewInject(R.id.zhuanchang_rl)
	public RelativeLayout zhuanchang_rl;
	@ViewInject(R.id.et_rl_bg_zhuanchang)
	public RelativeLayout et_rl_bg_zhuanchang;
	@ViewInject(R.id.hotel_zhuanchang)
	public EditText hotel_zhuanchang;
	@ViewInject(R.id.IdCards_tv_zhuanchang)
	public TextView IdCards_tv_zhuanchang;
	@ViewInject(R.id.jieshao_rl)
	public RelativeLayout jieshao_rl;
	@ViewInject(R.id.et_rl_bg_jieshao)
	public RelativeLayout et_rl_bg_jieshao;
	@ViewInject(R.id.hotel_jieshao)
	public EditText hotel_jieshao;
	@ViewInject(R.id.IdCards_tv_jieshao)
	public TextView IdCards_tv_jieshao;
	@ViewInject(R.id.person_pb)
	public ProgressBar person_pb;
	@ViewInject(R.id.man_tv)
	public TextView man_tv;
	@ViewInject(R.id.woman_tv)
	public TextView woman_tv;
	@ViewInject(R.id.jop_tv1)
	public TextView jop_tv1;
	@ViewInject(R.id.jop_tv2)
	public TextView jop_tv2;
	/**
	 * Created in initHead and shared by all four requests, so initHead must have run before
	 * initLogic calls getMyData.
	 */
	private HttpUtils httpUtils;

	/**
	 * Built in initLogic before getMyData starts; both the loaded profile header and a newly
	 * uploaded head image are drawn with it.
	 */
	private DisplayImageOptions options_roundness1;

	/**
	 * Reused for each picker launch; it holds only the most recent intent.
	 */
	private Intent intent;
	/**
	 * Set by the photo buttons and read in onActivityResult: "3" means head photo (UplodePhotos),
	 * while "0" and "1" mean certificate pictures and are sent as the body "type" of
	 * UplodePhotosId. It stays null until one of those buttons is tapped.
	 */
	private String type;
	/**
	 * Written by the getMyData success callback just before it messages mhandler, which reads
	 * every displayed value from its data member.
	 */
	private PersonData personData;

	/**
	 * Year, month and day parts of the last picked birthday. As fields they keep their earlier
	 * values when a later result brings an empty part.
	 */
	private String split1;
	private String split2;
	private String split3;
	/**
	 * Allows one or more characters that are either CJK unified ideographs or regex word
	 * characters (letters, digits, underscore). The save path uses matches(), so the whole trimmed
	 * name must fit: "张三" or "li_2" passes, while "Dr. Li" fails on the dot and space, and an
	 * empty name fails because of the plus.
	 */
	public String regEx = "[\\u4e00-\\u9fa5\\w]+";
	/**
	 * Recompiled from regEx on each save, so a change to the public regEx takes effect on the next
	 * tap.
	 */
	private Pattern pattern;
	/**
	 * Set together with birthday_et after a date is picked; the save path reads birthday_et's
	 * text, not this field.
	 */
	private String birthday;

	/**
	 * Hands the layout id to BaseFragmentActivity, which supplies mTvTitle, mLayoutUtil,
	 * imageLoader_base and showToast used below.
	 */
	public PersonInfosSettingFragmentActivity() {
		super(R.layout.personinfos_setiing_activity);
	}

	@Override
	protected void initHead() {
		// httpUtils is created here rather than at the field so it exists before any request
		// method runs.
		mTvTitle.setText("基本信息设置");
		httpUtils = new HttpUtils();
	}

	@Override
	protected void initContent() {

	}

	/**
	 * Sizes and places each view through mLayoutUtil with fractional values. Every form row
	 * container gets the same last value 0.024f. Each single-line field and its background share
	 * the size pair 0.531f by 0.052f (0.562f for the ID rows), so the background sits under its
	 * field.
	 */
	@Override
	protected void initLocation() {
		mLayoutUtil.drawViewlLayout(rel_account_title, 0f,
				0.088f, 0f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(right_iv, 0.012f,
				0.029f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(tv_account_title_1, 0f, 0f,
				0.078f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(rel_account_list_title, 0f,
				0.149f, 0f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(person_heard_im, 0.171f, 0.096f, 0.037f, 0f,
				0f);
		mLayoutUtil.drawViewlLayout(doctor_name, 0.531f, 0.052f, 0.075f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(et_rl_bg_doct_name, 0.531f, 0.052f, 0.042f,
				0f, 0f);
		mLayoutUtil.drawViewlLayout(iv_account_title_line, 0f, 0f, 0.037f,
				0.037f, 0f);
		mLayoutUtil.drawViewlLayout(sex_rl, 0f, 0f, 0f, 0f, 0.024f);
		mLayoutUtil.drawViewlLayout(sex_tv, 0f, 0f, 0.037f, 0f, 0f);
		mLayoutUtil.drawRadiobutton(rd_man, 0.062f, 0.035f, 0.343f, 0f);
		mLayoutUtil.drawRadiobutton(rd_woman, 0.062f, 0.035f, 0.12f, 0f);
		mLayoutUtil.drawViewlLayout(jop_rl, 0f, 0f, 0f, 0f, 0.024f);
		mLayoutUtil.drawViewlLayout(jop_tv, 0f, 0f, 0.037f, 0f, 0f);
		mLayoutUtil.drawRadiobutton(rd_jop1, 0.062f, 0.035f, 0.343f, 0f);
		mLayoutUtil.drawRadiobutton(rd_jop2, 0.062f, 0.035f, 0.085f, 0f);
		mLayoutUtil.drawViewlLayout(birty_rl, 0f, 0f, 0f, 0f, 0.024f);
		mLayoutUtil.drawViewlLayout(birthday_tv, 0f, 0f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(birthday_et, 0.531f, 0.052f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(et_rl_bg, 0.531f, 0.052f, 0.343f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(telephone_rl, 0f, 0f, 0f, 0f, 0.024f);
		mLayoutUtil.drawViewlLayout(telephone_tv, 0f, 0f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(telephone_et, 0.531f, 0.052f, 0.037f, 0f,
				0f);
		mLayoutUtil.drawViewlLayout(et_rl_bg_telephone, 0.531f, 0.052f, 0.343f,
				0f, 0f);
		// Section header bars repeat the account header's 0.088f height with a 0.026f last value,
		// and their icon and title reuse the icon and title values of the first header.
		mLayoutUtil.drawViewlLayout(jop_title, 0.0f,
				0.088f, 0.0f, 0f,
				0.026f);
		mLayoutUtil.drawViewlLayout(jop__iv, 0.012f,
				0.029f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(tv_account_title_2, 0f, 0f,
				0.078f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(work_rl, 0f, 0f, 0f, 0f, 0.024f);
		mLayoutUtil.drawViewlLayout(work_tv, 0f, 0f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(work_et, 0.531f, 0.052f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(et_rl_bg_work, 0.531f, 0.052f, 0.343f, 0f,
				0f);
		mLayoutUtil.drawViewlLayout(hotel_rl, 0f, 0f, 0f, 0f, 0.024f);
		mLayoutUtil.drawViewlLayout(et_rl_bg_hotel, 0.531f, 0.052f, 0.343f, 0f,
				0f);
		mLayoutUtil.drawViewlLayout(hotel_tv, 0f, 0f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(hotel_et, 0.531f, 0.052f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(keshi_rl, 0f, 0f, 0f, 0f, 0.024f);
		mLayoutUtil.drawViewlLayout(et_rl_bg_keshil, 0.531f, 0.052f, 0.343f,
				0f, 0f);
		mLayoutUtil.drawViewlLayout(keshi_tv, 0f, 0f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(hotel_keshi, 0.531f, 0.052f, 0.037f, 0f,
				0f);
		mLayoutUtil.drawViewlLayout(address_rl, 0f, 0f, 0f, 0f, 0.024f);
		mLayoutUtil
				.drawViewlLayout(et_rl_bg_address, 0.531f, 0.052f, 0.343f, 0f,
						0f);
		mLayoutUtil.drawViewlLayout(address_tv, 0f, 0f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(hotel_address, 0.531f, 0.052f, 0.037f, 0f,
				0f);
		mLayoutUtil.drawViewlLayout(IdCard_account_title, 0f,
				0.088f, 0f, 0f,
				0.026f);
		mLayoutUtil
				.drawViewlLayout(right_iv_IdCard,
						0.012f,
						0.029f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(tv_account_title_3, 0f, 0f,
				0.078f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(beizhu_rl, 0f, 0f, 0f, 0f, 0.024f);
		mLayoutUtil
				.drawViewlLayout(et_rl_bg_beizhu, 0.531f, 0.052f, 0.343f, 0f,
						0f);
		mLayoutUtil.drawViewlLayout(IdCards_tv, 0f, 0f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(hotel_beizhu, 0.531f, 0.052f, 0.037f, 0f,
				0f);
		mLayoutUtil.drawViewlLayout(IdCard_photos_rl, 0f, 0f, 0f, 0f, 0.024f);
		mLayoutUtil.drawViewlLayout(IdCard_photos_tv, 0f, 0f, 0.037f, 0f, 0f);
		mLayoutUtil
				.drawViewlLayout(select_photos_bt, 0.234f, 0.055f, 0.312f, 0f,
						0f);
		mLayoutUtil.drawViewlLayout(IdCard_photos_rl1, 0f, 0f, 0f, 0f, 0.024f);
		mLayoutUtil.drawViewlLayout(IdCard_photos_tv1, 0f, 0f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(select_photos_bt1, 0.234f, 0.055f, 0.312f,
				0f, 0f);
		mLayoutUtil.drawViewlLayout(IdCards_rl, 0f, 0f, 0f, 0f, 0.024f);
		mLayoutUtil
				.drawViewlLayout(et_rl_bg_IdCards, 0.562f, 0.052f, 0.312f, 0f,
						0f);
		mLayoutUtil.drawViewlLayout(beizhus_tv, 0f, 0f, 0.037f, 0f, 0f);
		mLayoutUtil
				.drawViewlLayout(hotel_IdCards, 0.562f, 0.052f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(IdCard_account_title5, 0f,
				0.088f, 0f, 0f,
				0.026f);
		mLayoutUtil
				.drawViewlLayout(right_iv_IdCard5,
						0.012f,
						0.029f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(tv_account_title_5, 0f, 0f,
				0.078f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(IdCards_number_rl, 0f, 0f, 0f, 0f, 0.024f);
		mLayoutUtil.drawViewlLayout(et_rl_bg_IdCards_number, 0.562f, 0.052f,
				0.312f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(IdCards_tv_number, 0f, 0f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(hotel_IdCards_number, 0.562f, 0.052f,
				0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(zhuanchang_rl, 0f, 0f, 0f, 0f, 0.024f);
		// The two multi-line fields and their backgrounds use the larger 0.785f/0.787f by 0.132f
		// pair; the field also gets nonzero fourth and fifth values.
		mLayoutUtil.drawViewlLayout(et_rl_bg_zhuanchang, 0.787f, 0.132f,
				0.168f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(IdCards_tv_zhuanchang, 0f, 0f, 0.037f, 0f,
				0f);
		mLayoutUtil.drawViewlLayout(hotel_zhuanchang, 0.785f, 0.132f, 0.037f,
				0.0375f, 0.015f);
		mLayoutUtil.drawViewlLayout(jieshao_rl, 0f, 0f, 0f, 0f, 0.024f);
		mLayoutUtil.drawViewlLayout(et_rl_bg_jieshao, 0.787f, 0.132f, 0.168f,
				0f, 0f);
		mLayoutUtil.drawViewlLayout(IdCards_tv_jieshao, 0f, 0f, 0.037f, 0f, 0f);
		mLayoutUtil.drawViewlLayout(hotel_jieshao, 0.785f, 0.132f, 0.037f,
				0.0375f, 0.015f);
		mLayoutUtil.drawViewlLayout(tex_title_view_right, 0f, 0f, 0f, 0.044f,
				0f);
		// Bottom bar sizing.
		mLayoutUtil.drawViewlLayout(rl_bottom, 0.0f,
				0.0616f, 0.0f, 0f, 0f);
	}

	/**
	 * Wires listeners and sets up the save button before loading data. getMyData comes last
	 * because mhandler's image display needs options_roundness1 to be built already.
	 */
	@Override
	protected void initLogic() {
		person_heard_im.setOnClickListener(this);
		select_photos_bt.setOnClickListener(this);
		select_photos_bt1.setOnClickListener(this);

		rd_man.setOnCheckedChangeListener(this);
		rd_woman.setOnCheckedChangeListener(this);
		rd_jop1.setOnCheckedChangeListener(this);
		rd_jop2.setOnCheckedChangeListener(this);

		tex_title_view_right.setOnClickListener(this);
		tex_title_view_right.setVisibility(View.VISIBLE);
		// A tap on the name field only shows its background view (see onClick); editing itself is
		// left to the EditText.
		doctor_name.setOnClickListener(this);

		tex_title_view_right.setTextSize(15f);
		tex_title_view_right.setText("保存");
		birty_rl.setOnClickListener(this);
		birthday_et.setOnClickListener(this);
		// Each builder call overwrites the earlier setting of the same option. So the memory and
		// disk caches end up enabled, and the rounded displayer with radius 15 replaces the simple
		// displayer. Both loading and failure show heard_titile_im.
		options_roundness1 = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc()
				.showImageOnLoading(R.drawable.heard_titile_im)
				.showImageForEmptyUri(R.drawable.heard_titile_im)
				.showImageOnFail(R.drawable.heard_titile_im)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.displayer(new RoundedBitmapDisplayer(15))
				.handler(new Handler()).build();
		// Starts the asynchronous profile load; the form stays empty until mhandler runs.
		getMyData();
	}

	@Override
	protected void destroyClose() {

	}

	@Override
	protected void pauseClose() {

	}

	/**
	 * One click handler for every registered view, dispatched by id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reveals the name background; the success callback of UplodeData hides it again.
		case R.id.doctor_name:
			et_rl_bg_doct_name.setVisibility(View.VISIBLE);
			break;
		// Head photo: type "3" makes onActivityResult call UplodePhotos with the stored path.
		case R.id.person_heard_im:
			type = "3";
			intent = new Intent(PersonInfosSettingFragmentActivity.this,
					TakeChatPhone.class);
			startActivityForResult(intent, 0);
			break;
		// onActivityResult branches on the result code, not on this request code, so the date is
		// applied only when the birthday activity finishes with result code 4.
		case R.id.birthday_et:
			intent = new Intent(PersonInfosSettingFragmentActivity.this,
					SelectBirthdayActivity.class);
			startActivityForResult(intent, 4);
			break;
		// First certificate picture; type "0" is later sent as the body "type" of UplodePhotosId.
		case R.id.select_photos_bt:
			type = "0";
			intent = new Intent(PersonInfosSettingFragmentActivity.this,
					TakeChatPhone.class);
			startActivityForResult(intent, 0);
			break;
		// Second certificate picture; same flow with type "1".
		case R.id.select_photos_bt1:
			type = "1";
			intent = new Intent(PersonInfosSettingFragmentActivity.this,
					TakeChatPhone.class);
			startActivityForResult(intent, 0);
			break;
		// Save: validates the trimmed name against regEx, collects every field's text and posts
		// it. Only the name is checked; other fields are sent as typed, including empty strings.
		case R.id.tex_title_view_right:
			pattern = Pattern.compile(regEx);

			Matcher matcher = pattern.matcher(doctor_name.getText().toString()
					.trim());
			if (matcher.matches()) {
				// This local birthday hides the field of the same name, so the saved value is
				// whatever birthday_et shows.
				String birthday = birthday_et.getText().toString();
				String telephone = telephone_et.getText().toString();
				String work = work_et.getText().toString();
				String hotel = hotel_et.getText().toString();
				String hotes = hotel_keshi.getText().toString();
				String hotelsaddress = hotel_address.getText().toString();
				String beizhu = hotel_beizhu.getText().toString();
				String IdCards = hotel_IdCards.getText().toString();
				String IdCards_number = hotel_IdCards_number.getText()
						.toString();
				String zhuanchang = hotel_zhuanchang.getText().toString();
				String jieshao = hotel_jieshao.getText().toString();
				// With no radio ever checked, sex and jop are null; they default to "1" and "0" so
				// the request always carries a code.
				if (sex == null) {
					sex = "1";
				}
				if (jop == null) {
					jop = "0";
				}
				// Radio button labels are mapped to the server codes
				if (sex.equals("男")) {
					sex = "1";
				}
				// After mapping, sex and jop hold codes rather than labels. A second save without
				// touching the radios sends those codes unchanged, because they match none of the
				// labels.
				if (sex.equals("女")) {
					sex = "2";
				}
				if (jop.equals("在职")) {
					jop = "0";
				}
				if (jop.equals("离职")) {
					jop = "1";
				}
				// Arguments map by position to request fields: hotes (department text) goes to
				// department, hotel to hospital, work to doclevel, hotelsaddress to address,
				// IdCards to personId, IdCards_number to certCode and beizhu to desc.
				UplodeData(doctor_name.getText().toString().trim(), sex,
						birthday, jop, hotelsaddress, IdCards, IdCards_number,
						telephone, zhuanchang, jieshao, beizhu, hotes, hotel,
						work);
			} else {
				// The request is never sent when the name fails the pattern.
				showToast("请输入合法的昵称！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hold either the checked radio's label text (set in onCheckedChanged) or, after a save, the
	 * server code; they stay null until a radio is checked.
	 */
	public String sex;
	public String jop;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.rd_man:
			if (isChecked) {
				sex = rd_man.getText().toString();
			}
			break;
		case R.id.rd_woman:
			if (isChecked) {
				sex = rd_woman.getText().toString();
			}
			break;
		case R.id.rd_jop1:
			if (isChecked) {
				jop = rd_jop1.getText().toString();
			}
			break;
		case R.id.rd_jop2:
			if (isChecked) {
				jop = rd_jop2.getText().toString();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code: 0 is handled as a photo result and 4 as a birthday result;
		// other codes do nothing.
		switch (resultCode) {
		case 0:
			// The chosen photo's path is read from preferences under "chat_photos_path", not from
			// the returned intent. A null path skips the upload.
			String image_path = PreferencesUtils.getString(this,
					"chat_photos_path", null);
			if (image_path != null) {
				// Types "0" and "1" both go to the certificate upload with their type; any other
				// value, including "3", uploads a head photo.
				if (type.equals("0")) {
					UplodePhotosId(image_path, type);
				} else if (type.equals("1")) {
					UplodePhotosId(image_path, type);
				} else {
					UplodePhotos(image_path);
				}
			}
			// Clears the stored path after every result-code-0 return, so an old photo is not
			// uploaded again by a later return that brings no new path.
			PreferencesUtils.putString(this,
					"chat_photos_path", null);
			break;
		// Each non-empty part is cut down. The year keeps its first four characters. A month or
		// day longer than two characters keeps two, otherwise one. Example: year "2001", month
		// "11a", day "7a" give "2001", "11", "7", so the text is "2001-11-7". An empty part keeps
		// its earlier split value; if none was ever set, string concatenation writes "null".
		case 4:
			if (data != null) {
				String year = data.getStringExtra("year");
				String mouth = data.getStringExtra("mouth");
				String day = data.getStringExtra("day");
				if (!"".equals(year)) {
					split1 = year.substring(0, 4);
				}
				if (!"".equals(mouth)) {
					if (mouth.length() > 2) {
						split2 = mouth.substring(0, 2);
					} else {
						split2 = mouth.substring(0, 1);
					}
				}
				if (!"".equals(day)) {
					if (day.length() > 2) {
						split3 = day.substring(0, 2);
					} else {
						split3 = day.substring(0, 1);
					}
				}
				// Both the field and the visible text get the same value; saving reads the visible
				// text.
				birthday = (split1 + "-" + split2 + "-" + split3);
				birthday_et.setText(split1 + "-" + split2 + "-" + split3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the whole profile as body parameters plus the five login headers. On a "200" code it
	 * keeps name as the local nickname.
	 */
	public void UplodeData(final String name, String sex, String birthday,
			String iswork, String address, String personId, String certCode,
			String phone, String skill, String content, String desc,
			String department, String hospital, String doclevel) {
		final RequestParams params = new RequestParams();

		params.addBodyParameter("name", name);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("birthday", birthday);
		params.addBodyParameter("iswork", iswork);
		params.addBodyParameter("address", address);
		params.addBodyParameter("personId", personId);
		params.addBodyParameter("certCode", certCode);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("skill", skill);
		params.addBodyParameter("content", content);

		params.addBodyParameter("desc", desc);

		params.addBodyParameter("department", department);

		params.addBodyParameter("hospital", hospital);
		params.addBodyParameter("doclevel", doclevel);

		// The same five headers from PreferenceEntity.getLoginData() go on every request here. The
		// ""+ concatenation turns an absent key into the text "null" rather than failing.
		HashMap map = PreferenceEntity.getLoginData();
		params.addHeader("id", ""+map.get("id"));
		params.addHeader("user",""+map.get("user"));
		params.addHeader("psw", ""+map.get("psw"));
		params.addHeader("type", ""+map.get("type"));
		params.addHeader("imei", ""+map.get("imei"));

		// The thread only calls httpUtils.send; the callbacks below then update views and show
		// toasts.
		new Thread() {
			@Override
			public void run() {
				uploadMethod(params,
						UrlConstant.SAVE_PERSON_DATA);
			}

			private void uploadMethod(final RequestParams params,
					final String url) {
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								person_pb.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// Also hides the name background that a tap on the name field
								// revealed.
								person_pb.setVisibility(View.GONE);
								et_rl_bg_doct_name.setVisibility(View.GONE);
								try {
									Gson gson = new Gson();
									ChangeImageBean changeImageBean = gson
											.fromJson(responseInfo.result,
													ChangeImageBean.class);
									// Success is the code string "200"; any other code shows the
									// server's msg. A reply that cannot be parsed, or parses to
									// null, throws and lands in the catch, which shows the
									// format-error toast.
									if (changeImageBean.code.equals("200")) {
										showToast("保存成功！");
										// The nickname is stored only after the server accepts the
										// save, and it is the trimmed name that passed the
										// pattern.
										PreferencesUtils.putString(
												ApplicationData.context,
												"KEY_USER_NICK",
												name);
									} else {
										showToast(changeImageBean.msg);
									}
								} catch (Exception e) {
									LogUtils.i("服务器返回数据格式错误！");
									showToast("服务器返回数据格式错误！");
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								person_pb.setVisibility(View.GONE);
								showToast("网络不给力！");
							}
						});
			}
		}.start();

	}

	/**
	 * Uploads the head image as the "header" file part. A missing or zero-length file sends
	 * nothing and shows no message.
	 */
	public void UplodePhotos(String img_path) {

		final RequestParams params = new RequestParams();

		final File file = new File(img_path);
		if (file.exists() && file.length() > 0) {
			params.addBodyParameter("header", file);

			HashMap map = PreferenceEntity.getLoginData();
			params.addHeader("id", ""+map.get("id"));
			params.addHeader("user",""+map.get("user"));
			params.addHeader("psw",""+map.get("psw"));
			params.addHeader("type",""+map.get("type"));
			params.addHeader("imei", ""+map.get("imei"));

			new Thread() {
				@Override
				public void run() {
					uploadMethod(params,
							UrlConstant.UPLOD_HEARD);
				}

				private void uploadMethod(final RequestParams params,
						final String url) {
					httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									person_pb.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									person_pb.setVisibility(View.GONE);
									try {
										Gson gson = new Gson();
										ChangeImageBean changeImageBean = gson
												.fromJson(responseInfo.result,
														ChangeImageBean.class);
										// A null bean is skipped. Otherwise the returned
										// data.header URL is both shown in the head view and
										// stored under "user_header", so the new image appears
										// without reloading the profile.
										if (changeImageBean != null) {
											person_pb.setVisibility(View.GONE);
											showToast(changeImageBean.data.msg);
											String uri = changeImageBean.data.header;
											imageLoader_base.displayImage(
													uri, person_heard_im,
													options_roundness1,
													animateFirstListener_base);
											PreferencesUtils
													.putString(
															PersonInfosSettingFragmentActivity.this,
															"user_header", uri);
										}
									} catch (Exception e) {
										// Any parse or null-data failure is only logged; the user
										// gets no toast here.
										LogUtils.i("服务器返回数据格式错误！");
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									person_pb.setVisibility(View.GONE);
									showToast("网络不给力！");
								}
							});
				}
			}.start();
		}
	}

	/**
	 * Sends the same file under both "certPic" and "attachment" with the picture type in the body.
	 * This body "type" is separate from the login "type" header. As with the head photo, a missing
	 * or empty file sends nothing.
	 */
	public void UplodePhotosId(String img_path, String type) {

		final RequestParams params = new RequestParams();

		final File file = new File(img_path);
		if (file.exists() && file.length() > 0) {
			params.addBodyParameter("certPic", file);
			params.addBodyParameter("attachment", file);
			params.addBodyParameter("type", type);

			HashMap map = PreferenceEntity.getLoginData();
			params.addHeader("id", ""+map.get("id"));
			params.addHeader("user",""+map.get("user"));
			params.addHeader("psw",""+map.get("psw"));
			params.addHeader("type", ""+map.get("type"));
			params.addHeader("imei", ""+map.get("imei"));

			new Thread() {
				@Override
				public void run() {
					uploadMethod(params,
							UrlConstant.UPLODE_PHOTOS);
				}

				private void uploadMethod(final RequestParams params,
						final String url) {
					httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									person_pb.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									person_pb.setVisibility(View.GONE);
									try {
										Gson gson = new Gson();
										ChangeImageBean changeImageBean = gson
												.fromJson(responseInfo.result,
														ChangeImageBean.class);
										// Only the server message is shown; nothing is stored and
										// no view is updated after a certificate upload.
										if (changeImageBean != null) {
											person_pb.setVisibility(View.GONE);
											showToast(changeImageBean.data.msg);
										}
									} catch (Exception e) {
										LogUtils.i("服务器返回数据格式错误！");
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									person_pb.setVisibility(View.GONE);
									showToast("网络不给力！");
								}
							});
				}
			}.start();
		}
	}

	/**
	 * Loads the profile with a POST that carries only the login headers. The parsed reply goes to
	 * personData, and a message to mhandler fills the form.
	 */
	public void getMyData() {

		final RequestParams params = new RequestParams();

		HashMap map = PreferenceEntity.getLoginData();
		params.addHeader("id", ""+map.get("id"));
		params.addHeader("user", ""+map.get("user"));
		params.addHeader("psw",""+map.get("psw"));
		params.addHeader("type",""+map.get("type"));
		params.addHeader("imei", ""+map.get("imei"));

		new Thread() {
			@Override
			public void run() {
				uploadMethod(params, UrlConstant.GET_PERSON_DATA);
			}

			private void uploadMethod(final RequestParams params,
					final String url) {
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								person_pb.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// Prints the raw response body to standard output before parsing.
								System.out.println(responseInfo.result);
								person_pb.setVisibility(View.GONE);
								try {
									Gson gson = new Gson();
									personData = gson.fromJson(
											responseInfo.result,
											PersonData.class);
									// The message code is not examined; any message makes mhandler
									// fill the form from personData.
									mhandler.sendEmptyMessage(0x00);

								} catch (Exception e) {
									// A parse failure is logged only, so the form stays empty and
									// mhandler is not messaged.
									LogUtils.i("服务器返回数据格式错误！");
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								person_pb.setVisibility(View.GONE);
								showToast("网络不给力！");
							}
						});
			}
		}.start();
	}

	// Fills the form with the profile loaded in getMyData()
	public Handler mhandler = new Handler() {
		// Copies each PersonData field into its view. The null check on birthday_et skips filling
		// when the views are not bound. Each setChecked call triggers onCheckedChanged, which
		// leaves sex and jop holding label text that the save path maps back to codes. Sex "1"
		// checks rd_man and "2" rd_woman; iswork "0" checks rd_jop1 and "1" rd_jop2. Other values
		// leave the pair unchecked, and the save path then falls back to its defaults.
		@Override
		public void handleMessage(Message msg) {
			if (birthday_et != null) {
				birthday_et.setText(personData.data.birthday);
				telephone_et.setText(personData.data.phone);
				hotel_et.setText(personData.data.hospital);
				hotel_address.setText(personData.data.address);
				hotel_keshi.setText(personData.data.department);
				hotel_beizhu.setText(personData.data.desc);
				hotel_IdCards.setText(personData.data.personId);
				hotel_IdCards_number.setText(personData.data.certCode);
				hotel_zhuanchang.setText(personData.data.skill);
				hotel_jieshao.setText(personData.data.content);
				doctor_name.setText(personData.data.name);
				work_et.setText(personData.data.doclevel);
				// Refreshes the stored nickname from the server copy on every load, not only after
				// a save.
				PreferencesUtils.putString(ApplicationData.context,
						"KEY_USER_NICK",
						personData.data.name);
				// The header URL goes through the same round-corner options as an uploaded head
				// photo; an empty URI shows the placeholder drawable set in initLogic.
				imageLoader_base.displayImage(
						personData.data.header, person_heard_im,
						options_roundness1,
						animateFirstListener_base);
				if ("1".equals(personData.data.sex)) {
					rd_man.setChecked(true);
				}
				if ("2".equals(personData.data.sex)) {
					rd_woman.setChecked(true);
				}
				if ("0".equals(personData.data.iswork)) {
					rd_jop1.setChecked(true);
				}
				if ("1".equals(personData.data.iswork)) {
					rd_jop2.setChecked(true);
				}
			}

		}
	};

}
