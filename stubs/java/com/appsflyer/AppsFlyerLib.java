// Stand-in for the AppsFlyer SDK (an attribution service, not rebuilt here): logEvent prints the
// event and its values and reports success to the listener.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        System.out.println("AppsFlyer event " + eventName + " " + (eventValues == null ? "{}" : eventValues));
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
