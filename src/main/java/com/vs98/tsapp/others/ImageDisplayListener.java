/*
 * One shared listener for the image loader that fades a thumbnail in the first time its URI loads
 * into an ImageView and shows it plainly afterwards.
 */
package com.vs98.tsapp.others;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The image loader's listener for thumbnails: an image fades in the first time it is shown.
 */
public class ImageDisplayListener extends SimpleImageLoadingListener {
    private static final ImageDisplayListener instance = new ImageDisplayListener();
    private final Set<String> shown = Collections.synchronizedSet(new HashSet<String>());

    public static ImageDisplayListener get() {
        return instance;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // shown.add returns false for a URI already seen, so each URI fades once per process run;
        // the set is synchronized because the one instance serves every load.
        if (loadedImage != null && view instanceof ImageView && shown.add(imageUri)) {
            FadeInBitmapDisplayer.animate(view, 500);
        }
    }
}
