package com.calrovel.live.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

/**
 * Loads the images of Html.fromHtml text with Glide, sized to the text line, and redraws the text
 * when one arrives. Sources containing one of the given tags get an empty drawable: the caller
 * puts its own span there.
 */
public class GlideImageGeter implements Html.ImageGetter {
    private final Context context;
    private final TextView textView;
    private final List<String> tags;

    public GlideImageGeter(Context context, TextView textView, List<String> tags) {
        this.context = context;
        this.textView = textView;
        this.tags = tags;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        for (String tag : tags) {
            if (source.contains(tag)) return drawable;
        }
        Glide.with(context).asBitmap().load(source).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                int height = textView.getLineHeight();
                int width = bitmap.getWidth() * height / Math.max(1, bitmap.getHeight());
                drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
                drawable.setBounds(0, 0, width, height);
                drawable.setLevel(1);
                textView.setText(textView.getText());
            }
        });
        return drawable;
    }
}
