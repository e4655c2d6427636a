/*
 * Shows a friend list grouped under letter headers, with a selection mark and an avatar on each
 * row. For each row, getView asks the section methods where that row's letter group starts and
 * ends. It shows the header letter and upper line only on a group's first row, and the lower line
 * only on its last. Rows are recycled through a ViewHolder kept as the view tag. Avatars come from
 * AsyncBitmapLoader, and each ImageView is tagged with its URL so the load callback can find it in
 * the ListView.
 */
package com.lantelor.bbcall.friend;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.AsyncBitmapLoader;

import java.util.List;

public class SortFriendAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Read by getCount, getItem, getView and the section lookups, so every entry needs a non-empty
	 * sort-letter string because charAt(0) is taken from it.
	 */
	private List<SortFriendModel> list = null;
	private SelectFriendActivity mContext;
	private AsyncBitmapLoader asyncLoader = null;// 异步加载
	private ListView listView;
	/**
	 * Shared across calls and overwritten by each getView; it only carries the result of the
	 * loadBitmap call just made.
	 */
	private Bitmap bitmap;
	private UserLoginInfoSPUtil userInfo;
	private LayoutInflater mInflater;

	public SortFriendAdapter(SelectFriendActivity mContext,
			List<SortFriendModel> list, ListView listView) {
		this.mContext = mContext;
		this.list = list;
		this.listView = listView;
		this.mInflater = LayoutInflater.from(mContext);
		asyncLoader = new AsyncBitmapLoader(mContext, "/bbcall/web/res/imgs/");
		userInfo=new UserLoginInfoSPUtil(mContext);
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<SortFriendModel> list) {
		// Keeps the given list reference rather than copying it; notifyDataSetChanged makes the
		// ListView call getView again for visible rows.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Ids are just positions, so they change when updateListView reorders or replaces the
		// list.
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View view, ViewGroup parent) {
		final SortFriendModel mContent = list.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.select_friend_activity_item, null);
			viewHolder.tvLetter = (TextView) view
					.findViewById(R.id.select_friend_item_tv_catalog);
			viewHolder.iv_icon = (ImageView) view
					.findViewById(R.id.select_friend_item_iv_icon);
			viewHolder.tv_nickname = (TextView) view
					.findViewById(R.id.select_friend_item_tv_name);
			viewHolder.tv_cb = (TextView) view
					.findViewById(R.id.select_friend_item_cb);
			viewHolder.tv_line_up = (TextView) view
					.findViewById(R.id.select_friend_item_tv_line_up);
			viewHolder.tv_line_down = (TextView) view
					.findViewById(R.id.select_friend_item_tv_line_down);
			viewHolder.ll = (LinearLayout) view
					.findViewById(R.id.select_friend_item_ll);
			// Captured once at inflation, before any later getView changes the margin, so a
			// recycled view can get its original top margin back.
			viewHolder.llTopMargin = ((LinearLayout.LayoutParams) viewHolder.ll
					.getLayoutParams()).topMargin;
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Example: with sort letters A, A, B, position 1 has section 'A', whose first position
			// is 0, so this branch is skipped and the header stays hidden.
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
			viewHolder.tv_line_up.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lpFirst=(LinearLayout.LayoutParams) viewHolder.ll.getLayoutParams();
			lpFirst.topMargin=viewHolder.llTopMargin;
			viewHolder.ll.setLayoutParams(lpFirst);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
			viewHolder.tv_line_up.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) viewHolder.ll.getLayoutParams();
			// Non-first rows in a group use the left margin as their top margin.
			lp.topMargin=lp.leftMargin;
			viewHolder.ll.setLayoutParams(lp);
		}
		
		// 如果当前位置等于该分类首字母最后的位置 ，则认为是末尾显现
		int lastPos=getLastPositionForSection(section);
		// In the A, A, B example, the last 'A' position is 1, so position 1 shows the lower line
		// and position 0 hides it.
		if(position==lastPos){
			viewHolder.tv_line_down.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_line_down.setVisibility(View.GONE);
		}

		SortFriendModel entity = list.get(position);
		// An empty remark falls back to the nickname; a null remark would throw here.
		if (entity.getRemark().equals("")) {
			viewHolder.tv_nickname.setText(entity.getNickname());
		} else {
			viewHolder.tv_nickname.setText(entity.getRemark());
		}
		// Only the value 1 counts as selected; any other value shows the unselected drawable.
		if (1 == entity.getIsChecked()) {
			viewHolder.tv_cb.setBackgroundResource(R.drawable.elects_sel);
		} else {
			viewHolder.tv_cb.setBackgroundResource(R.drawable.elects_nor);
		}
		
		// 设置logo
		int uid=userInfo.getUid();
		String imageURL=null;
		// The friend id is added to the URL only when the row is not the logged-in user.
		if (uid==entity.getFid()) {
			imageURL=Constant.getBaseUrl_80()+"itf/user/get.php?uid="+uid+"&type=logo";
		}else {
			imageURL=Constant.getBaseUrl_80()+"itf/user/get.php?uid="+uid+"&type=logo&fid="+entity.getFid();
		}
		// Tag the icon with its URL so the load callback can find this row through
		// findViewWithTag. If the row is recycled for another URL before the load ends, the lookup
		// finds nothing and the stale bitmap is dropped. A recycled row shows the default avatar
		// until then, not the previous friend's.
		viewHolder.iv_icon.setImageResource(R.drawable.user_default_avatar);
		viewHolder.iv_icon.setTag(imageURL);
		bitmap = asyncLoader.loadBitmap(viewHolder.iv_icon, imageURL,
				entity.getFid() + "logo.jpg", 50,
				50, new AsyncBitmapLoader.ImageCallBack() {

					public void imageLoad(ImageView imageView, Bitmap bitmap,
							String imageURL) {
						ImageView mimageView = (ImageView) listView
								.findViewWithTag(imageURL);
						if (mimageView != null && bitmap != null) {
							mimageView.setImageBitmap(bitmap);
							// Clearing the tag means later lookups for the same URL no longer
							// match this view.
							mimageView.setTag("");
						}
					}
				});
		// A non-null return is shown at once; otherwise the icon waits for the callback.
		if (bitmap != null) {
			viewHolder.iv_icon.setImageBitmap(bitmap);
			viewHolder.iv_icon.setTag("");
		}

		return view;

	}

	final static class ViewHolder {
		/** 首字母 */
		TextView tvLetter;
		/** 头像 */
		ImageView iv_icon;
		/** 昵称 */
		TextView tv_nickname;
		/** cbox */
		TextView tv_cb;
		/** 上划线 */
		TextView tv_line_up;
		/** 下划线 */
		TextView tv_line_down;
		/** 背景容器 */
		LinearLayout ll;
		/** 背景容器原始上边距 */
		int llTopMargin;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the raw first char code, for example 'B' gives 66; the lookups below compare it
		// with the upper-cased first letter.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		// Linear scan from the front, and getView runs it and the backward scan for every row it
		// binds.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		// -1 means no entry starts with that character.
		return -1;
	}
	/**
	 * 根据分类的首字母的Char ascii值获取其最后出现该首字母的位置
	 */
	@SuppressLint("DefaultLocale")
	public int getLastPositionForSection(int section) {
		// Scans from the end so the first match found is the group's last row.
		for (int i = getCount()-1; i >=0; i--) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
