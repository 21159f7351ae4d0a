/*
 * Picks and loads the badge images a user profile shows. Member-level frames and VIP icons come
 * from drawable resources, while medal, rank, level, VIP and personal-level bitmaps are decoded
 * from the app's assets. Level and VIP bitmaps are cached in the shared App.bitmapHashMap, which
 * is independent of any one instance. Every asset loader sets the asset manager before calling
 * decodeAsset, which opens and decodes one path. Small helpers show or hide a short-ID label based
 * on the character count of an ID.
 */
package com.calrovel.live.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.calrovel.live.R;
import com.calrovel.live.application.App;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 会员标识
 */
public class UserMemberLevel {

    /**
     * Read only by decodeAsset and null until a loader method fills it from the context, which is
     * why each loader assigns it before decoding.
     */
    private AssetManager assets = null;
    private Context context;
    private String level;
    private ImageView levelView;

    /**
     * The context supplies the drawables for showMemberLevel and the asset manager for every
     * loader.
     */
    public UserMemberLevel(Context ct) {
        this.context = ct;
    }

    /**
     * 判断是否显示会员图标
     *
     * @param levelView 图标View
     * @param level     会员等级
     */
    public void showMemberLevel(ImageView levelView, String level) {
        this.level = level;
        this.levelView = levelView;
        // The icon is hidden first, so any level string outside "0" to "5" leaves it hidden; a
        // null level throws NullPointerException at the string switch below.
        this.levelView.setVisibility(View.GONE);


        // Levels "1" to "5" map to flags 0 to 4 and "0" maps to 5; any other string keeps -1,
        // which no case below matches. For example, "3" gives flag 2, which shows
        // avatar_box_img_3.
        int flag = -1;
        switch (level) {
            case "0":
                flag = 5;
                break;
            case "1":
                flag = 0;
                break;
            case "2":
                flag = 1;
                break;
            case "3":
                flag = 2;
                break;
            case "4":
                flag = 3;
                break;
            case "5":
                flag = 4;
                break;

        }

        switch (flag){
            case 0:
                levelView.setBackground(ContextCompat.getDrawable(context, R.drawable.avatar_box_img_1));
                levelView.setVisibility(View.VISIBLE);
                break;
            case 1:
                levelView.setBackground(ContextCompat.getDrawable(context, R.drawable.avatar_box_img_2));
                levelView.setVisibility(View.VISIBLE);
                break;
            case 2:
                levelView.setBackground(ContextCompat.getDrawable(context, R.drawable.avatar_box_img_3));
                levelView.setVisibility(View.VISIBLE);
                break;
            case 3:
                levelView.setBackground(ContextCompat.getDrawable(context, R.drawable.avatar_box_img_4));
                levelView.setVisibility(View.VISIBLE);
                break;
            case 4:
                levelView.setBackground(ContextCompat.getDrawable(context,R.drawable.avatar_box_img_5));
                levelView.setVisibility(View.VISIBLE);
                break;
            case 5:
                levelView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * 判断是否是vip用户等级  1-8
     *
     * @param level vip等级
     */
    public boolean isValidLevel(String level) {
        // Text that is not a number makes Integer.valueOf throw NumberFormatException, and that
        // exception is not caught here.
        if (level == null || level.isEmpty()) {
            return false;
        }
        // Accepts 1 through 8 inclusive, so "8" returns true while "0" and "9" return false.
        if (Integer.valueOf(level) > 0 && Integer.valueOf(level) < 9) {
            return true;
        }
        return false;
    }

    /* ************************************************

     * 账号是否显示 ID 小图标

     *************************************************** */

    public void applyNumberVisibility(ImageView idLabel, long userId) {
        idLabel.setVisibility(View.GONE);

        // 当 id 小于 7 位数显示 id 小图标
        String idStr = String.valueOf(userId);
        // Counts the characters of the decimal form, so 123456 (six) shows the label and 1234567
        // hides it; a minus sign also counts as a character.
        if (idStr.length() < 7) {
            idLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null accountName throws NullPointerException.
     */
    public static boolean isShortNumber(String accountName) {
        return accountName.length() < 7;
    }

    public void applyStringVisibility(ImageView idLabel, String userId) {
        // String.valueOf(null) yields "null", which has four characters, so a null id shows the
        // label.
        String idStr = String.valueOf(userId);

        idLabel.setVisibility(View.GONE);

        // 当 id 小于 7 位数显示 id 小图标
        if (idStr.length() < 7) {
            idLabel.setVisibility(View.VISIBLE);
        }
    }

    /* ************************************************

     * assets
     *************************************************** */


    // 获取勋章
    public Bitmap loadMedalBitmap(int index) {
        // Only the upper bound is checked, so 0 to 3 and negative indexes go on to the asset
        // lookup; a missing file is caught and null is returned.
        if (index > 3) {
            return null;
        }

        // 获取徽章
        assets = context.getAssets();
        Bitmap bitmap = null;
        try {
            bitmap = decodeAsset("medal/medal_" + index + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    // 获取排行前3名徽章
    public Bitmap loadRankTopBitmap(int index) {
        if (index > 3) {
            return null;
        }

        // 获取徽章
        assets = context.getAssets();
        Bitmap bitmap = null;
        try {
            bitmap = decodeAsset("medal/ranktop_" + index + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    // 获取等级标识（带缓存）
    public Bitmap loadLevelBitmap(int index) {
        // 获取徽章
        assets = context.getAssets();
        Bitmap bitmap = null;
        try {

            // Linear scan of the app-wide cache keyed by level number. loadLevelBitmapFromString
            // uses the same keys, so either method can return a bitmap the other cached.
            for (Map.Entry<Integer, Bitmap> entry : App.bitmapHashMap.entrySet()) {
                entry.getKey();
                entry.getValue();
                if (entry.getKey() == index)
                    return entry.getValue();
            }

            bitmap = decodeAsset("level/" + index + ".png");

            // Only reached when decoding did not throw, so a failed open skips the put and the
            // next call tries the asset again.
            App.bitmapHashMap.put(index, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    // 获取等级标识（带缓存）
    public Bitmap loadLevelBitmapFromString(String vipValue) {
        // Parsed outside the try, so a non-numeric vipValue throws NumberFormatException to the
        // caller instead of returning null.
        int level = Integer.valueOf(vipValue);
        // 获取徽章
        assets = context.getAssets();
        Bitmap bitmap = null;
        try {

            for (Map.Entry<Integer, Bitmap> entry : App.bitmapHashMap.entrySet()) {
                entry.getKey();
                entry.getValue();
                if (entry.getKey() == level)
                    return entry.getValue();
            }

            bitmap = decodeAsset("level/" + level + ".png");

            App.bitmapHashMap.put(level, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    // vip 图标缓存键为等级 + 1000，避免与等级图标冲突
    public Bitmap loadVipBitmap(String vipValue) {
        assets = context.getAssets();
        Bitmap bitmap = null;

        if (vipValue != null && !vipValue.isEmpty()) {
            int level = Integer.valueOf(vipValue);
            // The key is shifted by 1000, so VIP level 3 is stored under 1003 and does not
            // overwrite level icon 3 in the same map.
            int offset = level + 1000;
            // Only levels 1 to 8 are looked up; any other number returns null without touching the
            // cache.
            if (level > 0 && level < 9) {
                try {
                    for (Map.Entry<Integer, Bitmap> entry : App.bitmapHashMap.entrySet()) {
                        entry.getKey();
                        entry.getValue();
                        if (entry.getKey() == offset)
                            return entry.getValue();
                    }
                    bitmap = decodeAsset("vip/vip_" + level + ".png");
                    App.bitmapHashMap.put(offset, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    public void setVipIcon(String vipValue, ImageView view) {
        // Non-numeric text throws here. Only 1 to 6 get an icon, and any other number hides the
        // view.
        int level = Integer.valueOf(vipValue);
        Integer iconRes = 0;
        switch (level) {
            case 1:
                iconRes = R.drawable.vip_11;
                break;
            case 2:
                iconRes = R.drawable.vip_22;
                break;
            case 3:
                iconRes = R.drawable.vip_33;
                break;
            case 4:
                iconRes = R.drawable.vip_44;
                break;
            case 5:
                iconRes = R.drawable.vip_55;
                break;
            case 6:
                iconRes = R.drawable.vip_66;
                break;
            default:
                view.setVisibility(View.GONE);
                return;
        }
        view.setVisibility(View.VISIBLE);
        // Glide loads the drawable resource id into the view.
        Glide.with(view.getContext()).load(iconRes).into(view);
    }

    public Bitmap loadMeLevelBitmap(int value) {
        assets = context.getAssets();
        Bitmap bitmap = null;
        try {
            bitmap = decodeAsset("meLevel/lv_" + value + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public Bitmap loadMeLevelBitmapFromString(String value) {
        assets = context.getAssets();
        Bitmap bitmap = null;
        try {
            // Here the parse is inside the try, so bad text is caught and null is returned; "05"
            // becomes lv_5.png.
            bitmap = decodeAsset("meLevel/lv_" + Integer.valueOf(value) + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private Bitmap decodeAsset(String path) throws IOException {
        // Requires assets to be set first. The stream is closed in finally whether decoding
        // succeeds or throws.
        InputStream in = assets.open(path);
        try {
            return NBSBitmapFactoryInstrumentation.decodeStream(in);
        } finally {
            in.close();
        }
    }

}
