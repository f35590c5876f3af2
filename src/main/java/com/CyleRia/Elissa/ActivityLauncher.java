/*
 * Starts a screen named relative to the app's package. An Activity subclass is opened through an
 * Intent; any other class is instantiated and its runIntent methods are called with the calling
 * activity. Intents go through launchIntent, which calls LifecycleHelper.prepare before handing
 * LifecycleHelper a StartActivityTask.
 */
package com.CyleRia.Elissa;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
	public static void launchActivityByName(Activity activity, String targetName, String activityType) {
		// The name is resolved under the caller's package, so package "com.example.app" with
		// targetName "Player" loads "com.example.app.Player".
		String className = activity.getPackageName() + "." + targetName;
		try {
			Class targetClass = Class.forName(className);
			if (Activity.class.isAssignableFrom(targetClass)) {
				Intent activityIntent = new Intent(activity, targetClass);
				// FLAG_ACTIVITY_CLEAR_TOP means that if the target already runs in the task, the
				// activities above it are closed instead of stacking a new copy.
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityLauncher.launchIntent(activity, activityIntent);
			} else {
				// This needs an accessible no-argument constructor; otherwise the
				// InstantiationException/IllegalAccessException catch below logs the failure.
				Object targetInstance = targetClass.newInstance();
				Method[] declaredMethods = targetClass.getDeclaredMethods();
				int methodCount = declaredMethods.length;
				for (int i = 0; i < methodCount; i++) {
					Method method = declaredMethods[i];
					// Each declared method named runIntent is invoked, overloads included. A
					// signature that cannot take the Activity makes invoke throw
					// IllegalArgumentException, which is not caught here.
					if (!method.getName().equals("runIntent")) continue;
					try {
						method.invoke(targetInstance, activity);
					}
					catch (InvocationTargetException invocationTargetException) {
						Log.e("ActivityLauncher", "runIntent failed in '" + className + "'.", invocationTargetException);
					}
				}
			}
		}
		catch (ClassNotFoundException classNotFoundException) {
			// activityType is used only to make this log message clearer.
			String message = "Unknown class '" + className + "' for '" + activityType + "' activity.";
			Log.e("ActivityLauncher", message, classNotFoundException);
		}
		catch (InstantiationException | IllegalAccessException exception) {
			Log.e("ActivityLauncher", "Cannot instantiate '" + className + "'.", exception);
		}
	}

	public static void launchIntent(Activity activity, Intent targetIntent) {
		// prepare runs before execute on every launch.
		LifecycleHelper.prepare();
		LifecycleHelper.execute(activity, new StartActivityTask(activity, targetIntent));
	}
}
