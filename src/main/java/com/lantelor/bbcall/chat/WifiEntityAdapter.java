/*
 * Shows the names of StringEntity entries as a single-choice list of radio buttons, each checked
 * from its entry's getIsSelect. A click on a radio button passes that row's position to the
 * OnWifiCallListener, if one is set; getView stores the position in the button's tag. The adapter
 * does not change any entry's selection, so the listener must update the entries and refresh the
 * list for the checked button to follow.
 */
package com.lantelor.bbcall.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lantelor.bbcall.R;

import java.util.List;

/**
 * <strong>Summary:</strong><br>
 * <dl>
 *
 * <dt><strong>WifiEntityAdapter</strong></dt>
 * <dd>WIFI单选列表显示的Adapter</dd>
 * </dl>
 */
public class WifiEntityAdapter extends BaseAdapter implements android.view.View.OnClickListener {


	private List<StringEntity> entities;
	private LayoutInflater mInflater;
		
	private OnWifiCallListener mOnWifiCallListener = null;
	
	public WifiEntityAdapter(Context context , List<StringEntity> entity) {
		this.entities = entity;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return (entities!=null&&!entities.isEmpty())?entities.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return (entities!=null&&!entities.isEmpty())?entities.get(position).getId():0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call instead of reusing convertView.
		View view = mInflater.inflate(R.layout.wifi_dlg_item, null);
		TextView tv_ssid=(TextView)view.findViewById(R.id.wifi_dlg_item_tv_name);
		RadioButton rb =(RadioButton)view.findViewById(R.id.wifi_dlg_item_rb);
		StringEntity stringEntity = entities.get(position);
	
		tv_ssid.setText(stringEntity.getName());
		rb.setChecked(stringEntity.getIsSelect());
		rb.setOnClickListener(this);
		rb.setTag(position);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_dlg_item_rb:
			// The tag set in getView gives the row's position; without a listener the click is
			// ignored.
			int position=(Integer) v.getTag();
			if (mOnWifiCallListener != null) { // 通过接口反馈被点击项的位置
				mOnWifiCallListener.OnResult(position);
			}
			break;

		default:
			break;
		}
	}
	
	// 点击事件监听器，用来获取被点击项的位置
	public interface OnWifiCallListener {
		public void OnResult(Integer position);

	}

	public void setOnWifiCallListener(OnWifiCallListener mOnWifiCallListener) {
		this.mOnWifiCallListener = mOnWifiCallListener;
	}
}
