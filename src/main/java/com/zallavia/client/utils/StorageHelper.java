/*
 * Provides preference pass-throughs, file creation under the SD card mount point and copying a
 * stream into a file. getSdCardPath reads the mount table through a shell command and returns the
 * mount point of the first line naming both sdcard and .android_secure; otherwise it returns the
 * external storage directory. createFile and createDir prepend that path directly, so their
 * argument must start with a slash.
 */
package com.zallavia.client.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zallavia.client.enteractivity.PrefsHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class StorageHelper {

    public static void putPreference(Context context,String key,String value){
        PrefsHelper.putString2(context, key, value);
    }
    public static String getPreference(Context context,String key){
        return PrefsHelper.getString2(context, key);
    }


    /**
     * Looks up the SD card mount point in /proc/mounts, falling back to the external storage directory.
     * @return the path string
     */
    public static String getSdCardPath(){
        Runtime runtime=Runtime.getRuntime();
        Process process=null;
        BufferedReader br=null;
        try {
            process=runtime.exec("cat /proc/mounts");
            InputStream is=process.getInputStream();
            BufferedInputStream bis=new BufferedInputStream(is);
            br=new BufferedReader(new InputStreamReader(bis));
            String line;
            while ((line=br.readLine())!=null){
                Log.i("CommonUtil:getSDCardPath",line);
                if (line.contains("sdcard")&&line.contains(".android_secure")){
                    // Mount table fields are separated by spaces, and the second field is the
                    // mount point. For example, "dev /mnt/sdcard/.android_secure vfat rw 0 0"
                    // yields /mnt/sdcard.
                    String[] strs=line.split(" ");
                    if (strs!=null&&strs.length>=5){
                        String path=strs[1].replace("/.android_secure","");
                        Log.i("CommonUtil:getSDCardPath",line);
                        return path;
                    }
                }
                // Blocks until the command has finished before the next line is read; a failed
                // exit is only logged and reading continues.
                if (process.waitFor()!=0&&process.exitValue()==1){
                    Log.e("CommonUtil:getSDCardPath","命令执行失败!");
                }
            }
        } catch (Exception e) {
            Log.e("CommonUtil:getSDCardPath",e.toString());
            // Any exception, including a failed exec, falls back to the external storage
            // directory.
            return Environment.getExternalStorageDirectory().getPath();
        } finally {
            if (br!=null){
                try {
                    br.close();
                } catch (IOException e){
                    Log.e("CommonUtil:getSDCardPath",e.toString());
                }
            }
            if (process!=null){
                // The process is destroyed on every exit path, including the early return with a
                // found mount point.
                process.destroy();
            }
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static File createFile(String path) throws IOException {
        File file=new File(getSdCardPath()+path);
        Log.d("MSG", "file path"+file.getPath());
        // createNewFile throws IOException when the parent directory is missing and returns false
        // without error when the file exists. The File is returned either way.
        file.createNewFile();
        return file;
    }
    public static File createDir(String path){
        File file=new File(getSdCardPath()+path);
        // mkdir creates only the last directory level, so the parent must already exist.
        file.mkdir();
        return file;
    }
    public static File copyStreamToFile(File file, InputStream inputStream){
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            byte[] buffer=new byte[1024*4];
            int length;
            // read returns -1 at end of stream. The input stream is not closed here, so the caller
            // keeps ownership of it.
            while ((length=inputStream.read(buffer))!=-1){
                outputStream.write(buffer, 0, length);
                outputStream.flush();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        finally {
            try {
                if (outputStream!=null)
                    outputStream.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return file;
    }


}
