/*
 * Lists locally saved pictures grouped by distinct date and opens a full-screen, swipeable preview
 * when an image is tapped outside selection mode. The dates come from getDistinctDates on the
 * picture table, and onResume re-queries them so the list follows files added or removed while the
 * fragment was hidden. Long presses go to the outer PictureActionListener, and selection changes
 * feed the base class's selectedItems. reset clears that list and the adapter's own paths
 * together.
 */
package com.vs98.tsapp;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vs98.tsapp.adapter.PictureDateAdapter;
import com.vs98.tsapp.adapter.SlidPageAdapter;
import com.vs98.tsapp.bean.ImageBean;
import com.vs98.tsapp.util.StatusBarUtils;

import java.util.List;

public class FragmentLocalPicture extends BaseLocalMediaFragment {

    public PictureDateAdapter adapter;
    public PictureActionListener listener;
    public ViewPager viewPager;

    public void setListener(PictureActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void initViews() {
        adapter = new PictureDateAdapter(getContext());
        // The table name must match the one used in refresh, or the two would list different data.
        adapter.setDates(getDistinctDates("com_vs98_tsapp_db_Pcture"));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new PictureDateAdapter.PictureActionListener() {
            @Override
            public void onImageClick(View view, List<ImageBean> imageBeans, int position) {
                // In selection mode a tap only toggles selection inside the adapter, so no preview
                // opens.
                if (!adapter.selectMode) {
                    showPreview(view, imageBeans, position);
                }
            }

            @Override
            public void onImageLongClick(View view, String imgPath) {
                if (listener != null) listener.onPictureLongClick(view, imgPath);
            }

            @Override
            public void onSelectChanged(ImageBean imageBean) {
                updateSelectedList(imageBean);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void showPreview(View view, final List<ImageBean> imageBeans, final int position) {
        // The status bar turns black while the preview covers the screen and returns to the app
        // background color when the window is dismissed.
        StatusBarUtils.setStatusBarColor(getActivity(), R.color.black);
        View contentView = View.inflate(getContext(), R.layout.picturebrow_viewpager, null);
        final TextView tvPage = (TextView) contentView.findViewById(R.id.tvCountPage);
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(true);
        // With a non-null background the popup can close on an outside touch or the back key on
        // older platform versions.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.update();
        window.setTouchable(true);
        window.setFocusable(true);
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                StatusBarUtils.setStatusBarColor(getActivity(), R.color.app_main_bg);
            }
        });
        final RelativeLayout relPop = (RelativeLayout) contentView.findViewById(R.id.popwind);
        // The counter is 1-based: opening the third of eight images shows "3 / 8", and
        // onPageSelected keeps it in step while swiping.
        tvPage.setText((position + 1) + " / " + imageBeans.size());
        viewPager = (ViewPager) contentView.findViewById(R.id.popwind_viewpager);
        SlidPageAdapter slidPageAdapter = new SlidPageAdapter(imageBeans, window);
        slidPageAdapter.setActivity(getActivity());
        slidPageAdapter.setContainer(relPop);
        viewPager.setAdapter(slidPageAdapter);
        // Set after the adapter so that the requested page exists.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tvPage.setText((position + 1) + " / " + imageBeans.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void reset() {
        // Calling this before initViews has created the adapter does nothing.
        if (adapter == null) return;
        // The adapter's paths and the fragment's selectedItems are cleared together so the two
        // selection stores stay in step.
        adapter.selectedPaths.clear();
        this.selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        // Before initViews this does nothing; initViews loads the first dates itself.
        if (adapter != null) {
            adapter.setDates(getDistinctDates("com_vs98_tsapp_db_Pcture"));
            adapter.notifyDataSetChanged();
        }
    }

    public interface PictureActionListener {
        void onPictureLongClick(View view, String path);
    }

}
