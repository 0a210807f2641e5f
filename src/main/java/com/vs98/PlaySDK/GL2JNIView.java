/*
 * A GLSurfaceView whose renderer draws each frame through AVPlaySDK.PlayerUpdateImage, after
 * applyTransform turns the view type glType and the camera fields zoom, angleX and angleY into GL
 * translate, rotate and scale calls. setGLType seeds the limits and camera values for a type, then
 * usually starts an intro animation. A java.util.Timer task steps the camera fields on the timer's
 * thread, and a Runnable posted on the view after a delay sets finished and cancels that timer.
 * Only one timer and one posted runnable exist at a time, because every start method and setGLType
 * call cancelTasks first. Surface creation sets up textures and the native FE part, and surface
 * changes record the size and orientation.
 */
package com.vs98.PlaySDK;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GL2JNIView extends GLSurfaceView {
	private static String LOG_TAG = "GL2JNIView";
	public GLRenderer renderer;
    public boolean animationFinished = true;
	
    public GL2JNIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initRenderer(context);
    }
    public GL2JNIView(Context context) {
        super(context);
        this.initRenderer(context);
    }
    public GL2JNIView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        this.initRenderer(context);
    }

    /**
     * GLSurfaceView needs the config chooser set before setRenderer. The arguments ask for 8 bits
     * per RGBA channel, a 16-bit depth buffer and no stencil.
     */
    private void initRenderer(Context context) {
        // 8888 pixel format with a depth buffer.
        setEGLConfigChooser(8 , 8, 8, 8, 16, 0);
        // Set the renderer responsible for frame rendering
        renderer = new GLRenderer(context);
        setRenderer(renderer);
    }
    
    /**
     * Runs its three Renderer callbacks on the GL thread, while the animation tasks write the
     * camera fields from timer threads.
     */
    public class GLRenderer implements GLSurfaceView.Renderer {
    	private AVPlaySDK player;
    	private Context context;
		public boolean portrait = true;
    	
    	private int surfaceWidth;	//GLSurfaceView的宽度
		private int surfaceHeight;	//GLSurfaceView的高度
		private float scaleX;	//宽度缩放因子
		private float scaleY;	//高度缩放因子
    	
    	private Bitmap bitmap;
        private int bitmapWidth;
        private int bitmapHeight;
        private int[] textures = new int[2];
        /**
         * Picks the branch in applyTransform and is passed to native code every frame; it starts
         * at 5.
         */
        private int glType = 5;
        //球旋转速度
        protected float spinFactor = 10;
        /**
         * Used only by type 5, where it multiplies both the x and y scale.
         */
        private final float scaleFactor = 1.66f;
        
        /**
         * Camera state: setGLType seeds it per type, the timer tasks step it, and applyTransform
         * reads it each frame, clamping angles only for type 5.
         */
        public float zoom;
        public float angleY;
        public float angleYMax;//x方向最大角度
        public float angleYMin;//x方向最小角度
        public float angleX;
        public float angleXMax;//y方向最大角度
        public float angleXMin;//y方向最小角度
        public float zoomLimit;
        public float targetZoom;
        public float pitchOffset;
        /**
         * Read only in onSurfaceCreated, so it must be set before the surface is created to reach
         * PlayerFEInit.
         */
        public byte[] initData;
        
        /**
         * True at start and after requestClear; the next frame uploads one transparent pixel and
         * resets it. setBitmap and setTextureSize set it to false.
         */
        private boolean needClear = true;
        private Timer timer;
        /**
         * At most one runnable is posted on the view at a time; postDelayedTask and cancelTasks
         * remove the previous one.
         */
        private Runnable pendingTask;
        /**
         * While this is INVALID_PORT, onDrawFrame uploads the bitmap itself, or only clears the
         * screen if there is no bitmap.
         */
        public long playerPort = AVPlaySDK.INVALID_PORT;
        
        /**
         * Cleared by setGLType and set only by the delayed finish runnables, which run on the
         * view's UI thread; volatile so the change is seen across threads.
         */
        protected volatile boolean finished;

        public GLRenderer(Context context) {
        	this.context = context;
        	// The first renderer built triggers AVPlaySDK's library load and native_setup.
        	this.player = AVPlaySDK.getInstance();
        }
        
        public int getGLType() {
            return glType;
        }

        /**
         * Shuts down the native FE part and stops any animation, then asks the VM to run garbage
         * collection and pending finalizers.
         */
        public void release() {
            AVPlaySDK.PlayerFEUninit();
            cancelTasks();
            System.gc();
			System.runFinalization();
        }

        /**
         * Maps -1 to type 5, 0 to type 0, and 1 or 2 to type 6. Any other state calls nothing, so
         * the current type and animation stay.
         */
        public void setGLTypeForState(int state) {
            switch (state) {
                case -1:
                    setGLType(5);
                    break;
                case 0:
                    setGLType(0);
                    break;
                case 1:
                case 2:
                    setGLType(6);
                    break;
            }
        }

        // sets the view limits of the given type and starts its intro animation
        public void setGLType(int glType) {
            // Cancelling first stops an old timer from writing over the values seeded below. Types
            // 4 and 5 start no timer and post no finish runnable, so finished stays false for
            // them. Values outside 0 to 7 only set glType and cancel.
            this.glType = glType;
            cancelTasks();
            finished = false;
            Log.i(LOG_TAG, "initView: " + GL2JNIView.this.isHardwareAccelerated() + ", gltype: " + glType);
            switch (this.glType) {
                case 0:
			    {
			    	Log.i(LOG_TAG, "setGLType: 球外");
			    	angleXMax = 80;
			    	angleXMin = -60;
			    	angleYMax = 180;
			    	angleYMin = 180;
			    	zoomLimit = -2.8f;
			    	targetZoom = -5;
			    	angleY = 0;
			    	// startBallOut then lowers angleX from 80 by 0.15 per 4 ms tick down to 29,
			    	// about 340 ticks. It raises zoom from -4.0 by 0.004 to its own cap of -3.4,
			    	// about 150 ticks.
			    	angleX = angleXMax;
			    	pitchOffset = 0;
					zoom = -4.0f;
					startBallOut();
				}
			    break;
                case 1:
                {
                    this.angleXMin = 8.4f;
                    angleXMax = 69;
                    angleYMax = 180;
                    angleYMin = 180;
                    zoomLimit = -1.5f;
                    targetZoom = -4.45f;
                    angleY = 0;
                    angleX = angleXMax;
                    pitchOffset = 0;
                    // startBallIn raises zoom by 0.005 toward -1.5, which at 4 ms per tick would
                    // take 590 ticks, about 2.4 s. But the timer starts at 2 s and the finish runs
                    // at 4 s, so at that rate zoom stops near -4.45 + 500 × 0.005 = -1.95.
                    zoom = targetZoom;
                    startBallIn();
                }
                break;
			    case 2:
                {
                    angleXMax = 50;
                    this.angleXMin = -50;
                    angleYMax = 180;
                    angleYMin = 180;
                    zoomLimit = -3.0f;
                    targetZoom = -5;
                    angleY = 0;
                    angleX = 29;
                    pitchOffset = 0;
                    //初始位置
                    zoom = zoomLimit  - 0.9f;
                    startSpin();
                }
                break;
                case 3:
                {
                    this.angleXMin = -18;
                    angleXMax = 5.28f;
                    angleYMax = 180;
                    angleYMin = 180;
                    zoomLimit = -1.0f;
                    targetZoom = -10;
                    angleY = 0;
                    // startTilt raises angleX from -18 by 0.02 per 1 ms tick toward 5.28. The
                    // timer starts at 3 s and is cancelled at 4 s, so about 1000 ticks bring it
                    // near 2.
                    angleX = this.angleXMin;
                    pitchOffset = 50;
                    zoom = -4.5f;
                    startTilt();
                }
                break;
                case 4:
                {
                    angleXMax = 80;
                    this.angleXMin = 30;
                    angleYMax = 180;
                    angleYMin = 180;
                    zoomLimit = -1.0f;
                    targetZoom = -5;
                    angleY = 0;
                    // No animation for this type; applyTransform wraps angleY 0 to 610 on the
                    // first frame.
                    angleX = 0;
                    pitchOffset = 0;
                    zoom = -4.5f;
                }
                break;
                case 5:
                	zoomLimit = 3f;
                	targetZoom = 1;
                	angleY = 0;
                	angleX = 0;
                	pitchOffset = 0;
                	// Type 5's transform resets the angles and reports animationFinished only
                	// while zoom is exactly 1, this starting value.
                	zoom = 1f;
                    break;
                case 6:
                    angleXMax = 10;
                    this.angleXMin = -10;
                    angleYMax = 42;
                    angleYMin = -42;
                    zoomLimit = -1.0f;
                    targetZoom = -40;
                    angleY = 0;
                    angleX = 0;
                    pitchOffset = 0;
                    // startZoomDrift adds |(-1) - (-40)| × 8 / 3500 ≈ 0.089 per 8 ms tick up to
                    // -8.6, about 350 ticks or 2.8 s, within its 3 s window.
                    zoom = targetZoom;
                    startZoomDrift();
                    break;
                case 7:
                {
                    angleXMax = 80;
                    this.angleXMin = 80;
                    angleYMax = 180;
                    angleYMin = 180;
                    // -1.9 - 0.52 = -2.42; startZoomOut lowers zoom from there by 0.008 per 10 ms
                    // tick to -3.5, about 135 ticks.
                    zoomLimit = -1.9f - 0.52f;
                    targetZoom = -5;
                    angleY = 0;
                    angleX = 0;
                    pitchOffset = 0;
                    zoom = zoomLimit;
                    startZoomOut();
                }
                break;
            }
        }

        /**
         * The bitmap must be non-null, since its size is read at once. With no player port, it is
         * uploaded again on every frame.
         */
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
            this.needClear = false;
        }

        /**
         * Drops any bitmap, so with no player port the following frames only clear the screen.
         */
        public void setTextureSize(int width, int height) {
            this.bitmap = null;
            this.bitmapWidth = width;
            this.bitmapHeight = height;
            this.needClear = false;
        }

        public void requestClear() {
            this.needClear = true;
        }

        @Override
        public void onDrawFrame(GL10 gl) {   //call when you need to draw
            // Four zero bytes make one transparent RGBA pixel, which replaces the current 2D
            // texture image once before drawing.
            if (this.needClear) {
                this.needClear = false;
                // change to a transparent one pixel texture
                ByteBuffer byteBuffer = ByteBuffer.allocate(4);
                byteBuffer.putInt(0);
                byteBuffer.rewind();
                gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, 1, 1, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, byteBuffer);
                System.gc();
            }
            // Both branches refresh the scale factors, so type 5 follows the latest surface size.
            if (this.playerPort == AVPlaySDK.INVALID_PORT) {
                if (this.bitmap == null) {
                    // glClearColor sets the colour for the next clear, not for this one.
                    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
                    gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                    return ;
                }
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.bitmap, 0);
                updateScale();
            } else {
            	updateScale();
            }
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
            gl.glPushMatrix();
            applyTransform(gl);
            // Runs for both the bitmap and the native paths, passing the current type and
            // textures[0].
            player.PlayerUpdateImage(playerPort, glType, textures[0]);
            gl.glPopMatrix();
        }
        
        /**
         * Truncates to two decimals: 1080 / 1920 = 0.5625 becomes (int) 56.25 = 56, which gives
         * 0.56. With both sizes 0 the quotient is NaN, and the cast yields 0.
         */
        private final float ratio(double numerator, double denominator){
    		return (int)(100 * numerator / denominator) / 100f;
    	}
        
        /**
         * For a 1080×1920 surface, scaleX = 0.56 and scaleY = 0.56 × 0.56 = 0.3136. Only type 5
         * reads them.
         */
        private void updateScale() {
        	scaleX = ratio(surfaceWidth, surfaceHeight);
    		scaleY = ratio(9, 16) * ratio(surfaceWidth, surfaceHeight);
        }
        
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            this.surfaceWidth = width;
            this.surfaceHeight = height;
            Configuration configuration = context.getResources().getConfiguration();
            portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
			AVPlaySDK.PlayerFEResize(width, height);
            updateScale();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			initTextures(gl, context);
			AVPlaySDK.PlayerFEInit(initData, initData == null ? 0 : initData.length);
        }

        private void initTextures(GL10 gl, Context context) {
        	// Two names are generated, but only the first is bound, to the external-OES target,
        	// and handed to PlayerUpdateImage.
        	gl.glGenTextures(2, textures, 0);
			gl.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
			
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        }

		private void applyTransform(GL10 gl) {
            gl.glLoadIdentity();
            gl.glFrontFace(GL10.GL_CCW);
            // Types 1 and 3 turn by angleY × -0.4, so an angleY of 100 becomes a -40 degree turn
            // about y.
            final float forwardFactor_Slow = -0.4f;
            switch (glType) {
                case 0:
                {
                	gl.glTranslatef(0, 0, zoom);
                	gl.glRotatef(angleX, 1.0f, 0.0f, 0.0f);
                	gl.glRotatef(angleY, 0.0f, 1.0f, 0.0f);
				}break;
                case 1:
                {
                    // Divides zoom by 5, so the type 1 start of -4.45 pushes the scene back by
                    // only 0.89.
                    gl.glTranslatef(0, 0.4f, zoom / 5);
                    gl.glRotatef(angleX, 1.0f, 0.0f, 0.0f);
                    gl.glRotatef(angleY * forwardFactor_Slow, 0.0f, 1.0f, 0.0f);
                    break;
                }
                case 2:
                {
                    // The type 2 end zoom of -4.5 becomes a depth of -5.4.
                    gl.glTranslatef(0, 0, zoom * 1.2f );
                    gl.glRotatef(angleX, 1.0f, 0.0f, 0.0f);
                    gl.glRotatef(angleY, 0.0f, 1.0f, 0.0f);
                }
                break;
                case 3:
                {
                    gl.glTranslatef(0, 1, -1.2f);
                    gl.glRotatef(angleX, 1.0f, 0.0f, 0.0f);
                    gl.glRotatef(angleY * forwardFactor_Slow, 0.0f, 1.0f, 0.0f);
                }
                break;
                case 4:
                {
                	// wrap the horizontal offset around
                	if (angleY < 210) {
            			angleY = 610;
            		}
                	if (angleY > 610) {
            			angleY = 210;
            		}
            		// After the wrap angleY lies in 210 to 610, so the x shift angleY × 0.1 ranges
            		// from 21 to 61, at a depth of -25 in portrait and -20 in landscape.
            		gl.glTranslatef(0.0f, 0.0f, portrait ? -25 : -20);
            		gl.glTranslatef(angleY * 0.1f, 0, 0);
                }
                break;
                case 5:
                {
                	// The two comparisons together hold only when zoom equals 1.
                	if ((zoom >= 1 && zoom <= 1)) {
                		angleY = 0;
                        angleX = 0;
                        animationFinished = true;
                	} else {
                		animationFinished = false;
                	}
                	
                	// Mirrors the maxima, replacing whatever minima setGLType set for another
                	// type.
                	angleXMin = -angleXMax;
                	angleYMin = -angleYMax; 				
                	
                	if(angleY > angleYMax){
        				 angleY = angleYMax;
        			 }
        			 if(angleY < angleYMin){
        				 angleY = angleYMin;
        			 }
        			 if(angleX < angleXMin){
        				 angleX = angleXMin;
        			 }
        			 if(angleX > angleXMax){
        				 angleX = angleXMax;
        			 }
        			 // Angles become offsets: an angleY of 180 shifts right by 1.8, and a positive
        			 // angleX shifts down.
        			 gl.glTranslatef(angleY/100,-angleX/100,-4.0f);
                	// With scaleX 0.56, scaleY 0.3136 and zoom 1, portrait scales x by 0.93 and y
                	// by about 0.52; landscape uses 1.66 × zoom for y.
                	if (portrait) {
                		gl.glScalef(scaleX * scaleFactor * zoom, scaleY * scaleFactor * zoom, 1f);
                	} else {
                		gl.glScalef(scaleX * scaleFactor * zoom, scaleFactor * zoom, 1f);
                	}
                }
                break;
                case 6:
                {
                	// Type 6 is tilted 90 degrees about x, so angleY turns the scene about z, with
                	// depth zoom / 10.
                	gl.glTranslatef(0, 0, zoom / 10);
                	gl.glRotatef(90, 1.0f, 0.0f, 0.0f);
                	gl.glRotatef(angleY, 0.0f, 0.0f, 1.0f);
                }
                break;
                case 7:
                {
                	gl.glTranslatef(0, 0, zoom);
                	gl.glRotatef(90, 1.0f, 0.0f, 0.0f);
                	gl.glRotatef(angleY, 0.0f, 1.0f, 0.0f);
                }
                break;
            }
        }

		/**
         * post the runnable, and remove the last posted runnable if we have one.
         * @param runnable the runnable posted
         * @param delayMs delay milliseconds
         */
        private void postDelayedTask(Runnable runnable, long delayMs) {
            // remove the last runnable we posted.
            if (this.pendingTask != null) {
                // removeCallbacks and postDelayed belong to the enclosing view, so posted
                // runnables run on its UI thread, not the GL thread; a null runnable only clears
                // the slot.
                removeCallbacks(this.pendingTask);
                this.pendingTask = null;
            }

            this.pendingTask = runnable;
            if (this.pendingTask != null) {
                postDelayed(this.pendingTask, delayMs);
            }
        }

        /**
         * spin ball out effect
         */
        private void startBallOut() {
            // The first tick comes 1 s after scheduling and the finish 4 s after, so this
            // animation runs for about 3 s.
            cancelTasks();
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                public void run() {
                    float tempZoom = zoom;
                    float tempAngleX = angleX;

                    final float zoomStep = 0.004f;
                    final float angleXStep = 0.15f;
                    tempZoom += zoomStep;
                    tempAngleX -= angleXStep;

                    // This local shadows the field, so zoom stops at -3.4 instead of type 0's
                    // zoomLimit of -2.8.
                    final float zoomLimit = -3.4f;
                    tempZoom = tempZoom > zoomLimit ? zoomLimit : tempZoom;
                    tempAngleX = tempAngleX < 29 ? 29 : tempAngleX;

                    zoom = tempZoom;
                    angleX  = tempAngleX;
                    
                    Log.i(LOG_TAG, "startDT_BALL_OUT: zoom --> " + zoom);
                }
            }, 1000, 4);

            scheduleFinish();
        }

        /**
         * spin ball in effect
         */
        private void startBallIn() {
            cancelTasks();
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                public void run() {
                    float tempAngleX = angleX;
                    float tempZoom = zoom;

                    tempZoom += 0.005f;
                    tempAngleX -= 0.15f;

                    tempAngleX = tempAngleX < 15 ?  15 : tempAngleX;
                    // Unlike startBallOut, this caps zoom at the field zoomLimit, -1.5 for type 1.
                    tempZoom = tempZoom > zoomLimit ? zoomLimit : tempZoom;
                    Log.i(LOG_TAG, "startDT_BALL_IN: mAngleyValue --> " + tempAngleX);
                    angleX = tempAngleX;
                    zoom = tempZoom;
                }
            }, 2000, 4);

            scheduleFinish();
        }

        /**
         * spin the ball
         */
        private void startSpin() {
            final float initialStep = 2;
            cancelTasks();

            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                // Each task keeps its own step, so every new spin starts again from 2.
                float step = initialStep;

                public void run() {
                    // The increment shrinks as step grows by 2 per tick: 10/√2 ≈ 7.07, then 5,
                    // then about 4.08 degrees, so the spin slows but angleY keeps growing until
                    // cancelled.
                    renderer.angleY += spinFactor / (float) Math.sqrt(step);
                    step += 2;

                    float zoomTmp = zoom;
                    zoomTmp -= 0.005f;
                    zoomTmp = zoomTmp < -4.5f ? -4.5f : zoomTmp;
                    zoom = zoomTmp;
                }

            }, 2000, 2);

            // At 4 s the zoom snaps to -4.5, whatever value the timer had reached.
            postDelayedTask(new Runnable() {
                public void run() {
                    zoom = -4.5f;
                    finished = true;
                    cancelTasks();
                }
            }, 4000);
        }

        private void startTilt() {
            cancelTasks();
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                // angleX is capped by the field angleXMax, 5.28 for type 3.
                final float tiltAngleStep = 0.02f;
                    float tempAngleX = angleX;
                    tempAngleX += tiltAngleStep;
                    tempAngleX = tempAngleX > angleXMax ? angleXMax : tempAngleX;
                    angleX = tempAngleX;
                }
            }, 3000, 1);

            scheduleFinish();
        }

        /**
         * move the zoom towards the scene step by step.
         */
        private void startZoomDrift() {
            cancelTasks();
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                public void run() {
                    // Worked out again on every tick from zoomLimit and targetZoom, so changing
                    // either while the task runs changes the step.
                    final float frameStep = (Math.abs(zoomLimit - targetZoom) * 8.0f) / 3500.0f;
                    float zoomTmp = zoom;
                    zoomTmp  += frameStep;
                    zoomTmp = zoomTmp > -8.6f ? -8.6f : zoomTmp;
                    zoom = zoomTmp;
                }
            }, 2000, 8);

            postDelayedTask(new Runnable() {
                public void run() {
                    // Runs after the 2 s start plus about 3 s of drift; targetZoom changes only
                    // after the drift is already done, and cancelTasks then stops the timer.
                    targetZoom = -24.0f;
                    finished = true;
                    cancelTasks();
                }
            }, 5000);
        }

        private void startZoomOut() {
            cancelTasks();
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                public void run() {
                final float zoomStep = 0.008f;
                    float tempZoom = zoom;
                    tempZoom -= zoomStep;
                    tempZoom = tempZoom < -3.5f ? -3.5f : tempZoom;
                    zoom = tempZoom;
                }
            }, 2000, 10);

            scheduleFinish();
        }

        /**
         * schedule to finish current action.
         */
        protected void scheduleFinish() {
            // The 4 s counts from posting, so an animation whose timer starts after 1, 2 or 3 s
            // runs for about 3, 2 or 1 s before it is cancelled.
            postDelayedTask(new Runnable() {
                public void run() {
                    finished = true;
                    cancelTasks();
                }
            }, 4000); // finished after 4 seconds
        }

        /**
         * cancel tasks including currently pending and which has been scheduled;
         */
        protected void cancelTasks() {
            // Timer.cancel stops later runs, but a tick already running still finishes and may
            // write one more value.
            if (this.pendingTask != null) {
                removeCallbacks(pendingTask);
                this.pendingTask = null;
            }
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
        }
    }
}
