/*
 * Shows a list of named entries as either check boxes or radio buttons, chosen by isMulSelect at
 * construction. Every getView inflates a fresh row and sets its checked state from getIsSelect. A
 * click on a radio button is reported to the OnCallListener with the row position. The adapter
 * never changes an entry's selection itself, so the listener has to update the entries and refresh
 * the list for the choice to persist.
 */
package com.lantelor.bbcall.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lantelor.bbcall.R;

import java.util.List;

/**
 * <strong>Summary:</strong><br>
 * <dl>
 *
 * <dt><strong>StringEntityAdapter</strong></dt>
 * <dd>单选或多选列表显示的Adapter</dd>
 * </dl>
 */
public class StringEntityAdapter extends BaseAdapter implements android.view.View.OnClickListener {


	private List<StringEntity> entities;
	private boolean isMulSelect;
	private LayoutInflater mInflater;
		
	private OnCallListener mOnCallListener = null;
	
	public StringEntityAdapter(Context context , List<StringEntity> entity,boolean isMulSelect) {
		this.entities = entity;
		this.isMulSelect = isMulSelect;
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
		// No convertView reuse: each call inflates a new repeat_item row, so no state carries over
		// between rows.
		View view = mInflater.inflate(R.layout.repeat_item, null);
		TextView tv_name=(TextView) view.findViewById(R.id.repeat_item_tv_name);
		RadioButton rb =(RadioButton) view.findViewById(R.id.repeat_item_rb);
		CheckBox cb = (CheckBox) view.findViewById(R.id.repeat_item_cb);
		StringEntity stringEntity = entities.get(position);
		//多选显示CheckBox，单选显示RadioButton
		if(isMulSelect==true){
			rb.setVisibility(View.GONE);
			cb.setVisibility(View.VISIBLE);
			cb.setChecked(stringEntity.getIsSelect());
		}else{
			rb.setVisibility(View.VISIBLE);
			cb.setVisibility(View.GONE);
			rb.setChecked(stringEntity.getIsSelect());
		}
		tv_name.setText(stringEntity.getName());
		// Only the radio button gets a listener; check box clicks in multi-select mode are not
		// reported through OnCallListener.
		rb.setOnClickListener(this);
		// The position is kept in the tag so that onClick can tell which row was clicked.
		rb.setTag(position);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.repeat_item_rb:
			// Reads back the position stored by getView; with no listener set, the click is
			// ignored.
			int position=(Integer) v.getTag();
			if (mOnCallListener != null) { // 通过接口反馈被点击项的位置
				mOnCallListener.OnResult(position);
			}
			break;

		default:
			break;
		}
	}
	
	// 点击事件监听器，用来获取被点击项的位置
	public interface OnCallListener {
		public void OnResult(Integer position);

	}

	public void setOnCallListener(OnCallListener mOnCallListener) {
		this.mOnCallListener = mOnCallListener;
	}
}
