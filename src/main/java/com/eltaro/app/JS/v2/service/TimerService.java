/*
 * Each start request logs the shared static progress value and calls the single static listener
 * set through setLisenter, so a listener must be registered before the service starts.
 */
package com.eltaro.app.JS.v2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TimerService extends Service {
	public static final String ACTION = "com.eltaroJs.service.TimerService";
	public static int progress = 1;
	private static TimerLisenter mLisenter;

	public interface TimerLisenter {
		void doHandler();
	}

	public static void setLisenter(TimerLisenter mLisenter) {
		TimerService.mLisenter = mLisenter;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("现在时间为" + progress);
		mLisenter.doHandler();
	}

}
