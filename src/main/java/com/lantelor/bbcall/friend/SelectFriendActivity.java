/*
 * Lets the user tick contacts from the logged-in account's friend rows and returns the ticked set
 * to the caller. getExtras reads the preselected comma-separated ids and pass-through values.
 * initViews measures the icon template, loads friends through FriendDao, builds SortFriendModel
 * rows in filledData, sorts them with pinyinComparator and binds them to SortFriendAdapter. Each
 * tick or untick flips the shared model's isChecked, animates an avatar into or out of the strip
 * beside the search box through animationAddUserIcon or animationReductionUserIcon, and recounts
 * the confirm label; both animation methods read and update imgsList, posRight and searchWidth.
 * Confirm rebuilds toFriends and the joined names from the checked models and finishes with
 * RESULT_CODE, while back finishes without a result.
 */
package com.lantelor.bbcall.friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.db.bean.Friend;
import com.lantelor.bbcall.db.dao.FriendDao;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.AsyncBitmapLoader;
import com.lantelor.bbcall.util.CommonUtils;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.util.SoundPoolTool;
import com.lantelor.bbcall.util.StatusBarTool;
import com.lantelor.bbcall.widget.RadiusImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择通讯录
 */
public class SelectFriendActivity extends Activity implements View.OnClickListener {

	/**
	 * 姓名查询过滤
	 */
	private ClearEditText mClearEditText;
	private Button btn_back;
	private Button btn_confirm;
	/**
	 * Confirm label colors read in initViews: this one is used while nothing is checked, the next
	 * once at least one row is.
	 */
	private int c_confirm_text_color_notfriend=0;
	private int c_confirm_text_color_hasfriend=0;
	
	/** 选中的联系人（因为外部需要用到） */
	private ArrayList<Friend> toFriends = new ArrayList<Friend>();
	/**
	 * Holds the comma-joined remarks of the checked rows, not ids; onConfirmResult rebuilds it
	 * from SourceDateList before it is returned.
	 */
	private String str_toUids = "";	
	
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/** 联系人列表 */
	private ListView sortListView;
	/** 适配器 */
	private SortFriendAdapter adapter;
	/** 拼音比较器 */
	private PinyinComparator pinyinComparator;
	
	
	/**
	 * Full row list, sorted in place; filterData gives the adapter subsets of the same model
	 * objects, so a tick made on a filtered row is seen here by setConfirmText and
	 * onConfirmResult.
	 */
	private List<SortFriendModel> SourceDateList;
	/**
	 * Comma-separated as sent by the caller; filledData splits and trims it and skips empty
	 * pieces, and null leaves every row unchecked.
	 */
	private String fids = "";	//被选联系人的id集合
	/**
	 * Rewritten by filledData and setConfirmText; the count on the confirm button comes from
	 * setConfirmText's recount.
	 */
	private int selFidsCount = 0;
	/**
	 * Only the value 1 changes behaviour: filledData then appends an entry for the logged-in user.
	 */
	private int type;		//请求类型：1代表可能圈选自己，可能圈不选自己；
	/**
	 * Read from the request and returned unchanged by setResult, as is alarmB_id.
	 */
	private int directSend;
	private int alarmB_id;

	/**
	 * Strip geometry in pixels, set by initComponentWidth. searchWidth starts equal to screenWidth
	 * and is updated by the add and remove animations; once it is below half of screenWidth, new
	 * icons push older ones out of view instead of narrowing the search box.
	 */
	private int screenWidth = 0;
	private int searchWidth = 0;
	private int marginLeft = 0;
	/**
	 * Size and left margin copied from the template icon; imgWidthHeight + marginLeft is the step
	 * by which icons and the search box move.
	 */
	private int imgWidthHeight = 0;
	private ImageView iv_hideicon;
	private RelativeLayout rl;
	private AsyncBitmapLoader asyncLoader = null;
	
	private UserLoginInfoSPUtil userInfo = null;
	
	private SharedPreferencesUtil spUtil = null;
	
	
	public static String REQUEST_PARAM_FIDS = "fids";	//请求的联系人列表字符串
	
	/**
	 * 类型:1代表可能圈选自己，可能圈不选自己
	 * */
	public static String REQUEST_PARAM_TYPE = "type";
	public static String REQUEST_PARAM_DIRECT_SEND = "request_directSend";
	public static String REQUEST_PARAM_ALARM_ID = "alarm_id";
	
	/**
	 * Result keys written by setResult; RESULT_PARAM_ALARM_ID and REQUEST_PARAM_ALARM_ID hold the
	 * same text, so either reads the returned alarm id.
	 */
	public static String RESULT_PARAMS_TOFRIEND = "toFriends";
	public static String RESULT_PARAM_STR_TOUIDS = "str_toUids";
	public static String RESULT_PARAM_DIRECT_SEND = "result_directSend";
	public static String RESULT_PARAM_ALARM_ID = "alarm_id";

	public static int REQUEST_CODE = 1000;
	/**
	 * Passed to setResult instead of RESULT_OK, so the caller must compare the result code with
	 * this value.
	 */
	public static int RESULT_CODE = 2000;
	
	/**
	 * Avatar views in the order they were added: index 0 is the oldest and sits farthest right,
	 * the last is the newest at the left edge. Each view's tag is its SortFriendModel.
	 */
	private List<RadiusImageView> imgsList = new ArrayList<RadiusImageView>();
	
	/**
	 * Number of the oldest icons, indexes 0 to posRight-1, faded out because the strip was full; 0
	 * while every icon shows.
	 */
	private int posRight = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarTool.setStatusBarBg(this);
		setContentView(R.layout.select_friend_activity);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Used by animationAddUserIcon, which initViews can already reach for preselected rows, so
		// it must exist before initViews.
		asyncLoader = new AsyncBitmapLoader(this,
				"/bbcall/web/res/imgs/");
		
		userInfo = new UserLoginInfoSPUtil(this);
		spUtil = new SharedPreferencesUtil(this);
		
		// Overwritten by filledData and again by onConfirmResult before it is returned.
		str_toUids = getResources().getString(R.string.myself);
		
		// getExtras must come first, because filledData, reached from initViews, reads fids and
		// type.
		getExtras();
		initViews();
	}

	/**
	 * Without extras, fids stays an empty string and the three numbers stay 0; a bundle lacking
	 * the fids key makes fids null, which filledData treats as no preselection.
	 */
	private void getExtras() {
		Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                fids = data.getString(REQUEST_PARAM_FIDS);
                
                type = data.getInt(REQUEST_PARAM_TYPE, 0);
                
                directSend = data.getInt(REQUEST_PARAM_DIRECT_SEND, 0);
                
                alarmB_id = data.getInt(REQUEST_PARAM_ALARM_ID, 0);
            }
        }
	}

	private void initViews() {
		
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		
		
		c_confirm_text_color_notfriend = getResources().getColor(R.color.c_abb0cf);
		c_confirm_text_color_hasfriend = getResources().getColor(R.color.c_e5c079);
		
		btn_back = (Button)findViewById(R.id.select_friend_btn_back);
		
		btn_confirm = (Button)findViewById(R.id.select_friend_btn_confirm);
		
		btn_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		
		btn_confirm.setText(R.string.confirm);
		// Starts in the empty state; setConfirmText further down replaces it once preselected rows
		// are counted.
		btn_confirm.setTextColor(c_confirm_text_color_notfriend);
		
		rl = (RelativeLayout)findViewById(R.id.select_friend_rl);
		iv_hideicon = (ImageView)findViewById(R.id.select_friend_iv_selicon);
		mClearEditText = (ClearEditText)findViewById(R.id.select_friend_filter_edit);
		
		sortListView = (ListView)findViewById(R.id.select_friend_listview);
		
		//列表条目点击事件
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Taps that CommonUtils.isFastDoubleClick(350) flags are ignored.
				if(!CommonUtils.isFastDoubleClick(350)){
					
					// Reads through the adapter, which filterData feeds with the filtered list;
					// its models are the same objects SourceDateList holds.
					SortFriendModel model = (SortFriendModel)adapter.getItem(position);
					TextView tv_cb = (TextView)view.findViewById(R.id.select_friend_item_cb);
					
					// Checkbox drawable, model flag and avatar strip change together;
					// animationReductionUserIcon finds the icon by this model's fid.
					if(model.getIsChecked().intValue() == 1){
						tv_cb.setBackgroundResource(R.drawable.elects_nor);
						model.setIsChecked(0);
						
						animationReductionUserIcon(model);
					}else{
						tv_cb.setBackgroundResource(R.drawable.elects_sel);
						model.setIsChecked(1);
						
						animationAddUserIcon(model);
					}
					setConfirmText();
				}
				
			}
		});

		// Must precede filledData, which calls animationAddUserIcon for preselected rows and needs
		// screenWidth, imgWidthHeight and marginLeft.
		initComponentWidth();
		
		List<Friend> friends = getFriends();
		// Assigned before setConfirmText, which iterates it.
		SourceDateList = filledData(friends);

		setConfirmText();
		
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortFriendAdapter(this, SourceDateList, this.sortListView);
		sortListView.setAdapter(adapter);
		
		
		
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			// Filters on every edit; an emptied box restores the full list.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	
	private List<Friend> getFriends() {
		int uid = userInfo.getUid();
		// Only rows of the logged-in uid whose flag is 0, 10, 11 or 12 are offered.
		String selection = "uid=? and (flag=? or flag=? or flag=? or flag=?)";
		String[] selectionArgs = new String[]{String.valueOf(uid), "0", "10", "11", "12"};
		
		List<Friend> friends = FriendDao.getInstance(this).getFriends(selection, selectionArgs, null);
		
		return friends;
	}
	
	
	
	/**
	 * 为ListView填充数据
	 */
	private List<SortFriendModel> filledData(List<Friend> friends){
		List<SortFriendModel> mSortList = new ArrayList<SortFriendModel>();
		// Reset here; setConfirmText recounts after this returns anyway.
		selFidsCount = 0;
		List<String> mFids = new ArrayList<String>();
		if(fids != null){
			// Example: "3, 7,,9" yields 3, 7 and 9; each piece is trimmed, and fids from rows are
			// trimmed before the contains test below.
			String[] nFids = fids.split(",");
			for (String nFid : nFids) {
				if(nFid != null && !nFid.equals("")){
					mFids.add(nFid.trim());
				}
			}
		}
		
		// Reset before rebuilding; onConfirmResult rebuilds both again, so these values last only
		// until confirm.
		str_toUids = "";
		toFriends.clear();
		
		posRight = 0;
		
		for(Friend friend : friends){
			SortFriendModel sortFriendModel = new SortFriendModel();
			// Integer.valueOf throws NumberFormatException for a fid that is not a decimal
			// integer.
			sortFriendModel.setFid(Integer.valueOf(friend.getFid()));
			sortFriendModel.setNickname(friend.getNickname());
			
			// Display name falls back from remark to trimmed nickname to faccount, and
			// whitespace-only values count as empty; filterData matches on this name and
			// str_toUids returns it.
			if(friend.getRemark() != null && !friend.getRemark().trim().equals("")){
				sortFriendModel.setRemark(friend.getRemark());
			}else if(friend.getNickname() != null && !friend.getNickname().trim().equals("")){
				sortFriendModel.setRemark(friend.getNickname().trim());
			}else{
				sortFriendModel.setRemark(friend.getFaccount());
			}
			
			// A preselected row is ticked and its avatar added at once, in database order, before
			// the list is sorted.
			if(mFids.contains(friend.getFid().trim())){
				sortFriendModel.setIsChecked(1);
				selFidsCount++;
				
				toFriends.add(friend);
				if(str_toUids.equals("")){
					str_toUids = sortFriendModel.getRemark();
				}else{
					str_toUids += ","+sortFriendModel.getRemark();
				}
				
				animationAddUserIcon(sortFriendModel);
			}else{
				sortFriendModel.setIsChecked(0);
			}
			
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(sortFriendModel.getRemark());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortFriendModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortFriendModel.setSortLetters("#");
			}
			
			mSortList.add(sortFriendModel);
			
		}
		
		// The self entry uses the login uid as fid and R.string.myself as remark; it is ticked
		// when fids holds that uid but, unlike friend rows, is not added to toFriends or
		// selFidsCount here.
		if(1 == type){
			//如果可能圈选自己，即使是在对话页选人，也可能选到自己
			int uid = userInfo.getUid();
			String nickname = userInfo.getNickName();
			String remark = getResources().getString(R.string.myself);
			
			SortFriendModel sortFriendModel = new SortFriendModel();
			
			sortFriendModel.setFid(uid);
			sortFriendModel.setNickname(nickname);
			sortFriendModel.setRemark(remark);
			
			if(mFids.contains(String.valueOf(uid))){
				sortFriendModel.setIsChecked(1);
				
				animationAddUserIcon(sortFriendModel);
			}else{
				sortFriendModel.setIsChecked(0);
			}
			
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(sortFriendModel.getRemark());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortFriendModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortFriendModel.setSortLetters("#");
			}
			
			// Appended last; the caller's sort moves it into its letter group.
			mSortList.add(sortFriendModel);
		}
		
		return mSortList;
		
	}

	/**
	 *  根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr){
		List<SortFriendModel> filterDateList = new ArrayList<SortFriendModel>();
		
		// An empty filter passes SourceDateList itself, so the sort below reorders the master list
		// in place.
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(SortFriendModel sortModel : SourceDateList){
				String name = sortModel.getRemark();
				// A row matches when its remark contains the text or its getSelling form starts
				// with it; both tests are case-sensitive, so text "zh" keeps rows whose spelling
				// starts "zh" even if the remark has no Latin letters.
				if(name.indexOf(filterStr.toString())!=-1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	
	/**
	 * Recounts every row in SourceDateList, filtered out or not. Example: three ticked rows give
	 * the confirm text plus "(3)" in the highlight color; zero gives the bare text in the muted
	 * color. The button stays clickable either way, so confirming with nothing ticked returns an
	 * empty result.
	 */
	public void setConfirmText(){
		selFidsCount = 0;
		for (SortFriendModel sortModel : SourceDateList) {
			if(sortModel.getIsChecked().intValue() == 1){
				selFidsCount++;
			}
		}
		if(selFidsCount == 0){
			btn_confirm.setText(R.string.confirm);
			btn_confirm.setTextColor(c_confirm_text_color_notfriend);
			btn_confirm.setClickable(true);
		}else{
			btn_confirm.setText(getResources().getString(R.string.confirm)+"("+selFidsCount+")");
			btn_confirm.setTextColor(c_confirm_text_color_hasfriend);
			btn_confirm.setClickable(true);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.select_friend_btn_back:
			// Finishes with the slide-out animation and sets no result.
			if(!CommonUtils.isFastDoubleClick(1000)){
				if(spUtil.isButtonSound()){
					SoundPoolTool.playOk();
				}
				finish();
				overridePendingTransition(0, R.anim.slide_activity_out_from_bottom);
			}
			break;

		case R.id.select_friend_btn_confirm:
			if(!CommonUtils.isFastDoubleClick(1000)){
				
				// onConfirmResult already calls finish, so the sound plays while the activity
				// closes.
				onConfirmResult();
				
				if(spUtil.isButtonSound()){
					SoundPoolTool.playOk();
				}
			}
			
			break;
			
		default:
			break;
		}
	}

	
	/**
	 * Builds the result from ticked models in SourceDateList's current order, which is the pinyin
	 * sort rather than the order the caller sent.
	 */
	private void onConfirmResult(){
		toFriends.clear();
		str_toUids = "";
		// This local instance shadows the userInfo field within this method.
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(this);
		int uid = userInfo.getUid();
		String selection = "fid=? and uid=?";
		for (SortFriendModel sortModel : SourceDateList) {
			if(sortModel.getIsChecked().intValue() == 1){
				String[] selectionArgs = new String[]{sortModel.getFid().toString(),String.valueOf(uid)};
				// One FriendDao query per ticked row, matching fid and login uid; only the first
				// hit is kept.
				List<Friend> friends = FriendDao.getInstance(this).getFriends(selection, selectionArgs, null);
				// With no Friend row for this fid and uid the name is still appended, so
				// str_toUids can list more names than toFriends holds. The self entry has no row
				// and goes in with the login uid as fid.
				if(!friends.isEmpty()){
					Friend friend = friends.get(0);
					toFriends.add(friend);
				}else if(sortModel.getFid().intValue() == uid){
					Friend self = new Friend();
					self.setFid(String.valueOf(uid));
					toFriends.add(self);
				}
				if(str_toUids.equals("")){
					str_toUids = sortModel.getRemark();
				}else{
					str_toUids += ","+sortModel.getRemark();
				}
			}
		}
		
		setResult();
	}
	
	/**
	 * Packs toFriends as a parcelable list, str_toUids as the joined names, and directSend and
	 * alarmB_id unchanged from the request.
	 */
	private void setResult() {
		
		Bundle data = new Bundle();
		data.putParcelableArrayList(RESULT_PARAMS_TOFRIEND, toFriends);
		data.putString(RESULT_PARAM_STR_TOUIDS, str_toUids);
		data.putInt(RESULT_PARAM_DIRECT_SEND, directSend);
		data.putInt(REQUEST_PARAM_ALARM_ID, alarmB_id);
		
		Intent intent = new Intent();
		intent.putExtras(data);
		setResult(RESULT_CODE, intent);
		
		finish();
		overridePendingTransition(0, R.anim.slide_activity_out_from_bottom);
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes without a result, like the back button but with no double-tap guard
		// or sound, and returns true to consume the key; other keys get the default handling.
		boolean flag = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			finish();
			overridePendingTransition(0, R.anim.slide_activity_out_from_bottom);
			break;
			
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		
		return flag;
	}
	
	private void initComponentWidth(){
		// screenWidth is the full display width, used for the threshold test and the search box
		// width.
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		mClearEditText.measure(w, h);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mClearEditText.getLayoutParams();  
		// Starts at full width, so the first adds move the search box instead of hiding icons.
		searchWidth = screenWidth;
		
		iv_hideicon.measure(w, h);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_hideicon.getLayoutParams();  
		
		// The template icon supplies size and margin, so the layout must give it a fixed pixel
		// width; match_parent or wrap_content would give a negative constant here.
		imgWidthHeight = lp.width;
		marginLeft = lp.leftMargin;
	}
	
	
	/**
	 * 添加用户的logo图标， 以后根据List中保存的对象来删除logo图标
	 */
	public void animationAddUserIcon(SortFriendModel sortFriendModel){
		
		// Each avatar is a new view tagged with its model so animationReductionUserIcon can find
		// it by fid; it is placed at the left edge with the template's size and margin.
		final RadiusImageView img = new RadiusImageView(SelectFriendActivity.this); 
		img.setTag(sortFriendModel);
		img.setBackgroundResource(R.drawable.user_default_avatar);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				imgWidthHeight, imgWidthHeight);
		lp.leftMargin = marginLeft;
		img.setLayoutParams(lp);
		
		String imageURL;
		// The self URL omits the fid parameter; friend URLs add it. loadBitmap also gets a file
		// name built from the fid and a 50 by 50 size.
		if(userInfo.getUid() == sortFriendModel.getFid().intValue()){	//自己
			imageURL = Constant.getBaseUrl_80()
					+ "itf/user/get.php?uid=" + userInfo.getUid() + "&type=logo";
		}else{
			imageURL = Constant.getBaseUrl_80()
					+ "itf/user/get.php?uid=" + userInfo.getUid() + "&type=logo&fid="+sortFriendModel.getFid();
		}
		
		Bitmap bitmap = asyncLoader.loadBitmap(img, imageURL, sortFriendModel.getFid()+"logo.jpg", 50, 50, 
				new AsyncBitmapLoader.ImageCallBack() {
					public void imageLoad(ImageView imageView, Bitmap bitmap,
							String imageUrl) {
						if (imageView != null && bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
		
		// A bitmap returned at once is set here; otherwise only the callback sets it, and the
		// default avatar background shows until then.
		if(bitmap != null){
			img.setImageBitmap(bitmap);
		}
		// Inserted at child index 0, so it is drawn beneath views already in the layout.
		rl.addView(img, 0);
		
		// Worked threshold: screen 720, transWidth 50, marginLeft 10. After k icons the wide
		// branch leaves searchWidth at 720-50k-30, first below 360 at k=7, so the eighth add takes
		// the hiding branch.
		int transWidth = imgWidthHeight + marginLeft;
		
        //新加入的图标移动动画
		TranslateAnimation translate = new TranslateAnimation(-transWidth, 0f, 0f, 0f);
		translate.setDuration(300);
		img.startAnimation(translate);
		
		// Count before the new icon is added, kept for the end callbacks: icon i ends at
		// (imgSize-i)*transWidth+marginLeft. Example: imgSize 2, transWidth 50, marginLeft 10 puts
		// icon 0 at 110, icon 1 at 60 and the new one at 10.
		int imgSize = imgsList.size();
		
		//如果当前搜索框的宽度小于屏幕宽度的一半，则隐藏之前最右边显示的图标
		if(searchWidth < (screenWidth/2)){
			//将左侧的图标往右移动
			int prePosRight = posRight;
			
			// The oldest still-visible icon, at prePosRight, fades out below instead of moving;
			// icons from the new posRight upward shift one step right.
			posRight++;	//从左向右遍历
			for(int i = posRight; i<imgSize; i++){
				
				final RadiusImageView mIv = imgsList.get(i);
				final int index = i;
				
				TranslateAnimation ta = new TranslateAnimation(0f, transWidth, 0f, 0f);
				ta.setDuration(300);
				mIv.startAnimation(ta);
				
				ta.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mIv.clearAnimation();
						
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mIv.getLayoutParams());
						params.leftMargin = (imgSize-index)*transWidth + marginLeft;
						mIv.setLayoutParams(params);
					}
				});
			}
			
			//当前最右边显示的图标渐隐
			
			final RadiusImageView preRightImg = imgsList.get(prePosRight);
			AlphaAnimation alpha = new AlphaAnimation(1, 0);
			alpha.setDuration(300);
			preRightImg.startAnimation(alpha);
			alpha.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					preRightImg.clearAnimation();
					// INVISIBLE keeps the view in the layout so animationReductionUserIcon can
					// fade it back in.
					preRightImg.setVisibility(View.INVISIBLE);
				}
			});
			
		}
		else{
			
			posRight = 0;
			
			//已有的图标往右移动
			for(int i=0; i<imgsList.size(); i++){
				final ImageView mIv = imgsList.get(i);
				
				final int index = i;
				
				TranslateAnimation ta = new TranslateAnimation(0f, transWidth, 0f, 0f);
				ta.setDuration(300);
				mIv.startAnimation(ta);
				
				ta.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mIv.clearAnimation();
						
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mIv.getLayoutParams());
						params.leftMargin = (imgSize-index)*transWidth + marginLeft;
						mIv.setLayoutParams(params);
					}
				});
			
			}
			
			searchWidth = screenWidth - ((imgSize+1)*transWidth + marginLeft) - marginLeft*2;
			// The search box slides one step right together with the icons.
			TranslateAnimation ta = new TranslateAnimation(0f, transWidth, 0f, 0f);
			ta.setDuration(300);
			mClearEditText.startAnimation(ta);
			
			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mClearEditText.clearAnimation();
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mClearEditText.getLayoutParams());
					// The box sits right of all k+1 icons. Example: k 2, transWidth 50, margin 10,
					// screen 720 gives left 160 and width 720-160-20 = 540. searchWidth is also
					// set when the animation starts, so adds made before it ends see the new width.
					params.leftMargin = (imgSize+1)*transWidth + marginLeft;
					
					params.width = screenWidth - params.leftMargin - marginLeft*2;
					searchWidth = params.width;
					mClearEditText.setLayoutParams(params);
				}
			});
			
			
		}
		
		//把新添加的userLogoImg加入imgsList集合
		imgsList.add(img);
	}
	
	
	/**
	 * 待删除的用户的logo图标缩小消失，以后根据List中保存的对象来删除logo图标
	 */
	public void animationReductionUserIcon(SortFriendModel delModel){
		
		// delIV stays null when no icon carries this fid, and then nothing changes.
		int delIndex = 0;
		
		RadiusImageView delIV = null;
		for(int i = 0; i<imgsList.size(); i++){
			final RadiusImageView dImg = imgsList.get(i);
			SortFriendModel model = (SortFriendModel) dImg.getTag();
			// The first icon with a matching fid is taken.
			if(model.getFid().intValue() == delModel.getFid().intValue()){
				delIV = dImg;
				delIndex = i;
				
				break;
			}
		}
		if(delIV!=null){
			
			final RadiusImageView delImg = delIV;
			final int size = imgsList.size();
			
			//处于左边不显示的图标直接从集合中移除并从视图中移除即可，
			//不需要动画与属性属性即可，
			//处于右边显示的图标直接移除，其余向左边滑动，滑动之后重置下属性
			if(delIndex < posRight){
				// Icons below posRight are already hidden on the right, so they are removed
				// without animation and the hidden count drops by one.
				imgsList.remove(delIndex);
				rl.removeView(delImg);
				
				if(posRight>0){
					posRight--;
				}
			}else{
				//首先删除的图标缩小动画
				
				ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f);
				scale.setDuration(300);
				delImg.startAnimation(scale);
				scale.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						rl.removeView(delImg);
					}
				});
				
				//删除图标的左边向左移动的动画
				int transWidth = imgWidthHeight + marginLeft;
				
				int posDel = delIndex;
				// k runs from delIndex-1 down to posRight, the older visible icons right of the
				// deleted one; each ends at (size-k-2)*transWidth+marginLeft. Example: size 3,
				// delIndex 2, transWidth 50, marginLeft 10 moves icon 1 from 60 to 10 and icon 0
				// from 110 to 60.
				for(int k=posDel-1; k>=posRight && k<imgsList.size(); k--){
					final RadiusImageView mIv = imgsList.get(k);
					final int index = k;
					TranslateAnimation ta = new TranslateAnimation(0f, -transWidth, 0f, 0f);
					ta.setDuration(300);
					mIv.startAnimation(ta);
					
					ta.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mIv.clearAnimation();
							
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mIv.getLayoutParams());
							params.leftMargin = (size-index-2)*transWidth + marginLeft;
							mIv.setLayoutParams(params);
						}
					});
				}
				
				// With nothing hidden, the search box moves left into the freed step and widens.
				// Example: size 3, transWidth 50, marginLeft 10, screen 720 gives left margin 110
				// and width 590.
				if(posRight == 0){
					
					TranslateAnimation ta = new TranslateAnimation(0f, -transWidth, 0f, 0f);
					ta.setDuration(300);
					mClearEditText.startAnimation(ta);
					
					ta.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mClearEditText.clearAnimation();
							
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mClearEditText.getLayoutParams());
							params.leftMargin = (size-posRight-1)*transWidth + marginLeft;
							
							params.width = screenWidth - params.leftMargin - marginLeft*2;
							searchWidth = params.width;
							mClearEditText.setLayoutParams(params);
						}
					});
					
				}else{
					
					// The most recently hidden icon, at posRight-1, fades back in; its index is
					// below delIndex, so the removal below does not shift it.
					final RadiusImageView visibleImg = imgsList.get(posRight-1);
					AlphaAnimation alpha = new AlphaAnimation(0, 1);
					alpha.setDuration(300);
					visibleImg.startAnimation(alpha);
					alpha.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							visibleImg.clearAnimation();
							visibleImg.setVisibility(View.VISIBLE);
						}
					});
					
				}
				// The list and posRight change at once, before the animations end; the end
				// callbacks use the size and indexes captured above.
				imgsList.remove(delIndex);
				rl.removeView(delImg);
				
				if(posRight>0){
					posRight--;
				}
			}
		}
		
		
	}
	
	
}
