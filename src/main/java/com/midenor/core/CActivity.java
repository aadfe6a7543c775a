package com.midenor.core;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

/**
 * Base activity of the game. It shows the splash, then calls onAppStart(). Unity calls
 * onUnityCall(method, data), which runs the public method of that name on the object registered
 * with setObjectInstance; named messages go back to Unity through sendMsgToUnity.
 */
public class CActivity extends Activity {

	/** Unity object that receives the messages sent with sendMsgToUnity. */
	public static final String UNITY_RECEIVER = "SDKManager";

	private Object objectInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SplashScreen.Show(this);
		onAppStart();
	}

	protected void onAppStart() {
	}

	protected void setObjectInstance(Object object) {
		objectInstance = object;
	}

	/**
	 * Entry point for Unity, called from its own thread. data is a serialized MsgDataStruct; a
	 * method that takes no argument is called without it.
	 */
	public void onUnityCall(final String methodName, final String data) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (objectInstance == null) {
					Logger.Log("onUnityCall " + methodName + ": no object registered");
					return;
				}
				try {
					for (Method method : objectInstance.getClass().getMethods()) {
						if (!method.getName().equals(methodName)) {
							continue;
						}
						Class<?>[] types = method.getParameterTypes();
						if (types.length == 0) {
							method.invoke(objectInstance);
							return;
						}
						if (types.length == 1 && types[0] == MsgDataStruct.class) {
							method.invoke(objectInstance, new MsgDataStruct(data));
							return;
						}
					}
					Logger.Log("onUnityCall: no method " + methodName);
				} catch (Exception e) {
					Logger.Exception(e);
				}
			}
		});
	}

	protected void sendMsgToUnity(String name, MsgDataStruct data) {
		sendMsgToUnity(name, data.serialize());
	}

	protected void sendMsgToUnity(String name, String msg) {
		UnityPlayer.UnitySendMessage(UNITY_RECEIVER, name, msg);
	}
}
