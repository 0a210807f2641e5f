/*
 * Turns single-finger drags on a view into pan-tilt direction commands for a PtzCommandListener,
 * and repeats the chosen command until the finger lifts. Each touch event goes first to
 * handleTouchEvent, which on up or cancel sends a stop command and resets state. It then goes to a
 * GestureDetector whose onScroll picks one direction per gesture. gestureMode and lastDirection
 * are shared with a Timer thread that resends lastDirection every 500 ms while gestureMode is
 * nonzero. Nothing is sent until a listener is set and setEnabled(true) has been called.
 */
package com.vs98.tsapp.widget;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.utils.SPUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PtzTouchHandler implements GestureDetector.OnGestureListener, View.OnTouchListener {
    private GestureDetector gestureDetector;
    private PtzCommandListener commandListener;
    private int lastDirection;
    private boolean enabled;
    private Timer repeatTimer;

    /**
     * onScroll ignores drags while this is 1, and lift sends a stop command when it is 1 or 2.
     */
    private int gestureMode = 0; // 0: 未决定 1：缩放 2：方向
    private SPUtils settings = new SPUtils("appSets");

    public PtzTouchHandler(View view) {
        // Long-clickable makes the view's own onTouchEvent consume ACTION_DOWN even though onDown
        // returns false, so later moves and the lift still reach onTouch.
        view.setLongClickable(true);
        view.setOnTouchListener(this);
        gestureDetector = new GestureDetector(view.getContext(), this);
    }

    public void setCommandListener(PtzCommandListener listener) {
        this.commandListener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean handleTouchEvent(MotionEvent e) {
        if (commandListener != null && enabled) {
            if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                if (gestureMode == 2) {
                    Log.i("PTZControl", "onTouchEvent[方向结束]");
                    commandListener.sendCommand(0, 0, 0);
                } else if (gestureMode == 1) {
                    // 缩放状态下停止发送指令
                    commandListener.sendCommand(0, 0, 0);
                    Log.i("PTZControl", "onTouchEvent[缩放结束]");
                }
                // Clearing lastDirection lets the next gesture choose a direction again, and
                // stopRepeat ends the resend timer.
                lastDirection = 0;
                gestureMode = 0;
                stopRepeat();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        handleTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    /**手指接触*/
    @Override
    public boolean onDown(MotionEvent e) {
        Log.i("PTZControl", "onDown");
        gestureMode = 0;
        return false;
    }

    /**
     * 手指按住状态还没滑动时调用
     */
    @Override
    public void onShowPress(MotionEvent e) {
        Log.i("PTZControl", "onShowPress");
    }

    /**松开但没达到滑动距离*/
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.i("PTZControl", "onSingleTapUp");
        return false;
    }

    /**
     * The inputs are onScroll deltas, which are old minus new position. An upward move (0, 20)
     * gives asin(1) = 90 plus 270 = 360, rightward (-20, 0) gives 90, downward (0, -20) gives 180
     * and leftward (20, 0) gives 270.
     */
    public float calculateAngle(float x, float y) {
        double length = Math.sqrt(x * x + y * y);
        float currentAngle;
        if (y >= 0) { // 在第二、三象限
            if (x >= 0) { // 第三象限
                currentAngle = Math.round((float) Math.asin(y / length) / Math.PI * 180) + 270; // 取整之后得到角度
            } else { // 第二象限
                currentAngle = Math.round((float) Math.asin(Math.abs(x) / length) / Math.PI * 180);
            }
        } else { // 在第一、四象限
            if (x >= 0) { // 第四象限
                currentAngle = Math.round((float) Math.asin(x / length) / Math.PI * 180) + 180;
            } else { // 第一象限
                currentAngle = Math.round((float) Math.asin(Math.abs(y) / length) / Math.PI * 180) + 90;
            }
        }
        return currentAngle;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (commandListener == null || enabled == false) {
            return false;
        }

        if (e1.getPointerCount() != 1 || e2.getPointerCount() != 1) {
            return false;
        }

        if (gestureMode == 1) {
            return false;
        }

        // Once a direction is sent, later scrolls are ignored until lift, so the direction stays
        // fixed for the whole gesture.
        if (lastDirection != 0) {
            return false;
        }

        // Set before the threshold test, so even a drag too small to pick a direction makes lift
        // send a stop command.
        gestureMode = 2;

        float angle = calculateAngle(distanceX, distanceY);

        // 阈值判定
        if (Math.abs(distanceX) + Math.abs(distanceY) < 10) {
            // The deltas are the movement since the previous onScroll, so the 10-pixel sum is
            // tested per callback, not for the whole drag.
            return true;
        }

        // With "ptz_option" false, finger up sends 5, down 1, left 7 and right 3; true swaps each
        // pair.
        int direction = 0;
        // 阈值计算
        if (angle <= 45 || angle >= 315) {
            // Exactly 45 or 315 lands here, so a (10, 10) delta, which gives 315, counts as
            // upward.
            direction = settings.getBoolean("ptz_option",
                    false) ? 1 : 5;
        } else if (angle >= 135 && angle < 225) {
            direction = settings.getBoolean("ptz_option",
                    false) ? 5 : 1;
        } else if (angle >= 225 && angle < 315) {
            direction = settings.getBoolean("ptz_option",
                    false) ? 3 : 7;
        } else if (angle >= 45 && angle < 135) {
            direction = settings.getBoolean("ptz_option",
                    false) ? 7 : 3;
        }

        // 发送命令保持循环直到手指移开屏幕
        if (lastDirection != direction) {
            // The timer's first tick has no delay, so this command goes out again at once and then
            // every 500 ms.
            commandListener.sendCommand(direction, 40, -1);
            lastDirection = direction;
            startRepeat();
            Log.i("PTZControl", "SendCmd, " + direction);
        }
        return false;
    }

    private void startRepeat() {
        stopRepeat();
        repeatTimer = new Timer();
        repeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (commandListener == null) {
                    return;
                }
                // Runs on the Timer thread; once lift has reset gestureMode to 0, the task cancels
                // its own timer.
                if (gestureMode != 0) {
                    commandListener.sendCommand(lastDirection, 40, -1);
                } else {
                    stopRepeat();
                }
            }
        }, 0, 500);
    }

    private void stopRepeat() {
        if (repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public interface PtzCommandListener {
        void sendCommand(int command, int args1, int args2);
    }
}
