/*
 * Checks queued devices one at a time against a remote allow-list, on a single background thread.
 * Callers pass devices to the shared instance through submit. enqueue appends each device under
 * queueLock, starts a worker thread if none is alive, and wakes it through monitor. The worker in
 * run removes the oldest item and posts its ID as JSON. If the response lists that ID as illegal
 * it marks the item refused, then flags it checked and saves it to the database. The list and the
 * thread are shared between callers and the worker, so the list is only touched while queueLock is
 * held.
 */
package com.vs98.tsapp.manager;

import android.util.Log;

import com.google.gson.Gson;
import com.vs98.tsapp.bean.AllowBean;
import com.vs98.tsapp.bean.CheckBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.others.MyAppLication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.xutils.x;
import org.xutils.http.BaseParams;
import org.xutils.http.RequestParams;

public class DeviceChecker implements Runnable {
    private static final String logTag = "a";
    /**
     * Created eagerly, so every caller shares one queue and at most one running worker at a time.
     */
    private static DeviceChecker instance = new DeviceChecker();

    public static DeviceChecker getInstance(){return instance;}

    public void submit(DevItem dev) {
        enqueue(dev);
    }

    private List<DevItem> pendingItems = new ArrayList<>();
    private ReentrantLock queueLock = new ReentrantLock();
    /**
     * Used only for wait/notify between enqueue and the worker; it guards no data.
     */
    private Object monitor = new Object();
    private Thread workerThread;

    private DeviceChecker(){}

    @Override
    public void run(){
        for (boolean foo = true; foo;) {
            if (Thread.currentThread().isInterrupted()) {
                foo = false;
            } else {
                // The lock is released before waiting and before the network call, so enqueue is
                // never blocked for the length of a request.
                queueLock.lock();
                if (pendingItems.isEmpty()) {
                    queueLock.unlock();
                    synchronized(monitor) {
                        try {
                            // Sleeps until enqueue notifies; an interrupt while waiting ends the
                            // loop and the thread.
                            monitor.wait();
                        } catch (InterruptedException e) {
                            foo = false;
                        }
                    }
                }else{
                    // The item leaves the list before the request is made, so a failed check is
                    // not retried unless the device is submitted again.
                    DevItem dev = pendingItems.remove(0);
                    queueLock.unlock();
                    try{
                        RequestParams request = new RequestParams();
                        request.setCacheMaxAge(10000L);
                        request.setUri("https://api.vendor.example/reg/api/check?oem=1");
                        Gson gson = new Gson();
                        CheckBean checkBean = new CheckBean();
                        List<String> list = new ArrayList<>();
                        list.add(dev.getDevID());
                        checkBean.setCloudid(list);
                        ((BaseParams) request).setBodyContent(gson.toJson(checkBean));

                        // an already checked device ends the worker thread
                        if (dev.isChecked()) {
                            break;
                        }

                        String response = x.http().postSync(request, String.class);
                        Gson gson1 = new Gson();
                        AllowBean allowBean = gson1.fromJson(response, AllowBean.class);
                        if (allowBean!=null){
                            // Only result 0 is acted on, and any other value is just logged. Only
                            // this device's own ID is looked for: with illegal ["A","B"] and ID
                            // "B", isAllow becomes -1. With ID "C", isAllow is left unchanged, but
                            // the device is still marked checked.
                            if (allowBean.getResult() == 0) {
                                List<String> illegal = allowBean.getIllegal();
                                if (illegal != null) {
                                    for (String ill:illegal) {
                                        if (ill.equals(dev.getDevID())) {
                                            dev.setIsAllow(-1);//-1是不允许
                                        }
                                    }
                                }
                                dev.setChecked(true);
                                try {
                                    // A database failure is only printed; the item keeps its
                                    // checked flag in memory.
                                    DBHelper.getInstance(MyAppLication.getAppContext()).saveOrUpdate(dev);
                                } catch (org.xutils.ex.DbException dbError) {
                                    dbError.printStackTrace();
                                }
                            } else {
                                Log.e(logTag, "run:  Check API params Exception");
                            }
                            Log.i(logTag, "run: devItem " + dev.getDevID() + "_____" + allowBean.toString());
                        }
                    }
                    catch (org.xutils.ex.HttpException e)
                    { Log.e(logTag, "run: " + dev+"\n HttpException: "+e.getMessage());
                        }
                    catch (Throwable t) { t.printStackTrace(); }
                }
            }
        }
    }

    private void enqueue(DevItem item) {
        queueLock.lock();
        pendingItems.add(item);
        queueLock.unlock();
        // A worker that has ended, by interruption or by meeting an already checked device, is
        // replaced here with a fresh thread.
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new Thread(this);
            workerThread.start();
        }
        synchronized(monitor) {
            // The notify follows the add, so a worker waiting on an empty list wakes and takes the
            // new item.
            monitor.notify();
        }
    }
}
