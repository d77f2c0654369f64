/*
 * Sets up process-wide state when the app starts and exposes it through static fields. onCreate
 * records the screen size, initialises Ioc and stores the application context. It then configures
 * the image loader, opens the xUtils database, reads the device id and registers the crash
 * handler. Other code reads these statics directly, so they hold their defaults until onCreate has
 * run. The chat and login fields are mutable globals that any code can overwrite.
 */
package com.valrarix.doctor.context;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.android.pc.ioc.app.Ioc;
import com.valrarix.doctor.util.CrashHandler;
import com.valrarix.doctor.util.FileUtils;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * 本应用唯一的application 任何使用到application的地方必须调用ApplicationData.context获取
 * 
 */
public class ApplicationData extends Application {

	public static int isShowPhone=0;///产看更多里面是否有电话显示,0表示是,1标识不是
	public static String myChatFriend_headerAddress="";//客户自己的头像地址
	public static String myChatFriend_name="";//客户的姓名
	public static String myChatFriend_id="";//客户的id
	public static String myChat_id="";///医生自己的id
	public static String myChat_header="";

	public static Context context;
	public static String dcChat_header="";

	public static int screenWidth;

	public static int screenHeight;
	public static float ScreenTitle;
	public static float ScreenTitle_title;
	public static float account_num = -1;
	public static int loginType = -1;///0表示用户登录，1标识医生登录
	public static String imei;
	public static boolean isLogin = false;
	private static DbUtils dbUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		// 获取窗口管理器
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		Ioc.getIoc().init(this);
		// context is set before it is handed to initImageLoader, so the loader is built on the
		// application context rather than on null.
		context = getApplicationContext();
		initImageLoader(context);
		// Handed out later by getDbuties, which yields null if called before this line has run.
		dbUtils = DbUtils.create(getApplicationContext(), "database");
		getDatas(ApplicationData.this);
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());

	}

	public static void getDatas(Context context) {
		TelephonyManager tele = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the READ_PHONE_STATE permission; imei holds whatever the telephony service
		// returns.
		imei = tele.getDeviceId();
	}

	public static DbUtils getDbuties() {
		return dbUtils;
	}

	public static void initImageLoader(Context context) {
		// The cache directory is created before the configuration points UnlimitedDiscCache at it.
		FileUtils.makeDirs("mnt/sdcard/valrarix_doc");
		// Uses three loader threads at priority NORM_PRIORITY - 2, which is 3, and keeps one
		// cached size per image in memory. Files on disc get MD5 names, and LIFO order makes the
		// most recently requested images load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				.memoryCacheSize(getMemoryCacheSize(context))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new WeakMemoryCache())
				.discCache(new UnlimitedDiscCache(new File("mnt/sdcard/valrarix_doc")))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);

	}

	private static int getMemoryCacheSize(Context context) {
		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			int memClass = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();
			// Uses integer division of the memory class in megabytes: 64 gives 8, so the cache is
			// 8 * 1024 * 1024 = 8388608 bytes, while 20 gives 2, so 2 MB.
			memoryCacheSize = (memClass / 8) * 1024 * 1024; // 1/8 of app memory
															// limit
		} else {
			// Before ECLAIR, the memory class cannot be queried, so a fixed 2 MB is used.
			memoryCacheSize = 2 * 1024 * 1024;
		}
		return memoryCacheSize;
	}

}
