package com.vs98.tsapp.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs98.tsapp.R;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.others.RoundCornerImageView;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.SharedPrefUtils;

import java.util.List;

/**
 * Shows device cards in a ViewPager, two per screen. Each card, inflated from gallery_item, shows
 * the device name and an online or offline label with a matching checkbox, both taken from
 * isReady. It also shows a thumbnail decoded from the path stored in the default preferences under
 * the device ID. Tapping the thumbnail reports the position and device node to the
 * OnItemActionListener set through setListener.
 */
public class VPAdapter<T extends NetDevManager.DeviceNode> extends PagerAdapter {


    private List<T> items;

    /**
     * items must not be null, because getCount calls size on it without a check.
     */
    public VPAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public float getPageWidth(int position) {

        // Each page takes half the pager's width, so two cards are visible side by side.
        return 1 / 2f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.gallery_item, container, false);
        final RoundCornerImageView imageView = (RoundCornerImageView) view.findViewById(R.id.imageview);
        CheckBox isOnline = (CheckBox) view.findViewById(R.id.gallery_isOnline_point);
        TextView textView = (TextView) view.findViewById(R.id.gallery_tv_min);
        TextView dev_name = (TextView) view.findViewById(R.id.gallery_dev_name);
        final NetDevManager.DeviceNode node = items.get(position);
        if (node.isReady()) {
            // Online text is pure green and offline text is black.
            textView.setTextColor(Color.rgb(0, 255, 0));
            textView.setText(R.string.main_online);
            isOnline.setChecked(true);
        } else {
            textView.setTextColor(Color.rgb(0, 0, 0));
            textView.setText(R.string.main_offline);
            isOnline.setChecked(false);
        }
        dev_name.setText(node.getDevName());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.onItemAction(position, node);
            }
        });
        String imgCache = SharedPrefUtils.getString(container.getContext(), node.getDevID(), "");
        if (AppUtils.fileExists(imgCache)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves each dimension, so a 1280x720 snapshot decodes as 640x360.
            // RGB_565 stores 2 bytes per pixel instead of 4, so memory drops to an eighth of a
            // full ARGB decode.
            options.inSampleSize = 2;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(imgCache, options);
            // A square bitmap is shown whole with CENTER_INSIDE; any other shape, or a failed
            // decode, fills the view with CENTER_CROP.
            if (bitmap == null || bitmap.getWidth() != bitmap.getHeight()) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // When there is no cached file, the card shows a built-in drawable as its background.
            imageView.setBackgroundResource(R.drawable.tulips);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    private Bitmap bitmap;
    private OnItemActionListener listener;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

}
