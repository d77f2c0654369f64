// Stand-in for xUtils 2's ViewUtils: inject sets each field marked @ViewInject(id) (in the
// class and its superclasses, up to the android/java ones) to the view with that id.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public final class ViewUtils {

	private ViewUtils() {
	}

	/** Fills the activity's fields from its content views. */
	public static void inject(final Activity activity) {
		inject(activity, new Finder() {
			@Override
			public View find(int id) {
				return activity.findViewById(id);
			}
		});
	}

	/** Fills the fields the view object itself declares, from the views under it. */
	public static void inject(final View view) {
		inject(view, new Finder() {
			@Override
			public View find(int id) {
				return view.findViewById(id);
			}
		});
	}

	private interface Finder {
		View find(int id);
	}

	private static void inject(Object target, Finder finder) {
		for (Class<?> c = target.getClass(); c != null && !isPlatform(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					// A view that is not found sets the field to null and a failure throws, while
					// xUtils leaves such a field unset and only logs a failure.
					field.set(target, finder.find(inject.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot inject " + field, e);
				}
			}
		}
	}

	private static boolean isPlatform(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("androidx.")
				|| name.startsWith("java.") || name.startsWith("javax.");
	}
}
