/*
 * Shows a full-screen, non-cancelable guide dialog made of a ViewPager and one indicator dot per
 * page. init() reads the screen size, shows the dialog, and builds the dots and page views from
 * bitmaps scaled to the area below the status bar. Its HTML captions depend on Constant.VERSION
 * and the language. The page views are built once and reused by the inner adapter, and
 * onPageSelected keeps the dots in step with the pager. A click on the last page's button or its
 * ll container stores false for the show-guide preference and closes the dialog.
 */
package com.lantelor.bbcall.activity.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.util.ImageUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.util.StatusBarTool;

import java.util.List;

/**
 * 首次开机引导页面
 * 
 * 
 */
@SuppressLint("InflateParams") public class GuideImgDialog implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager viewPager;
	private Context mContext;

	/**
	 * One indicator dot per page; every dot is added to the indicator group in init().
	 */
	private ImageView[] tips;
	/**
	 * Page views are built once in init(), and the adapter hands out these same objects instead of
	 * inflating one per position.
	 */
	private View[] mViews;
	/**
	 * Bitmaps decoded from resId and scaled to the display area; pages index into this list.
	 */
	List<Bitmap> list;
	            
	// 记录当前选中位置
	private int index = 0;
	/**
	 * Page count, reset in init() to 7 when Constant.VERSION is 0 and to 2 otherwise; getCount()
	 * and both arrays follow it.
	 */
	private int viewSize = 7;

	private Dialog dialog;

	//背景图片
	Integer[] resId={
			R.drawable.yindao1,
			R.drawable.yindao2,
			R.drawable.yindao3,
			R.drawable.yindao4,
			R.drawable.yindao5,
			R.drawable.yindao6,
			R.drawable.yindao7,
	};

	/**
	 * Entry i of txt1 and txt2 is the upper and lower caption of page i when Constant.VERSION is
	 * 0.
	 */
	String txt1[] = {"<font color='#8087ab'>闹钟设置不麻烦</font>",
			"<font color='#8087ab'>上下班忘记打卡</font>", 
			"<font color='#8087ab'>重要比赛聚会节目聚集</font>",
			"<font color='#8087ab'>生活不规律？</font>", 
			"<font color='#8087ab'>给老婆设</font><font color='#cba672'>爱心</font><font color='#8087ab'>闹钟</font>",
			"<font color='#8087ab'>换了手机？</font>",
			"<font color='#8087ab'>时间都去哪儿？</font>"};

	String txt2[] = {"<font color='#8087ab'>跟微信一样的</font><font color='#cba672'>语音操作</font>", 
			"<font color='#cba672'>Wi-Fi闹钟</font><font color='#8087ab'> No Problem !</font>", 
			"<font color='#8087ab'>蜗牛小编</font><font color='#cba672'>智能</font><font color='#8087ab'>提醒你！</font>",
			"<font color='#8087ab'>给你专业的</font><font color='#cba672'>健康管家！</font>", 
			"<font color='#8087ab'>给同事设会议</font><font color='#cba672'>提醒</font><font color='#8087ab'>，让人人都</font><font color='#cba672'>爱你</font>", 
			"<font color='#cba672'>云端储存</font><font color='#8087ab'>记录轻松找回来</font>",
			"<font color='#cba672'>数据图表化</font><font color='#8087ab'>清清楚楚！</font>"};
	
	/**
	 * Two-page captions used when VERSION is not 0: Constant.getLanguage() picks the ch_ arrays
	 * when it returns 0 and the en_ arrays otherwise.
	 */
	String ch_txt1[] = {"<font color='#8087ab'>给老婆设</font><font color='#cba672'>爱心</font><font color='#8087ab'>闹钟</font>",
			"<font color='#8087ab'>换了手机？</font>", 
	};
	
	String ch_txt2[] = {
			"<font color='#8087ab'>给同事设会议</font><font color='#cba672'>提醒</font><font color='#8087ab'>，让人人都</font><font color='#cba672'>爱你</font>", 
			"<font color='#cba672'>云端储存</font><font color='#8087ab'>记录轻松找回来</font>",
			};
	
	String en_txt1[] = {
			"Give wife a love alarm clock", 
			"Changed the phone？", 
	};
	
	String en_txt2[] = {
			"Set up a meeting to remind colleagues, so that everyone loves you", 
			"Easy to find the cloud storage record",
			};

	public GuideImgDialog(Context context) {
		this.mContext = context;
	}

	/**
	 * The context must be an Activity, because the screen size is read through a cast to Activity.
	 */
	public void init() {
		View diaView = View.inflate(mContext, R.layout.guide_img_activity, null);
		dialog = new Dialog(mContext, R.style.welcome_guide_dlg);
		dialog.setContentView(diaView);
		// The back key cannot close the guide, so only onClick dismisses it.
		dialog.setCancelable(false);
		
		//======获取屏幕尺寸 start ===== ===============
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int display_width = dm.widthPixels;
		int screen_height = dm.heightPixels;
		int statusBarHeight = StatusBarTool.getStatusBarHeight(mContext);
		// This height is used only to sample the bitmaps, while the window takes the full screen
		// height; a 1920-pixel screen with a 72-pixel status bar samples images to 1848.
		int display_height = screen_height - statusBarHeight;
		//====== end ======
		
		//设置dialog全屏显示
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.x = 0;
		lp.y = 0;
		lp.width = display_width;
		lp.height = screen_height;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		dialog.show();

		viewPager = (ViewPager) diaView.findViewById(R.id.guide_img_activity_viewPager);
		ViewGroup group = (ViewGroup) diaView.findViewById(R.id.guide_img_activity_viewGroup);

		// viewSize has to be set here, before tips and mViews are sized from it.
		if(Constant.VERSION == 0){
			viewSize = 7;
		}else{
			viewSize = 2;
		}
		
		tips = new ImageView[viewSize];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setMargins(20, 0, 20, 0);
			imageView.setLayoutParams(layout);
			tips[i] = imageView;
			// Only the dot at index 0 starts focused, and setImageBackground repaints all dots
			// after each page change.
			if (i == index) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			group.addView(imageView);
		}

		//压缩图片
	
		list = ImageUtil.decodeSampledBitmapFromResource(mContext.getResources() ,resId,display_width,display_height );

		mViews = new View[viewSize];
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < mViews.length; i++) {
			mViews[i] = inflater.inflate(R.layout.guide_img_activity_viewpage_item, null);
			ImageView img = (ImageView) mViews[i].findViewById(R.id.guide_img_activity_viewpage_item_img);
			// In the two-page mode pages take list entries i + 4, so page 0 shows the fifth
			// decoded bitmap and page 1 the sixth.
			img.setImageBitmap(list.get(Constant.VERSION == 0 ? i : i + 4));
			
			TextView tv1 = (TextView) mViews[i].findViewById(R.id.guide_img_activity_viewpage_item_tv_txt1);
			TextView tv2 = (TextView) mViews[i].findViewById(R.id.guide_img_activity_viewpage_item_tv_txt2);
			if(Constant.VERSION == 0){
				tv1.setText(Html.fromHtml(txt1[i]));
				tv2.setText(Html.fromHtml(txt2[i]));
			}else{
				if(Constant.getLanguage() == 0){
					tv1.setText(Html.fromHtml(ch_txt1[i]));
					tv2.setText(Html.fromHtml(ch_txt2[i]));
				}else{
					tv1.setText(Html.fromHtml(en_txt1[i]));
					tv2.setText(Html.fromHtml(en_txt2[i]));
				}
			}
			
			// Only the last page shows the button, and both the button and the ll container end
			// the guide through onClick.
			if (viewSize - 1 == i) {
				Button btn_experience = (Button) mViews[i].findViewById(R.id.guide_img_activity_viewpage_item_btn);
				LinearLayout ll = (LinearLayout) mViews[i].findViewById(R.id.ll);
				// The English button image is used only for VERSION 1 with language 1; every other
				// combination uses the default image.
				if(1 == Constant.VERSION && 1 == Constant.getLanguage()){
					btn_experience.setBackgroundResource(R.drawable.lijitiyan_en);
				}else{
					btn_experience.setBackgroundResource(R.drawable.lijitiyan);
				}
				btn_experience.setVisibility(View.VISIBLE);
				btn_experience.setOnClickListener(this);
				ll.setOnClickListener(this);
			}
		}

		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(index);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Since getCount() equals mViews.length, the modulo leaves positions 0 to viewSize-1
		// unchanged.
		setImageBackground(arg0 % mViews.length);
	}

	/**
	 * Repaints every dot so that exactly the selected one shows as focused.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewSize;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Views are removed only when there are more than three pages, so with two pages they
			// stay attached to the pager.
			if (mViews.length > 3) {
				((ViewPager) container).removeView(mViews[position % mViews.length]);
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Adding a view that is still attached throws an exception, which the empty catch
			// swallows; the same view object is returned either way, so isViewFromObject still
			// matches it.
			try {
				((ViewPager) container).addView(mViews[position % mViews.length], 0);
			} catch (Exception e) {
			}
			return mViews[position % mViews.length];
		}

	}

	private void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	//结束引导
	@Override
	public void onClick(View v) {
		// Saving the flag before dismissing means that both the last-page button and its ll
		// container record the guide as seen.
		new SharedPreferencesUtil(mContext).setShowGuideImg(false);
		dismiss();

	}

}
