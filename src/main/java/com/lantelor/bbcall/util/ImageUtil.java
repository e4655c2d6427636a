package com.lantelor.bbcall.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

public class ImageUtil {
	// BitmapFactory.Options的inJustDecodeBounds参数:
	// 设置为true时只解析图片头信息，得到图片宽高，并不会真正加载图片；
	// 再设置为false后才对图片进行解析。
	// BitmapFactory.Options的inSampleSize参数:
	// 加载到内存的仅仅是该图片的一个缩小版，SampleSize必须是1以上的数字。

	/**
	 * Load bitmap with sample size from resources */ 
    public static List<Bitmap> decodeSampledBitmapFromResource(Resources res, Integer[] resId, int reqWidth,int reqHeight) { 
    	// One Options object is reused, so both flags are set again on every pass.
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	List<Bitmap> list = new ArrayList<Bitmap>();
    	for (int i = 0; i < resId.length; i++) {
    		// First decode with inJustDecodeBounds=true to check dimensions 
    		options.inJustDecodeBounds = true; 
    		BitmapFactory.decodeResource(res, resId[i], options); 
    		// Keep the original size
    		options.inSampleSize = 1;
    		// Decode bitmap with inSampleSize set 
    		options.inJustDecodeBounds = false;
    		// inSampleSize stays 1, so reqWidth and reqHeight never change the result; each bitmap
    		// is decoded at full resolution.
    		list.add(BitmapFactory.decodeResource(res, resId[i], options));
		}
        return list; 
    }
}
