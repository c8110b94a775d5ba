/*
 * Decodes bitmaps downsampled toward a target size in two passes. A bounds-only decode fills the
 * options with the source width and height, and calculateInSampleSize turns those into a reduction
 * factor. A second decode with the same options then produces the smaller bitmap. Resources use
 * the caller's target, while files always target 480 by 800.
 */
package com.zallavia.client.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

    public static Bitmap decodeSampledResource(Resources res,int resId,int reqWidth,int reqHeight){

        final BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize =calculateInSampleSize(options,reqWidth,reqHeight);
        // Must be reset, because with inJustDecodeBounds still true the second decode would also
        // return no bitmap.
        options.inJustDecodeBounds=false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // For a 1440 by 2560 source against 480 by 800, widthRatio is round(3.0)=3 and heightRatio
        // is round(3.2)=3, giving 3. A source within the target on both sides keeps 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
    public static Bitmap decodeSampledFile(String pathname){
        final BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(pathname, options);
        options.inSampleSize =calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds=false;
        return BitmapFactory.decodeFile(pathname,options);
    }
}
