/*
 * Starts the system camera, gallery picker and crop activities, and turns their results into file
 * paths, Bitmaps and Base64 JPEG text. Every launch goes through start, which sends the intent
 * from a support Fragment when given one and otherwise from an Activity. The result therefore
 * arrives in that object's onActivityResult under the passed request code. The camera writes to
 * one fixed file in the cache directory, so the caller must read it before another shot replaces
 * it. Crops write to fresh timestamped files. Many public methods are other names that forward to
 * one implementation.
 */
package com.calrovel.live.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;

import com.calrovel.live.application.App;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Picture picking for avatar and cover: camera shot or album pick, then a square crop, read back
 * as a Bitmap and sent as Base64 JPEG. The screen that starts a step (a Fragment or an Activity)
 * gets its result under the request code it passes.
 */
public class PictureObtain {

    /**
     * Any target that is not a support Fragment is cast to Activity, so passing another type
     * throws ClassCastException.
     */
    private static void start(Object target, Intent intent, int requestCode) {
        if (target instanceof Fragment) {
            ((Fragment) target).startActivityForResult(intent, requestCode);
        } else {
            ((Activity) target).startActivityForResult(intent, requestCode);
        }
    }

    private static File pictureDir(Context context) {
        // The external cache is null when external storage is unavailable; the internal cache dir
        // is used then.
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /** Where the camera writes its shot. */
    public Uri getPhotoUri(Context context) {
        // Every call returns the same file name, so a new shot overwrites the previous one.
        return Uri.fromFile(new File(pictureDir(context), "camera.jpg"));
    }

    public Uri getCameraImageUri(Context context) {
        return getPhotoUri(context);
    }

    public void takePhoto(Object target, Activity activity, int requestCode) {
        // EXTRA_OUTPUT makes the camera write the full picture to that file, which is then read
        // through getPhotoUri.
        start(target, new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri(activity)), requestCode);
    }

    public void takePhoto(Activity activity, int requestCode) {
        takePhoto(activity, activity, requestCode);
    }

    public void openCamera(Object target, Activity activity, int requestCode) {
        takePhoto(target, activity, requestCode);
    }

    public void choosePhoto(Object target, int requestCode) {
        // ACTION_PICK on the media-store images returns a content uri in the result's data, which
        // getImagePath can turn into a file path.
        start(target, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), requestCode);
    }

    public void openAlbum(Object target, int requestCode) {
        choosePhoto(target, requestCode);
    }

    /** Lets the gallery list the new shot. */
    public void refreshGallery(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    public void handleCameraImage(Context context, Uri uri) {
        refreshGallery(context, uri);
    }

    /** A new file for a crop's output. */
    public Uri createCropUri() {
        // Uses the application instance rather than a passed context. The millisecond timestamp
        // gives each crop its own file.
        return Uri.fromFile(new File(pictureDir(App.getInstance()), "crop_" + System.currentTimeMillis() + ".jpg"));
    }

    public Uri createImageUri() {
        return createCropUri();
    }

    /** Crops source into output, width x height. */
    public void cropPhotoTo(Object target, Uri source, Uri output, int requestCode, int width, int height) {
        // Both the aspect ratio and the output size come from width and height, so 300 by 300 asks
        // for a square 300-pixel crop. return-data false together with EXTRA_OUTPUT asks the crop
        // activity to write to output instead of returning a bitmap in the intent. The read grant
        // lets it open source.
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(source, "image/*")
                .putExtra("crop", "true").putExtra("aspectX", width).putExtra("aspectY", height)
                .putExtra("outputX", width).putExtra("outputY", height).putExtra("scale", true)
                .putExtra("return-data", false).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(target, intent, requestCode);
    }

    public void cropGalleryImage(Object target, Uri source, Uri output, int requestCode, int width, int height) {
        cropPhotoTo(target, source, output, requestCode, width, height);
    }

    /** Crops the picture in place. */
    public void cropPhoto(Object target, Uri uri, int requestCode, int width, int height) {
        // Source and output are the same uri, so the cropped picture replaces the original.
        cropPhotoTo(target, uri, uri, requestCode, width, height);
    }

    public void cropCameraImage(Object target, Uri uri, int requestCode, int width, int height) {
        cropPhoto(target, uri, requestCode, width, height);
    }

    /** The file path behind a file or media-store uri. */
    public String getImagePath(Context context, Uri uri) {
        // A file uri already holds the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // For other uris, the DATA column is queried; a null cursor or an empty result falls back
        // to the uri's own path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        } finally {
            // finally closes the cursor whether or not a row was found.
            cursor.close();
        }
    }

    public String getPath(Context context, Uri uri) {
        return getImagePath(context, uri);
    }

    public Bitmap decodeBitmap(String path) {
        // Decodes at full size with no sampling; returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 80; NO_WRAP yields one line with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public String encodeBitmap(Bitmap bitmap) {
        return bitmapToBase64(bitmap);
    }
}
