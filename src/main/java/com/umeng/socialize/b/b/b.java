/*
 * Holds one shared instance that finds a writable umeng_cache directory, creates empty uniquely
 * named files in it, and reads whole files into byte arrays. The constructor stores the app cache
 * path as a fallback root. c() prefers external storage and falls back to that path. b() joins c()
 * with a name from d(), built from the current time plus a counter.
 */
package com.umeng.socialize.b.b;

import android.os.Environment;
import android.text.TextUtils;

import com.umeng.socialize.utils.ContextUtil;
import com.umeng.socialize.utils.DefaultClass;
import com.umeng.socialize.utils.SLog;
import com.umeng.socialize.utils.SocializeUtils;
import com.umeng.socialize.utils.UmengText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 该类对文件的相关操作
 * 
 */
public class b {
	private static b b = new b();
	private static final AtomicInteger c = new AtomicInteger();
	private String a = "";

	/**
	 * 新建对象的时候就初始化缓存路径
	 */
	private b() {
		try {
			// If this throws, a stays empty, so c() uses DefaultClass.b() instead of the cache
			// directory.
			a = ContextUtil.a().getCacheDir().getCanonicalPath();
		} catch (IOException e) {
			SLog.a(e);
		}
	}

	public static b a() {
		// The static field is set when the class loads, so this returns that shared instance; the
		// other branch builds one without storing it.
		return b == null ? new b() : b;
	}

	/**
	 * 生成一个新的文件对象
	 * 
	 * @return 返回生成的文件，若同名文件已存在则先删除
	 * @throws IOException
	 */
	public File b() throws IOException {
		File file = new File(c(), d());
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		return file;
	}

	/**
	 * 获取缓存的路径
	 * 
	 * @return 返回缓存文件的路径
	 * @throws IOException
	 */
	public File c() throws IOException {
		File f = null;
		String path = "";
		// External storage takes priority; the cache directory is used only when external storage
		// is not mounted, not writable or gives no path.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory() != null && Environment.getExternalStorageDirectory().canWrite() && !TextUtils.isEmpty(Environment.getExternalStorageDirectory().getCanonicalPath())) {
			path = Environment.getExternalStorageDirectory().getCanonicalPath();
		} else {
			if (!TextUtils.isEmpty(a)) {
				path = a;
				SLog.a(UmengText.CACHE.c);
			} else {
				path = DefaultClass.b();
				SLog.a(UmengText.CACHE.c);
			}
		}
		f = new File(path + "/umeng_cache/");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	/**
	 * 根据文件读取相对应的数据
	 * 
	 * @param cacheFile
	 * @return 返回对应的数据，读取失败时返回默认数据
	 */
	public byte[] a(File cacheFile) {
		InputStream inputStream = null;
		ByteArrayOutputStream stream = null;
		try {
			inputStream = new FileInputStream(cacheFile);
			stream = new ByteArrayOutputStream();
			// Only len bytes are copied because the last read may be partial: a 10000-byte file
			// reads 4096, 4096, then 1808.
			byte[] items = new byte[4096];
			int len = -1;
			while ((len = inputStream.read(items)) != -1) {
				stream.write(items, 0, len);
			}
			// The finally block still closes both streams before this value leaves the method.
			return stream.toByteArray();
		} catch (Throwable e1) {
			SLog.a(UmengText.IMAGE.h, e1);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				SLog.a(UmengText.IMAGE.c, e);
			}
		}
		// Reached only when opening or reading threw.
		return DefaultClass.a();
	}

	/**
	 * 获取一个新的文件名字
	 */
	public String d() {
		// A running counter keeps names distinct for calls made within the same millisecond.
		String name = System.currentTimeMillis() + "_" + c.incrementAndGet();
		return SocializeUtils.e(name);
	}
}
