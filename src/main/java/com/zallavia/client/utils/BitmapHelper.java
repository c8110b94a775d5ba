/*
 * Loads, scales and caches bitmaps from app resources, files, content URIs and network URLs.
 * loadCachedBitmap first looks in cacheDir for a PNG stored under the URL-encoded name. If none
 * exists, it downloads and decodes the image and stores it through saveToCache. loadIntoView
 * decodes on a background thread and posts the scaled result to the main looper for display. Its
 * only instance state is loadedBitmap, written by that thread.
 */
package com.zallavia.client.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;

import com.zallavia.client.view.DragImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class BitmapHelper {

    /**
     * Every cache read and write builds its path as this directory, a slash, then the file name.
     */
    public static final String cacheDir="/sdcard/hypers";
    /**
     * saveToCache skips writing when the whole free megabytes on external storage fall below this.
     */
    private static int minFreeMb=1;
    private static int bytesPerMb=1024*1024;

    /**
     * Written by the loadIntoView background thread and shared by every call on the same instance.
     */
    Bitmap loadedBitmap=null;

    public static Bitmap decodeRawResource(Context context,int id){
        Bitmap bitmap=null;
        BitmapFactory.Options options=new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and no alpha channel, half the memory of the
        // ARGB_8888 used by decodeRawScaled.
        options.inPreferredConfig= Bitmap.Config.RGB_565;
        options.inPurgeable=true;//图片不再被使用时自动释放
        options.inInputShareable=true;// 和上面那个属性有关
        InputStream stream=context.getResources().openRawResource(id);
        bitmap=BitmapFactory.decodeStream(stream,null,options);
        try {
            stream.close();
        } catch (IOException e) {
        }
        return bitmap;
    }
    public static Bitmap decodeRawScaled(Context context,int id,int width,int height){
        Bitmap bitmap=null;
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inPreferredConfig= Bitmap.Config.ARGB_8888;
        options.inInputShareable=true;
        options.inPurgeable=true;
        InputStream stream=context.getResources().openRawResource(id);
        bitmap=BitmapFactory.decodeStream(stream,null,options);
        try {
            stream.close();
        } catch (IOException e) {
        }
        // The resource is decoded at full size first, then scaled so its width matches the
        // requested width.
        bitmap=scaleBitmap(bitmap,width,height);
        return bitmap;
    }
    public static Bitmap scaleBitmap(Bitmap bitmap,int scalaW,int scalaH){
        int width=bitmap.getWidth();
        int height=bitmap.getHeight();
        Matrix matrix=new Matrix();
        // Only the width ratio is computed, and it is applied to both axes, so the aspect ratio is
        // kept. For example, a 1000 by 600 bitmap scaled to width 500 gives 0.5 and a 500 by 300
        // result. filter=true smooths the resampling.
        float scaleW=(float)scalaW/width;
        matrix.postScale(scaleW, scaleW);
        bitmap=Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return  bitmap;
    }
    public static Bitmap decodeScaledFile(String pathName){
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        Bitmap bitmap= BitmapFactory.decodeFile(pathName, options);
        // Uses the same two-pass decode as BitmapDecoder.decodeSampledFile, with a fixed 480 by
        // 800 target.
        options.inSampleSize = calculateInSampleSize(options, 480,800);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(pathName, options);
        return bitmap;
    }
    public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth,int reqHeight){
        final int height=options.outHeight;
        final int width=options.outWidth;
        int inSampleSize=1;
        // Takes the smaller of the two rounded ratios, so the longer side may stay above its
        // target. For example, 1000 by 3000 against 480 by 800 gives min(2, 4)=2.
        if (height>reqHeight||width>reqWidth){
            final int halfHeight=Math.round((float) height/reqHeight);
            final int halfWidth=Math.round((float) width/reqWidth);
            inSampleSize=halfHeight<halfWidth?halfHeight:halfWidth;
        }
        return inSampleSize;
    }
    public static void saveToCache(Bitmap bitmap,String fileName,int quality){
        // 空间不够时，直接返回
        if (minFreeMb>getFreeMb())
            return;
        // Writes only when external storage is mounted read-write; the read-only state does not
        // equal MEDIA_MOUNTED.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return;
        File sd=new File(cacheDir);
        if (!sd.exists())
            sd.mkdirs();
        File file=new File(cacheDir+"/"+fileName);
        try {
            // createNewFile returns false without error when the file already exists, and the
            // stream then overwrites it.
            file.createNewFile();
            OutputStream outStream=new FileOutputStream(file);
            // PNG is lossless, so the quality argument does not change the written bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality,outStream);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static Bitmap loadCachedBitmap(String url,int qua){
        Bitmap bitmap=null;
        if (url==null)
            return null;
        // The single-argument encode percent-escapes slashes and colons, so the whole URL becomes
        // one flat file name inside cacheDir.
        String file=URLEncoder.encode(url);
        // isCached prepends the cache directory itself
        if (isCached("/"+file)){
            bitmap= BitmapFactory.decodeFile(cacheDir+"/"+file);
        }else {
            try {
                URL urlNet=new URL(url);
                InputStream stream=urlNet.openStream();
                bitmap= BitmapFactory.decodeStream(stream);
                // Only a successful decode is cached; a null decode result is returned as is.
                if (bitmap!=null){
                    saveToCache(bitmap, file, qua);
                }
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in opening, reading or decoding yields null to the caller.
                return null;
            }
        }
        return bitmap;
    }
    public static boolean isCached(String path){
        File file=new File(cacheDir+path);
        return file.exists();
    }
    private static int getFreeMb(){
        StatFs stat=new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Multiplies available blocks by block size in bytes, divides by 1,048,576 and truncates.
        // For example, 1,500,000 blocks of 4096 bytes give 5859 MB.
        double sdFreeMB = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize()) / bytesPerMb;
        return (int) sdFreeMB;
    }
    public Bitmap loadIntoView(final String url, final DragImageView imageView,final int width,final int height){
        // The network read runs off the calling thread, and the view update is posted to the main
        // looper, because views may only be changed on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                URL u;
                InputStream inputStream=null;
                try {
                    u = new URL(url);
                    URLConnection connection=u.openConnection();
                    connection.connect();
                    inputStream=connection.getInputStream();
                    loadedBitmap=BitmapFactory.decodeStream(inputStream);
                    loadedBitmap=scaleBitmap(loadedBitmap,width,height);
                    // A final local copy is captured so the posted Runnable shows this bitmap even
                    // if the field is overwritten by a later call.
                    final Bitmap shown=loadedBitmap;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            imageView.setImageBitmap(shown);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream!=null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }).start();
            // Returned immediately without waiting for the thread, so this is the field's value at
            // call time (null on the first call). The new image reaches the caller only through
            // the view.
            return loadedBitmap;
    }
    public static Bitmap getBitmapFromUri(Uri uri,Context context){
        Bitmap bitmap=null;
        try {
            ContentResolver cr=context.getContentResolver();
            // Any failure from the resolver is printed and turns into a null result.
            bitmap= MediaStore.Images.Media.getBitmap(cr, uri);
        }catch(Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

}
