/*
 * Shows toasts through ToastCompat after CommonUtil.isValidateContext approves the context.
 * showToast reuses one shared Toast and only swaps its text, and a posted runnable cancels and
 * clears that toast one second after the latest call. Rapid messages therefore update a single
 * toast instead of queueing. The other helpers build a new toast on every call.
 */
package com.renrafen.announce.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {


	/**
	 * Created during class initialization with no Looper argument, so it binds to the looper of
	 * whichever thread first touches ToastUtil; that thread must have a looper.
	 */
	private static Handler mHandler = new Handler();

	private static Toast mToast = null;

	private static Runnable runnable = new Runnable() {
		@Override
		public void run() {
			mToast.cancel();
			mToast = null;
		}
	};


	/**
	 * 抽出Toast方法公用代码的方法
	 */
	public static void showToast(Context context,String msg) {
		if (!CommonUtil.isValidateContext(context)) {
			return;
		}
		// Drops any pending cancel first, so an earlier timer can't close the toast that is about
		// to show the new message.
		mHandler.removeCallbacks(runnable);
		if (mToast == null) {
			mToast = ToastCompat.makeText(context, msg, Toast.LENGTH_LONG);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
		// Although the duration is LENGTH_LONG, the runnable cancels the toast after 1000 ms and
		// sets mToast to null, so the next call builds a new one.
		mHandler.postDelayed(runnable, 1000);
	}

	/**
	 * 显示通知消息
	 *
	 */
	public static void show(Context context, String message) {
		showToast(context,message);
	}

	/**
	 * 显示通知消息
	 *
	 */
	public static void show(Context context, int id) {
		// The id is a string resource, resolved here before delegating to the shared-toast path.
		show(context, context.getResources().getString(id));
	}



	/**
	 * 长
	 * @param text
	 */
	public static void longToast(Context context, String text) {
		if (!CommonUtil.isValidateContext(context)) {// 防止窗口已销毁还去显示Toast的情况
			return;
		}
		ToastCompat.makeText(context,text, Toast.LENGTH_LONG).show();
	}

	/**
	 * 短
	 * @param text
	 */
	public static void shortToast(Context context, CharSequence text) {
		if (!CommonUtil.isValidateContext(context)) {
			return;
		}
		ToastCompat.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 短
	 * @param text
	 */
	public static void shortCenterToast(Context context, CharSequence text) {
		if (!CommonUtil.isValidateContext(context)) {
			return;
		}
		Toast toast = ToastCompat.makeText(context, text, Toast.LENGTH_SHORT);
		// Same as shortToast, except the toast is centered on screen with no offset.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
