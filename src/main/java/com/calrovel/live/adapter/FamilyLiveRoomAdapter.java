/*
 * Draws each live room of a family as a cover image, with a frame over the selected room whose
 * drawable depends on the family level. Selection has two modes. In one it compares each item's
 * rid with the room id given at construction; in the other it compares the row index with the
 * position passed to setSelected. Neither setter notifies the adapter, so callers refresh the list
 * themselves after changing the level or the selection.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.calrovel.live.R;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.galmeto.base.bean.live.LiveModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class FamilyLiveRoomAdapter extends CommonAdapter<LiveModel> {
    private String roomId;
    private boolean selectByPosition;
    private int selectedPosition;
    private int level;

    /**
     * Parses the level string into an int, and a null or non-numeric value throws
     * NumberFormatException. Until this is called, the level stays 0 and the default frame is
     * used.
     */
    public void setLevel(String level) {
        this.level = Integer.valueOf(level);
    }

    public FamilyLiveRoomAdapter(Context context,
                                 int layoutId,
                                 List<LiveModel> datas,
                                 String roomId,
                                 boolean selectByPosition) {
        super(context, layoutId, datas);
        this.roomId = roomId;
        this.selectByPosition = selectByPosition;
    }

    @Override
    protected void convert(ViewHolder viewHolder, LiveModel liveModel, int position) {

        bindItem(viewHolder, liveModel, position);
    }

    protected void bindItem(ViewHolder holder, final LiveModel model, int position) {
        GlideHelper.loadCover((ImageView) holder.getView(R.id.iv_family_liver_img), model.getCover(), 2);
        // In room-id mode, roomId must be non-null or equals throws. The visibility is set on
        // every bind, so a recycled view never keeps the frame from an earlier item.
        if (!selectByPosition) {
            if (roomId.equals(model.getRid())) {
                holder.setVisible(R.id.iv_family_shape, true);
            } else {
                holder.setVisible(R.id.iv_family_shape, false);
            }
        } else {
            if (selectedPosition == position) {
                holder.setVisible(R.id.iv_family_shape, true);
            } else {
                holder.setVisible(R.id.iv_family_shape, false);
            }
        }

        // Levels 1 to 4 each pick their own frame. Level 0 and any other value, such as 7, fall to
        // the default branch.
        switch (level) {
            default:
                holder.setImageResource(R.id.iv_family_shape, R.drawable.family_level0_room_shape);
                break;
            case 1:
                holder.setImageResource(R.id.iv_family_shape, R.drawable.family_level1_room_shape);
                break;
            case 2:
                holder.setImageResource(R.id.iv_family_shape, R.drawable.family_level2_room_shape);
                break;
            case 3:
                holder.setImageResource(R.id.iv_family_shape, R.drawable.family_level3_room_shape);
                break;
            case 4:
                holder.setImageResource(R.id.iv_family_shape, R.drawable.family_level4_room_shape);
                break;
        }

    }

    public void setSelected(int selectedPosition, boolean selectByPosition) {
        this.selectedPosition = selectedPosition;
        this.selectByPosition = selectByPosition;
    }
}
