package app.main;

import android.app.Application;
import android.content.Context;

public class AppContext extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getAppContext returns null.
        appContext = getApplicationContext();
    }

}
