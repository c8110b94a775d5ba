/*
 * Runs the screen for filing an appeal against an order. The user picks one of three mutually
 * exclusive reasons, types a text reason, and for the "ticket unusable" reason attaches up to
 * three photos from the camera or the gallery. The three reason-row handlers, the text watcher and
 * handlePhotoResult all share photoCount, photoFiles and photoBitmaps, and each sets the commit
 * button's clickable state and colour. A photo flows from showPhotoChoiceDialog to
 * onTakePhotoClick or onPickPhotoClick, which create photoFile, then through onActivityResult into
 * handlePhotoResult, which fills the next free slot. submitComplaint then posts the intent's ids,
 * the user id, token, reason and any photos, and shows a success dialog when the reply's result is
 * 1.
 */
package com.zallavia.client.processactivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.view.LoadingDialog;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.config.PrivacyPrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 申诉
 */
public class ComplaintClass extends BaseBackActvity {
    /**
     * Created anew on each submit and dismissed in both the response and the error callbacks.
     */
    private LoadingDialog loadingDialog;
    /**
     * Filled from intent extras in readIntentExtras; a missing extra leaves null, which goes
     * straight into the request parameters.
     */
    String orderId;
    String eventId;
    String sessionId;
    /**
     * Clickable rows: ticketDetailLayout closes the screen, and the other three select a reason.
     */
    private RelativeLayout ticketDetailLayout, unusableLayout, lateDeliveryLayout,
            notReceivedLayout;
    /**
     * lateDeliveryCheck, notReceivedCheck and unusableCheck map to the b0, b1 and b2 flags of
     * setReasonChecks.
     */
    private CheckBox notReceivedCheck, unusableCheck, lateDeliveryCheck;

    private Button commitButton;

    private EditText reasonEdit;

    /**
     * Set in submitComplaint from whichever reason box is checked.
     */
    private String typeText="";

    /**
     * Updated only by the text watcher when the trimmed text is non-empty, so clearing the box
     * keeps the previous value.
     */
    private String reason = "";

    /**
     * addPhotoButton opens the photo chooser; photoButton2, photoButton3 and photoButton4 show
     * photos one to three, and tapping one removes that photo.
     */
    private ImageButton addPhotoButton, photoButton2, photoButton3, photoButton4;

    /* 用来打开相机的 */

    private static final int REQUEST_CAPTURE = 2;
    private ImageView imageView;
    /**
     * Target of the current capture or pick; initPhotoFile replaces it before each, and that same
     * File object is appended to photoFiles.
     */
    private File photoFile;
    /**
     * Parallel to photoBitmaps: index i in both lists refers to the same photo, and the slots
     * allow at most three.
     */
    private ArrayList<File> photoFiles = new ArrayList<File>();
    private ArrayList<Bitmap> photoBitmaps = new ArrayList<Bitmap>();
    public AlertDialog photoDialog;
    /* 用来打开相册的 */
    private static final int REQUEST_PICK = 1;
    /**
     * Kept at one more than the number of stored photos, so it runs from 1 to 4. handlePhotoResult
     * uses it to choose the slot, and photoCount > 1 means at least one photo is attached.
     */
    int photoCount = 1;
    private ApiInfo apiInfo=ApiInfo.getInstance();
	CustomDialog resultDialog=null;
	/**
	 * Delete icons shown beside photoButton2, photoButton3 and photoButton4 respectively.
	 */
	private TextView deleteIcon1;
	private TextView deleteIcon2;
	private TextView deleteIcon3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complainlay);

		// The push agent is started only once the user has agreed to the privacy terms.
		PrivacyPrefs prefs = PrivacyPrefs.getInstance(this);
		if (prefs.isPrivacyAgreed()) {
			/** 初始化友盟SDK */
			PushAgent mPushAgent = PushAgent.getInstance(this);
			mPushAgent.onAppStart();
		}
        // Extras are read before any view work; listeners are attached last because they
        // dereference the fields that findViews fills.
        readIntentExtras();
        findViews();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The reason box is set to a third of the screen height, so a 1920 px tall display gives a
        // 640 px box.
        int screenHeight = display.getHeight();
        ViewGroup.LayoutParams outertextParams = reasonEdit.getLayoutParams();
        outertextParams.height = (screenHeight)/3;
        Log.i("MSG", "height"+outertextParams.height);
        reasonEdit.setLayoutParams(outertextParams);
        initListeners();
    }

    /** 生成新的照片文件 */

    public void initPhotoFile() {
        // The name is "zallavia" plus the calling thread's CPU time in milliseconds, for example
        // zallavia1234.jpg, placed in the directory from getPhotoDirectory.
        photoFile = new File(getPhotoDirectory(), "zallavia"
                + SystemClock.currentThreadTimeMillis() + ".jpg");
    }

    /** 布局控件 */

    public void findViews() {

        commitButton = (Button)findViewById(R.id.complainlay_commit);
        ticketDetailLayout = (RelativeLayout)findViewById(R.id.ticket_detail_rl);
        notReceivedLayout = (RelativeLayout)findViewById(R.id.complain_rl_cb1);
        lateDeliveryLayout = (RelativeLayout)findViewById(R.id.complain_rl_cb0);
        notReceivedCheck = (CheckBox)findViewById(R.id.complain_cb1);
        unusableCheck = (CheckBox)findViewById(R.id.complain_cb2);
        lateDeliveryCheck = (CheckBox)findViewById(R.id.complain_cb0);
        RelativeLayout outerTextLayout = (RelativeLayout)findViewById(R.id.relative_outertext);
        unusableLayout = (RelativeLayout)findViewById(R.id.complain_rl_cb2);
        imagesLayout = (LinearLayout)findViewById(R.id.images_linearlay);
        addPhotoButton = (ImageButton)findViewById(R.id.complain_image_but);
        photoButton2 = (ImageButton)findViewById(R.id.complain_image2);
        photoButton3 = (ImageButton)findViewById(R.id.complain_image3);
        photoButton4 = (ImageButton)findViewById(R.id.complain_image4_my);
        deleteIcon1 = (TextView)findViewById(R.id.my_deleteicon1);
        deleteIcon2 = (TextView)findViewById(R.id.my_deleteicon2);
        deleteIcon3 = (TextView)findViewById(R.id.my_deleteicon3_my);
        reasonEdit = (EditText)findViewById(R.id.complain_edit);
    }

    /**
     * 展开panel
     */
    private void hideLoadProgress(final View view) {
        // Makes the view visible and animates its height from 0 to 100 dp; onUnusableClick uses it
        // to reveal the photo row.
        int panelHeight = CommonHelper.dpToPx(this, 100.0f);
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = createHeightAnimator(view, 0, panelHeight);
        animator.start();
    }
    private void showLargePanel(final View view){
    	// Animates from 0 to 150 dp without touching visibility.
    	ValueAnimator animator = createHeightAnimator(view, 0, CommonHelper.dpToPx(this, 150.0f));
    	animator.start();
    }
    /**
     * 隐藏panel
     */
    private void hidePanel(final View view) {
        // Always animates from 100 dp down to 0, whatever the current height, then sets GONE once
        // the animation ends so the view no longer takes space.
        ValueAnimator animator = createHeightAnimator(view, CommonHelper.dpToPx(this, 100.0f), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * 创建动画用的ValueAnimator
     */
    private ValueAnimator createHeightAnimator(final View view, int start, int end) {
        // ofInt yields Integer values between start and end; each frame passes the current value
        // to applyAnimatedHeight.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                applyAnimatedHeight(view, valueAnimator);
            }
        });
        return animator;
    }

    private static void applyAnimatedHeight(View view, ValueAnimator valueAnimator) {
        // The cast to Integer holds because the animator comes from ofInt; calling setLayoutParams
        // again makes the new height take effect on each frame.
        int value = (Integer)valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = value;
        view.setLayoutParams(params);
    }

    /** 拿到根目录 */

    public String getPhotoDirectory() {
        // Starts from the app's internal files directory and switches to the external storage root
        // only when that storage is mounted; returns the path as a string.
        File sdCardDir = getFilesDir();
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdCardDir = Environment.getExternalStorageDirectory();
        }
        return sdCardDir.toString();
    }

    public void setReasonChecks(boolean b0, boolean b1, boolean b2) {
        // Keeps exactly one reason checked; before findViews has run, the fields are null and the
        // call does nothing.
        if (lateDeliveryCheck != null && notReceivedCheck != null && unusableCheck != null) {
            lateDeliveryCheck.setChecked(b0);
            notReceivedCheck.setChecked(b1);
            unusableCheck.setChecked(b2);

        }
    }

	/**
	 * Single-method callback used with setClickCallback to route view clicks to the handlers
	 * below.
	 */
	interface ClickCallback{
		public void clickCallBack(View view);
	}
	/**
	 * Row holding the photo buttons; it is expanded and collapsed by the panel animations.
	 */
	private LinearLayout imagesLayout;
	/** 各种按钮的监听 */
	private void initListeners() {
    	lateDeliveryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onLateDeliveryClick(v);
              }
      });    
    	commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // With no reason checked, the click does nothing. The unusable reason needs at least
              // one photo, or a toast asks for one. Any reason then needs non-empty trimmed text,
              // otherwise the click is silently ignored.
              if(!notReceivedCheck.isChecked()&&!unusableCheck.isChecked()&&!lateDeliveryCheck.isChecked()){
            	  
              }else{
            	  if(unusableCheck.isChecked()&&photoFiles.size()==0){
            		  DialogUtils.showShortToast(ComplaintClass.this, "请您选择照片");
              }else{
            	  if (!reasonEdit.getText().toString().trim().isEmpty()) {
            		  submitComplaint(); 
            	  }
              }
              }
            }
          });
    	setClickCallback(ticketDetailLayout, new ClickCallback(){
			@Override
			public void clickCallBack(View view) {
				// The ticket detail row closes the screen.
				finish();
			}});
    	
    	setClickCallback(notReceivedLayout, new ClickCallback(){
			@Override
			public void clickCallBack(View view) {
				onNotReceivedClick(view);
			}});
    	setClickCallback(unusableLayout, new ClickCallback(){
			@Override
			public void clickCallBack(View view) {
				onUnusableClick(view);
			}});
		// Each photo button removes the photo it shows: photoButton4 the third, photoButton2 the
		// first, photoButton3 the second.
		setClickCallback(photoButton4, new ClickCallback() {

			@Override
			public void clickCallBack(View view) {
				onRemoveThirdPhoto(view);
			}
		});
		setClickCallback(photoButton2,new ClickCallback() {

			@Override
			public void clickCallBack(View view) {
				onRemoveFirstPhoto(view);
			}
		});
		setClickCallback(photoButton3,new ClickCallback() {

			@Override
			public void clickCallBack(View view) {
				onRemoveSecondPhoto(view);
			}
		});
		// The add-photo button starts disabled; it is also hidden at the end of this method until
		// the unusable reason is chosen.
		addPhotoButton.setClickable(false);
		reasonEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// When trimmed text is present, the commit button is enabled for the not-received
				// or late-delivery reasons. For unusable, it is enabled only with photoCount > 1;
				// for example, text plus one photo gives photoCount 2 and enables it. When the
				// text is empty, the button is always disabled.
				if(!s.toString().trim().isEmpty()){
            		reason=s.toString().trim();
            		if(notReceivedCheck.isChecked()||unusableCheck.isChecked()||lateDeliveryCheck.isChecked()){
            		if(unusableCheck.isChecked()){
	            		if(photoCount>1){
	            			commitButton.setClickable(true);
	            			commitButton.setTextColor(getResources().getColor(R.color.themecolor));
	            		}else{
	            			commitButton.setClickable(false);
	            			commitButton.setTextColor(getResources().getColor(R.color.fontgrey));
	            		}
            		}
            		if(notReceivedCheck.isChecked()){
                		commitButton.setClickable(true);
            		    commitButton.setTextColor(getResources().getColor(R.color.themecolor));
                	    }
            		if(lateDeliveryCheck.isChecked()){
                		commitButton.setClickable(true);
            		    commitButton.setTextColor(getResources().getColor(R.color.themecolor));
                	    }
            	    }
	            	
	            }else{
	            	commitButton.setClickable(false);
	            	commitButton.setTextColor(getResources().getColor(R.color.fontgrey));
	            }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		setClickCallback(addPhotoButton, new ClickCallback(){
			@Override
			public void clickCallBack(View view) {
				onAddPhotoClick(view);
			}});
		addPhotoButton.setClickable(false);
		addPhotoButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Tapping an already checked row only logs. Otherwise the row selects late delivery, drops
	 * every attached photo, resets photoCount to 1, hides the used slots, sets the commit button
	 * from the text and collapses the photo row.
	 */
	private void onLateDeliveryClick(View view) {
		if(lateDeliveryCheck.isChecked()){
    		Log.d("MSG", "cb0false");
    	}else{        	
    	setReasonChecks(true, false, false);
    	addPhotoButton.setClickable(false);
    	
    	// Only one of the three size blocks can run, because each clears the list and leaves size
    	// 0 for the checks after it.
    	if(photoFiles.size()==3){
    		photoFiles.clear();
    		photoBitmaps.clear();
    		photoCount=1;
    		photoButton2.setVisibility(View.INVISIBLE);
    		photoButton3.setVisibility(View.INVISIBLE);
    		photoButton4.setVisibility(View.INVISIBLE);
    		deleteIcon1.setVisibility(View.INVISIBLE);
    		deleteIcon2.setVisibility(View.INVISIBLE);
    		deleteIcon3.setVisibility(View.INVISIBLE);
    	}
    	if(photoFiles.size()==2){
    		photoFiles.clear();
    		photoBitmaps.clear();
    		photoCount=1;
    		photoButton2.setVisibility(View.INVISIBLE);
    		photoButton3.setVisibility(View.INVISIBLE);
    		deleteIcon1.setVisibility(View.INVISIBLE);
    		deleteIcon2.setVisibility(View.INVISIBLE);
    	}
    	if(photoFiles.size()==1){
    		photoFiles.clear();
    		photoBitmaps.clear();
    		photoCount=1;
    		photoButton2.setVisibility(View.INVISIBLE);
    		deleteIcon1.setVisibility(View.INVISIBLE);
    	}
    	if(!reasonEdit.getText().toString().trim().isEmpty()){
    		commitButton.setTextColor(getResources().getColor(R.color.themecolor));
    		commitButton.setClickable(true);
    	}else{
    		commitButton.setTextColor(getResources().getColor(R.color.fontgrey));
    		commitButton.setClickable(false);
    	}
    	hidePanel(imagesLayout);
    	}
	}

	/**
	 * Same flow as onLateDeliveryClick for the not-received reason; the checkbox is read before
	 * setReasonChecks changes it, so a repeat tap does nothing.
	 */
	private void onNotReceivedClick(View view) {
		if (!notReceivedCheck.isChecked()) {
            setReasonChecks(false, true, false);
            addPhotoButton.setClickable(false);
            
        	if(photoFiles.size()==3){
        		photoFiles.clear();
        		photoBitmaps.clear();
        		photoCount=1;
        		photoButton2.setVisibility(View.INVISIBLE);
        		photoButton3.setVisibility(View.INVISIBLE);
        		photoButton4.setVisibility(View.INVISIBLE);
        		deleteIcon1.setVisibility(View.INVISIBLE);
        		deleteIcon2.setVisibility(View.INVISIBLE);
        		deleteIcon3.setVisibility(View.INVISIBLE);
        	}
        	if(photoFiles.size()==2){
        		photoFiles.clear();
        		photoBitmaps.clear();
        		photoCount=1;
        		photoButton2.setVisibility(View.INVISIBLE);
        		photoButton3.setVisibility(View.INVISIBLE);
        		deleteIcon1.setVisibility(View.INVISIBLE);
        		deleteIcon2.setVisibility(View.INVISIBLE);
        	}
        	if(photoFiles.size()==1){
        		photoFiles.clear();
        		photoBitmaps.clear();
        		photoCount=1;
        		photoButton2.setVisibility(View.INVISIBLE);
        		deleteIcon1.setVisibility(View.INVISIBLE);
        	}
        	if(!reasonEdit.getText().toString().trim().isEmpty()){
        		commitButton.setTextColor(getResources().getColor(R.color.themecolor));
        		commitButton.setClickable(true);
        	}else{
        		commitButton.setTextColor(getResources().getColor(R.color.fontgrey));
        		commitButton.setClickable(false);
        	}
        	hidePanel(imagesLayout);
		}
	}

	/**
	 * Selects the unusable reason, shows and enables the add-photo button, and enables commit only
	 * when there is text and at least one photo. It then expands the photo row to 100 dp.
	 */
	private void onUnusableClick(View view) {
		if (!unusableCheck.isChecked()) {
            setReasonChecks(false, false, true);
            addPhotoButton.setVisibility(View.VISIBLE);
            addPhotoButton.setClickable(true);
            if(!reasonEdit.getText().toString().trim().isEmpty()&&(photoCount>1)){
               	commitButton.setTextColor(getResources().getColor(R.color.themecolor));
        		commitButton.setClickable(true);
            }else{
               	commitButton.setTextColor(getResources().getColor(R.color.fontgrey));
        		commitButton.setClickable(false);
            }
            hideLoadProgress(imagesLayout);
		}
	}
	/**
	 * Acts only when three photos are held: clears the third slot and drops the last list entry,
	 * so photoCount goes from 4 to 3.
	 */
	private void onRemoveThirdPhoto(View view) {
		if (photoFiles.size() == 3) {
			photoButton4.setImageBitmap(null);
			photoButton4.setVisibility(View.INVISIBLE);
			deleteIcon3.setVisibility(View.INVISIBLE);
			photoFiles.remove(2);
			photoBitmaps.remove(2);
			photoCount--;
		}
	}
	/**
	 * Shifts the remaining bitmaps one slot left and hides the last used slot. With photos A, B
	 * and C, photoButton2 shows B, photoButton3 shows C, photoButton4 is cleared, the lists become
	 * B and C, and photoCount drops from 4 to 3. The removed file stays on disk here.
	 */
	private void onRemoveFirstPhoto(View view) {
		if(photoFiles.size()==1){	
			photoButton2.setImageBitmap(null);
			photoButton2.setVisibility(View.INVISIBLE);
			deleteIcon1.setVisibility(View.INVISIBLE);
			photoFiles.remove(0);
			photoBitmaps.remove(0);
			photoCount--;
		}else if(photoFiles.size()==2){
			photoButton2.setImageBitmap(photoBitmaps.get(1));
			photoButton3.setImageBitmap(null);
			photoButton3.setVisibility(View.INVISIBLE);
			deleteIcon2.setVisibility(View.INVISIBLE);
			photoFiles.remove(0);
			photoBitmaps.remove(0);
			photoCount--;
			
		}else{
			photoButton2.setImageBitmap(photoBitmaps.get(1));
			photoButton3.setImageBitmap(photoBitmaps.get(2));
			photoButton4.setImageBitmap(null);
			photoButton4.setVisibility(View.INVISIBLE);
			deleteIcon3.setVisibility(View.INVISIBLE);
			photoFiles.remove(0);
			photoBitmaps.remove(0);
			photoCount--;
		}	
	}
	/**
	 * Acts only with two or three photos; it deletes the second photo's file from disk before
	 * removing it from both lists. With three photos, the third bitmap moves into photoButton3.
	 */
	private void onRemoveSecondPhoto(View view) {
		if(photoFiles.size()==2){
			photoButton3.setImageBitmap(null);
			photoButton3.setVisibility(View.INVISIBLE);
			deleteIcon2.setVisibility(View.INVISIBLE);
			deleteFile(photoFiles.get(1));
			photoFiles.remove(1);
			photoBitmaps.remove(1);
			photoCount--;
		}else if(photoFiles.size()==3){
			photoButton3.setImageBitmap(photoBitmaps.get(2));
			photoButton4.setImageBitmap(null);
			photoButton4.setVisibility(View.INVISIBLE);
			deleteIcon3.setVisibility(View.INVISIBLE);
			deleteFile(photoFiles.get(1));
			photoFiles.remove(1);
			photoBitmaps.remove(1);
			photoCount--;
		}
	}
	
	private void onAddPhotoClick(View view) {
		// Opens the chooser only when the not-received or unusable reason is checked and
		// photoCount <= 3, that is, with fewer than three photos.
		if ((notReceivedCheck.isChecked() || unusableCheck.isChecked())	&& photoCount <= 3) {
            showPhotoChoiceDialog();
        }
	}

	/**
	 * Overloads the Context method that takes a file name; this version takes a File and checks
	 * that it exists first, ignoring the result of delete.
	 */
	public void deleteFile(File files) {
		if (files.exists()) {
			files.delete();
		}
	}
	/*** 弹出拍照框 */

    public void showPhotoChoiceDialog() {
        // Builds a chooser with take, pick and cancel buttons and shows it as a full-width sheet
        // pinned to the bottom of the window.
        photoDialog = new AlertDialog.Builder(this, R.style.bottomephotoselector).create();
        View v = View.inflate(this, R.layout.photochoice, null);
        Button takePhotoButton = (Button)v.findViewById(R.id.photochoice_take);
        Button pickPhotoButton = (Button)v.findViewById(R.id.photochoice_pick);
        Button cancleButton = (Button)v.findViewById(R.id.photochoice_cancle);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onTakePhotoClick(v);
            }
        });
        pickPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onPickPhotoClick(v);
            }
        });
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onCancelPhotoClick(v);
            }
        });
        // Zero spacing so the inflated layout fills the dialog window.
        photoDialog.setView(v, 0, 0, 0, 0);
        photoDialog.show();
        Window window = photoDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        photoDialog.setCanceledOnTouchOutside(true);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

    }

    /*** 拍照 */
    private void onTakePhotoClick(View view) {
    	// The camera writes the full image into photoFile through a FileProvider URI; the
    	// authority, package name plus ".fileprovider", must match the provider declared for the
    	// app.
    	Intent takePhotoInte = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	initPhotoFile();
    	takePhotoInte.putExtra(MediaStore.EXTRA_OUTPUT,
    			FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
    	startActivityForResult(takePhotoInte, REQUEST_CAPTURE);
    	photoDialog.dismiss();
    }

    /*** 打开图库 */
    private void onPickPhotoClick(View view) {
    	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
    	// A fresh photoFile is the destination into which saveUriToFile copies the picked image.
    	initPhotoFile();
    	photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    	startActivityForResult(photoPickerIntent, REQUEST_PICK);
    	photoDialog.dismiss();
    }

    /*** 取消拍照 */
    private void onCancelPhotoClick(View view) {
    	photoDialog.dismiss();
    }

    /*** 拍照和设置后返回的处理方式 */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For a capture, the camera has already written photoFile, so the result is handled
        // directly.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
        	handlePhotoResult();
        }

        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && null != intent) {

        	Uri selectedpic = intent.getData();
        	// If decoding or writing fails, saveUriToFile deletes photoFile, so exists() is false
        	// and no photo is added.
        	saveUriToFile(selectedpic);
        	if (photoFile.exists()) {
        		handlePhotoResult();
        	}
        }

    }

    /**
     * Decodes in two passes: bounds first, then a subsampled bitmap sized to the add-photo button.
     * For example, a 4000x3000 photo and a 200x150 button give min(20, 20) = 20, which the decoder
     * rounds down to a sample size of 16.
     */
    private void handlePhotoResult() {
        int targetWidth = addPhotoButton.getWidth();
        int targetHeight = addPhotoButton.getHeight();
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
        // filled.
        Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getPath(), bmpFactoryOptions);
        int photoWidth = bmpFactoryOptions.outWidth;
        int photoHeight = bmpFactoryOptions.outHeight;
        int scaleFactor = Math.min(photoWidth / targetWidth, photoHeight / targetHeight);
        bmpFactoryOptions.inJustDecodeBounds = false;
        bmpFactoryOptions.inSampleSize = scaleFactor;
        bmpFactoryOptions.inPurgeable = true;
        bitmap = BitmapFactory.decodeFile(photoFile.getPath(), bmpFactoryOptions);
        // photoCount picks the next free slot. With photoCount at 4, no branch matches and the
        // photo is ignored. Only the first photo updates the commit button, here checking the
        // untrimmed text.
        if(photoCount==1){
        		photoButton2.setVisibility(View.VISIBLE);
        		Log.i("MSG","setvis");
        		if(!reasonEdit.getText().toString().isEmpty()){
        			commitButton.setClickable(true);
        			commitButton.setTextColor(getResources().getColor(R.color.themecolor));
        		}
        		photoButton2.setImageBitmap(bitmap);
        		deleteIcon1.setVisibility(View.VISIBLE);
        		// The file on disk is replaced by a compressed version, which is what gets
        		// uploaded; the small preview bitmap is what the slot shows and what is stored.
        		Bitmap decodeSampledBitmap = CommonHelper.decodeSampledBitmap(photoFile.getPath());
				CommonHelper.saveCompressedBitmap(decodeSampledBitmap, photoFile);
        		photoFiles.add(photoFile);
        		photoBitmaps.add(bitmap);
        		photoCount++;
        }else if(photoCount==2){
        		photoButton3.setVisibility(View.VISIBLE);
        		deleteIcon2.setVisibility(View.VISIBLE);
        		photoButton3.setImageBitmap(bitmap);
        		Bitmap decodeSampledBitmap = CommonHelper.decodeSampledBitmap(photoFile.getPath());
				CommonHelper.saveCompressedBitmap(decodeSampledBitmap, photoFile);
        		photoFiles.add(photoFile);
        		photoBitmaps.add(bitmap);
        		photoCount++;
         }else if(photoCount==3){
        		photoButton4.setVisibility(View.VISIBLE);
        		photoButton4.setImageBitmap(bitmap);
        		deleteIcon3.setVisibility(View.VISIBLE);
        		Bitmap decodeSampledBitmap = CommonHelper.decodeSampledBitmap(photoFile.getPath());
				CommonHelper.saveCompressedBitmap(decodeSampledBitmap, photoFile);
        		photoFiles.add(photoFile);
        		photoBitmaps.add(bitmap);
        		photoCount++;

        }
        

    }
	/**
	 * 设置控件的点击交互
	 * @param view
	 *            点击事件的控件
	 * @param callback
	 *            回调（接口）
	 */
	public void setClickCallback(final View view, final ClickCallback callback) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.clickCallBack(v);
			}
		});
	}
    public void submitComplaint() {
    	// The loading dialog is shown before the parameters are built; both network callbacks
    	// dismiss it.
    	loadingDialog= new LoadingDialog(this, "正在加载...");
		loadingDialog.show();
    	// typeText is the label of the checked reason; setReasonChecks allows only one, so the
    	// later checks do not overwrite an earlier one.
    	if(notReceivedCheck.isChecked()){
    		typeText="未收到门票";
    	}
    	if(unusableCheck.isChecked()){
    		typeText="门票无法使用";
    	}
    	if(lateDeliveryCheck.isChecked()){
    		typeText="未按时发货";
    	}
        String currentTimeStamp = SignUtil.currentTimestamp();
        // order_id and reason go in both the initial array and addParams; how RequestParams treats
        // a repeated key is up to that class.
        RequestParams params = new RequestParams(new String[]{"order_id", orderId, "reason", reason, "timestamp",
                currentTimeStamp});
        params.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "token",
                PrefsHelper.getToken(this), "event_id", eventId, "session_id", sessionId,
                "order_id", orderId, "reason", reason,"type_str", typeText+""});
        Log.i("MSG", "eventid"+eventId+"session_id"+sessionId+"type"+typeText+"reason"+reason);
        // Photos are attached only for the unusable reason, under the keys photo0, photo1 and
        // photo2 in list order.
        if (unusableCheck.isChecked()&&photoFiles.size()>0) {
            for (int i = 0; i < photoFiles.size(); i++) {
                params.addFile("photo" + i, photoFiles.get(i));
            }
        }
        // Posts to the appeal endpoint from apiInfo. The reply is JSON; a "result" of 1 shows the
        // success dialog, and any other value shows a retry toast.
        AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params.getParams(),
                apiInfo.commitAPPEAL(), response -> {
                    	Log.i("MSG", "uploade"+response.result);
                    	String result = (String)response.result;
                        try {
                            if (result != null) {
                                JSONObject jsonObject = new JSONObject(result);

                                int isSuccess = jsonObject.optInt("result");
                                if (isSuccess == 1) {
                                	showSuccessDialog();
                                    
                                } else {
                                    DialogUtils.showShortToast(ComplaintClass.this, "申述失败，请重试");
                                }
                            }
                        } catch (Exception e) {
                        }
                        loadingDialog.dismiss();
                }, error -> {
                    	DialogUtils.showShortToast(ComplaintClass.this, "网络连接失败，请设置后重试。");
                        loadingDialog.dismiss();
                }, this);

    }

    private void readIntentExtras() {
        // Intent keys "eventID", "sessionID" and "orderID" supply the ids sent with the appeal.
        eventId = getIntent().getStringExtra("eventID");
        sessionId = getIntent().getStringExtra("sessionID");
        orderId = getIntent().getStringExtra("orderID");
    }

    /** 把返回的URI解析成BITMAP */
    private void saveUriToFile(Uri uri) {
        try (InputStream stream = getContentResolver().openInputStream(uri);
                FileOutputStream fileOutputStream = new FileOutputStream(photoFile)) {
            Bitmap bmp = BitmapFactory.decodeStream(stream);
            if (bmp == null) {
                throw new IOException("image could not be decoded");
            }
            
            bmp.compress(Bitmap.CompressFormat.JPEG, 25, fileOutputStream);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            deleteFile(photoFile);
        } catch (IOException e) {
            e.printStackTrace();
            deleteFile(photoFile);
        }
    }
    private void showSuccessDialog() {
		// Confirms submission; the single button closes the screen and then dismisses the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
	    builder.setMessage("请您耐心等待，结果会在1-2天内以通知的形式告知您，");
	    builder.setTitle("提交成功");
	    builder.setNeutralButton("知道了", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	        ComplaintClass.this.finish();		
	        dialog.dismiss();

	      }
	        });
	    	resultDialog = builder.create();
	    	builder.hideHook();
	        resultDialog.show();
	      
	}
	/**
	 * Dismisses the dialog; the button index is ignored.
	 */
	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
		
	}
	/**
	 * Dismisses the dialog; the button index is ignored.
	 */
	private static void dismissPrompt(DialogInterface dialog, int which) {
		dialog.dismiss();
		
	}

}
