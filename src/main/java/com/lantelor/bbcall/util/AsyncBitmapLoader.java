package com.lantelor.bbcall.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lantelor.bbcall.http.OkHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: AsyncBitmapLoader
 * @Description: 异步加载图片：先找内存缓存，再找SD卡上的文件，都没有时在后台线程下载到SD卡目录，加载完成后在主线程回调
 */
public class AsyncBitmapLoader {

	/** 以url为键的内存缓存，所有实例共用 */
	private static final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** SD卡下的保存目录，如"/bbcall/web/res/imgs/" */
	private String sdSubDir;

	public AsyncBitmapLoader(Context context, String sdSubDir) {
		this.sdSubDir = sdSubDir.startsWith("/") ? sdSubDir : "/" + sdSubDir;
		if (!this.sdSubDir.endsWith("/")) {
			this.sdSubDir += "/";
		}
	}

	/**
	 * 图片加载完成的回调，在主线程调用；下载或解码失败时bitmap为null
	 */
	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap, String imageUrl);
	}

	/**
	 * @Description: 加载图片，已有缓存或本地文件时直接返回，否则返回null，下载后通过回调返回
	 * @param fileName 保存在SD卡目录中的文件名
	 * @param width    期望宽度（按此缩小解码）
	 * @param height   期望高度
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final String fileName,
			final int width, final int height, final ImageCallBack imageCallBack) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(imageURL);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}

		String sdRoot = SDCardPathUtil.getExistSDCardPath();
		final File file = sdRoot == null ? null : new File(sdRoot + sdSubDir + fileName);
		if (file != null && file.exists()) {
			Bitmap bitmap = decodeFile(file.getPath(), width, height);
			if (bitmap != null) {
				putCache(imageURL, bitmap);
				return bitmap;
			}
		}

		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					byte[] data = OkHttpUtil.getByte(imageURL);
					if (file != null) {
						saveFile(file, data);
					}
					bitmap = decodeBytes(data, width, height);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					putCache(imageURL, bitmap);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallBack.imageLoad(imageView, result, imageURL);
					}
				});
			}
		});
		return null;
	}

	private static void putCache(String url, Bitmap bitmap) {
		synchronized (imageCache) {
			imageCache.put(url, new SoftReference<Bitmap>(bitmap));
		}
	}

	private static void saveFile(File file, byte[] data) throws IOException {
		File dir = file.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static Bitmap decodeBytes(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	// 取不小于期望宽高的最大2的幂缩小倍数
	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= width && options.outHeight / (inSampleSize * 2) >= height) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
