/*
 * Application subclass that only runs its SDK base class's startup.
 */
package com.midenor.game;

import com.mj.sdk.MJApplication;

public class GameApplication extends MJApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
