/*
 * Stand-in for xUtils 2's ViewUtils: inject(activity) sets the @ContentView layout, fills every
 * @ViewInject field (private and static ones too) with the view of that id, and makes each
 * @OnClick method (private ones too) the click listener of the views it names.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(final Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		for (Class<?> type = activity.getClass(); type != Activity.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					field.setAccessible(true);
					try {
						field.set(activity, activity.findViewById(viewInject.value()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			for (final Method method : type.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : onClick.value()) {
					activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								method.invoke(activity, v);
							} catch (InvocationTargetException e) {
								throw new RuntimeException(e.getCause());
							} catch (IllegalAccessException e) {
								throw new IllegalStateException(e);
							}
						}
					});
				}
			}
		}
	}
}
