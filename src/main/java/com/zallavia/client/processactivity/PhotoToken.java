/*
 * Shows the price breakdown for a ticket listing, lets the user attach a photo by camera or
 * gallery, and then submits it in two network steps. onCreate reads the listing values from the
 * intent extras and fills the price views. takePhoto opens a chooser whose camera and gallery
 * results both end up in the shared photoFile, which is then shown as the background of the select
 * button. onPublish uploads that file, and only a result of 1 from the upload triggers
 * depositTicket, whose own result of 1 shows the success dialog. The photoFile path is saved in
 * onSaveInstanceState and restored in onCreate, so a capture that finishes after the activity was
 * recreated still lands in the file this activity reads.
 */
package com.zallavia.client.processactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.UiUtil;
import com.zallavia.client.view.LoadingDialog;
import com.zallavia.client.utils.StorageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoToken extends Activity 
{
	private static final int REQUEST_CODE_CAMERA = 100;
	private static final int REQUEST_CODE_PICK = 101;
	
	private Button selectButton;
	private Bitmap photoBitmap;
	private AlertDialog pickerDialog;
	private AlertDialog tipDialog;
	private AlertDialog noticeDialog;
	private File tempFile;
	private Uri photoUri;
	private ImageView photoImage;
	private AlertDialog choiceDialog;
	private File photoFile;
	private Button photoSelectButton;
	private int rotateDegrees = 180;
	private ImageView previewImage; 
	private String verified,ticketId;
	private ApiInfo apiInfo =  ApiInfo.getInstance();
	private LoadingDialog progressDialog;
	private TextView sellPriceView,quantityView,cashView,totalView,buyView;
	private String sellPrice , quantity ;
	private String eventId;
	private String eventPriceId;
	private String sessionId;
	private String deliver;
	/**
	 * loadIntentExtras overwrites this default with the "stateStr" extra, which is null when the
	 * extra is absent. uploadPhoto picks its endpoint from this value.
	 */
	private String state = "空";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phototoken);
		// The push agent is started only after the privacy agreement stored in PrivacyPrefs has
		// been accepted.
		if(PrivacyPrefs.getInstance(this).isPrivacyAgreed())
        PushAgent.getInstance(this).onAppStart();
		photoSelectButton = (Button)findViewById(R.id.phototoken_select);
		UiUtil.setStatusBarColor(this,R.color.themecolor);
		// Reuse the saved path when the activity is recreated, so a camera result that arrives
		// after recreation reads the same file the camera wrote. Otherwise build a new name from
		// SystemClock.currentThreadTimeMillis() under the SD card path.
		if(savedInstanceState != null && savedInstanceState.getString("photoFile") != null)
			photoFile = new File(savedInstanceState.getString("photoFile"));
		else
			photoFile = new File(StorageHelper.getSdCardPath(), "zallavia" + SystemClock.currentThreadTimeMillis()+".jpg");
		// The order matters: bindPriceViews reads sellPrice and quantity, set by loadIntentExtras,
		// and the TextViews, found by initViews.
		loadIntentExtras();
		initViews();
		bindPriceViews();
	}
	public void onPublish(View view)
	{
		uploadPhoto();
	}
	public void goNotePic(View view){
		Intent intent=new Intent(this, URLPager.class);
		intent.putExtra("URL", PrefsHelper.getString2(this, "url1"));
		Log.d("MSG", "url" + PrefsHelper.getString2(this, "url1"));
		intent.putExtra("title", "规则说明");
		startActivity(intent);
	}
	public void loadIntentExtras()
	{
		verified = getIntent().getStringExtra("verified");
		sellPrice = getIntent().getStringExtra("sellPriceString");
		quantity = getIntent().getStringExtra("quntityString");
		eventId = getIntent().getStringExtra("eventID");
		eventPriceId = getIntent().getStringExtra("event_pirce_id");
		sessionId = getIntent().getStringExtra("sessionID");
		deliver = getIntent().getStringExtra("deliver");
		ticketId = getIntent().getStringExtra("ticketId");
		state = getIntent().getStringExtra("stateStr");
	}
	public void initViews()
	{
		selectButton = (Button)findViewById(R.id.phototoken_select);
		sellPriceView = (TextView)findViewById(R.id.phototoken_sellprice);
		quantityView = (TextView)findViewById(R.id.phototoken_quntity);
		totalView = (TextView)findViewById(R.id.phototoken_total);
		buyView = (TextView)findViewById(R.id.phototoken_bey);
		cashView = (TextView)findViewById(R.id.phototoken_cash);
	}
	/**
	 * Deducts a 1% charge with the BigDecimal helpers. For example, 200.0 gives a charge of 2.0
	 * and returns "198.0".
	 */
	protected  String formatPrice(Double priceYuan){
		Double serviceCharge = multiply(priceYuan, 0.01);
		return "" + subtract2(priceYuan, serviceCharge);
	}
	public void bindPriceViews()
	{
		// For example, sellPrice "50.5" and quantity "3" give a total of 151.5. The total view
		// shows "¥151.5元", the buy view shows 1% as "¥1.515元", and the cash view shows "¥149.985".
		// Both parse calls throw if their extra is null or not numeric.
		sellPriceView.setText("\u00a5"+sellPrice);
		quantityView.setText(quantity+"张");
		Double quantyityInt =Double.parseDouble(sellPrice);
		int quantityString = Integer.parseInt(quantity);
		Double totalInt = quantyityInt * quantityString;
		totalView.setText("\u00a5"+formatAmount(totalInt)+"元");
		buyView.setText("\u00a5"+multiply(totalInt, 0.01 )+"元");
		cashView.setText("\u00a5"+formatPrice(totalInt));
		// Tapping this layout closes the activity directly, without the leave confirmation that
		// the back key shows.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.phototoken_rl);
		
		rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * "#.##" keeps at most two decimals and drops trailing zeros, so 100.0 gives "100" and 2.0/3
	 * gives "0.67".
	 */
	public String formatAmount(Double amount){
		DecimalFormat df=new java.text.DecimalFormat("#.##");
		return df.format(amount);
	}
	/**
     * 提供（相对）精确的乘法运算。
     *
     * @param v1
     *            被乘数
     * @param v2
     *            乘数
     * @return 两个参数的积
     */
    public static double multiply(double v1, double v2) {
        // Going through Double.toString builds the BigDecimal from the short decimal form, so 0.01
        // is exactly 0.01 rather than its long binary expansion. The result is turned back into a
        // double and can still carry rounding.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }
 
    /**
     * 提供（相对）精确的减法运算
     *
     * @param v1
     *            被减数
     * @param v2
     *            减数
     * @return 两个参数的差
     */
    public static double subtract2(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }
	public void showPhotoChoice()
	{
		// Held in a field so that showSelectedPhoto and handleCropResult can dismiss the chooser
		// once an image arrives.
		choiceDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		View customView = View.inflate(this, R.layout.photochoice, null);
		Button takeButton = (Button)customView.findViewById(R.id.photochoice_take);
		Button pickButton = (Button)customView.findViewById(R.id.photochoice_pick);
		Button cancelButton = (Button)customView.findViewById(R.id.photochoice_cancle);
		
		takeButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The camera writes the full image to photoFile through a FileProvider URI with
				// the authority package name + ".fileprovider". The result comes back under
				// request code 2.
				Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				photoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						FileProvider.getUriForFile(PhotoToken.this, getPackageName() + ".fileprovider", photoFile));
				startActivityForResult(photoIntent, 2);
				
				
			}
		});
		
		pickButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The gallery returns a content URI in the result intent's data under request code
				// 1, not a file path.
				Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
				pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(pickIntent, 1);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				choiceDialog.dismiss();
			}
		});
		choiceDialog.setView(customView, 0, 0, 0, 0);
        choiceDialog.show();
	}
	
	public void takePhoto(View view)
	{
		showPhotoChoice();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
			switch(requestCode)
			{
				// The camera wrote to photoFile through EXTRA_OUTPUT, so the image is read from
				// that file, whatever result intent comes back.
				case 2:
					if(resultCode == RESULT_OK)
					{
						showSelectedPhoto();
					}
					break;
				// The picked image is first copied into photoFile, so the preview and the upload
				// both read the same file whichever source was used.
				case 1:
					if(resultCode == RESULT_OK && data != null)
					{
						Uri selectedImage = data.getData();
						saveUriToPhotoFile(selectedImage);
						showSelectedPhoto();
					}
					break;
			}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks a crop activity for a 256x256 square returned inline as the "data" extra under request
	 * code 3.
	 */
	public void cropImage(Uri uri)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The back key shows the leave confirmation instead of closing the screen right away.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			confirmLeave();
		}
		return false;
	}
	/**
	 * Decodes the picked image and re-encodes it as a JPEG at quality 25 over photoFile. If
	 * decoding gives null it returns early, so photoFile keeps whatever it held before. I/O errors
	 * are only logged, and both streams are closed in finally.
	 */
	private void saveUriToPhotoFile(Uri uri)
	{
		InputStream stream = null;
		FileOutputStream out = null;
		try 
		{
			stream = this.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			if(bitmap == null)
				return;
			
			out = new FileOutputStream(photoFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 25, out);
			out.flush();
			
			
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			try { if(stream != null) stream.close(); } catch (IOException e) { e.printStackTrace(); }
			try { if(out != null) out.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	private void confirmLeave()
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("差一点就发布了，确定要离开吗?");
		builder.setPositiveButton("离开", new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Dismissing before finish closes the dialog window along with the activity.
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("继续发布", new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	private void showSelectedPhoto()
	{
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getPath());
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		// choiceDialog is null when the activity was recreated while the other app was open.
		if(choiceDialog != null)
			choiceDialog.dismiss();
		// The select button's background serves as the preview. The upload reads photoFile, not
		// this drawable.
		photoSelectButton.setBackground(bitmapDrawable);
		
	}
	private void handleCropResult(Intent data)
	{
		Bundle extras = data.getExtras();
		if (extras != null) 
		{
		       // Keeps the inline crop result in photoBitmap, then shows it on the select button
		       // the same way a camera or gallery image is shown.
		       photoBitmap = extras.getParcelable("data");
		       BitmapDrawable bitmapDrawable = new BitmapDrawable(photoBitmap);
		       choiceDialog.dismiss();
		       photoSelectButton.setBackground(bitmapDrawable);
		}
	}
	public void uploadPhoto() 
    {
		
		// A new loading dialog is created on each publish. showDialog shows and dismisses it
		// through the UI thread.
		progressDialog = new LoadingDialog(this, "正在上传...");
		if(!progressDialog.isShowing())
		    showDialog(progressDialog, true);
	    String timestamp = SignUtil.currentTimestamp();
		String[] requestParam = {"ticket_id", ticketId, "timestamp", timestamp};
		RequestParams paramBuilder = new RequestParams(requestParam);
		// photoFile only exists once a camera capture or gallery copy has written it. Without it
		// the user gets a toast, the loader is dismissed and no request is sent.
		if(photoFile != null && photoFile.exists())
		{
			// The bitmap from CommonHelper.decodeSampledBitmap is written back over photoFile by
			// saveCompressedBitmap before the file is attached as the "photo" part.
			Bitmap bitmap = CommonHelper.decodeSampledBitmap(photoFile.getPath());
			CommonHelper.saveCompressedBitmap(bitmap, photoFile);
			paramBuilder.addFile("photo", photoFile);
		}
		else
		{
			DialogUtils.showShortToast(this, "请您选择图片后再提交。");
			showDialog(progressDialog, false);
			return;
			
		}
		// Adds the stored user id and token and repeats ticket_id alongside the timestamp passed
		// to the constructor.
		paramBuilder.addParams(new String[]{"user_id",PrefsHelper.getString2(this, "User_Id"),"token",PrefsHelper.getToken(this),"ticket_id",ticketId});
		com.lidroid.xutils.http.RequestParams httpRequest = paramBuilder.getParams();
		String uploadUrl= "";
		// A state of "待审" or "未通过" sends the photo to the update endpoint, and a null state, when
		// no "stateStr" extra was passed, sends it to the upload endpoint.
		if(state != null){
			if(state.equals( "待审")||state.equals("未通过"))
			{
				uploadUrl = apiInfo.getUPDATEIMAGE();
				Log.i("MSG", "update");
			}
		}
		else{
			uploadUrl = apiInfo.getUPLOADIMAGE();
			Log.i("MSG", "upload");
		}

		// On success the loader is dismissed and the raw string result is parsed by
		// onUploadResponse. On error the loader is only dismissed if it is still showing.
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest, uploadUrl,new AccountService.SuccessListener() {
            @Override
            public void onSuccess(ResponseInfo response) {
            	showDialog(progressDialog, false);
            	String res = (String)response.result;
                onUploadResponse(res);
            }
        }, new AccountService.ErrorListener() 
        {	
        	
			@Override
			public void onFaile(String error) {
				if(progressDialog.isShowing())
				    showDialog(progressDialog, false);
			}
		}, this);
    }
	
	/**
	 * Posting through runOnUiThread lets the network callbacks call this method. A null dialog is
	 * ignored.
	 */
	public void showDialog(final Dialog dialog , final boolean show){
		if(dialog != null){
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(show)
						dialog.show();
					else
						dialog.dismiss();
				}
			});
		}
	}
	public void onUploadResponse(String reponse)
	{
		try {
			JSONObject json = new JSONObject(reponse);
			// json.getInt throws JSONException when "result" is missing or not numeric, which is
			// only logged, so the user sees no message.
			Integer recode = Integer.valueOf(json.getInt("result")); 
			// Only 1 counts as success and moves on to the second request. Any other value shows a
			// retry toast.
			if(recode == 1)
			{
				depositTicket();
			}
			else
			{
				DialogUtils.showShortToast(this, "上传图片失败请重新上传");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Writes the bitmap as a PNG over photoFile and returns its file URI, or null if writing
	 * failed. PNG is lossless, so the quality argument of 25 has no effect here.
	 */
	private Uri saveBitmapAsPng(Bitmap bitmap)
	{
		Uri uri = null;
		try 
		{
			FileOutputStream out = new FileOutputStream(photoFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 25, out);
			out.flush();
			out.close();
			uri = Uri.fromFile(photoFile);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return uri;
	}
	
	/**
	 * Decodes the image behind a content URI and rewrites it through saveBitmapAsPng, returning
	 * null when opening the stream fails.
	 */
	private Uri convertUriToPng(Uri uri)
	{
		Uri result = null;
		try 
		{
			InputStream stream = this.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
			result = saveBitmapAsPng(bitmap);
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * The second step, run only after a successful upload. It sends the same ticket, user and
	 * token parameters without the file to the deposit endpoint, and a result of 1 shows the
	 * success dialog.
	 */
	public void depositTicket() 
    {
   	 	 String timestamp = SignUtil.currentTimestamp();
		 String[] requestParam = {"ticket_id", ticketId, "timestamp", timestamp};
		 RequestParams paramBuilder = new RequestParams(requestParam);
		 paramBuilder.addParams(new String[]{"user_id",PrefsHelper.getString2(this, "User_Id"),"token",PrefsHelper.getToken(this),"ticket_id",ticketId});
		 com.lidroid.xutils.http.RequestParams httpRequest = paramBuilder.getParams();
		 String uploadUrl = apiInfo.getDEPOSITTICKET();
		 AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, httpRequest,  uploadUrl, new AccountService.SuccessListener() {
	            @Override
	            public void onSuccess(ResponseInfo response) {
	            	String reponse = (String)response.result;
	                Log.i("JSON", "Publish" + reponse);
	                try {
						org.json.JSONObject json = new org.json.JSONObject(reponse);
						Integer recode = Integer.valueOf(json.getInt("result")); 
						if(recode == 1)
						{
							showUploadSuccess();
						}
						else
						{
							DialogUtils.showShortToast(PhotoToken.this, "发布失败请重新发布");
							}
						
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
	            }
	        }, new AccountService.ErrorListener() {	
				@Override
				public void onFaile(String error) {
					// A network failure gives the same toast as a non-1 result, so the user can
					// publish again.
					DialogUtils.showShortToast(PhotoToken.this, "发布失败请重新发布");
										
				}
			}, this);
   }
	/**
	 * Held in a field so the dialog returned by the builder stays reachable after
	 * showUploadSuccess returns.
	 */
	CustomDialog successDialog = null ;
	private void showUploadSuccess()
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("");
		builder.setTitle("    恭喜您！您已上传成功，照片正在\n审核中!");
		builder.showHook();
		builder.setNeutralButton("我知道了", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Acknowledging success closes the activity.
				finish();
			}
		});
		successDialog = builder.create();
		successDialog.show();
	}
	@Override
	protected void onResume(){
		super.onResume();
		// The analytics agent's onResume here and onPause below pair with the activity's own
		// lifecycle for session tracking.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Saves the photo path that onCreate reads back when the activity is recreated.
		outState.putString("photoFile", photoFile.getPath());
	}
}
