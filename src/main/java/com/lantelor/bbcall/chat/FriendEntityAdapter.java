/*
 * Builds the rows of a friend-picking list. Each row shows the friend's remark or nickname, a
 * check box driven by getIsChecked, and an avatar loaded through AsyncBitmapLoader. Rows are
 * recycled through ViewHolder. Because a recycled row may already show another friend when an
 * avatar arrives, the image view is tagged with its URL, and the callback looks the view up by
 * that tag through listView before setting the bitmap.
 */
package com.lantelor.bbcall.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.AsyncBitmapLoader;

import java.util.List;

/**
 * <strong>Summary:</strong><br>
 * <dl>
 *
 * <dt><strong>FriendEntityAdapter</strong></dt>
 * <dd>用于好友选择列表中好友的显示</dd>
 * </dl>
 */
public class FriendEntityAdapter extends BaseAdapter {


	private List<FriendEntity> friendEntities;
	private LayoutInflater mInflater;
	/**
	 * Holds only the value returned by the latest loadBitmap call; getView reads it right after
	 * that call.
	 */
	private Bitmap bitmap;
	
	private ListView listView;
	private Context mContext;
		
	private AsyncBitmapLoader asyncLoader = null;
	private UserLoginInfoSPUtil userInfo;
	
	public FriendEntityAdapter(Context context ,ListView listView, List<FriendEntity> friendEntity) {
		this.mContext = context;
		this.listView = listView;
		this.friendEntities = friendEntity;
		mInflater = LayoutInflater.from(context);
		asyncLoader = new AsyncBitmapLoader(context,"bbcall/images/");
		userInfo = new UserLoginInfoSPUtil(mContext) ;
	}

	@Override
	public int getCount() {
		return friendEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return (friendEntities!=null&&!friendEntities.isEmpty())?friendEntities.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return (friendEntities!=null&&!friendEntities.isEmpty())?friendEntities.get(position).getFid():0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.friends_dlg_item, null);
			holder=new ViewHolder();
			holder.iv_icon=(ImageView) convertView.findViewById(R.id.friends_dlg_item_iv_icon);
			holder.tv_nickname=(TextView) convertView.findViewById(R.id.friends_dlg_item_tv_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.friends_dlg_item_cb);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		FriendEntity frienSEntity = friendEntities.get(position);
		
		//有备注时显示备注，否则显示昵称
		if(frienSEntity.getRemark().equals("")){
			// An empty remark falls back to the nickname; getRemark must not return null, or
			// equals throws.
			holder.tv_nickname.setText(frienSEntity.getNickname());
		}else{
			holder.tv_nickname.setText(frienSEntity.getRemark());
		}
		
		// Any value other than 1 leaves the box unchecked, which also resets a recycled row's box.
		if(1==frienSEntity.getIsChecked()){
			holder.cb.setChecked(true);
		}else{
			holder.cb.setChecked(false);
		}
		int uid = userInfo.getUid();
		String imageURL = String.format("http://avatar-host.example/itf/user/get.php?uid=%s&target_id=%s&fn=%s", uid, frienSEntity.getFid(),frienSEntity.getFid()+"logo.png");
		// Resetting to the default avatar and retagging with the new URL clears what a recycled
		// row showed for its previous friend.
		holder.iv_icon.setImageResource(R.drawable.user_default_avatar);
		holder.iv_icon.setTag(imageURL);
		bitmap =asyncLoader.loadBitmap(holder.iv_icon, imageURL,frienSEntity.getFid()+"logo.png",50,50, new AsyncBitmapLoader.ImageCallBack() {
			 
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap, String url) {
				
                //按tag找到仍在显示该url的ImageView
                ImageView mimageView = (ImageView) listView.findViewWithTag(url);
                // findViewWithTag returns null when no row still carries this URL, such as after
                // the row was reused for another friend, so the late bitmap is dropped.
                if (mimageView != null&&bitmap!=null) {
                    mimageView.setImageBitmap(bitmap);
                    // Clearing the tag stops a later callback for the same URL from matching this
                    // view again.
                    mimageView.setTag("");
                }
			}
		});
        // A non-null return means the bitmap was available at once, so it is set here without
        // waiting for the callback.
        if(bitmap != null){  
        	holder.iv_icon.setImageBitmap(bitmap);
        	holder.iv_icon.setTag("");
        } 
		return convertView;
	}


	static class ViewHolder{
		ImageView iv_icon;
		TextView tv_nickname;
		CheckBox cb;
	}


}
