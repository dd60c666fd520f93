// Stand-in for the ad / attribution helper module (com.melvilia.dyhelper.open), which is not part of this
// repository and no registry here serves: it only records the calls the app makes, in public fields tests can read.
package com.melvilia.dyhelper.open;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class DyAdHelper {
    private static DyAdHelper instance;

    public Application application;
    public Activity activity;
    public final List<DyAdRoleInfo> roles = new ArrayList<>();
    public int awards;

    public static synchronized DyAdHelper getApi() {
        if (instance == null) {
            instance = new DyAdHelper();
        }
        return instance;
    }

    public void init(Application app) {
        this.application = app;
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public synchronized void uploadRoleInfo(DyAdRoleInfo roleInfo) {
        roles.add(roleInfo);
    }

    public synchronized void getAward() {
        awards++;
    }
}
