package com.quararen.imageloader.config;

/** The disk cache strategies ImageLoader requests take. */
public class DiskCacheStrategy {
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy ALL = com.bumptech.glide.load.engine.DiskCacheStrategy.ALL;
}
