/*
 * Horizontal tab bar built in code: initBottomTabData makes one vertical icon-and-title item per
 * title, addItemView inserts extra image views, and both resize every child to an equal share of
 * the given width. A tap selects the item by swapping icons, then tells the listener. The icon
 * arrays and the items list follow tab order, not child position.
 */
package com.galmeto.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar: one icon-and-title item per tab, extra views can be put between them. All
 * children share the given width equally; a tapped tab is selected and reported with its index.
 */
public class BottomTabLayoutView extends LinearLayout {
    /**
     * Holds only the tabs, so views added through addItemView never take part in selection.
     */
    private final List<LinearLayout> items = new ArrayList<>();
    private int[] selectedIcons, normalIcons;
    private int width;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int index, LinearLayout item);
    }

    public BottomTabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void initBottomTabData(String[] titles, int[] selected, int[] normal, int width, Context context) {
        selectedIcons = selected;
        normalIcons = normal;
        this.width = width;
        // Calling again appends further tabs after those already there.
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            icon.setImageResource(normal[i]);
            TextView title = new TextView(context);
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            item.addView(icon);
            item.addView(title);
            item.setOnClickListener(v -> {
                selectItem(index);
                if (listener != null) listener.onItemClick(index, items.get(index));
            });
            items.add(item);
            addView(item);
        }
        fitWidth();
    }

    public void addItemView(int position, ImageView view) {
        // position counts all children, so an inserted view shifts tabs on screen while their
        // indices stay the same.
        addView(view, position);
        fitWidth();
    }

    public void selectItem(int index) {
        // Does not call the listener, so it can set the starting tab quietly; the icon arrays need
        // an entry for each tab.
        for (int i = 0; i < items.size(); i++) {
            LinearLayout item = items.get(i);
            item.setSelected(i == index);
            ((ImageView) item.getChildAt(0)).setImageResource(i == index ? selectedIcons[i] : normalIcons[i]);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void fitWidth() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Integer division: width 1080 over 5 children gives 216 each; 1000 over 3 gives 333,
            // leaving 1 pixel unused.
            child.setLayoutParams(new LayoutParams(width / getChildCount(), LayoutParams.MATCH_PARENT));
        }
    }
}
