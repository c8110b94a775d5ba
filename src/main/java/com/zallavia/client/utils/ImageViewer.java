/*
 * Shows a server-provided user image full screen in a dialog. loadRongImage builds a signed URL,
 * then a new thread runs decodeAndShow, which loads the image synchronously, scales it to the
 * requested width and shows it with showBitmapDialog. That thread runs its own looper so the
 * dialog can be created there, and it quits the looper when the dialog is dismissed. The nested
 * trust manager, hostname verifier and trustAllHosts all pass certificate and host checks on to
 * the platform defaults.
 */
package com.zallavia.client.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.view.FullScreenDialog;
import com.zallavia.client.view.PinchImageView;

import io.rong.imageloader.core.ImageLoader;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ImageViewer{
    /**
     * Holds the scaled image last shown; it is set on the loader thread before the dialog reads
     * it.
     */
    Bitmap bitmap=null;
    FullScreenDialog dialog;
    /**
     * These record the unscaled size of the last loaded image, captured before scaling.
     */
    int width=0;
    int height=0;
    private Activity activity;
    ApiInfo apiInfo= ApiInfo.getInstance();
    public ImageViewer(Activity activity) {
        this.activity=activity;
    }
    public void loadRongImage(final String user_id, final int width, final int height){
        String timestamp= SignUtil.currentTimestamp();
        String[] strings=new String[]{"user_id", user_id, "timestamp", timestamp};
        // The signature input covers only user_id and timestamp, ordered by key in SignUtil.sign;
        // platform is appended to the URL outside it.
        final String url=apiInfo.getServerurl()+apiInfo.getRONGIMAGE()+"?user_id="+user_id+"&platform=2&"+"sign="+SignUtils.encode(SignUtil.sign(strings))+"&timestamp="+timestamp;
        Log.d("MSG", "url"+url);
        // Loading runs on a new thread because loadImageSync blocks until the image has been
        // fetched.
        new Thread(()->decodeAndShow(url,width,height)).start();
    }
    private void decodeAndShow(String url,int width,int height){
        // Gives this worker thread a message queue so the dialog and its dismiss listener, created
        // below, have a looper to run on.
        Looper.prepare();
        try {
            // A null result makes getWidth throw, which the catch below logs, so no dialog
            // appears.
            bitmap= ImageLoader.getInstance().loadImageSync(url);
            this.width=bitmap.getWidth();
            this.height=bitmap.getHeight();
            bitmap=scaleBitmap(bitmap,width,height);
            showBitmapDialog();
            final Looper looper=Looper.myLooper();
            // Quitting on dismiss lets Looper.loop return and the thread finish; without it the
            // thread would stay blocked in the loop.
            dialog.setOnDismissListener(d->looper.quit());
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MSG", "error"+e.toString());
        }
    }

    private void showImageDialog(String url){
        AlertDialog.Builder builder=new AlertDialog.Builder(activity,3);
        dialog=new FullScreenDialog(activity);
        View v= View.inflate(activity, R.layout.taostimageview,null);

        ImageButton closeIMB= (ImageButton) v.findViewById(R.id.ib_close);
        closeIMB.setOnClickListener(view->dismissImageDialog(view));
        PinchImageView showImage= (PinchImageView) v.findViewById(R.id.image_toast);
        dialog.setContentView(v);
        ImageLoader.getInstance().displayImage(url, showImage);
        if (!dialog.isShowing())
            dialog.show();
    }
    private void dismissImageDialog(View view){
        if (dialog!=null&&dialog.isShowing())
            dialog.dismiss();
    }
    public Bitmap scaleBitmap(Bitmap bitmap,int scalaW,int scalaH){
        int width=bitmap.getWidth();
        int height=bitmap.getHeight();
        Matrix matrix=new Matrix();
        // Uses the same width-only ratio as BitmapHelper.scaleBitmap, applied to both axes.
        float scaleW=(float)scalaW/width;
        matrix.postScale(scaleW, scaleW);
        bitmap=Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        return  bitmap;
    }
    private void showBitmapDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(activity,3);
        dialog=new FullScreenDialog(activity);
        View v= View.inflate(activity,R.layout.taostimageview,null);
        ImageButton  closeIMB= (ImageButton) v.findViewById(R.id.ib_close);
        closeIMB.setOnClickListener(view->dismissBitmapDialog(view));
        PinchImageView showImage= (PinchImageView) v.findViewById(R.id.image_toast);
        dialog.setContentView(v);

        // Reads the already scaled bitmap field, so decodeAndShow must set it before calling this
        // method.
        showImage.setImageBitmap(bitmap);

        dialog.show();
    }
    private void dismissBitmapDialog(View view){
        if (dialog!=null&&dialog.isShowing())
            dialog.dismiss();
    }
    /**
     * Every check goes to the platform default X509 trust manager, fetched anew on each call. A
     * failure to obtain that manager is rethrown as CertificateException, so the chain is
     * rejected.
     */
    private class TrustAllManager implements X509TrustManager {
        private X509TrustManager delegate() throws java.security.cert.CertificateException {
            try {
                return platformTrustManager();
            } catch (GeneralSecurityException e) {
                throw new java.security.cert.CertificateException(e);
            }
        }

        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType)
                throws java.security.cert.CertificateException {
            delegate().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType)
                throws java.security.cert.CertificateException {
            delegate().checkServerTrusted(chain, authType);
        }

        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (GeneralSecurityException e) {
                // Returns an empty array when the platform manager cannot be obtained.
                return new java.security.cert.X509Certificate[0];
            }
        }
    }
    private class AllowAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            // Returns whatever the default HttpsURLConnection verifier decides for this host and
            // session.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }
    private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // init with a null KeyStore loads the system's default trusted CA certificates.
        tmf.init((KeyStore) null);
        // Returns the first X509 manager in the factory's list; if there is none, it throws
        // KeyStoreException.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager)
                return (X509TrustManager) tm;
        }
        throw new KeyStoreException("No X509TrustManager available");
    }
    /**
     * Installs, for every later HttpsURLConnection in the process, an SSL socket factory whose
     * trust manager logs each check and then passes it to the platform trust manager. Any setup
     * failure is printed and leaves the previous default factory in place.
     */
    public static void trustAllHosts() {
        try {
            // Create a trust manager that validates certificate chains with the platform trust store
            final X509TrustManager platformTrustManager = platformTrustManager();
            X509TrustManager  myX509TrustManager = new X509TrustManager () {

                public X509Certificate[] getAcceptedIssuers() {
                    return platformTrustManager.getAcceptedIssuers();
                }

                public void checkClientTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                    Log.i("trustAllHosts", "checkClientTrusted");
                    platformTrustManager.checkClientTrusted(chain, authType);
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                    Log.i("trustAllHosts", "checkServerTrusted");
                    platformTrustManager.checkServerTrusted(chain, authType);
                }
            };
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered.
            sc.init(null, new TrustManager[] { myX509TrustManager },
                    new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
