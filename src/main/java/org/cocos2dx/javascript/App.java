package org.cocos2dx.javascript;

import android.app.Application;

public class App extends Application {
    /**
     * Sent with every event as FBUtil.CHANNEL_ID_STRING. The attribution SDK that fills it is not
     * part of this code, so it stays "" here.
     */
    public static String kochavaId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        FBUtil.init(this);
    }
}
