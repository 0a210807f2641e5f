/*
 * Lists stored push messages from the local database, newest event_time first, in a swipeable
 * recycler view. initView loads the rows and registers this activity as the push-message callback
 * with the NotificationUtils singleton. Each incoming message then runs refreshList, which queries
 * the table again and rebinds the adapter. The right title text clears the table after a
 * confirmation dialog, and the left title closes the screen.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.others.MsgAdapter;
import com.vs98.tsapp.others.SwipeRecycleView;
import com.vs98.tsapp.server.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener,NotificationUtils.PushMsgCB{

	private SwipeRecycleView recyclerView;
	private MsgAdapter adapter;
	private TextView leftTitle;
	private TextView rightConfirm;
	
	private org.xutils.DbManager db;
	/**
	 * The current query result shown by the adapter; each refresh replaces the whole list, and it
	 * stays as it was if the query throws.
	 */
	private List<custom_content> messages;
	
	@Override
	void initView() {
		leftTitle = (TextView) findViewById(R.id.tv_left_title);
		recyclerView = (SwipeRecycleView) findViewById(R.id.msgRecycView);
		db = DBHelper.getInstance(this);
		findViewById(R.id.iv_confirm).setVisibility(View.GONE);
		rightConfirm = (TextView) findViewById(R.id.right_confirm_text);
		rightConfirm.setText(R.string.msg_center_clear);
		rightConfirm.setVisibility(View.VISIBLE);
		rightConfirm.setTextSize(14);
		rightConfirm.setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title1)).setText(R.string.main_alertmMes);
		Drawable drawableBack = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
		drawableBack.setBounds(0, 0, drawableBack.getIntrinsicWidth()/4, drawableBack.getIntrinsicHeight()/4);
		leftTitle.setCompoundDrawables(drawableBack, null, null, null);
		leftTitle.setOnClickListener(this);
		NotificationUtils notificationUtils = NotificationUtils.getInstance();
		notificationUtils.setPushMsgCB(this);
		// Starting from an empty list gives the adapter items even when the query below throws.
		messages = new ArrayList<custom_content>();
		try {
			// orderBy with true sorts descending, so the latest event_time comes first.
			messages = db.selector(custom_content.class).orderBy("event_time",true).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		adapter = new MsgAdapter(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter.setItems(messages);
		recyclerView.setAdapter(adapter);
	}

	@Override
	void setContentLayout() {
		setContentView(R.layout.activity_push_settings);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_confirm_text:
			// An empty list only shows a toast instead of the dialog; a null list still goes on to
			// the dialog.
			if(messages!=null&&messages.size()==0){
				ToastUtils.showLongToastSafe(R.string.msg_center_empty);
				return;
			}
			// The dialog's own yes and no views handle the choice: both dismiss it, and only yes
			// clears the table.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.dialog);
			final View dialogView = LayoutInflater.from(this).inflate(R.layout.del_dialog_item, null, false);
			TextView yesBtn = (TextView) dialogView.findViewById(R.id.yes);
			TextView noBtn =  (TextView) dialogView.findViewById(R.id.no);
			TextView hint =  (TextView) dialogView.findViewById(R.id.hint);
			hint.setText(R.string.msg_center_clear_all);
			builder.setView(dialogView);
			final AlertDialog dialog = builder.create();
			noBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
			});
			yesBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog.isShowing())
						dialog.dismiss();
					clearAllMessages();
				}
			});
			dialog.show();
			break;
		case R.id.tv_left_title:
			this.finish();
			break;
		default:
			break;
		}
		
	}
	
	public void clearAllMessages(){
		try {
			// A raw SQL delete of all rows; a failure is only printed, and the list is still
			// reloaded below.
			db.execNonQuery("DELETE FROM com_vs98_tsapp_db_custom_content");
		} catch (DbException e) {
			e.printStackTrace();
		}
		refreshList();
	}

	/**
	 * The pushed message itself is not used; the list is read again from the database.
	 */
	@Override
	public void pushMsg(custom_content message) {
		refreshList();
	}
	
	private void refreshList(){
		try {
			messages = db.selector(custom_content.class).orderBy("event_time",true).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		adapter.setItems(messages);
		// This is a full rebind: notifyDataSetChanged redraws every row instead of animating
		// single inserts or removals.
		adapter.notifyDataSetChanged();
	}
	
}
