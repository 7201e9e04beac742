/*
 * Stand-in for Play's AppUpdateManagerFactory (app-update 2.1.0): there is no Play service here, so create gives the
 * library's own FakeAppUpdateManager. It answers "no update" unless the system property app.play.update names the
 * version code Play offers.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {}

    public static AppUpdateManager create(Context context) {
        FakeAppUpdateManager manager = new FakeAppUpdateManager(context);
        String version = System.getProperty("app.play.update");
        if (version != null) manager.setUpdateAvailable(Integer.parseInt(version));
        return manager;
    }
}
