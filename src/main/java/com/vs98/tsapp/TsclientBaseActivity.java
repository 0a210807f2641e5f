/*
 * Base activity that gives each subclass a shared title bar and a fixed setup order. onCreate
 * initializes the utility library, tints the status bar and sets the subclass layout. It then
 * overlays the title bar and calls initViews, initData and initListeners in that order, so the
 * title getters are usable inside every hook. Each instance adds a weak reference to itself to the
 * application-wide activity list, which finishAll walks to close every activity still alive.
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.Utils;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.util.StatusBarUtils;

import java.lang.ref.WeakReference;

public abstract class TsclientBaseActivity extends Activity {

	private View titleBar;
	private ImageView leftImage;
	private ImageView rightImage;
	private TextView middleText;

	public ImageView getLeftImage() {
		return leftImage;
	}

	public ImageView getRightImage() {
		return rightImage;
	}

	public TextView getMiddleText() {
		return middleText;
	}

	public View getTitleBar() {
		return titleBar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.init(this);
		StatusBarUtils.setColor(this, R.color.app_main_bg);
		int layoutId = getLayoutId();
		// The layout must be set before initTitleBar, because addContentView stacks the title bar
		// on top of content that already exists.
		setContentView(layoutId);

		// The three hooks run after the title views are found; before onCreate reaches this point,
		// the getters and setters here return or touch null.
		initTitleBar();
		initViews();
		initData();
		initListeners();
	}

	private void initTitleBar() {
		//加入界面列表
		MyAppLication.activities.add(new WeakReference<Activity>(this));
		//加载布局
		//获取根布局
		titleBar = View.inflate(this, R.layout.tsclient_title, null);
		//获取左侧的图片
		leftImage = (ImageView) titleBar.findViewById(R.id.tsclient_left_img);
		//右边的图片
		rightImage = (ImageView) titleBar.findViewById(R.id.tsclient_right_img);
		//中间内容
		middleText = (TextView) titleBar.findViewById(R.id.tsclient_middle_text);
		//设置监听
		//左侧点击关闭当前界面
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//右侧点击 关闭所有的环境
		rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAll();
			}
		});
		//添加到这个activity
		addContentView(titleBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

	}

	public void setRightImage(int id) {
		rightImage.setImageResource(id);
	}

	public void setMiddleTitle(int id) {
		middleText.setText(getResources().getString(id));
	}

	//子类使用的抽象方法

	/**
	 * @return 加载当前的布局 ；
	 */
	public abstract int getLayoutId();

	/**
	 * 初始化布局控件
	 */
	public abstract void initViews();

	/**
	 * 填充数据
	 */
	public abstract void initData();

	/**
	 * 初始化监听
	 */
	public abstract void initListeners();

	/**
	 * 寻找子View的id；
	 */
	public <T extends View> T findView(int id) {
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// where the result is assigned, not here.
		return (T) findViewById(id);
	}

	public void finishAll() {
		for (WeakReference<Activity> ref : MyAppLication.activities) {
			// An activity already collected yields null and is skipped.
			Activity activity = ref.get();
			if (activity != null) {
				activity.finish();
				// The transition is applied to this activity once for each live activity that is
				// finished.
				overridePendingTransition(R.anim.ac_de_in, R.anim.ac_de_out);
			}
		}
		// Emptying the list stops a later finishAll from revisiting these entries; activities
		// created afterwards register again in initTitleBar.
		MyAppLication.activities.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
