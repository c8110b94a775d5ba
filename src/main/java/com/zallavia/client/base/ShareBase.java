/*
 * Opens a share board with four platforms and, when the user picks one, builds and sends a share
 * from the content held in umContent. The constructor creates both listeners. setBroadImage
 * attaches the board listener, which reads umContent only at click time, so text, title, image and
 * URL must be filled (through getUmContent() or setUmContent) before the user taps a platform.
 * Every share built here reports to umShareListener.
 */
package com.zallavia.client.base;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareBase {
	private Activity mActvity = null;
	//分享的监听
	public UMShareListener umShareListener = null;
	//spi 平台监听
	public ShareBoardlistener shareBoardlistener = null;
	//微信，朋友圈的内容
	private mUMContent umContent = new mUMContent();

	public ShareBase(Activity act) {
		mActvity = act;
		initListener();
	}

	//分享监听的初始化
	private void initListener(){
		// Share-result callbacks passed to every ShareAction built in the board handler below.
		umShareListener = new UMShareListener() {  

			@Override
			public void onResult(SHARE_MEDIA platform) {
				
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		};
		// Board click handler: at most one of the four platform checks matches a click, and the
		// matching branch builds a fresh ShareAction for that platform from the current umContent.
		shareBoardlistener = new ShareBoardlistener() {

			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				if(share_media == SHARE_MEDIA.QQ){
					new ShareAction(mActvity).setPlatform(SHARE_MEDIA.QQ)
					.setCallback(umShareListener)
					.withText(umContent.getText())
					.withMedia(umContent.getImage())
					.withTitle(umContent.getTitle())
					.withTargetUrl(umContent.getTargetURL())
					.share();
				}
				if(share_media == SHARE_MEDIA.QZONE){
					new ShareAction(mActvity).setPlatform(SHARE_MEDIA.QZONE)
					.setCallback(umShareListener)
					.withText(umContent.getText())
					.withMedia(umContent.getImage())
					.withTitle(umContent.getTitle())
					.withTargetUrl(umContent.getTargetURL())
					.share();
				}
				if(share_media == SHARE_MEDIA.WEIXIN){
					new ShareAction(mActvity).setPlatform(SHARE_MEDIA.WEIXIN)
					.setCallback(umShareListener)
					.withText(umContent.getText())
					.withMedia(umContent.getImage())
					.withTitle(umContent.getTitle())
					.withTargetUrl(umContent.getTargetURL())
					.share();
				}
				// The circle share sends title followed by text as its title, so title "A" and
				// text "B" give "AB". The other three platforms send them separately.
				if(share_media == SHARE_MEDIA.WEIXIN_CIRCLE){
					new ShareAction(mActvity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
					.setCallback(umShareListener)
					.withText(umContent.getText())
					.withMedia(umContent.getImage())
					.withTitle(umContent.getTitle()+umContent.getText())
					.withTargetUrl(umContent.getTargetURL())
					.share();
				}
			}
		};
	}

	/**
	 * x显示分享图标
	 */
	public void setBroadImage(){
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{  
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,  
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};  
		// Only these four platforms appear on the board, and they are the four cases the click
		// handler handles; a platform added here without a matching case does nothing when tapped.
		new ShareAction(mActvity).setDisplayList(displaylist)  
		.setShareboardclickCallback(shareBoardlistener)
		.open();
	}


	public mUMContent getUmContent() {
		return umContent;
	}

	public void setUmContent(mUMContent umContent) {
		this.umContent = umContent;
	}
	
	/**
	 * Wraps an image URL for sharing. An empty string returns null, so no UMImage is created.
	 */
	public UMImage getImage(String imgurl){
		UMImage image = null;
		if(imgurl.isEmpty()){
			image = null;
		}else{
			image = new UMImage(mActvity, imgurl);
		}
		return image;
	}

	/**
	 * 微信，朋友圈分享的内容填充
	 */
	public class mUMContent {
		//分享文字内容
		private String text;
		//分享标题
		private String title;
		//分享图片
		private UMImage image;
		//分享地址
		private String targetURL;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public UMImage getImage() {
			return image;
		}

		public void setImage(UMImage image) {
			this.image = image;
		}

		public String getTargetURL() {
			return targetURL;
		}

		public void setTargetURL(String targetURL) {
			this.targetURL = targetURL;
		}
	}
}
