/*
 * Lists recorded videos grouped by date, and lets the user open one for local playback or select
 * several for deletion. initData loads the distinct dates from the VideoModel table into
 * VideoDateAdapter. Outside edit mode a tap opens LocalPlayBackActivity; a long tap or title tag 2
 * toggles edit mode; check events keep selectedPaths in step with each bean's isSelect flag. After
 * confirmation, deletion removes each selected row with its video and image files, leaves edit
 * mode and reloads the dates. toggleEditMode resets editMode, the adapter's select mode and both
 * selection lists together.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.adapter.VideoDateAdapter;
import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.VideoModel;
import com.vs98.tsapp.util.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class VideoFileActivity extends BaseAddActivity
{
	/**
	 * Flipped only in toggleEditMode; it decides whether taps open playback and whether Back
	 * leaves edit mode.
	 */
	boolean editMode;
	@ViewInject(viewId=R.id.rec_video_recyclerview)
	RecyclerView recyclerView;
	VideoDateAdapter adapter;
	private ImageButton shareImg;
	private ImageButton delImg;
	private ImageButton delImgBtn;
	/**
	 * Paths of the videos checked in edit mode, each held at most once.
	 */
	List<String> selectedPaths = new ArrayList<>();

	@Override
	public void setupViews()
	{
		titleBar.setMiddleText(R.string.main_playBack);
		titleBar.setRightText(R.string.local_playback_list_edit);
		titleBar.clearRightBackground();
		shareImg = (ImageButton) findViewById(R.id.share_img);
		delImgBtn = (ImageButton) findViewById(R.id.del_imgbtn);
		delImgBtn.setVisibility(View.VISIBLE);
		shareImg.setVisibility(View.GONE);
		delImg = (ImageButton) findViewById(R.id.del_img);
		delImg.setVisibility(View.GONE);

		delImg.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		delImgBtn.setOnClickListener(this);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.list_vodeo;
	}

	@Override
	public void initData()
	{
		adapter = new VideoDateAdapter(this);
		// loadDates returns null when the query fails, and that null is handed to the adapter as
		// is.
		adapter.setDates(loadDates());
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		adapter.setListener(new VideoDateAdapter.VideoDateActionListener()
		{
			@Override
			public void onImageChecked(View view, int pos, VideoImageBean videoImageBean)
			{
				updateSelection(videoImageBean);
			}

			@Override
			public void onImageClick(View view, List<VideoImageBean> images, int pos)
			{
				// In edit mode a tap does nothing here; selection arrives through onImageChecked
				// instead.
				if (!editMode)
				{
					VideoImageBean bean = images.get(pos);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelable("GLdata", bean);
					intent.putExtras(bundle);
					intent.setClass(VideoFileActivity.this, LocalPlayBackActivity.class);
					startActivity(intent);
				}
			}

			@Override
			public void onImageLongClick(View view, String videoPath)
			{
				toggleEditMode();
			}
		});
	}

	public void toggleEditMode()
	{
		// The branch is chosen by the adapter's selectMode, while editMode is flipped on every
		// call whichever branch runs.
		if (!adapter.selectMode)
		{
			adapter.setSelectMode(true);
			titleBar.setRightText(R.string.playView_stop);
			titleBar.setLeftText(0);
			titleBar.clearLeftBackground();
		}
		else
		{
			adapter.setSelectMode(false);
			titleBar.setRightText(R.string.local_playback_list_edit);
			titleBar.setLeftText(0);
			titleBar.setLeftDrawable(R.drawable.ic_chevron_left_black_24dp);
		}
		// !editMode is the value editMode is about to take, so the title bar gets the new mode.
		titleBar.setInterceptTag(!editMode);
		editMode = !editMode;
		// Both selection lists are emptied on every toggle, so each entry into or exit from edit
		// mode starts with nothing selected. Because of this, deletion must run before
		// toggleEditMode.
		adapter.selectedPaths.clear();
		selectedPaths.clear();
		adapter.notifyDataSetChanged();
	}

	public void updateSelection(VideoImageBean img)
	{
		// The contains checks keep the list free of duplicates: a repeated check event adds
		// nothing, and unchecking an absent path removes nothing.
		if (img.isSelect && !selectedPaths.contains(img.video_path))
		{
			selectedPaths.add(img.video_path);
		}
		else if (!img.isSelect && selectedPaths.contains(img.video_path))
		{
			selectedPaths.remove(img.video_path);
		}
	}

	public void deleteVideo(String path)
	{
		org.xutils.DbManager db = DBHelper.getInstance(this);
		VideoModel model = null;
		try
		{
			// Only the first row whose VideoPath matches is deleted. A failed or empty lookup
			// returns before anything is touched.
			model = db.selector(VideoModel.class).where("VideoPath", "=", path).findFirst();
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		if (model == null)
		{
			return;
		}
		try
		{
			// A failed row delete is only logged, and the files below are still removed.
			db.delete(model);
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		File videoFile = new File(model.VideoPath);
		File imageFile = new File(model.FilePath);
		// isFile skips directories and missing paths, so a path already gone is simply left alone.
		if (videoFile.isFile() && videoFile.exists())
		{
			videoFile.delete();
		}
		if (imageFile.isFile() && imageFile.exists())
		{
			imageFile.delete();
		}
	}

	public void deleteSelected()
	{
		for (String selectedPath : selectedPaths)
		{
			deleteVideo(selectedPath);
		}
		selectedPaths.clear();
	}

	public List<Integer> loadDates()
	{
		List<Integer> dates = new ArrayList<>();
		org.xutils.DbManager db = DBHelper.getInstance(this);
		Cursor cursor = null;

		try
		{
			// Reads each distinct date from the table named after VideoModel's full class name,
			// ordered by id descending.
			cursor = db.execQuery("SELECT distinct date FROM com_vs98_tsapp_db_VideoModel ORDER BY id DESC");
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		if (cursor == null)
		{
			// On query failure the result is null, not an empty list; onTitleClick counts null as
			// zero dates.
			return null;
		}
		while (cursor.moveToNext())
		{
			int date = cursor.getInt(cursor.getColumnIndex("date"));
			dates.add(date);
		}
		cursor.close();
		return dates;
	}

	@Override
	public void onTitleClick(int clickTag)
	{
		switch (clickTag)
		{
			// Tag 2 enters or leaves edit mode only when at least one date exists; with none it
			// shows a toast and returns.
			case 2:
				List<Integer> dates = loadDates();
				int size = dates == null ? 0 : dates.size();
				if (size == 0)
				{
					ToastUtils.showShortToastSafe(R.string.no_pic, false);
					return;
				}
				toggleEditMode();
				break;
			default:
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.share_img:
				// The share button has no action.
				break;
			case R.id.del_imgbtn:
			case R.id.del_img:
				confirmDelete();
				break;
			default:
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// In edit mode, Back leaves edit mode and consumes the key instead of closing the
				// screen.
				if (event.getAction() == KeyEvent.ACTION_DOWN && editMode)
				{
					toggleEditMode();
					return true;
				}
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void confirmDelete()
	{
		// With nothing selected, only a toast is shown and no dialog opens.
		if (selectedPaths == null || selectedPaths.size() == 0)
		{
			ToastUtils.showLongToastSafe(R.string.local_playback_list_no_choose);
		}
		else
		{
			new AlertDialog.Builder(this).setTitle(R.string.local_playback_list_hint)
				.setMessage(R.string.really_delete)
				.setNegativeButton(R.string.set_sure, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Deletion runs before the toggle, which would otherwise clear
						// selectedPaths first. The dates are reloaded afterwards so that emptied
						// dates disappear from the list.
						deleteSelected();
						toggleEditMode();
						adapter.setDates(loadDates());
						adapter.notifyDataSetChanged();
					}
				})
				.setPositiveButton(R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						toggleEditMode();
					}
				}).show();

		}
	}
}
