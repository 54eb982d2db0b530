/*
 * Pager adapter that shows one image per page from a list of URLs or paths, loaded with Glide into
 * an inflated pager_item layout with a cross-fade. Each page's progress bar is hidden once Glide
 * either delivers the image or fails. Pages are keyed by their own view: instantiateItem adds and
 * returns it, destroyItem removes it, and isViewFromObject compares by identity.
 */
package com.welnotro.web.easyrepost;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;

public class MyPager extends PagerAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes show up after
     * notifyDataSetChanged.
     */
    private ArrayList<String> imageList;
    private Context context;
    private final File ImageDirectory;

    public MyPager(Context context, ArrayList<String> imageList) {
        this.imageList = imageList;
        this.context = context;
        ImageDirectory = new File(Environment.getExternalStorageDirectory(), AllStaticData.RootDirectory + File.separator + AllStaticData.ImageDirectory + File.separator);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without a parent; container.addView below attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.pager_item, null);
        ImageView imageView = view.findViewById(R.id.image);
        ProgressBar progressBar = view.findViewById(R.id.progress);

        // Load the image with Glide
        String url = imageList.get(position);

        // Both listener callbacks return false, so Glide still sets the image, or handles the
        // error, on imageView itself.
        Glide.with(context)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE); // Hide the progress bar when the image is loaded
                        return false;
                    }
                })
                .transition(DrawableTransitionOptions.withCrossFade()) // cross-fade animation
                .into(imageView);



        // The same view is returned as the page key, which isViewFromObject and destroyItem rely
        // on.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count follows the list size at each call.
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return object == view;
    }
}
