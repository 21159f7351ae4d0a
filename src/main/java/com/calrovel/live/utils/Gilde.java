/*
 * Static wrappers around Glide that load into an ImageView. They cover plain loads, circle-cropped
 * avatars, centre-cropped covers and rounded-corner images. One load forwards its results to a
 * caller callback instead of setting them on the view. Each request starts with Glide.with(view),
 * which ties it to the lifecycle of the view's host.
 */
package com.calrovel.live.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Image loading through Glide.
 */
public class Gilde {

    public static class GlideHelper {

        /** Reports the outcome of a load the caller draws itself. */
        public interface onRequestImageViewTarget {
            /**
             * Receives the error drawable, which loadImage sets to the same resource as the
             * placeholder.
             */
            void onLoadFailed(Drawable errorDrawable);

            void onResourceReady(Drawable resource, Transition<? super Drawable> transition);

            /**
             * Called when Glide clears the target, for example when the view starts another load;
             * the caller should drop any reference to the earlier resource.
             */
            void onLoadCleared(Drawable placeholder);
        }

        /** model: a URL, a file path or a drawable resource id. */
        public static void loadImage(ImageView view, Object model) {
            Glide.with(view).load(model).into(view);
        }

        /**
         * This target does not put the image on the view itself: the caller's onResourceReady
         * decides what to show. The placeholder resource also serves as the error image.
         */
        public static void loadImage(ImageView view, String url, int placeholder, final onRequestImageViewTarget target) {
            Glide.with(view).load(url).apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                    .into(new CustomViewTarget<ImageView, Drawable>(view) {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            target.onLoadFailed(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            target.onResourceReady(resource, transition);
                        }

                        // CustomViewTarget names this callback onResourceCleared; it is passed on
                        // as the callback's onLoadCleared.
                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                            target.onLoadCleared(placeholder);
                        }
                    });
        }

        public static void loadAvatar(ImageView view, String url) {
            // circleCropTransform cuts the image to a circle.
            Glide.with(view).load(url).apply(RequestOptions.circleCropTransform()).into(view);
        }

        /**
         * Icons and gift images use the plain load with no transform, so the view's scale type
         * decides the fit.
         */
        public static void loadIcon(ImageView view, String url) {
            loadImage(view, url);
        }

        public static void loadGiftImage(ImageView view, String url) {
            loadImage(view, url);
        }

        public static void loadCover(ImageView view, String url) {
            Glide.with(view).load(url).apply(RequestOptions.centerCropTransform()).into(view);
        }

        /** Centre-cropped, corners rounded by radiusDp. */
        public static void loadCover(ImageView view, String url, int radiusDp) {
            // Same as loadRoundedImage; the radius is given in dp.
            loadRoundedImage(view, url, radiusDp);
        }

        public static void loadRoundedImage(ImageView view, String url, int radiusDp) {
            // The dp value is converted to pixels. Math.max keeps the radius at least 1px, because
            // RoundedCorners rejects a radius of 0 or less: radiusDp 0 becomes 1.
            int radius = Math.max(1, ScreenUtils.dp2px(view.getContext(), radiusDp));
            // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped image
            // that fills the view.
            Glide.with(view).load(url).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(radius))).into(view);
        }
    }
}
