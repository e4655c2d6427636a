package com.lantelor.bbcall.activity.start;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.MainActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享（H5的7000命令：分享到QQ空间、微博、朋友圈）
 */
public class UMSocialShare {
	private MainActivity mActivity;
	private UMSocialService mController;

	public UMSocialShare(MainActivity activity) {
		mActivity = activity;
	}

	/**
	 * 初始化分享服务和分享内容
	 */
	public void init() {
		// 与MainActivity.onActivityResult取SSO回调的是同一个服务
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.setShareContent(mActivity.getString(R.string.app_name));
	}

	/**
	 * 分享到QQ空间
	 */
	public void directShareQZone() {
		mController.directShare(mActivity, SHARE_MEDIA.QZONE);
	}

	/**
	 * 分享到新浪微博
	 */
	public void directShareSina() {
		mController.directShare(mActivity, SHARE_MEDIA.SINA);
	}

	/**
	 * 分享到微信朋友圈
	 */
	public void directShareWeixinCircle() {
		mController.directShare(mActivity, SHARE_MEDIA.WEIXIN_CIRCLE);
	}
}
