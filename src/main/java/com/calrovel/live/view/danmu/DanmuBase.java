/*
 * A Manager keeps a locked FIFO queue, and add posts the bound Lane's next onto the view's thread.
 * next takes one item, has the subclass build its row, and slides the row from the right edge to
 * just past the left edge at a constant speed. It then sets busy until the row's tail has cleared
 * the edge plus a gap, and the free runnable calls next again, so the queue drains one row at a
 * time. Both links are needed: bindChannel lets add wake the lane, and setDanAction lets the lane
 * poll. Subclasses differ only in the text and click handling of their rows.
 */
package com.calrovel.live.view.danmu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovel.live.model.AllWorldModel;
import com.calrovel.live.model.AlltransferModel;
import com.calrovel.live.model.DanmakuEntity;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.galmeto.base.bean.live.LiveModel;

import java.util.LinkedList;

/**
 * Danmaku lanes and the managers that feed them. A lane is a view of the room layout that moves
 * its entries across from right to left; the next entry starts once the previous one has fully
 * entered. Managers queue entries from any thread.
 */
public class DanmuBase {
    /**
     * Speed in dp per second; next converts it to pixels per millisecond, e.g. density 2 gives 100
     * * 2 / 1000 = 0.2 px/ms.
     */
    private static final int SPEED_DP = 100;
    /**
     * Space in dp between the tail of one row and the head of the next; it lengthens the delay
     * before free runs.
     */
    private static final int GAP_DP = 40;

    /**
     * Tap callbacks handed to build: the teleport lane calls onDanmuOnClick with the target room,
     * and the room barrage calls danmuBuyVip for VIP-honour rows.
     */
    public interface DanmuOnClick {
        void onDanmuOnClick(LiveModel live);

        void danmuBuyVip();
    }

    public abstract static class Manager<T> {
        /**
         * Guarded by its own monitor because add may run on any thread while the lane polls on the
         * UI thread.
         */
        private final LinkedList<T> queue = new LinkedList<>();
        /**
         * Volatile so a lane bound on one thread is seen by add on another; while it is null, add
         * only queues.
         */
        private volatile Lane<T> lane;
        /**
         * Passed to every build call; managers built with null give rows that cannot be tapped.
         */
        final DanmuOnClick onClick;

        Manager(DanmuOnClick onClick) {
            this.onClick = onClick;
        }

        public void bindChannel(Lane<T> lane) {
            this.lane = lane;
        }

        /**
         * Appends first and then wakes the lane, so the posted next always finds the item; with no
         * lane bound, the item waits for a later next.
         */
        void add(T item) {
            synchronized (queue) {
                queue.add(item);
            }
            // Reads the volatile field once so a concurrent bindChannel cannot change it between
            // the null check and the post.
            final Lane<T> target = lane;
            if (target != null) {
                target.post(target::next);
            }
        }

        /**
         * Returns null when empty, which next treats as nothing to show.
         */
        T poll() {
            synchronized (queue) {
                return queue.poll();
            }
        }

        void clear() {
            synchronized (queue) {
                queue.clear();
            }
        }
    }

    public abstract static class Lane<T> extends FrameLayout {
        /**
         * busy and action have no locks; next, free and the end actions run through post and
         * postDelayed, so on the view's thread.
         */
        private Manager<T> action;
        private boolean busy;
        /**
         * Runs after an entry plus the gap has entered; clearing busy and calling next chains the
         * drain without waiting for a new add.
         */
        private final Runnable free = () -> {
            busy = false;
            next();
        };

        Lane(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setDanAction(Manager<T> action) {
            this.action = action;
        }

        abstract View build(T item, DanmuOnClick onClick);

        void next() {
            // At most one row is entering at a time, though several earlier rows may still be
            // moving.
            if (busy || action == null) {
                return;
            }
            T item = action.poll();
            if (item == null) {
                return;
            }
            final View entry = build(item, action.onClick);
            // Measuring with both specs unspecified gives the full single-line width before
            // layout, which sizes the LayoutParams and times the animation.
            entry.measure(0, 0);
            int width = entry.getMeasuredWidth();
            addView(entry, new LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            // Before the lane is laid out its width is 0, so the screen width is used as the start
            // position.
            int from = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            float speed = SPEED_DP * getResources().getDisplayMetrics().density / 1000f;
            entry.setTranslationX(from);
            // Duration is distance over speed: from 1080, width 400 and speed 0.2 give 1480 / 0.2
            // = 7400 ms; the row ends fully off the left edge and is then removed.
            entry.animate().translationX(-width).setDuration((long) ((from + width) / speed))
                    .setInterpolator(new LinearInterpolator()).withEndAction(() -> removeView(entry));
            busy = true;
            // Time for the tail to move one gap past the right edge: width 400 plus 40 dp at
            // density 2 (80 px) is 480 / 0.2 = 2400 ms.
            postDelayed(free, (long) ((width + GAP_DP * getResources().getDisplayMetrics().density) / speed));
        }

        /** Clears the lane; queued entries stay. */
        public void stopDanmu() {
            // Dropping the pending free stops the drain from restarting, and clearing busy lets
            // the next add start at once.
            removeCallbacks(free);
            busy = false;
            for (int i = 0; i < getChildCount(); i++) {
                // A cancelled ViewPropertyAnimator does not run its end action, so removeAllViews
                // is what takes the rows out.
                getChildAt(i).animate().cancel();
            }
            removeAllViews();
        }

        /** Clears the lane and its queue. */
        public void reset() {
            stopDanmu();
            if (action != null) {
                action.clear();
            }
        }

        /** Clears everything; the manager stays, so entries added later (in the next room) still show. */
        public void release() {
            reset();
        }
    }

    /** Row of a lane: optional avatar and one line of white text on a dark pill. */
    static View row(Context context, String avatar, CharSequence text) {
        // Every size here is a multiple of 4 dp: corner 16 dp, right padding 12 dp, avatar 24 dp.
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x66000000);
        bg.setCornerRadius(pad * 4);
        row.setBackground(bg);
        row.setPadding(pad, pad, pad * 3, pad);
        // A null avatar gives a text-only row; TopNotifyAnimDanmu always passes null.
        if (avatar != null) {
            ImageView head = new ImageView(context);
            row.addView(head, new LinearLayout.LayoutParams(pad * 6, pad * 6));
            GlideHelper.loadAvatar(head, avatar);
        }
        TextView line = new TextView(context);
        line.setSingleLine();
        line.setTextColor(Color.WHITE);
        line.setPadding(pad, 0, 0, 0);
        line.setText(text);
        row.addView(line);
        return row;
    }

    /** Room barrage; a VIP-honour entry opens the VIP purchase when tapped. */
    public static class DanmakuChannel extends Lane<DanmakuEntity> {
        public DanmakuChannel(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        View build(DanmakuEntity entity, final DanmuOnClick onClick) {
            View entry = row(getContext(), entity.getHeadPic(), entity.getNickName() + "：" + entity.getMsg());
            // The literal comes first so a null type just fails the check; no listener is set when
            // the manager has no callback.
            if ("viphonor".equals(entity.getDanmuType()) && onClick != null) {
                entry.setOnClickListener(v -> onClick.danmuBuyVip());
            }
            return entry;
        }
    }

    /** Site-wide barrage. */
    public static class DanmakuQuanzhan extends DanmakuChannel {
        public DanmakuQuanzhan(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /** Big-gift and lucky-gift notices from all rooms (type 2 = lucky, with its multiple). */
    public static class TopNotifyAnimDanmu extends Lane<AllWorldModel> {
        public TopNotifyAnimDanmu(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        View build(AllWorldModel model, DanmuOnClick onClick) {
            AllWorldModel.ContentsBean contents = model.getContents();
            String text = model.getNickname() + "在" + contents.getAnchor() + "的房间送出一个" + contents.getGrab();
            return row(getContext(), null, model.getType() == 2 ? text + "，中得" + contents.getMutil() + "倍大奖" : text);
        }
    }

    /** Teleport notices; tapping one offers to move to that room. */
    public static class Danmakuchuansong extends Lane<AlltransferModel> {
        public Danmakuchuansong(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        View build(AlltransferModel model, final DanmuOnClick onClick) {
            final AlltransferModel.ContentsBean contents = model.getContents();
            View entry = row(getContext(), model.getAvatar(), contents.getShow_msg());
            // Rows with no room to move to stay untappable.
            if (onClick != null && contents.getLiving() != null) {
                entry.setOnClickListener(v -> onClick.onDanmuOnClick(contents.getLiving()));
            }
            return entry;
        }
    }

    public static class DanmakuActionManager extends Manager<DanmakuEntity> {
        public DanmakuActionManager(DanmuOnClick onClick) {
            super(onClick);
        }

        public void addDanmaku(DanmakuEntity entity) {
            add(entity);
        }
    }

    /**
     * Passes a null callback, so site-wide rows are never tappable.
     */
    public static class DanmakuQzActionManager extends DanmakuActionManager {
        public DanmakuQzActionManager() {
            super(null);
        }
    }

    public static class TopNotifyDanmakuManager extends Manager<AllWorldModel> {
        /**
         * Passes a null callback; build ignores it in any case.
         */
        public TopNotifyDanmakuManager() {
            super(null);
        }

        public void addTopNotify(AllWorldModel model) {
            add(model);
        }
    }

    public static class DanmakuActionManagercs extends Manager<AlltransferModel> {
        public DanmakuActionManagercs(DanmuOnClick onClick) {
            super(onClick);
        }

        public void addTransfer(AlltransferModel model) {
            add(model);
        }
    }
}
