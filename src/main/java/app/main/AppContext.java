package app.main;

import android.app.Application;
import android.content.Context;

import com.umeng.message.PushAgent;

public class AppContext extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }


    /** Starts the outside SDKs; runs once the user has agreed to the protocol. */
    public static void initAppSDK(Context context) {
        PushAgent.getInstance(context).onAppStart();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getAppContext returns null.
        appContext = getApplicationContext();
    }

}
