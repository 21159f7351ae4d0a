/*
 * Static helpers for screen size, px/dp/sp conversion, status and navigation bar heights,
 * screenshots of an activity window, and resource lookup by name. Two separate caches exist.
 * displayWidth, displayHeight and displayDensity are filled together from the context's resources,
 * while windowWidth and windowHeight are filled one at a time from the default display. Both
 * caches treat 0 as "not loaded" and are never refreshed, so later calls keep the first values
 * even after rotation. The screenshot methods crop by the window cache, while the getScreen*Pixels
 * methods read system resources and need no context.
 */
package com.calrovel.live.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 获取手机分辨率：
 */
@SuppressWarnings("unused")
public class ScreenUtils{
	/**
	 * Filled by getScreenWidth and getScreenHeight; 0 means the value has not been loaded yet.
	 */
	private static int windowWidth;
	private static int windowHeight;
	
	/**
	 * Throws so the class is used only through its static methods, even if something tries to
	 * instantiate it by reflection.
	 */
	private ScreenUtils(){
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * Filled together by cacheDisplayMetrics; each cached getter reloads all three values if its
	 * own value is still 0.
	 */
	private static int displayWidth, displayHeight;
	private static float displayDensity;

	public static int getCachedWidth(Context context){
		if (displayWidth == 0)
			cacheDisplayMetrics(context);
		return displayWidth;
	}

	public static int getCachedHeight(Context context){
		if (displayHeight == 0)
			cacheDisplayMetrics(context);
		return displayHeight;
	}

	public static float getCachedDensity(Context context){
		if (displayDensity == 0)
			cacheDisplayMetrics(context);
		return displayDensity;
	}

	private static void cacheDisplayMetrics(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		displayDensity = dm.density;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	@SuppressWarnings("all")
	public static int px2dp(Context context, float px){
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value: 100 px at density 3.0 gives
		// 33.33 + 0.5, which truncates to 33.
		return (int) (px / scale + 0.5f);
	}

	@SuppressWarnings("all")
	public static int dp2px(Context context, float dp){
		try {
			// Returns 0 for a null context or null resources, and also returns 0 when the lookup
			// throws.
			if(context == null || context.getResources() == null){
				return 0;
			}
			final float scale = context.getResources().getDisplayMetrics().density;
			// For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
			return (int) (dp * scale + 0.5f);
		}catch (Exception e){
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	@SuppressWarnings("all")
	public static int px2sp(Context context, float px){
		// scaledDensity includes the user's font size setting, so sp results change with it,
		// unlike the dp conversions.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (px / fontScale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	@SuppressWarnings("all")
	public static int sp2px(Context context, float sp){
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * fontScale + 0.5f);
	}

	/***
	 * 获取屏幕的宽度
	 */
	public static int getScreenWidth(Context context){
		// Loaded once from the default display; later calls return the cached value whatever
		// context or orientation they come with.
		if (windowWidth == 0){
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm0 = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(dm0);
			windowWidth = dm0.widthPixels;
		}
		return windowWidth;
	}

	/***
	 * 获取屏幕的高度
	 */
	public static int getScreenHeight(Context context){
		if (windowHeight == 0){
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm0 = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(dm0);
			windowHeight = dm0.heightPixels;
		}

		return windowHeight;
	}

	/**
	 * 获取屏幕宽高
	 */
	@SuppressWarnings("deprecation")
	public static Point getScreenSize(Context context){
		// Not cached: each call queries the display again.
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		manager.getDefaultDisplay().getSize(point);
		return point;
	}

	/**
	 * 获取默认屏幕的显示参数，失败时返回 null
	 */
	public static DisplayMetrics getDisplayMetrics2(Context context){
		// Returns null for a null context or on any failure, so callers must check the result.
		if (null == context){
			return null;
		}
		try{
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm0 = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(dm0);
			return dm0;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads Resources.getSystem(), so no context is needed; a new array is built on every call.
	 */
	public static int[] getScreenSizePixels(){
		DisplayMetrics displayMetrics = getSystemDisplayMetrics();
		return new int[]{
				displayMetrics.widthPixels,
				displayMetrics.heightPixels
		};
	}

	public static int getScreenWidthPixels(){
		return getScreenSizePixels()[0];
	}

	public static int getScreenHeightPixels(){
		return getScreenSizePixels()[1];
	}

	public static DisplayMetrics getSystemDisplayMetrics(){
		return Resources.getSystem().getDisplayMetrics();
	}

	public static DisplayMetrics getDisplayMetricsOf(Context ctx){
		// Uses system resources when ctx is null.
		Resources res = ctx == null ? Resources.getSystem() : ctx.getResources();
		return res.getDisplayMetrics();
	}

	public static int getStatusBarHeight(Context context){
		// Stays -1 if any step of the reflection below fails.
		int statusBarHeight = -1;
		try{
			// Reads the status_bar_height dimension id from the platform's internal R class by
			// reflection, then resolves that id to pixels through the context's resources.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height")
					.get(object).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(height);
		}catch (Exception e){
			e.printStackTrace();
		}

		return statusBarHeight;
	}

	@SuppressWarnings("all")
	public static int getNavigationBarHeight(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		int navigationBarHeight = 0;
		try{
			Class<?> c = Class.forName("android.view.Display");
			// getRealMetrics is called by reflection. The result is the real display height minus
			// the usable height from getHeight, so 2340 real and 2210 usable give 130. It stays 0
			// if reflection fails.
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			navigationBarHeight = dm.heightPixels - wm.getDefaultDisplay().getHeight();
		}catch (Exception e){
			e.printStackTrace();
		}
		return navigationBarHeight;
	}
	/**
	 * 截取当前屏幕
	 */
	public static Bitmap captureScreenshot(Activity activity){
		// 获取Activity显示范围的截图
		View cv = activity.getWindow().getDecorView();
		//设置View可以缓存
		cv.setDrawingCacheEnabled(true);
		//开启缓存图像
		cv.buildDrawingCache();
		//获取缓存图像
		Bitmap cache = cv.getDrawingCache();
		Bitmap bmp = Bitmap.createBitmap(cache, 0, 0,
				Math.min(getScreenWidth(activity), cache.getWidth()),
				Math.min(getScreenHeight(activity), cache.getHeight()));
		//清除View里面缓存的图像
		cv.destroyDrawingCache();
		// The crop uses the cached screen size, limited to the size of the drawing cache.
		return bmp;
	}

	/**
	 * Works like captureScreenshot, but the crop starts at the top of the visible display frame,
	 * so the status bar rows are cut off. The height shrinks by the same amount: 2210 rows with a
	 * top of 66 give 2144.
	 */
	public static Bitmap captureScreenshotWithoutStatusBar(Activity activity){
		// 获取Activity显示范围的截图
		View cv = activity.getWindow().getDecorView();
		//设置View可以缓存
		cv.setDrawingCacheEnabled(true);
		//开启缓存图像
		cv.buildDrawingCache();
		//获取缓存图像
		Bitmap buffer = cv.getDrawingCache();

		Rect outRect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		int statusBarHeight = outRect.top;
		Bitmap bmp = Bitmap.createBitmap(buffer, 0, statusBarHeight,
				Math.min(getScreenWidth(activity), buffer.getWidth()),
				Math.min(getScreenHeight(activity), buffer.getHeight()) - statusBarHeight);
		//清除View里面缓存的图像
		cv.destroyDrawingCache();
		return bmp;
	}

	/**
	 * 对某个View的缓存图像生成截图，结果不返回
	 */
	@SuppressWarnings("unused")
	public static void captureView(Activity activity, View view){
		//设置View可以缓存
		view.setDrawingCacheEnabled(true);
		//获取缓存图像
		Bitmap.createBitmap(view.getDrawingCache());
		//清除View里面缓存的图像
		view.setDrawingCacheEnabled(false);
	}

	/**
	 * 根据资源名称->获取资源ID defType : 相当于资源后缀名 ,具体使用时 ScreenUtils.getResourceId(this, "id", "iv_1") equal R.id.iv_1
	 */
	public static int getResourceId(Context context, String defType, String name){
		// getIdentifier returns 0 when this package has no resource with that name and type.
		int resourceId =context.getResources().getIdentifier(name, defType, context.getPackageName());
		return resourceId;
	}
}
