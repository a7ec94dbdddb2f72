package com.baidu.newbridge.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.baidu.crm.okhttp.OkHttpManager;
import com.baidu.newbridge.DefaultRouterProvider;
import com.baidu.newbridge.EventBusHelper;
import com.baidu.newbridge.SpeechManager;
import com.baidu.newbridge.db.greendao.DaoMaster;
import com.baidu.newbridge.db.greendao.DaoSession;
import com.baidu.newbridge.utils.life.AppLifeEvent;
import com.baidu.newbridge.viewmodel.SharedViewModel;

/**
 * The application: the app-wide context, the SharedViewModel the screens share, the database
 * session, and the start-up of the network layer, the speech engine and the router. InitProvider (media cache and
 * ImageManager) runs before onCreate.
 */
public class NewBridgeApplication extends Application {
    public static Context context;

    private SharedViewModel sharedViewModel;
    private DaoSession daoSession;
    private int startedActivities;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        sharedViewModel = new SharedViewModel();
        registerActivityLifecycleCallbacks(new AppLifeTracker());
        OkHttpManager.Companion.getInstance().init(this);
        SpeechManager.INSTANCE.init(this);
        DefaultRouterProvider.ensureRegistered();
    }

    public SharedViewModel getSharedViewModel() {
        return sharedViewModel;
    }

    public SharedViewModel appViewModel() {
        return sharedViewModel;
    }

    /**
     * The session of the app database, opened on first use.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "yuexia.db");
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    /**
     * Counts started screens and posts an AppLifeEvent when the count leaves or returns to 0.
     */
    private class AppLifeTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            if (startedActivities == 1) {
                EventBusHelper.getInstance().post(new AppLifeEvent(true));
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0) {
                startedActivities--;
                if (startedActivities == 0) {
                    EventBusHelper.getInstance().post(new AppLifeEvent(false));
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
