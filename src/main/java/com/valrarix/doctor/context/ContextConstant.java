/*
 * Holds mutable app-wide flags and shared view references alongside the fixed response codes 200,
 * 300 and 310 that callers compare against.
 */
package com.valrarix.doctor.context;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 用于存放全局变量 1. 私有模式 2. 全局常量内容
 * 
 */
public class ContextConstant {

	public static boolean IS_LOGING_SUCCES = false;
	public static ImageView bton = null;
	public static final int RESPONSECODE_200 = 200;
	public static final int RESPONSECODE_300 = 300;
	public static final int RESPONSECODE_310 = 310;
	public static TextView nomar_tv = null;
}
