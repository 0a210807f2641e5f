/*
 * Builds a brightness picker inside a LinearLayout from an inflated layout: an on/off toggle, an
 * auto button and eleven level buttons. The toggle's selected state is the one flag all the
 * handlers share. While it is unselected, taps on auto and the levels do nothing. Taps run through
 * onClick, which calls highlightChoice for the visuals and notifyListener for the value.
 * onLevelChanged runs the other way: it mirrors a level that came from elsewhere into the buttons
 * without calling the listener. setLevelEnabled greys or whitens the two button rows whenever the
 * on/off state changes.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vs98.tsapp.R;

public class LightControlView extends LinearLayout implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Receives the level picked by a tap: -1 when switched off, 0 for auto, and 5 to 55 in steps
	 * of five for level buttons 1 to 11.
	 */
	public interface LevelListener {
		public void onLevelChanged(int level);
	}

	/**
	 * Inflated layout that holds every child looked up in initView.
	 */
	private View rootView;
	private Button level1Button, level2Button, level3Button, level4Button,
			level5Button, level6Button, level7Button, level8Button,
			level9Button, level10Button, level11Button, autoButton;
	/**
	 * Containers of the level buttons, tinted by setLevelEnabled to show whether the control is
	 * on.
	 */
	private LinearLayout levelControl, levelControl2;
	/**
	 * Used as the on/off toggle; its selected state, not a separate field, records whether the
	 * light is on.
	 */
	private TextView lightEnable;

	/**
	 * Optional; while it is null, taps still change the highlights but no level is reported.
	 */
	private LevelListener listener;

	/**
	 * Replaces any earlier listener. Passing null stops notifications, because notifyListener
	 * checks for null before each call.
	 */
	public void setListener(LevelListener listener) {
		this.listener = listener;
	}

	/**
	 * Inflates with no parent and then attaches the result, so the findViewById calls below search
	 * the new children of this view. It must run before any tap or onLevelChanged call, because
	 * those use the fields filled here.
	 */
	public void initView(Context context) {
		rootView = View.inflate(context, R.layout.activity_light, null);
		addView(rootView);

		level1Button = (Button) findViewById(R.id.level1);
		level2Button = (Button) findViewById(R.id.level2);
		level3Button = (Button) findViewById(R.id.level3);
		level4Button = (Button) findViewById(R.id.level4);
		level5Button = (Button) findViewById(R.id.level5);
		level6Button = (Button) findViewById(R.id.level6);
		level7Button = (Button) findViewById(R.id.level7);
		level8Button = (Button) findViewById(R.id.level8);
		level9Button = (Button) findViewById(R.id.level9);
		level10Button = (Button) findViewById(R.id.level10);
		level11Button = (Button) findViewById(R.id.level11);
		autoButton = (Button) findViewById(R.id.auto);
		// Auto, the toggle and all eleven level buttons share this one click listener; onClick
		// tells them apart by view id.
		autoButton.setOnClickListener(this);

		levelControl = (LinearLayout) findViewById(R.id.levelControl);
		levelControl2 = (LinearLayout) findViewById(R.id.levelControl2);
		lightEnable = (TextView) findViewById(R.id.light_enable);
		// A plain TextView works as the toggle because onClick flips its selected state by hand.
		lightEnable.setOnClickListener(this);
		level1Button.setOnClickListener(this);
		level2Button.setOnClickListener(this);
		level3Button.setOnClickListener(this);
		level4Button.setOnClickListener(this);
		level5Button.setOnClickListener(this);
		level6Button.setOnClickListener(this);
		level7Button.setOnClickListener(this);
		level8Button.setOnClickListener(this);
		level9Button.setOnClickListener(this);
		level10Button.setOnClickListener(this);
		level11Button.setOnClickListener(this);
	}

	/**
	 * Builds the children at once, so setListener and onLevelChanged can be used as soon as the
	 * view exists.
	 */
	public LightControlView(Context context) {
		super(context);
		initView(context);
	}

	@Override
	public void onClick(View v) {
		// The order is the same in every auto and level case: first the on check, then the
		// highlight, then the notify. So a tap while off leaves both the visuals and the listener
		// untouched.
		switch (v.getId()) {
		case R.id.auto:
			if (!lightEnable.isSelected())
				return;
			autoButton.setBackgroundResource(R.drawable.light_select);
			// Index 12 in highlightChoice highlights auto alone.
			highlightChoice(12);
			notifyListener(0);
			break;
		// Reads the state from before the tap. Switching on defaults to auto and sends 0.
		// Switching off clears every highlight through index 13 and sends -1.
		case R.id.light_enable: {
			boolean isSelected = lightEnable.isSelected();
			if (!isSelected) {
				autoButton.setBackgroundResource(R.drawable.light_select);
				// Re-enables and whitens the rows before the highlight, so the rows look active
				// when auto lights up.
				setLevelEnabled(true);
				highlightChoice(12);
				notifyListener(0);
			} else {
				autoButton.setBackgroundResource(R.drawable.light_normal);
				setLevelEnabled(false);
				highlightChoice(13);
				notifyListener(-1);
			}
			// Flipped only after the branch, because the branch must see the old value; flipping
			// first would swap the on and off behaviour.
			lightEnable.setSelected(!isSelected);
		}
			break;
		// Each level case highlights button n and sends 5 × n. For example, level3 highlights
		// index 3 and sends 15, and level11 highlights 11 and sends 55.
		case R.id.level1:
			if (!lightEnable.isSelected())
				return;
			highlightChoice(1);
			notifyListener(5);
			break;
		case R.id.level2:
			if (!lightEnable.isSelected())
				return;
			highlightChoice(2);
			notifyListener(10);
			break;
		case R.id.level3:
			if (!lightEnable.isSelected())
				return;
			highlightChoice(3);
			notifyListener(15);
			break;
		case R.id.level4:
			if (!lightEnable.isSelected())
				return;
			highlightChoice(4);
			notifyListener(20);
			break;
		case R.id.level5:
			if (!lightEnable.isSelected())
				return;
			highlightChoice(5);
			notifyListener(25);
			break;
		case R.id.level6:
			if (!lightEnable.isSelected())
				return;
			highlightChoice(6);
			notifyListener(30);
			break;
		case R.id.level7:
			if (!lightEnable.isSelected())
				return;
			highlightChoice(7);
			notifyListener(35);
			break;
		case R.id.level8:
			if (!lightEnable.isSelected())
				return;
			highlightChoice(8);
			notifyListener(40);
			break;
		case R.id.level9:
			if (!lightEnable.isSelected())
				return;
			highlightChoice(9);
			notifyListener(45);
			break;
		case R.id.level10:
			if (!lightEnable.isSelected())
				return;
			highlightChoice(10);
			notifyListener(50);
			break;
		case R.id.level11:
			if (!lightEnable.isSelected())
				return;
			highlightChoice(11);
			notifyListener(55);
			break;
		}
	}

	/**
	 * Only the two containers get enabled or disabled, not the buttons in them;
	 * ViewGroup.setEnabled does not reach child views, so the lightEnable checks in onClick are
	 * what block taps while off. On means a white fill and the bottom_corner_white drawable, off
	 * means #bfbfbf and bottom_corner.
	 */
	private void setLevelEnabled(boolean enabled) {
		levelControl.setEnabled(enabled);
		levelControl2.setEnabled(enabled);
		if (enabled){
			// The second row gets a drawable resource instead of this flat colour, so the two rows
			// are styled separately.
			ColorDrawable cd = new ColorDrawable(Color.parseColor("#ffffff"));
			levelControl.setBackground(cd);
			levelControl2.setBackgroundResource(R.drawable.bottom_corner_white);
		}else{
			ColorDrawable cd = new ColorDrawable(Color.parseColor("#bfbfbf"));
			levelControl.setBackground(cd);
			levelControl2.setBackgroundResource(R.drawable.bottom_corner);
		}

	}

	/**
	 * -1 disable 0 auto 5 level 1
	 * 
	 * @param level
	 */
	public void onLevelChanged(int level) {
		// Sets the toggle, the rows and the highlight straight from the value and never calls
		// notifyListener, so showing a level that came from elsewhere is not echoed back. Any
		// negative value counts as off, not just -1.
		if (level < 0) {
			lightEnable.setSelected(false);
			setLevelEnabled(false);
			highlightChoice(13);
		} else if (level == 0) {
			// Zero selects auto and also turns the control on, whatever its state was before.
			lightEnable.setSelected(true);
			highlightChoice(12);
			setLevelEnabled(true);
		} else {
			// Integer division: 25 gives index 5 and 57 gives 11. Values 1 to 4 give 0, and
			// anything from 70 up gives 14 or more. highlightChoice matches neither, so the
			// highlights stay unchanged.
			int levelInt = level / 5;
			lightEnable.setSelected(true);
			setLevelEnabled(true);
			highlightChoice(levelInt);
		}
	}

	/**
	 * Indexes 1 to 11 select the matching level button, 12 selects auto and 13 selects none. Every
	 * handled case writes all twelve buttons, so only the chosen one, or for 13 none, keeps
	 * light_select, no matter what was highlighted before. Any other index matches no case and
	 * changes nothing.
	 */
	private void highlightChoice(final int index) {

		switch (index) {
		// The cases differ only in which button gets light_select. Each button is set exactly once
		// per case, so the order of the calls inside a case does not matter.
		case 1:
			autoButton.setBackgroundResource(R.drawable.light_normal);
			level1Button.setBackgroundResource(R.drawable.light_select);
			level2Button.setBackgroundResource(R.drawable.light_normal);
			level3Button.setBackgroundResource(R.drawable.light_normal);
			level4Button.setBackgroundResource(R.drawable.light_normal);
			level5Button.setBackgroundResource(R.drawable.light_normal);
			level6Button.setBackgroundResource(R.drawable.light_normal);
			level7Button.setBackgroundResource(R.drawable.light_normal);
			level8Button.setBackgroundResource(R.drawable.light_normal);
			level9Button.setBackgroundResource(R.drawable.light_normal);
			level10Button.setBackgroundResource(R.drawable.light_normal);
			level11Button.setBackgroundResource(R.drawable.light_normal);
			break;
		case 2:
			level2Button.setBackgroundResource(R.drawable.light_select);
			level1Button.setBackgroundResource(R.drawable.light_normal);
			level3Button.setBackgroundResource(R.drawable.light_normal);
			level4Button.setBackgroundResource(R.drawable.light_normal);
			level5Button.setBackgroundResource(R.drawable.light_normal);
			autoButton.setBackgroundResource(R.drawable.light_normal);
			level6Button.setBackgroundResource(R.drawable.light_normal);
			level7Button.setBackgroundResource(R.drawable.light_normal);
			level8Button.setBackgroundResource(R.drawable.light_normal);
			level9Button.setBackgroundResource(R.drawable.light_normal);
			level10Button.setBackgroundResource(R.drawable.light_normal);
			level11Button.setBackgroundResource(R.drawable.light_normal);
			break;
		case 3:
			level3Button.setBackgroundResource(R.drawable.light_select);
			level2Button.setBackgroundResource(R.drawable.light_normal);
			level1Button.setBackgroundResource(R.drawable.light_normal);
			level4Button.setBackgroundResource(R.drawable.light_normal);
			level5Button.setBackgroundResource(R.drawable.light_normal);
			autoButton.setBackgroundResource(R.drawable.light_normal);
			level6Button.setBackgroundResource(R.drawable.light_normal);
			level7Button.setBackgroundResource(R.drawable.light_normal);
			level8Button.setBackgroundResource(R.drawable.light_normal);
			level9Button.setBackgroundResource(R.drawable.light_normal);
			level10Button.setBackgroundResource(R.drawable.light_normal);
			level11Button.setBackgroundResource(R.drawable.light_normal);
			break;
		case 4:
			level4Button.setBackgroundResource(R.drawable.light_select);
			level2Button.setBackgroundResource(R.drawable.light_normal);
			level3Button.setBackgroundResource(R.drawable.light_normal);
			level1Button.setBackgroundResource(R.drawable.light_normal);
			level5Button.setBackgroundResource(R.drawable.light_normal);
			autoButton.setBackgroundResource(R.drawable.light_normal);
			level6Button.setBackgroundResource(R.drawable.light_normal);
			level7Button.setBackgroundResource(R.drawable.light_normal);
			level8Button.setBackgroundResource(R.drawable.light_normal);
			level9Button.setBackgroundResource(R.drawable.light_normal);
			level10Button.setBackgroundResource(R.drawable.light_normal);
			level11Button.setBackgroundResource(R.drawable.light_normal);
			break;
		case 5:
			level5Button.setBackgroundResource(R.drawable.light_select);
			level2Button.setBackgroundResource(R.drawable.light_normal);
			level3Button.setBackgroundResource(R.drawable.light_normal);
			level4Button.setBackgroundResource(R.drawable.light_normal);
			level1Button.setBackgroundResource(R.drawable.light_normal);
			autoButton.setBackgroundResource(R.drawable.light_normal);
			level6Button.setBackgroundResource(R.drawable.light_normal);
			level7Button.setBackgroundResource(R.drawable.light_normal);
			level8Button.setBackgroundResource(R.drawable.light_normal);
			level9Button.setBackgroundResource(R.drawable.light_normal);
			level10Button.setBackgroundResource(R.drawable.light_normal);
			level11Button.setBackgroundResource(R.drawable.light_normal);
			break;
		case 6:
			level5Button.setBackgroundResource(R.drawable.light_normal);
			level2Button.setBackgroundResource(R.drawable.light_normal);
			level3Button.setBackgroundResource(R.drawable.light_normal);
			level4Button.setBackgroundResource(R.drawable.light_normal);
			level1Button.setBackgroundResource(R.drawable.light_normal);
			level6Button.setBackgroundResource(R.drawable.light_select);
			level7Button.setBackgroundResource(R.drawable.light_normal);
			level8Button.setBackgroundResource(R.drawable.light_normal);
			level9Button.setBackgroundResource(R.drawable.light_normal);
			level10Button.setBackgroundResource(R.drawable.light_normal);
			level11Button.setBackgroundResource(R.drawable.light_normal);
			autoButton.setBackgroundResource(R.drawable.light_normal);
			break;
		case 7:
			level5Button.setBackgroundResource(R.drawable.light_normal);
			level2Button.setBackgroundResource(R.drawable.light_normal);
			level3Button.setBackgroundResource(R.drawable.light_normal);
			level4Button.setBackgroundResource(R.drawable.light_normal);
			level1Button.setBackgroundResource(R.drawable.light_normal);
			level6Button.setBackgroundResource(R.drawable.light_normal);
			level7Button.setBackgroundResource(R.drawable.light_select);
			level8Button.setBackgroundResource(R.drawable.light_normal);
			level9Button.setBackgroundResource(R.drawable.light_normal);
			level10Button.setBackgroundResource(R.drawable.light_normal);
			level11Button.setBackgroundResource(R.drawable.light_normal);
			autoButton.setBackgroundResource(R.drawable.light_normal);
			break;
		case 8:
			level5Button.setBackgroundResource(R.drawable.light_normal);
			level2Button.setBackgroundResource(R.drawable.light_normal);
			level3Button.setBackgroundResource(R.drawable.light_normal);
			level4Button.setBackgroundResource(R.drawable.light_normal);
			level1Button.setBackgroundResource(R.drawable.light_normal);
			level6Button.setBackgroundResource(R.drawable.light_normal);
			level7Button.setBackgroundResource(R.drawable.light_normal);
			level8Button.setBackgroundResource(R.drawable.light_select);
			level9Button.setBackgroundResource(R.drawable.light_normal);
			level10Button.setBackgroundResource(R.drawable.light_normal);
			level11Button.setBackgroundResource(R.drawable.light_normal);
			autoButton.setBackgroundResource(R.drawable.light_normal);
			break;
		case 9:
			level5Button.setBackgroundResource(R.drawable.light_normal);
			level2Button.setBackgroundResource(R.drawable.light_normal);
			level3Button.setBackgroundResource(R.drawable.light_normal);
			level4Button.setBackgroundResource(R.drawable.light_normal);
			level1Button.setBackgroundResource(R.drawable.light_normal);
			level6Button.setBackgroundResource(R.drawable.light_normal);
			level7Button.setBackgroundResource(R.drawable.light_normal);
			level8Button.setBackgroundResource(R.drawable.light_normal);
			level9Button.setBackgroundResource(R.drawable.light_select);
			level10Button.setBackgroundResource(R.drawable.light_normal);
			level11Button.setBackgroundResource(R.drawable.light_normal);
			autoButton.setBackgroundResource(R.drawable.light_normal);
			break;
		case 10:
			level5Button.setBackgroundResource(R.drawable.light_normal);
			level2Button.setBackgroundResource(R.drawable.light_normal);
			level3Button.setBackgroundResource(R.drawable.light_normal);
			level4Button.setBackgroundResource(R.drawable.light_normal);
			level1Button.setBackgroundResource(R.drawable.light_normal);
			level6Button.setBackgroundResource(R.drawable.light_normal);
			level7Button.setBackgroundResource(R.drawable.light_normal);
			level8Button.setBackgroundResource(R.drawable.light_normal);
			level9Button.setBackgroundResource(R.drawable.light_normal);
			level10Button.setBackgroundResource(R.drawable.light_select);
			level11Button.setBackgroundResource(R.drawable.light_normal);
			autoButton.setBackgroundResource(R.drawable.light_normal);
			break;
		case 11:
			level5Button.setBackgroundResource(R.drawable.light_normal);
			level2Button.setBackgroundResource(R.drawable.light_normal);
			level3Button.setBackgroundResource(R.drawable.light_normal);
			level4Button.setBackgroundResource(R.drawable.light_normal);
			level1Button.setBackgroundResource(R.drawable.light_normal);
			level6Button.setBackgroundResource(R.drawable.light_normal);
			level7Button.setBackgroundResource(R.drawable.light_normal);
			level8Button.setBackgroundResource(R.drawable.light_normal);
			level9Button.setBackgroundResource(R.drawable.light_normal);
			level10Button.setBackgroundResource(R.drawable.light_normal);
			level11Button.setBackgroundResource(R.drawable.light_select);
			autoButton.setBackgroundResource(R.drawable.light_normal);
			break;
		// Reached from the auto tap, from switching on and from onLevelChanged(0).
		case 12:
			level5Button.setBackgroundResource(R.drawable.light_normal);
			level2Button.setBackgroundResource(R.drawable.light_normal);
			level3Button.setBackgroundResource(R.drawable.light_normal);
			level4Button.setBackgroundResource(R.drawable.light_normal);
			level1Button.setBackgroundResource(R.drawable.light_normal);
			level6Button.setBackgroundResource(R.drawable.light_normal);
			level7Button.setBackgroundResource(R.drawable.light_normal);
			level8Button.setBackgroundResource(R.drawable.light_normal);
			level9Button.setBackgroundResource(R.drawable.light_normal);
			level10Button.setBackgroundResource(R.drawable.light_normal);
			level11Button.setBackgroundResource(R.drawable.light_normal);
			autoButton.setBackgroundResource(R.drawable.light_select);
			break;
		// The off state, used when the toggle is switched off and by any negative level in
		// onLevelChanged.
		case 13:
			level5Button.setBackgroundResource(R.drawable.light_normal);
			level2Button.setBackgroundResource(R.drawable.light_normal);
			level3Button.setBackgroundResource(R.drawable.light_normal);
			level4Button.setBackgroundResource(R.drawable.light_normal);
			level1Button.setBackgroundResource(R.drawable.light_normal);
			level6Button.setBackgroundResource(R.drawable.light_normal);
			level7Button.setBackgroundResource(R.drawable.light_normal);
			level8Button.setBackgroundResource(R.drawable.light_normal);
			level9Button.setBackgroundResource(R.drawable.light_normal);
			level10Button.setBackgroundResource(R.drawable.light_normal);
			level11Button.setBackgroundResource(R.drawable.light_normal);
			autoButton.setBackgroundResource(R.drawable.light_normal);
			break;
		}
	}

	/**
	 * Calls the listener at once on the caller's thread, which for taps is the UI thread. With no
	 * listener set, the level is simply dropped.
	 */
	private void notifyListener(int level) {
		if (listener != null)
			listener.onLevelChanged(level);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

}
