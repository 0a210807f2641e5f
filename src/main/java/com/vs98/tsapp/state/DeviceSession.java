package com.vs98.tsapp.state;

import android.app.Activity;
import android.content.Context;

import com.vs98.tsapp.db.DevItem;

/**
 * 设备相关会话
 */
public class DeviceSession {

    /**
     * Created eagerly, so every getInstance call returns this same object.
     */
    private static DeviceSession instance = new DeviceSession();

    public static DeviceSession getInstance() {
        return instance;
    }

    private DevItem device;


    public String getName() {
        return "";
    }

    /**
     * Only the item is kept; the context argument is not used here.
     */
    public void setDevice(Context context, DevItem devItem) {
        this.device = devItem;
    }

    public void onToggle(Boolean toggle){

    }

    public void reset(){

    }

    public void prepare(Context context,Activity activity){

    }

    public boolean canShow(Context context,Activity activity){
        return true;
    }
}
