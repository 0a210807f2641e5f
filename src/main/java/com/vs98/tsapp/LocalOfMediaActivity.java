/*
 * Shows locally stored pictures on page 0 and videos on page 1, and runs one edit mode for
 * selecting, deleting and sharing items. A pager holds the two fragment instances, while a tab
 * host with hidden indicators tracks the current index. Selecting a page drives the tab host, and
 * each tab change moves the pager to match and restyles the two visible tab buttons. The
 * activity's editMode flag, together with each fragment's adapter selectMode and isEdit, records
 * whether items can be selected. The edit button, long clicks, the back key and the delete dialog
 * all change it, through toggleEditMode or directly.
 */
package com.vs98.tsapp;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.blankj.utilcode.utils.ConvertUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.blankj.utilcode.utils.Utils;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 本地媒体列表页面
 */
public class LocalOfMediaActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, TabHost.OnTabChangeListener, FragmentLocalPicture.PictureActionListener, FragmentLocalVideo.VideoActionListener {

    /**
     * Used only by createTabView, so initViews sets it before building the tabs.
     */
    private LayoutInflater inflater;
    private FragmentTabHost tabHost;
    private NoScrollViewPager viewPager;
    /**
     * Handed to the tab host in the same order as tabTitles: index 0 pictures, 1 videos.
     */
    private Class fragmentClasses[] = {FragmentLocalPicture.class, FragmentLocalVideo.class};

    /**
     * The pager adapter's pages, pictures at 0 and videos at 1; pictureFragment and videoFragment
     * refer to these same objects.
     */
    private List<Fragment> fragmentList;

    private FragmentLocalPicture pictureFragment;
    private FragmentLocalVideo videoFragment;

    private TextView videoTab;
    private TextView pictureTab;
    private TextView rightView;
    private TextView leftView;

    /**
     * True while the current list is selectable; deleteSelected does nothing unless it is set.
     */
    private boolean editMode;

    /**
     * 标签标题
     */
    private int[] tabTitles = {R.string.picture, R.string.video};
    private static final String TAG = "LocalOfMediaActivity";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_of_media);

        // initViews must run first, because it finds viewPager, which the adapter line below
        // needs, and it builds the tabs; initFragments then fills the fragment fields that the
        // listeners read.
        initViews();
        initFragments();
        viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), fragmentList));

        // Removes the dividers between the hidden tab indicators.
        tabHost.getTabWidget().setDividerDrawable(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves both lists out of select mode on the way out; in each fragment reset runs before
        // the adapter flag is cleared.
        editMode = false;
        if(pictureFragment!=null){
            pictureFragment.reset();
            if(pictureFragment.adapter!=null){
                pictureFragment.adapter.setSelectMode(false);
            }
        }
        if(videoFragment!=null){
            videoFragment.reset();
            if(videoFragment.adapter!=null){
                videoFragment.adapter.setSelectMode(false);
            }
        }

    }

    private void initViews() {
        viewPager = (NoScrollViewPager) findViewById(R.id.local_pager);
        // With only two pages, a limit of one keeps both fragments alive whichever page is shown.
        viewPager.setOffscreenPageLimit(1);
        rightView = (TextView) findViewById(R.id.medie_rightView);
        leftView = (TextView) findViewById(R.id.medie_leftView);
        leftView.setBackgroundResource(R.drawable.ic_chevron_left_black_24dp);

        videoTab = (TextView) findViewById(R.id.media_video);
        pictureTab = (TextView) findViewById(R.id.media_pic);
        // These two text views are the visible tab buttons, and onClick reads each one's tag as a
        // page index.
        videoTab.setOnClickListener(this);
        pictureTab.setOnClickListener(this);

        rightView.setText(R.string.local_playback_list_edit);
        rightView.setBackgroundColor(ContextCompat.getColor(Utils.getContext(),R.color.transparent));
        rightView.setOnClickListener(this);
        leftView.setOnClickListener(this);

        inflater = LayoutInflater.from(Utils.getContext());

        viewPager.addOnPageChangeListener(this);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(Utils.getContext(), getSupportFragmentManager(), R.id.local_pager);
        tabHost.setOnTabChangedListener(this);

        // One tab per title; fragmentClasses, tabTitles and the pager's fragment list share the
        // same index order.
        for (int index = 0, length = tabTitles.length; index < length; index++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(getResources().getString(tabTitles[index])).setIndicator(createTabView(index));
            tabHost.addTab(tabSpec, fragmentClasses[index], null);
            // Each pass overwrites the host's tag, so after the loop it holds the last index, 1.
            tabHost.setTag(index);
            tabHost.getTabWidget().getChildAt(index).setBackgroundResource(R.drawable.selector_tab_background_choosed);
        }
    }

    private void initFragments() {
        fragmentList = new ArrayList<>();

        pictureFragment = new FragmentLocalPicture();
        // Each fragment reports long clicks back to this activity through the listener set here.
        pictureFragment.setListener(this);

        videoFragment = new FragmentLocalVideo();
        videoFragment.setListener(this);

        fragmentList.add(pictureFragment);
        fragmentList.add(videoFragment);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Runs on every scroll callback, so the empty check and the list refresh repeat while a
        // page is dragged or settles.
        refreshEmptyState(position);
    }

    /**
     * 判断数据列表是否为空
     * @param position 当前的tab的下标
     */
    private void refreshEmptyState(int position) {
        // Each branch queries its fragment's distinct dates for its own table, up to twice. A null
        // or empty result shows the placeholder with the no-picture or no-video image, and any
        // other result hides it and refreshes the list. Positions other than 0 and 1 do nothing.
        if (position == 0) {
            if (pictureFragment != null) {
                if (pictureFragment.getDistinctDates("com_vs98_tsapp_db_Pcture") == null || pictureFragment.getDistinctDates("com_vs98_tsapp_db_Pcture").size() == 0) {
                    if (pictureFragment.no_img != null && pictureFragment.No_res_image != null) {
                        pictureFragment.no_img.setVisibility(View.VISIBLE);
                        pictureFragment.No_res_image.setBackgroundResource(R.drawable.no_picture);
                    }
                } else {
                    if (pictureFragment.no_img != null) {
                        pictureFragment.no_img.setVisibility(View.GONE);
                    }
                    pictureFragment.refresh();
                }
            }
        } else if (position == 1) {
            if (videoFragment != null) {
                if (videoFragment.getDistinctDates("com_vs98_tsapp_db_VideoModel") == null ||
                        videoFragment.getDistinctDates("com_vs98_tsapp_db_VideoModel").size() == 0) {
                    if (videoFragment.no_img != null && videoFragment.No_res_image != null) {
                        videoFragment.no_img.setVisibility(View.VISIBLE);
                        videoFragment.No_res_image.setBackgroundResource(R.drawable.no_video);
                    }
                } else {
                    if (videoFragment.no_img != null) {
                        videoFragment.no_img.setVisibility(View.GONE);
                    }
                    videoFragment.refresh();
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only pages 0 and 1 have a tab.
        if (position > 1) {
            return;
        }

        TabWidget widget = tabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        // Blocking descendant focus keeps the tab widget's children from taking focus during the
        // switch, and the old setting is restored right after. setCurrentTab then reaches
        // onTabChanged, which sets the pager to the same page.
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        tabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Takes the index from the host rather than parsing tabId, which is the tab's title
        // string.
        int position = tabHost.getCurrentTab();
        viewPager.setCurrentItem(position);
        // Position 0 gives the picture button white text on its dark background and the video
        // button the app color on white; position 1 swaps them.
        if (position == 0) {
            videoTab.setTextColor(ContextCompat.getColor(Utils.getContext(),R.color.app_main_bg));
            videoTab.setBackgroundResource(R.drawable.tab_item_bg_white_video);
            pictureTab.setTextColor(Color.WHITE);
            pictureTab.setBackgroundResource(R.drawable.tab_item_bg_black_pic);
        } else if (position == 1) {
            videoTab.setTextColor(Color.WHITE);
            videoTab.setBackgroundResource(R.drawable.tab_item_bg_black_video);
            pictureTab.setTextColor(ContextCompat.getColor(Utils.getContext(),R.color.app_main_bg));
            pictureTab.setBackgroundResource(R.drawable.tab_item_bg_white_pic);
        }

        // Switching tabs takes the tab being left out of select mode. Going to videos clears the
        // picture list, and going to pictures clears the video list. In either case editMode is
        // cleared, as long as that fragment exists.
        if (position == 1) {
            if (pictureFragment != null) {
                if (pictureFragment.adapter != null && pictureFragment.adapter.selectMode) {
                    pictureFragment.adapter.setSelectMode(false);
                    rightView.setText(R.string.local_playback_list_edit);
                    leftView.setText("");
                }
                editMode = false;

                pictureFragment.reset();
            }
        } else if (position == 0) {
            if (videoFragment != null) {
                if (videoFragment.adapter != null&&videoFragment.adapter.selectMode) {
                    videoFragment.adapter.setSelectMode(false);
                    rightView.setText(R.string.local_playback_list_edit);
                    leftView.setText("");
                }
                editMode = false;
                videoFragment.reset();
            }
        }

        // With editMode false, both edit bars are hidden, whichever tab is current.
        if(!editMode){
            if(videoFragment!=null){
                    videoFragment.optionView.setVisibility(View.GONE);
            }
            if (pictureFragment!=null){
                pictureFragment.optionView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 切换编辑模式.
     *
     * @param position 表示当前位置
     */
    public void toggleEditMode(int position) {
        // The current adapter's selectMode picks the direction. When it is set, it is cleared, the
        // bar is hidden and the right button reads the edit label again. When it is clear, it is
        // set, the bar is shown and the right button shows R.string.no. A fragment without an
        // adapter is left as it is, though refreshEmptyState still runs at the end.
        if (position == 0) {
            if (pictureFragment != null && pictureFragment.adapter != null) {
                if (pictureFragment.adapter.selectMode) {
                    pictureFragment.adapter.setSelectMode(false);
                    pictureFragment.optionView.setVisibility(View.GONE);
                    rightView.setText(R.string.local_playback_list_edit);
                    leftView.setText("");
                } else {
                    pictureFragment.adapter.setSelectMode(true);
                    rightView.setText(R.string.no);
                    leftView.setText("");
                    pictureFragment.optionView.setVisibility(View.VISIBLE);
                    // The picture edit bar uses del_img and share_img, while the video bar
                    // below shows only del_imgbtn. Every delete path goes through
                    // deleteSelected.
                    pictureFragment.del_imgbtn.setVisibility(View.GONE);
                    // The listeners are set again each time edit mode is entered; each
                    // setOnClickListener call replaces the previous listener.
                    pictureFragment.del_img.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            deleteSelected();
                        }
                    });
                    pictureFragment.share_img.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            pictureFragment.sendtoFriend();
                        }
                    });
                }

                // Read before the flip, so editMode ends equal to the new isEdit value.
                editMode = !pictureFragment.isEdit;
                pictureFragment.isEdit = !pictureFragment.isEdit;
                pictureFragment.reset();
            }
        } else if (position == 1) {
            if (videoFragment != null && videoFragment.adapter != null) {
                if (videoFragment.adapter.selectMode) {
                    videoFragment.optionView.setVisibility(View.GONE);
                    videoFragment.adapter.setSelectMode(false);
                    rightView.setText(R.string.local_playback_list_edit);
                    leftView.setText("");
                } else {
                    videoFragment.adapter.setSelectMode(true);
                    rightView.setText(R.string.no);
                    leftView.setText("");
                    videoFragment.optionView.setVisibility(View.VISIBLE);
                    videoFragment.del_imgbtn.setVisibility(View.VISIBLE);
                    videoFragment.del_img.setVisibility(View.GONE);
                    videoFragment.share_img.setVisibility(View.GONE);
                    videoFragment.del_imgbtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            deleteSelected();
                        }
                    });
                }

                // For example, isEdit false becomes true and editMode becomes true, so
                // deleteSelected will act on the video list.
                editMode = !videoFragment.isEdit;
                videoFragment.isEdit = !videoFragment.isEdit;
                videoFragment.reset();
            }
        }
        // Runs in both directions, so after a delete the list is refreshed, or the placeholder is
        // shown once the list is empty.
        refreshEmptyState(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.media_pic:
            case R.id.media_video:
                // The tag must be a String holding the page index, such as "0" or "1", or this
                // line throws. Moving the pager then updates the tab host through onPageSelected.
                int position = Integer.valueOf((String) v.getTag());
                viewPager.setCurrentItem(position);
                break;
            case R.id.medie_rightView:
                int currentTab = tabHost.getCurrentTab();
                // Edit mode is refused while the current tab's list has no dates, and both tabs
                // show the same no_pic toast.
                if (currentTab == 0) {
                    if (pictureFragment != null) {
                        if (pictureFragment.getDistinctDates("com_vs98_tsapp_db_Pcture") == null
                                || pictureFragment.getDistinctDates("com_vs98_tsapp_db_Pcture").size() == 0) {
                            ToastUtils.showLongToastSafe(R.string.no_pic);
                            return;
                        }
                        toggleEditMode(currentTab);
                    }
                } else if (currentTab == 1) {
                    if (videoFragment != null) {
                        if (videoFragment.getDistinctDates("com_vs98_tsapp_db_VideoModel") == null
                                || videoFragment.getDistinctDates("com_vs98_tsapp_db_VideoModel").size() == 0) {
                            ToastUtils.showLongToastSafe(R.string.no_pic);
                            return;
                        }
                        toggleEditMode(currentTab);
                    }
                }
                break;
            case R.id.medie_leftView:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    private void deleteSelected() {

        // Acts only in edit mode. It stops with a toast when the current tab's fragment exists but
        // has nothing selected.
        if (!editMode) {
            return;
        }
        // The confirm handler uses the tab captured here, while the cancel handler reads the
        // current tab again when it is clicked.
        final int tab = tabHost.getCurrentTab();
        if (tab == 0) {
            if (pictureFragment != null&&(pictureFragment.selectedItems==null||pictureFragment.selectedItems.size()==0)) {
                ToastUtils.showLongToastSafe(R.string.local_playback_list_no_choose);
                return;
            }
        } else if (tab == 1) {
            if (videoFragment != null&&(videoFragment.selectedItems==null||videoFragment.selectedItems.size()==0)) {
                ToastUtils.showLongToastSafe(R.string.local_playback_list_no_choose);
                return;
            }
        }

        // A confirmation dialog anchored at the bottom with a 10 dp margin; its hint reads
        // really_delete, "no" cancels and "yes" deletes.
        NiceDialog.init()
                .setLayoutId(R.layout.del_dialog_item)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        holder.setText(R.id.hint, getResources().getString(R.string.really_delete));
                        holder.setOnClickListener(R.id.no, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Cancelling also leaves edit mode: the toggle takes the current
                                // list out of select mode, then editMode is forced false.
                                toggleEditMode(tabHost.getCurrentTab());
                                editMode = false;
                            }
                        });
                        holder.setOnClickListener(R.id.yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                if (tab == 0) {
                                    if (pictureFragment != null) {
                                        // The picture fragment deletes its selection with the
                                        // "FilePath" argument, and the video fragment below uses
                                        // "VideoPath". After each, the toggle leaves edit mode,
                                        // and the adapter is reloaded with the remaining dates and
                                        // redrawn.
                                        pictureFragment.deleteSelectedItems("FilePath");
                                        toggleEditMode(tab);
                                        pictureFragment.adapter.setDates(pictureFragment.getDistinctDates("com_vs98_tsapp_db_Pcture"));
                                        pictureFragment.adapter.notifyDataSetChanged();
                                    }
                                } else if (tab == 1) {
                                    if (videoFragment != null) {
                                        videoFragment.deleteSelectedItems("VideoPath");
                                        toggleEditMode(tab);
                                        videoFragment.adapter.setDates(videoFragment.getDistinctDates("com_vs98_tsapp_db_VideoModel"));
                                        videoFragment.adapter.notifyDataSetChanged();
                                    }
                                }
                                // Forced false whatever the toggle above set.
                                editMode = false;
                            }
                        });
                    }
                })
                .setMargin(ConvertUtils.dp2px(10.0F))
                .setShowBottom(true)
                .show(getSupportFragmentManager());
    }


    /**
     * 创建一个导航按钮
     */
    private View createTabView(final int pos) {
        // Inflated without a parent and hidden, so the tab host's own indicators never show; the
        // title is still set from tabTitles.
        View view = inflater.inflate(R.layout.tab_content, null);
        view.setVisibility(View.GONE);
        TextView tabMain = (TextView) view.findViewById(R.id.tab_textview);
        tabMain.setText(tabTitles[pos]);
        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back while editing takes both lists out of select mode and consumes the key instead
            // of closing the activity; otherwise the default handling runs.
            if (editMode) {
                if(pictureFragment!=null){
                    pictureFragment.optionView.setVisibility(View.GONE);
                    pictureFragment.reset();
                    if(pictureFragment.adapter!=null){
                        pictureFragment.adapter.setSelectMode(false);
                    }
                }
                if(videoFragment!=null){
                    videoFragment.optionView.setVisibility(View.GONE);
                    videoFragment.reset();
                    if(videoFragment.adapter!=null){
                        videoFragment.adapter.setSelectMode(false);
                    }
                }
                // editMode is true here, so this flip sets it false.
                editMode = !editMode;
                rightView.setText(R.string.local_playback_list_edit);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPictureLongClick(View view, String path) {
        // A long click on either list toggles edit mode for whichever tab is current; the view and
        // path are not used.
        toggleEditMode(tabHost.getCurrentTab());
    }

    @Override
    public void onVideoLongClick(View view, String path) {
        toggleEditMode(tabHost.getCurrentTab());
    }
}
