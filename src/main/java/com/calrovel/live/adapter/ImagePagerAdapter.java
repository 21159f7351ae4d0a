/*
 * Supplies banner pages to a CarouselViewPager. Each page is a new ImageView that Glide fills from
 * a BannerModel image URL, and tapping it passes that banner to the listener. getRealCount reports
 * the number of banners, or 0 when the list is null.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calrovel.live.R;
import com.calrovel.live.view.CarouselViewPager;
import com.galmeto.base.bean.user.BannerModel;

import java.util.ArrayList;

public class ImagePagerAdapter extends CarouselPagerAdapter<CarouselViewPager> {
    private setOnClickListener listener;
    private Context context;
    private ArrayList<BannerModel> banners = new ArrayList<>();

    public interface setOnClickListener {

        void onBannerClick(BannerModel bannerModel);
    }

    public ImagePagerAdapter(Context context, CarouselViewPager viewPager, ArrayList<BannerModel> data, setOnClickListener listener) {
        super(viewPager);
        this.banners = data;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getRealCount() {
        return banners != null ? banners.size() : 0;
    }



    @Override
    public Object instantiatePage(ViewGroup container, int position) {
        final ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The default drawable is shown while the image loads and also if loading fails.
        Glide.with(imageView.getContext()).load(banners.get(position).getImg())
                .apply(new RequestOptions().placeholder(R.drawable.defult).error(R.drawable.defult).centerCrop())
                .into(imageView);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(72, 72));
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // This method adds the view to the container and also returns it as the page object.
        container.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The click uses the position captured when the page was created. It indexes
                    // banners directly, so it relies on the list keeping the same order after the
                    // page is built.
                    listener.onBannerClick(banners.get(position));
                }
            }
        });
        return imageView;
    }
}
