/*
 * Logs the caller's class, method and line under one tag: stack index 0 is log itself, and index 1
 * is its caller.
 */
package com.pelmebex.util.logger;

import android.util.Log;

/**
 *      调试日志：记下调用它的方法
 */
public class Logger {

	public static void log() {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		Log.d("mangoe", caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
	}
}
