/*
 * Base for the app's fragments: it inflates a layout given to the constructor, wires the shared
 * title bar and image-loading options, and then hands control to subclasses through a fixed
 * sequence of hooks. onCreateView runs init, initHead, initContent, initLocation and initLogic in
 * that order, so subclass hooks can rely on the title views and image options already existing.
 * onPause and onDestroy forward to pauseClose and destroyClose after the framework call. It also
 * offers a login prompt dialog, a stored login check, a network check, and one reused Toast for
 * short messages.
 */
package com.valrarix.doctor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrarix.doctor.R;
import com.valrarix.doctor.activity.user.LoginActivity;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.entity.PreferenceEntity;
import com.valrarix.doctor.util.LayoutUtil;
import com.valrarix.doctor.util.NetUtils;
import com.valrarix.doctor.util.PreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseFragment extends Fragment {

	/**
	 * Layout resource inflated in onCreateView; it is fixed at construction.
	 */
	private int			layoutId;
	/**
	 * Root of the inflated layout; findViewByIds searches under it, so it stays null until
	 * onCreateView runs.
	 */
	protected View		view;
	protected LayoutUtil	mLayoutUtil;
	public Button			mBtnLeft;
	public TextView		mTvTitle;
	public Button			mBtnRight;
	/**
	 * Created by the first toast call and reused for every later one.
	 */
	private Toast			toast	= null;
	public static HttpUtils	httpUtils;
	/**
	 * Built by initDialog and null until that is called.
	 */
	public AlertDialog.Builder login_dialog;
	/**
	 * 默认配置options
	 */
	public ImageLoader	imageLoader_base;
	/**
	 * Options that show the same placeholder while loading, for an empty URI and on failure,
	 * cached in memory and on disk; set in init.
	 */
	public DisplayImageOptions options_base;
	/**
	 * Fades an image in the first time its URI is displayed.
	 */
	public ImageLoadingListener animateFirstListener_base;
	/**
	 * Rounded variant of options_base using RGB_565; set in init.
	 */
	public DisplayImageOptions options_roundness;
	
	

	public BaseFragment(int layoutId) {
		super();
		this.layoutId = layoutId;
	}

	/**
	 * 初始化
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params are not resolved against the
		// container.
		view = View.inflate(getActivity(), layoutId, null);

		// Runs xUtils view injection on the inflated root before any init hook.
		ViewUtils.inject(view);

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

		return view;
	}

	/**
	 * Copied from ApplicationData in init; screenHeight and ScreenTitle are static, so every
	 * instance shares the last values written.
	 */
	private int	screenWidth;
	private static int	screenHeight;
	static float	ScreenTitle;
	float	ScreenTitle_title;

	/**
	 * Called first from onCreateView. The layout must contain the three title view ids, because
	 * the views found here are used right away without null checks.
	 */
	protected void init() {
		screenWidth = ApplicationData.screenWidth;
		screenHeight = ApplicationData.screenHeight;
		mLayoutUtil = new LayoutUtil();
		
		ScreenTitle = ApplicationData.ScreenTitle;
		ScreenTitle_title = ApplicationData.ScreenTitle_title;
		mBtnLeft = findViewByIds(R.id.btn_title_view_left);
		mTvTitle = findViewByIds(R.id.tv_title_view_title);
		mBtnRight = findViewByIds(R.id.btn_title_view_right);

		//initialize title data information layout.
		mLayoutUtil.drawViewLayout(mBtnLeft, 0, 0, 0.023f, 0);
		mLayoutUtil.drawViewlLayout(mBtnRight, 0, 0, 0, 0.044f, 0);

		// The left title button acts as back by delegating to the host activity's onBackPressed.
		mBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		//初始化基本图片返回配置
		imageLoader_base = ImageLoader.getInstance();
		// Each fragment gets its own listener, but the record of shown URIs is static, so the fade
		// runs once per URI across all fragments.
		animateFirstListener_base = new AnimateFirstDisplayListener();
		// new Handler() binds loader callbacks to the thread running init, which is the main
		// thread when reached from onCreateView.
		options_base = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photos_none_flash)
				.showImageForEmptyUri(R.drawable.photos_none_flash)
				.showImageOnFail(R.drawable.photos_none_flash)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build(); // 创建配置过得DisplayImageOption对象
		
		// RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, halving bitmap memory compared
		// with options_base.
		options_roundness = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.showImageOnLoading(R.drawable.photos_none_flash)
		.showImageForEmptyUri(R.drawable.photos_none_flash)
		.showImageOnFail(R.drawable.photos_none_flash)
		.resetViewBeforeLoading(false).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(false)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.displayer(new RoundedBitmapDisplayer(120))// 是否设置为圆角，弧度为多少
		.handler(new Handler())
		.build();
		
	}
	
	/**
	 * 初始化未登录提示对话框
	 * @param mContext(接收调用类的context)
	 * 
	 */
	protected void initDialog(final Context mContext)
	{
		// 创建一个Item点击提示信息对话框用于判断用户是否登录
		login_dialog = new AlertDialog.Builder(mContext);
		// The builder is only configured here; nothing appears until a caller shows login_dialog.
		login_dialog.setIcon(R.drawable.app_icon);
		login_dialog.setTitle(R.string.login_hint_title);
		login_dialog.setMessage(R.string.login_hint_body);
		login_dialog.setPositiveButton("登录", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{// 按“是”则开登录页面
				// The Intent uses mContext, but the screen is launched through this fragment's
				// startActivity, so the fragment must be attached.
				Intent intent_login = new Intent(mContext, LoginActivity.class);
				startActivity(intent_login);
				// Writes 5 under "login_state", the same string as
				// PreferenceEntity.KEY_LOGIN_STATE, after launching the login screen.
				PreferencesUtils.putInt(mContext, "login_state", 5);

			}
		});
		login_dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{// 按“否”则不开登录页面，这里无需做任何操作

			}
		});
	}
	/**
	 * 判断用户是否已登录 
	 * @return boolean
	 */
	public boolean isLogin()
	{
		Log.i("spoort_list", "BaseFragment islogin？:"
				+ PreferencesUtils.getBoolean(ApplicationData.context, PreferenceEntity.IS_LONGING_SUCEESFULL));
		// Returns the stored IS_LONGING_SUCEESFULL flag; nothing in this class writes it.
		return PreferencesUtils.getBoolean(ApplicationData.context, PreferenceEntity.IS_LONGING_SUCEESFULL);
	}


	/**
	 * Static nested class, so it holds no reference to a fragment.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Shared by all listener instances and loader threads, hence the synchronized wrapper;
		 * entries are only added, so each URI fades in at most once while the class is loaded.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Null bitmaps are ignored. The view must be an ImageView, or the cast throws
			// ClassCastException.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first load of a URI is not in the list, so it fades in over 500 ms
				// and is recorded; a later load of the same URI shows with no animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onPause() {
		// Subclass cleanup runs after the framework's own onPause.
		super.onPause();
		pauseClose();
	}

	@Override
	public void onDestroy() {
		// Subclass cleanup runs after the framework's own onDestroy.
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

	protected void setTittle(String title) {
		// Relies on mTvTitle found in init, so call it only after onCreateView.
		mTvTitle.setText(title);
	}

	public void setLeftButtonVisibleGone() {
		mBtnLeft.setVisibility(View.GONE);
	}

	public void setRightButtonVisible() {
		mBtnRight.setVisibility(View.VISIBLE);
	}

	public void setRightText(String text) {
		mBtnRight.setText(text);
	}

	public void setRightTextColor(int color) {
		mBtnRight.setTextColor(color);
	}

	@SuppressWarnings("unchecked")
	public <T> T findViewByIds(int viewId) {
		// The result type is inferred from the assignment target and cast unchecked, so a mismatch
		// surfaces as ClassCastException at the caller. view must already be inflated.
		return (T) view.findViewById(viewId);
	}

	/**
	 * 检测网络状态
	 * 
	 * @return
	 */
	public static boolean checkNetState() {
		// A getAPNType result of -1 is taken as no connection; any other value counts as
		// connected. It is static, so it works without a fragment instance.
		return NetUtils.getAPNType(ApplicationData.context) != -1;
	}

	/**
	 * Toast提示
	 * 
	 * @param id
	 *            R.id
	 */
	public void showToast(int id) {
		// Reuses the one Toast so that rapid calls update its text instead of creating a new toast
		// each time. The first call needs an attached activity, since getActivity supplies the
		// context.
		if (toast == null) {
			toast = Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT);
		} else {
			toast.setText(id);
		}
		toast.show();
	}

	/**
	 * Toast提示（短时间）
	 * 
	 * @param msg
	 *            提示内容
	 */
	public void showToast(String msg) {
		// Same reuse as showToast(int), with a plain string instead of a resource id.
		if (toast == null) {
			toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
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
		// Same as showToast(int): both use LENGTH_SHORT and share the same toast.
		if (toast == null) {
			toast = Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT);
		} else {
			toast.setText(id);
		}
		toast.show();
	}

	/**
	 * Toast提示（短时间）
	 * 
	 * @param msg
	 *            提示内容
	 */
	public void showToastShort(String msg) {
		// Same as showToast(String): both use LENGTH_SHORT and share the same toast.
		if (toast == null) {
			toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
}
