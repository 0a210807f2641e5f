/*
 * Shows a local image file in a GL view. setupViews reads the path and render type from the
 * launching intent's extras, and showImage decodes the file, sizes the view to a square the width
 * of the screen and hands the bitmap to the renderer. onPause stores the current path under
 * "bitmap_path", and onRestart decodes it again so the image goes back into the renderer after the
 * activity was stopped. glView is only assigned in setupViews, so every lifecycle method that uses
 * it depends on setupViews having run first.
 */
package com.vs98.tsapp;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.blankj.utilcode.utils.ConvertUtils;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.others.TsappGLViewType;

public class MediaPreActivity extends BaseAddActivity{

	private GL2JNIViewGesture glView;
	private TsappGLViewType glViewType;
	private SharedPreferences prefs;

	private String path;
	/**
	 * Render type from the int extra "type"; getInt yields 0 when it is absent. The same value
	 * goes to both the renderer state and the type button.
	 */
	private int glType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// With no saved path, the renderer keeps what it already shows.
		String savedPath = getSharedPreferences("bitmap_path", MODE_PRIVATE).getString("path", "");
		if (savedPath.equals("")) {
			return;
		}
		// decodeFile returns null when the file is missing or cannot be decoded; the renderer then
		// keeps what it had.
		Bitmap bitmap = BitmapFactory.decodeFile(savedPath);
		if (bitmap != null) {
			glView.renderer.setBitmap(bitmap);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();

	}
	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();

		// Saving the path here lets onRestart reload the image; commit writes synchronously before
		// onPause returns.
		prefs = getSharedPreferences("bitmap_path", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("path",path);
		editor.commit();
	}
	@Override
	protected void onDestroy() {
		// Renderer resources are released before the base class's teardown runs.
		glView.renderer.release();
		super.finishSelf();
		super.onDestroy();
	}
	@Override
	public void setupViews() {
		glView = (GL2JNIViewGesture)findViewById(R.id.media_GLView);
		glViewType = (TsappGLViewType)findViewById(R.id.Glview_type_btn);

		// The intent must carry a "path" string and a "type" int; getExtras returns null when
		// there are no extras at all.
		Bundle bundle = getIntent().getExtras();
		path = bundle.getString("path");
		glType = bundle.getInt("type");


		showImage();
	}

	@Override
	public void initData() {

		titleBar.setMiddleText(R.string.main_localMedia);
	}
	
	public void showImage(){
		// The render type is set before decoding, so a missing or unreadable file (decodeFile
		// gives null) still gets its layout and type applied.
		glView.renderer.setGLTypeForState(glType);
		Bitmap bitmap =BitmapFactory.decodeFile(path);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The view is a square with a side equal to the screen width: a 1080-pixel-wide screen
		// gives a 1080x1080 view centred in the parent.
		RelativeLayout.LayoutParams parl = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
		parl.addRule(RelativeLayout.CENTER_IN_PARENT);
		glView.setLayoutParams(parl);
		// The type button is bound to this view before its type is set and applied.
		glViewType.setUiGLView(glView);
		glViewType.setGLType(glType);
		glViewType.applyType();
		if (bitmap != null) {
			glView.renderer.setBitmap(bitmap);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only landscape and portrait change the layout; any other orientation value leaves it as
		// it was.
		int mScreenOrientation = this.getResources().getConfiguration().orientation;
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {//LANDSCAPE
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// In landscape the GL view fills the parent and the title bar shrinks to 0x0,
			// alongside the full-screen window flag.
			RelativeLayout.LayoutParams parl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			parl.addRule(RelativeLayout.CENTER_IN_PARENT);
			glView.setLayoutParams(parl);
			titleBar.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		} else if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {//PORTRAIT
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Portrait restores the screen-width square and a full-width title bar 50dp tall,
			// converted to pixels for the current density.
			RelativeLayout.LayoutParams parl = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
			parl.addRule(RelativeLayout.CENTER_IN_PARENT);
			glView.setLayoutParams(parl);
			RelativeLayout.LayoutParams parstate = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(50.0F));
			titleBar.setLayoutParams(parstate);
		}

	}
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onTitleClick(int id) {
		// Title item id 2 calls the base class's finishAll; other ids do nothing.
		if (id == 2) {
			super.finishAll();
		}
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_media_pre;
	}


}
