/* Stand-in for xUtils 3 (org.xutils): x, the library's entry point (Ext.init, getDb, http). */
package org.xutils;

import android.app.Application;

public final class x {
    private static Application app;

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }

    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        return new DbManager(app, daoConfig);
    }

    public static HttpManager http() {
        return new HttpManager();
    }
}
