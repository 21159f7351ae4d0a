/*
 * Pages banner images for a ViewPager, with the page count kept apart from the banner list. The
 * list constructors set count to banners.size(). The count-only constructor starts with no
 * banners, so its pages show no image, and increaseCount and decreaseCount change the count and
 * refresh. Each page inflates item_recommend_page, loads its banner through Glide and forwards
 * image taps to the optional callback.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrovel.live.R;
import com.galmeto.base.bean.user.BannerModel;

import java.util.ArrayList;

public class PicAdapter extends android.support.v4.view.PagerAdapter {

    private Context context;
    private ArrayList<BannerModel> banners;
    private AdapterCallBack callBack;

    /**
     * banners must be non-null, since its size is read here.
     */
    public PicAdapter(Context context, ArrayList<BannerModel> banners) {
        this.context = context;
        this.banners = banners;
        this.count = banners.size();
    }

    public PicAdapter(Context context, ArrayList<BannerModel> banners, AdapterCallBack callBack) {
        this.context = context;
        this.banners = banners;
        this.count = banners.size();
        this.callBack = callBack;
    }

    private int count;

    /**
     * No context is kept here, so instantiateItem inflates from the container's context. The empty
     * banner list keeps the Glide call from running with a null context.
     */
    public PicAdapter(int count) {
        this.banners = new ArrayList<>();
        this.count = count;
    }

    /**
     * Holds the position last passed to instantiateItem. ViewPager may call that for neighbouring
     * pages as well as for the page on screen.
     */
    private int currentPosition;

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context != null ? context : container.getContext()).inflate(R.layout.item_recommend_page, container, false);
        ImageView image = view.findViewById(R.id.image);
        TextView imageDesc = view.findViewById(R.id.image_desc);
        currentPosition = position;
        // When banners is non-empty, count must not exceed its size, because banners.get(position)
        // runs for every page.
        if (banners.size() > 0) {
            Glide.with(context).load(banners.get(position).getImg())
                    .thumbnail(0.1f)
                    .into(image);

            imageDesc.setText(banners.get(position).getTitle());
            imageDesc.setVisibility(View.GONE);
        }
        // The callback gets no position, only the fact that a page image was tapped.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callBack!=null){
                    callBack.onItemClick();
                }
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * 增加count 后刷新数据
     */
    public void increaseCount() {
        count++;
        notifyDataSetChanged();
    }
    /**
     * Clamped at zero, e.g. count 0 drops to -1 and is set back to 0.
     */
    public void decreaseCount() {
        count--;
        count=count<0?0:count;
        notifyDataSetChanged();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    /**
     * Draws an anti-aliased rounded rectangle of radius r, then draws the source with SRC_IN so it
     * shows only inside that shape. The corners of the same-size ARGB_8888 output stay
     * transparent.
     */
    public Bitmap toRoundedBitmap(Bitmap bitmap, int r) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
                .getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);
        return output;
    }

    public interface AdapterCallBack{
        void onItemClick();
    }

}
