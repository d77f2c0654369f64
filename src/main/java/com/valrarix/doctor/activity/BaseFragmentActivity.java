/*
 * Base screen that inflates a given layout, injects annotated views, then calls fixed setup hooks
 * in order: init, initHead, initContent, initLocation, initLogic. init fills shared fields that
 * subclasses read in the later hooks: screen size, layout scaler, keyboard manager, title-bar
 * buttons and image loader. For that reason init must stay first. Pause and destroy are forwarded
 * to abstract hooks, and one reused Toast serves every message.
 */
package com.valrarix.doctor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valrarix.doctor.R;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.fragment.BaseFragment;
import com.valrarix.doctor.util.LayoutUtil;
import com.valrarix.doctor.util.TransitionTime;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 所有FragmentActivity的基类，与BaseFragment相同的结构
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Layout resource given by the subclass constructor and inflated in onCreate.
	 */
	private int layoutId;
	protected View view;
	protected LayoutUtil mLayoutUtil;
	public Button mBtnLeft;
	public TextView mTvTitle;
	public Button mBtnRight;
	/**
	 * Created on the first message and reused afterwards.
	 */
	private Toast toast = null;
	public HttpUtils httpUtils;
	public InputMethodManager imm;
	public int screenWidth;
	public int screenHeight;
	public TransitionTime tranTimes;
	/**
	 * 默认配置options
	 */
	public ImageLoader imageLoader_base;
	public ImageLoadingListener animateFirstListener_base;

	public BaseFragmentActivity(int layoutId) {
		super();
		this.layoutId = layoutId;
	}

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view is inflated before anything else because findViewByIds searches it; a
		// lookup made earlier would run against a null root.
		view = View.inflate(this, layoutId, null);
		setContentView(view);

		// Runs after setContentView so annotated fields are resolved from the inflated content
		// before any hook uses them.
		ViewUtils.inject(this);

		// 初始化
		init();

		// 初始化头部信息
		initHead();

		// 初始化控件
		initContent();

		// 初始化控件位置
		initLocation();

		// 初始化逻辑
		initLogic();
	}

	protected void init() {
		screenWidth = ApplicationData.screenWidth;
		screenHeight = ApplicationData.screenHeight;
		mLayoutUtil = new LayoutUtil();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Each lookup yields null when the layout has no title bar, hence the null checks below.
		mBtnLeft = findViewByIds(R.id.btn_title_view_left);
		mTvTitle = findViewByIds(R.id.tv_title_view_title);
		mBtnRight = findViewByIds(R.id.btn_title_view_right);

		if (mBtnLeft != null) {
			// Sets the left margin to 0.023 of screen width, e.g. 24 px on a 1080 px screen (24.84
			// truncated). Width and height ratios of 0 keep the layout size, and the top margin
			// becomes 0.
			mLayoutUtil.drawViewLayout(mBtnLeft, 0, 0, 0.023f, 0);
			mBtnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		if (mBtnRight != null) {
			// Sets a right margin of 0.044 of screen width, e.g. 47 px on a 1080 px screen; the
			// left and top margins are set to 0.
			mLayoutUtil.drawViewlLayout(mBtnRight, 0, 0, 0, 0.044f, 0);
		}

		//初始化基本图片返回配置
		imageLoader_base = ImageLoader.getInstance();
		animateFirstListener_base = new BaseFragment.AnimateFirstDisplayListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseClose();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyClose();
	}

	/**
	 * 初始化头部信息
	 */
	protected abstract void initHead();

	/**
	 * 初始化界面UI
	 */
	protected abstract void initContent();

	/**
	 * 初始化控件位置
	 */
	protected abstract void initLocation();

	/**
	 * 初始化逻辑
	 */
	protected abstract void initLogic();

	/**
	 * 暂停时关闭
	 */
	protected abstract void pauseClose();

	/**
	 * 销毁时关闭
	 */
	protected abstract void destroyClose();

	/**
	 * Requires the layout to contain the title TextView, since mTvTitle is used without a check.
	 */
	protected void setTittle(String title) {
		mTvTitle.setText(title);
	}

	@SuppressWarnings("unchecked")
	public <T> T findViewByIds(int viewId) {
		// The cast is unchecked, so a wrong target type fails with ClassCastException at the
		// caller's assignment, not here.
		return (T) view.findViewById(viewId);
	}

	/**
	 * 检测网络状态
	 * 
	 * @return
	 */
	public static boolean checkNetState() {
		return BaseFragment.checkNetState();
	}

	/**
	 * Toast提示
	 * 
	 * @param id
	 *            R.id
	 */
	public void showToast(int id) {
		showToast(getString(id));
	}

	/**
	 * Toast提示（短时间）
	 * 
	 * @param msg
	 *            提示内容
	 */
	public void showToast(String msg) {
		// Reusing one Toast means a new message replaces the visible one instead of queuing behind
		// it.
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * Toast提示（短时间）
	 * 
	 * @param id
	 *            R.id
	 */
	public void showToastShort(int id) {
		showToast(id);
	}

	/**
	 * Toast提示（短时间）
	 * 
	 * @param msg
	 *            提示内容
	 */
	public void showToastShort(String msg) {
		showToast(msg);
	}
}
