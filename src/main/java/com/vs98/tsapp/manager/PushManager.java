/*
 * Registers this phone and its cameras with a push relay by queuing GET URLs and sending them one
 * by one on a background thread. init picks a provider from the settings flag and the system
 * language, Baidu for Chinese and the Android provider otherwise, then calls registerClient.
 * registerClient, registerUid and unregisterUid each build a command URL and pass it to
 * addRequest. addRequest queues the URL but starts or wakes the worker only once the provider has
 * a token. The worker in run drains the queue and ends when the queue is empty and push is
 * disabled.
 */
package com.vs98.tsapp.manager;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import com.vs98.tsapp.util.PermissionUtils;
import com.vs98.tsapp.util.SetsSp;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.server.ExampleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.xutils.x;
import org.xutils.http.RequestParams;

public class PushManager implements Runnable {
    public static class BaiduPushProvider implements PushProvider {
        /**
         * Static, so the token set through pushConfig is also seen by the provider instance that
         * init creates later.
         */
        private static String token = "";

        @Override
        public String getAppId() {
            return "YOUR_BAIDU_APP_ID";
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        public boolean isReady() {
            // Ready only after a token has arrived; until then registerClient does nothing and
            // addRequest leaves requests queued.
            return !token.isEmpty();
        }

        public void setPushId(String pushId) {
            token = pushId;
        }
    }

    /**
     * The Baidu push id (userId@channelId) that the Baidu receiver sets on bind.
     */
    public static final BaiduPushProvider pushConfig = new BaiduPushProvider();

    public static class AndroidPushProvider implements PushProvider {
        private static String token = "";

        @Override
        public String getAppId() {
            return "YOUR_ANDROID_APP_ID";
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        public boolean isReady() {
            return !token.isEmpty();
        }

        /**
         * Static for the same reason as the Baidu token: whichever instance init holds reads this
         * value.
         */
        public static void setToken(String token) {
            Log.d(logTag, "setToken: " + token);
            AndroidPushProvider.token = token;
        }
    }

    public interface PushProvider {
        String getAppId();

        String getToken();

        boolean isReady();
    }

    private static final String logTag = "d";
    private static PushManager instance = new PushManager();

    /**
     * Null means push is disabled or init has not run. Every public command returns early in that
     * case, and the worker uses it to decide when to stop.
     */
    private String pushType;
    private PushProvider provider;
    private String deviceId;

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Maps one camera UID to this phone; interval is always 0 here.
     */
    public void registerUid(String uid) {
        if (pushType == null) {
            return;
        }

        StringBuilder cmd = new StringBuilder();
        cmd.append("https://push.iotcplatform.com")
                .append("/apns/apns.php")
                .append("?cmd=reg_mapping")
                .append("&interval=").append(0)
                .append("&appid=").append(provider.getAppId())
                .append("&udid=").append(deviceId)
                .append("&os=").append(pushType)
                .append("&uid=").append(uid);
        addRequest(cmd.toString());
    }

    public void unregisterUid(String uid) {
        if (pushType == null) {
            return;
        }

        // This local shadows the field, so the ID is read again here rather than taken from init.
        String deviceId = ExampleUtil.getImei(MyAppLication.getAppContext(), "");
        StringBuilder cmd = new StringBuilder();
        cmd.append("https://push.iotcplatform.com").append("/apns/apns.php")
                .append("?cmd=rm_mapping")
                .append("&appid=").append(provider.getAppId())
                .append("&udid=").append(deviceId)
                .append("&os=").append(pushType)
                .append("&uid=").append(uid);
        addRequest(cmd.toString());
    }

    public void registerAllDevices() {
        if (pushType == null) {
            return;
        }

        // Each device becomes its own request, so N devices queue N separate URLs.
        List<NetDevManager.DeviceNode> devNodes = NetDevManager.getInstance().syncDevices(null);
        for (NetDevManager.DeviceNode node : devNodes) {
            registerUid(node.getDevID());
        }
    }

    public void unregisterAllDevices() {
        if (pushType == null) {
            return;
        }

        List<NetDevManager.DeviceNode> devNodes = NetDevManager.getInstance().syncDevices(null);
        for (NetDevManager.DeviceNode node : devNodes) {
            unregisterUid(node.getDevID());
        }
    }

    public void init(Context context) {
        // Without the phone-state permission, deviceId is left as it was, which is null on first
        // run.
        if (PermissionUtils.hasPermissions(MyAppLication.getAppContext(), permissionsRequested)) {
            deviceId = ExampleUtil.getImei(MyAppLication.getAppContext(), "");
        }

        if (SetsSp.getInstance(context).getBoolean("baidu_push_enable", true)) {
            // A repeat call with Baidu already chosen does nothing, so the client is not
            // registered twice. The Android choice has no such guard and registers again on every
            // call.
            if (pushType != null && pushType.equals("baidu")) {
                return;
            } else {
                // Example: a device language of "zh" picks Baidu, while "en" picks the Android
                // provider.
                if (Locale.getDefault().getLanguage().toLowerCase().equals("zh")) {
                    pushType = "baidu";
                    provider = new BaiduPushProvider();
                } else {
                    pushType = "android";
                    provider = new AndroidPushProvider();
                }

                registerClient();
            }
        } else {
            // Clearing pushType and then notifying lets a waiting worker see the change, find the
            // queue empty and exit.
            pushType = null;
            provider = null;
            synchronized (monitor) {
                monitor.notify();
            }
        }
    }

    public void registerClient() {
        // Nothing is queued until the provider holds a token, so this must be called again once
        // the token is set, for example through uploadPushId.
        if (pushType == null || provider == null || !provider.isReady()) {
            return;
        }

        StringBuilder cmd = new StringBuilder();
        cmd.append("https://push.iotcplatform.com")
                .append("/apns/apns.php")
                .append("?cmd=reg_client")
                .append("&appid=").append(provider.getAppId())
                .append("&udid=").append(deviceId)
                .append("&os=").append(pushType)
                .append("&token=").append(provider.getToken());
        addRequest(cmd.toString());
    }

    /**
     * Registers the client with the Baidu push id.
     */
    public void uploadPushId() {
        registerClient();
    }

    private List<String> requestQueue = new ArrayList<>();
    /**
     * The URL currently being sent; written only by the worker.
     */
    private String lastRequest;
    private ReentrantLock queueLock = new ReentrantLock();
    private Object monitor = new Object();
    private Thread workerThread;
    private final String[] permissionsRequested = {Manifest.permission.READ_PHONE_STATE};

    private PushManager() {
    }

    @Override
    public void run() {
        for (boolean running = true; running; ) {
            if (Thread.currentThread().isInterrupted()) {
                running = false;
            } else {
                queueLock.lock();

                if (!requestQueue.isEmpty()) {
                    // Requests are sent in the order they were added.
                    lastRequest = requestQueue.remove(0);
                    queueLock.unlock();
                } else {
                    queueLock.unlock();
                    // With the queue empty and push disabled the loop ends; a later addRequest
                    // with a ready provider starts a new thread.
                    if (this.pushType == null) {
                        break;
                    }

                    synchronized (monitor) {
                        try {
                            // A request or a stop notified since the check above is not waited for.
                            if (requestQueue.isEmpty() && this.pushType != null) {
                                monitor.wait();
                            }
                        } catch (InterruptedException e) {
                            running = false;
                        }
                    }
                    // Goes back to the top so the queue is checked again after waking.
                    continue;
                }

                try {
                    RequestParams request = new RequestParams();
                    request.setUri(lastRequest);
                    request.setCacheMaxAge(10000L);

                    try {
                        // A failed request is only logged, not retried, and the loop moves on to
                        // the next URL.
                        String response = x.http().getSync(request, String.class);
                        Log.i(logTag, "run: " + lastRequest + "\n Response: " + response);
                    } catch (Throwable t) {
                        Log.e(logTag, "run: " + lastRequest + "\n HttpException: " + t.getMessage());
                        t.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addRequest(String request) {
        Log.i(logTag, "addRequst: " + request);
        queueLock.lock();
        requestQueue.add(request);
        queueLock.unlock();

        // Example: registerUid calls made before any token arrives stay queued. When
        // registerClient later adds its URL with a ready provider, the worker starts and sends all
        // of them in order.
        if (provider == null || !provider.isReady()) {
            return;
        }

        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new Thread(this);
            workerThread.start();
        }

        // Wakes a worker that is already waiting on an empty queue.
        synchronized (monitor) {
            monitor.notify();
        }
    }
}
