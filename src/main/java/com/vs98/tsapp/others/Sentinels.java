package com.vs98.tsapp.others;

public class Sentinels {
    /**
     * The app's version code and the newest one on the server, as UpdateManager's last check read
     * them. Fields are not final; SERVER_VERSION_CODE copies −1 once at class init and does not
     * follow later changes.
     */
    static public int LOCAL_VERSION_CODE = -1;
    static public int SERVER_VERSION_CODE = LOCAL_VERSION_CODE;
}
