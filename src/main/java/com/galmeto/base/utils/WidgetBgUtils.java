/*
 * Styles level badges: writes the level as text and sets a rounded background whose colour follows
 * the level's tier.
 */
package com.galmeto.base.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Level badges: the level as text on a rounded background whose colour steps every 10 levels. */
public class WidgetBgUtils {
    private static final int[] TIER_COLORS = {0xFF8FC31F, 0xFF23B7E5, 0xFF4E7BFF, 0xFFA259FF, 0xFFFF7A45, 0xFFFF3B5C};

    public static void setSmallLevelBg(TextView textView, int level) {
        textView.setText(String.valueOf(level));
        setBg(textView, level);
    }

    public static void setBigLevelBg(RelativeLayout layout, TextView textView, int level) {
        textView.setText(String.valueOf(level));
        // The big form colours the surrounding layout, not the text view.
        setBg(layout, level);
    }

    private static void setBg(View view, int level) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(view.getResources().getDisplayMetrics().density * 8);
        // The tier is level/10 clamped to the table: level 25 gives index 2, level 75 gives 7
        // clamped to 5, a negative level gives 0.
        bg.setColor(TIER_COLORS[Math.min(Math.max(level, 0) / 10, TIER_COLORS.length - 1)]);
        view.setBackground(bg);
    }
}
