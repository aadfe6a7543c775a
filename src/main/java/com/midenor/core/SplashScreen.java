/*
 * Shows a timed sequence of full-screen images from the app's assets, described in an INI-style
 * file under the "splash/" asset folder. Show starts this activity once per process and passes the
 * orientation from the file's screen section. onCreate reads the file again, builds an image view
 * and starts a worker thread. That thread walks the numbered image sections, posting each index to
 * a main-thread Handler and sleeping for that entry's period. The Handler swaps the displayed
 * bitmap, and the final message finishes the activity with result 1.
 */
package com.midenor.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.InputStream;

public class SplashScreen extends Activity {

	/**
	 * Looked up under the "splash/" asset folder by GetConfigFile; being public and static, it can
	 * be reassigned before Show runs.
	 */
	public static String CONFIG_FILE_NAME = "splash.ini";

	/**
	 * Image n is read from the section named by this prefix followed by n, with n counting from 1
	 * up to the size count.
	 */
	private static final String PRE_SPLASH_SECTIONNAME = "SlashScreen_";

	/**
	 * Carries the 1-based section index in msg.obj.
	 */
	private static final int OP_SPLASH_NEXT = 1;

	/**
	 * handleMessage treats any code other than OP_SPLASH_NEXT as this one.
	 */
	private static final int OP_SPLASH_END = 2;

	ConfigFile imgConfigFile;

	private UpdateImageHandler updateImageHandler;

	private ImageView splashScreenImageView;

	private RelativeLayout splashCreenRelativeLayout;

	/**
	 * Only the bitmap currently on screen; showImage recycles it before decoding the next.
	 */
	private Bitmap showingBM = null;

	/**
	 * Set before the config is read, so a missing or empty file still blocks later calls until the
	 * process restarts.
	 */
	private static boolean IsHasShow = false;

	public static void Show(Activity activity) {
		if (!IsHasShow) {
			Logger.Log("Show Splash Screen");
			IsHasShow = true;
			try {
				ConfigFile configFile = SplashScreen.GetConfigFile(activity, CONFIG_FILE_NAME);
				// Count defaults to 0 when the key or the file is missing, and a count of 0 starts
				// no activity.
				int count = configFile.getInt("size", "count", 0);
				int screen_type = configFile.getInt("screen", "type", 0);
				if (configFile != null && count != 0) {
					Intent i = new Intent(activity, SplashScreen.class);
					// Type 0 is landscape and any other type portrait; onResume hands this value to
					// setRequestedOrientation.
					if (screen_type == 0) {
						i.putExtra("screen_type", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						i.putExtra("screen_type", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					// The activity reports result code 1 back to this caller's onActivityResult
					// through finishSplashScreen.
					activity.startActivityForResult(i, 1);
				}
			} catch (Exception e) {
				Logger.Exception(e);
			}
		}
	}

	/**
	 * Always returns a ConfigFile, which may never have been opened; failures are logged and not
	 * thrown, so callers fall back on the getter defaults.
	 */
	private static ConfigFile GetConfigFile(Activity activity, String name) {
		ConfigFile imgConfigFile = new ConfigFile();
		try {
			AssetManager as = activity.getResources().getAssets();
			InputStream is = as.open("splash/" + name);
			if (is != null) {
				imgConfigFile.open(is);
			}

		} catch (Exception e) {
			Logger.Exception(e);
		}
		return imgConfigFile;
	}

	private int showScreenType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = this.getIntent();
		// Expects the screen_type extra that Show puts on the intent.
		showScreenType = i.getExtras().getInt("screen_type");
		// Must run before setContentView, which createView calls.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		createView();
		imgConfigFile = SplashScreen.GetConfigFile(this, CONFIG_FILE_NAME);
		int itemCount = imgConfigFile.getInt("size", "count", 0);
		// With nothing to show, the activity finishes at once so the caller still gets its result.
		if (itemCount == 0) {
			this.finishSplashScreen();
			return;
		}
		// Created on the main thread, so its messages are handled where the image view may be
		// touched.
		updateImageHandler = new UpdateImageHandler();
		new Thread(new Runnable() {
			public void run() {
				int itemCount = imgConfigFile.getInt("size", "count", 0);
				Log.i("SplashScreen", "Count " + String.valueOf(itemCount));
				if (itemCount > 0) {
					for (int i = 1; i <= itemCount; i++) {
						try {
							String sectionName = PRE_SPLASH_SECTIONNAME + String.valueOf(i);
							String image = imgConfigFile.getString(sectionName, "image", "");
							// Used as milliseconds by Thread.sleep: a period of 2000 keeps that
							// image up about two seconds; entries with no image or a period of 0
							// or less are skipped with no delay.
							long displayTime = imgConfigFile.getInt(sectionName, "period", 0, true);
							if (!"".equals(image) && displayTime > 0) {
								Message msg = new Message();
								msg.what = OP_SPLASH_NEXT;
								msg.obj = i;
								updateImageHandler.sendMessage(msg);
								Thread.sleep(displayTime);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Sent even when every entry was skipped, so the activity always finishes once
					// the loop ends.
					Message msg = new Message();
					msg.what = OP_SPLASH_END;
					updateImageHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	protected void finishSplashScreen() {
		this.setResult(1);
		this.finish();
	}

	private void createView() {
		LinearLayout linearlayout = new LinearLayout(this);
		splashScreenImageView = new ImageView(this);
		splashCreenRelativeLayout = new RelativeLayout(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Sized to the display's pixel width and height as measured here at creation time.
		splashScreenImageView.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels));
		linearlayout.addView(splashScreenImageView);
		setContentView(linearlayout);
	}

	@Override
	protected void onResume() {
		// Applies the orientation chosen by Show, only when it differs from the current request.
		if (getRequestedOrientation() != showScreenType) {
			setRequestedOrientation(showScreenType);
		}
		super.onResume();
	}

	private Activity getContext() {
		return null;
	}

	final class UpdateImageHandler extends Handler {

		/**
		 * Only one splash bitmap is kept; the one shown before is taken off the view and recycled
		 * before the next is decoded, so an image that fails to load leaves the view empty.
		 */
		private void showImage(String image) {
			if (!"".equals(image)) {
				try {
					if (showingBM != null) {
						splashScreenImageView.setImageBitmap(null);
						showingBM.recycle();
					}
					AssetManager as = getAssets();
					InputStream is = as.open("splash/" + image);
					showingBM = BitmapFactory.decodeStream(is);
					is.close();
					if (showingBM != null) {
						splashScreenImageView.setImageBitmap(showingBM);
					}
				} catch (Exception e) {
					Logger.Exception(e);
				}
			}

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == OP_SPLASH_NEXT) {
					String sn = msg.obj == null ? "" : msg.obj.toString();
					// Turns the boxed index back into an int, then reads the image name from the
					// config itself.
					int i = Integer.parseInt(sn);
					String sectionName = PRE_SPLASH_SECTIONNAME + String.valueOf(i);
					showImage(imgConfigFile.getString(sectionName, "image", ""));
				} else {
					finishSplashScreen();
				}
			} catch (Exception e) {
				Logger.Exception(e);
			}
		}
	}
}
