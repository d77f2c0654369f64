/*
 * Singleton uncaught-exception handler. init stores a context and installs this handler as the
 * default, remembering the one it replaced. Each uncaught exception is logged with the thread name
 * and then handed to that earlier handler.
 */
package com.valrarix.doctor.util;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：记录日志后交给原来的处理器，本身不结束进程
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String			TAG			= "CrashHandler";

	private static final CrashHandler	INSTANCE	= new CrashHandler();

	private Context						mContext;
	// 系统原来的处理器
	private Thread.UncaughtExceptionHandler	mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 注册为默认的未捕获异常处理器
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复 init 时不能把自己当成原来的处理器
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "未捕获的异常，线程 " + thread.getName(), ex);
		// Without an earlier handler the exception is only logged and the thread ends; nothing
		// here stops the process.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
