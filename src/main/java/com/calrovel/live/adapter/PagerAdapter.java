/*
 * Pages live-room covers: each position inflates a new view_room_item view and loads
 * lives.get(position)'s cover into its image.
 */
package com.calrovel.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrovel.live.R;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.galmeto.base.bean.live.LiveModel;

import java.util.ArrayList;

public class PagerAdapter extends android.support.v4.view.PagerAdapter {
    private ArrayList<LiveModel> lives;
    public  PagerAdapter( ArrayList<LiveModel> lives){
        // Starts from an empty list so that getCount works when null is passed.
        this.lives=new ArrayList<>();;
       if(lives!=null){
           this.lives=lives;
       }
    }

    /**
     * A null list is ignored, but the refresh still runs.
     */
    public void setLives(ArrayList<LiveModel> lives) {
        if(lives!=null){
            this.lives=lives;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.lives.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_room_item, null);
        // The position is stored as the view id so that destroyItem can find this page by id
        // later.
        view.setId(position);
        ImageView anchor_img = (ImageView)view.findViewById(R.id.anchor_img);
         GlideHelper.loadCover(anchor_img,lives.get(position).getCover());

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(container.findViewById(position));
    }

    /**
     * POSITION_NONE makes ViewPager destroy and rebuild every page on notifyDataSetChanged, so
     * setLives reloads all covers.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
