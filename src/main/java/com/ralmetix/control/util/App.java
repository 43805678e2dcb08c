/*
 * Keeps the application's context and resources in static fields so code that has no Context can
 * still reach them. onCreate stores both before it initializes ControlApplication.
 */
package com.ralmetix.control.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import unnamed.ControlApplication;

/**
 * <p>Setup the app context.</p>
 */
public class App extends Application {

    public static Resources resources;
    public static Context context;

    public static Context getAppContext() {
        return App.context;
    }

    /**
     * Returns 0 instead of failing when called before setContext has stored the resources.
     */
    public static int getResourceInteger(int resId) {
        if(App.resources != null) {
            return App.resources.getInteger(resId);
        } else {
            return 0;
        }
    }

    public static void setContext(Context context) {
        App.context = context;
        App.resources = context.getResources();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is stored first so that ControlApplication.initialize and anything it calls
        // can already use getAppContext and getResourceInteger.
        setContext(this);
        ControlApplication.initialize();
    }

}
