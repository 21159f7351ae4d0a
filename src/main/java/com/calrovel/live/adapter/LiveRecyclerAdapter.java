/*
 * Binds LiveModel items into recycler rows whose layout and content depend on the type string
 * passed to the constructor. bindItem first handles "rm", "xx", "cy" and "gxx" in a switch. It
 * then adds extra binding for "gz" and click handling for "gxx", and finally sets the host's
 * username on every row. Cover sizes are computed from the screen width. Listeners and the current
 * user id come through setters and are read when a row is bound or clicked.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quararen.imageloader.ImageLoader;
import com.quararen.imageloader.config.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.ScreenUtils;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.env.ConstantCacha;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class LiveRecyclerAdapter extends CommonAdapter {
    private List<LiveModel> liveList;
    private Context context;
    /**
     * Uid of the current user, set through setCurrentUid. In "gxx" rows, a host with this uid is
     * marked as followed.
     */
    private String currentUid = "";
    private onClickInfoListener infoListener;
    private onReMenClickListener reMenListener;
    private String type;
    /**
     * tags and tagImages are parallel arrays: one random index picks both a label text and its
     * background. The index comes from Math.random()*4, so each array needs at least four entries.
     */
    String[] tags = new String[]{"音乐才女", "歌唱仙女", "舞蹈天后", "清纯可爱"};
    int[] tagImages = new int[]{R.drawable.hot_music_bg, R.drawable.hot_sing_girl, R.drawable.hot_dance_girl, R.drawable.hot_beauty_girl};
    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        bindItem(holder, (LiveModel) item, position);
    }

    public LiveRecyclerAdapter(Context context, int layoutId, List<LiveModel> datas, String type) {
        super(context, layoutId, datas);
        this.context = context;
        this.type = type;
        liveList = datas;
    }

    @Override
    public int getItemCount() {
        return liveList.size();
    }

    // 在这里实现布局中控件与数据加载
    protected void bindItem(final ViewHolder holder, final LiveModel item, final int position) {
        // Switching on a null String throws NullPointerException, so type must be set. Types not
        // listed skip the switch, and "gz" is handled only by the block after it.
        switch (type) {
            case "rm":
                ViewGroup.LayoutParams itemViewParams = holder.getView(R.id.live_cover).getLayoutParams();
                // Cover height is half the screen width minus 8dp. On a 1080px screen where 8dp is
                // 24px, that gives 540 - 24 = 516px.
                itemViewParams.height = ScreenUtils.getScreenWidth(context) / 2 - ScreenUtils.dp2px(context, 8.0F);
                holder.getView(R.id.live_cover).setLayoutParams(itemViewParams);
                ImageLoader.with(context).load(item.getCover()).diskCacheStrategy(DiskCacheStrategy.ALL).into(((ImageView) holder.getView(R.id.live_cover)));
                String address = item.getLbs().getAddress();
                // The hot header and the label shift apply only when isXBCharge is true and
                // isReCharge is false. In any other state, both are left as the row last had them.
                if (!ConstantCacha.isXBCharge || ConstantCacha.isReCharge){

                }else {
                    // Only positions 2 and 3 get the hot header image, sized to match the cover
                    // height.
                    if (position == 2 || position ==3){
                        //热门头图
                        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) holder.getView(R.id.image_hothead).getLayoutParams();
                        imageParams.height = (ScreenUtils.getScreenWidth(context) / 2 - ScreenUtils.dp2px(context, 8.0F));
                        holder.getView(R.id.image_hothead).setLayoutParams(imageParams);
                        //显示View热门头图
                        holder.getView(R.id.image_hothead).setVisibility(View.VISIBLE);
                        //设置标签向下位移
                        RelativeLayout.LayoutParams roomNameParams = (RelativeLayout.LayoutParams) holder.getView(R.id.tv_label).getLayoutParams();
                        // The label's original top margin is saved once in a view tag before its
                        // first shift. Recycled rows at other positions can then restore it.
                        if (holder.getView(R.id.tv_label).getTag(R.id.tv_label) == null) {
                            holder.getView(R.id.tv_label).setTag(R.id.tv_label, roomNameParams.topMargin);
                        }
                        roomNameParams.topMargin = UIUtil.dip2px(context,18.0);
                        holder.getView(R.id.tv_label).setLayoutParams(roomNameParams);
                    }else {
                        holder.getView(R.id.image_hothead).setVisibility(View.GONE);
                        // A recycled row that was shifted earlier gets its saved margin back. A
                        // row that was never shifted has no tag and keeps its current margin.
                        Object labelTop = holder.getView(R.id.tv_label).getTag(R.id.tv_label);
                        if (labelTop != null) {
                            RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) holder.getView(R.id.tv_label).getLayoutParams();
                            labelParams.topMargin = (Integer) labelTop;
                            holder.getView(R.id.tv_label).setLayoutParams(labelParams);
                        }
                    }
                }
                // An empty address hides the field and clears its text, so a recycled row shows no
                // leftover address.
                if (address.isEmpty()) {
                    holder.setVisible(R.id.strAddress, false);
                    holder.setText(R.id.strAddress, "");
                } else {
                    holder.setVisible(R.id.strAddress, true);
                    holder.setText(R.id.strAddress, item.getLbs().getAddress());
                }
                /*加密*/
                if (item.getRoom_password() != null && item.getRoom_password().equals("1")) {
                    holder.getView(R.id.iv_scret_img).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.iv_scret_img).setVisibility(View.GONE);
                }

                /*是否在pk中*/
                if (!TextUtils.isEmpty(item.getPk_uid())) {
                    // A non-empty pk_uid shows ivLivePk with the image from pk_uid_avatar.
                    // TextUtils.isEmpty also treats null as empty.
                    holder.getView(R.id.ivLivePk).setVisibility(View.VISIBLE);
                    ImageLoader.with(context).load(item.getPk_uid_avatar()).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) holder.getView(R.id.ivLivePk));

                } else {
                    holder.getView(R.id.ivLivePk).setVisibility(View.GONE);
                }
                /*点击封面*/
                if (reMenListener != null) {
                    // The cover click is only attached when reMenListener is non-null at bind
                    // time. It passes the row position and the cover view.
                    holder.setOnClickListener(R.id.live_cover, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reMenListener.onItemClick(position, ((ImageView) holder.getView(R.id.live_cover)));
                        }
                    });
                }
                TextView  tv_label = holder.getView(R.id.tv_label);
                // Positions 2 to 5 get a label chosen by (int)(Math.random()*4), which is 0 to 3,
                // so the label can change each time the row is rebound. Other positions hide the
                // label.
                if(1<position&&position <= 5) {
                    int i = (int) (Math.random()*4);
                    tv_label.setText(tags[i]);
                    tv_label.setVisibility(View.VISIBLE);
                    tv_label.setBackgroundResource(tagImages[i]);
                }else {
                    tv_label.setVisibility(View.GONE);
                }

                holder.setText(com.luobo.video.R.id.nickname, item.getHost().getUsername());

                break;
            case "xx":
                ViewGroup.LayoutParams itemViewParams1 = holder.getView(R.id.live_cover).getLayoutParams();
                // Three-column cover: width is a third of the screen and height is a third minus
                // 8dp. On a 1080px screen where 8dp is 24px, the cover is 360 by 336.
                itemViewParams1.width = ScreenUtils.getScreenWidth(context) / 3;
                itemViewParams1.height = (ScreenUtils.getScreenWidth(context) / 3 - ScreenUtils.dp2px(context, 8.0F));
                holder.getView(R.id.live_cover).setLayoutParams(itemViewParams1);
                ((SimpleDraweeView) holder.getView(R.id.live_cover)).setImageURI(item.getCover());

                if (item.getRoom_password() != null && item.getRoom_password().equals("1")) {
                    holder.getView(R.id.iv_scret_img).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.iv_scret_img).setVisibility(View.GONE);
                }

                // A null or empty address shows "未知" instead.
                if (TextUtils.isEmpty(item.getLbs().getAddress())) {
                    holder.setText(R.id.tv_location, "未知");
                } else {
                    holder.setText(R.id.tv_location, item.getLbs().getAddress());
                }
                // Shows the watch count between fixed text, for example "·25人观看" for 25 viewers.
                holder.setText(R.id.tv_look_num, "·" + item.getWatchCount() + "人观看");
                holder.setText(R.id.iv_charm_level, String.valueOf(item.getAnchor_level()));


                break;
            case "cy":
                ViewGroup.LayoutParams itemViewParams2 = holder.getView(R.id.live_cover).getLayoutParams();
                // Square cover, half the screen width on each side.
                itemViewParams2.height = ScreenUtils.getScreenWidth(context) / 2;
                itemViewParams2.width = ScreenUtils.getScreenWidth(context) / 2;
                holder.getView(R.id.live_cover).setLayoutParams(itemViewParams2);
                ImageLoader.with(context).load(item.getCover()).diskCacheStrategy(DiskCacheStrategy.ALL).into(((ImageView) holder.getView(R.id.live_cover)));
                if (item.getLbs().getAddress().isEmpty()) {
                    holder.setText(R.id.strAddress, "");
                } else {
                    holder.setText(R.id.strAddress, item.getLbs().getAddress());
                }
                /*加密*/
                if (item.getRoom_password() != null && item.getRoom_password().equals("1")) {
                    holder.getView(R.id.iv_scret_img).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.iv_scret_img).setVisibility(View.GONE);
                }
                break;
            case "gxx":
                holder.setText(R.id.familyName, item.getFamily());
                GlideHelper.loadImage((ImageView) holder.getView(R.id.live_cover), item.getCover());
                break;
        }

        // "gz" rows add only the lock icon, the host avatar and a sound GIF.
        if (type.equals("gz")) {
            if (item.getRoom_password() != null && item.getRoom_password().equals("1")) {
                holder.getView(R.id.iv_scret_img).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.iv_scret_img).setVisibility(View.GONE);
            }
            String headImage = item.getHost().getAvatar();
            GlideHelper.loadImage((ImageView) holder.getView(R.id.headImg), headImage);
            ImageView imageView = holder.getView(R.id.iv_gif_anim);
            // The sound GIF shows on every row while the whole list has eight or fewer items. With
            // nine or more items, every row hides it.
            if (liveList.size() <= 8) {
                imageView.setVisibility(View.VISIBLE);
                loadSoundGif(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }

        }

        if (this.type.equals("gxx")) {
            // Sets follow on the model itself when the host is the current user, so the flag stays
            // on the item after this row is gone.
            if (currentUid.equals(item.getHost().getUid())) {
                item.setFollow(true);
            }
            ((ImageView) holder.getView(R.id.live_cover)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // infoListener is read at click time, so setOnClickInfoListener can be called
                    // after rows are bound. Both handlers pass only the row position.
                    if (infoListener != null) {
                        infoListener.onInfoClick(position);
                    }
                }
            });

            holder.getView(R.id.iv_corn_follow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoListener != null) {
                        infoListener.onFollowClick(position);
                    }
                }
            });
        }

        // Runs for every type after the type-specific work, so "rm" rows set the nickname twice.
        holder.setText(com.luobo.video.R.id.nickname, item.getHost().getUsername());
    }

    private void loadSoundGif(ImageView ivGifAnim) {
        ImageLoader.with(context).load(R.drawable.sound_corn_gif).into(ivGifAnim);
    }

    public void setOnClickInfoListener(onClickInfoListener listener) {
        infoListener = listener;
    }

    /**
     * Takes effect when rows are bound. Rows bound before this call keep their old follow result
     * until they are rebound.
     */
    public void setCurrentUid(String uid) {
        currentUid = uid;
    }

    /**
     * Receives the row position and the cover ImageView when a cover is tapped in "rm" rows.
     */
    public interface onReMenClickListener {
        void onItemClick(int position, ImageView imageView);
    }

    public interface onClickInfoListener {
        void onInfoClick(int position);

        void onFollowClick(int position);
    }
}
