/*
 * Logging calls shaped like android.util.Log's verbose, debug, info, warn and error methods, each
 * with an optional Throwable and an int result, plus stack trace text for a Throwable.
 */
package com.Galtalix.payment;

public interface IGameLog {
	public int v(String tag, String msg);

	public int v(String tag, String msg, Throwable tr);

	public int d(String tag, String msg);

	public int d(String tag, String msg, Throwable tr);

	public int i(String tag, String msg);

	public int i(String tag, String msg, Throwable tr);

	public int w(String tag, String msg);

	public int w(String tag, String msg, Throwable tr);

	public int w(String tag, Throwable tr);

	public int e(String tag, String msg);

	public int e(String tag, String msg, Throwable tr);

	public String getStackTraceString(Throwable tr);
}
