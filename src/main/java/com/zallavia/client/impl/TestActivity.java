/*
 * Test screen that starts location tracking through LocationHelper and shows the city stored under
 * "gps_city" at the moment the view is set up. It also logs the app's signing certificate SHA-1 as
 * colon-separated hex.
 */
package com.zallavia.client.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallavia.client.R;
import com.zallavia.client.base.LocationHelper;
import com.zallavia.client.enteractivity.PrefsHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class TestActivity extends AppCompatActivity {

    private TextView cityText   ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initViews();

    }

    private void initViews() {
        cityText = findViewById(R.id.name);
        LocationHelper locationHelper = new LocationHelper(this);
        locationHelper.initLocation();
        locationHelper.startLocation();
        // This reads the preference right after startLocation returns, so it shows whatever value
        // is stored at that moment.
        String cityStr = "当前城市为：" + PrefsHelper.getString2(this,"gps_city");
        cityText.setText(cityStr);
        // 使用此方法获取自己的SHA值
        String sha1 = getSignatureSha1(this);
        Log.d("abc", "initView: "+ sha1);
    }




    // 返回应用签名的 SHA1 指纹，以冒号分隔的大写十六进制形式
    public String getSignatureSha1(Context mContext){
        try {
            // 获取包管理器
            PackageManager pm = mContext.getPackageManager();
            // 签名信息
            byte[] cert = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0]
                    .toByteArray();
            // The digest covers the first signature returned for the package; the method returns
            // null if the package or the algorithm is not found.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            // 字节到十六进制的格式转换
            StringBuilder str = new StringBuilder();
            for (byte b : publicKey) {
                // Masking with 0xff stops negative bytes from sign-extending: byte -1 becomes 255,
                // which is "FF" rather than "FFFFFFFF".
                String h = Integer.toHexString(b & 0xff).toUpperCase(Locale.US);
                // Single hex digits are zero-padded, so 0x0A is written as "0A" and every byte
                // takes two characters.
                if (h.length() == 1) {
                    str.append("0");
                }
                str.append(h);
                str.append(":");
            }
            String result = str.toString();
            // Drops the trailing colon from the last byte; a 20-byte SHA-1 gives 59 characters.
            return result.substring(0,result.length()-1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        return null;
    }
}
