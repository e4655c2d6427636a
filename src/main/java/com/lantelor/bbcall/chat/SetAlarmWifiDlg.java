/*
 * Shows a full-size dialog, anchored to the bottom of the screen, that lists stored Wi-Fi alarm
 * records whose secret column is 0. It shows one row per distinct SSID and checks the row matching
 * the SSID of the activity's current wifiAlarm. init() builds and shows the dialog, then
 * initDate() fills the list. Tapping a row or its check box goes through selWifi(), which marks
 * that SSID selected, hands it to the activity's setAlarmListviewUtil, copies the SSID and
 * description into the activity's wifiAlarm, and closes the dialog. The dialog sits in a static
 * field shared by all instances, so dismiss() must clear it before init() can build another.
 */
package com.lantelor.bbcall.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.chat.activity.ChatMainActivity;
import com.lantelor.bbcall.db.dao.TWifiAlarmDAO;
import com.lantelor.bbcall.db.model.common.TWifiAlarm;
import com.lantelor.bbcall.util.CommonUtils;
import com.lantelor.bbcall.util.SoundPoolTool;

import java.util.ArrayList;
import java.util.List;

public class SetAlarmWifiDlg implements View.OnClickListener {
	private ChatMainActivity mContext;
	/**
	 * Held statically, so all instances share one dialog. init() builds a new one only after
	 * dismiss() has cleared this field or when the held dialog belongs to another activity
	 * instance, and calls made while a dialog is open do nothing.
	 */
	private static Dialog dialog;

	// components
	private Button btn_back;
	private ListView mListView;
	private WifiEntityAdapter adapter;
	private List<WifiEntity> entities;

	public SetAlarmWifiDlg(ChatMainActivity mContext) {
		this.mContext = mContext;

	}

	// 初始化 打开wifi选择窗口
	public void init() {
		// A dialog left over from a different activity instance is dropped without being
		// dismissed, so a new one is built for this activity.
		if (dialog != null && dialog.getOwnerActivity() != mContext) {
			dialog = null;
		}
		if (dialog == null) {
			dialog = new Dialog(mContext, R.style.dialog_style_trans);
			dialog.setOwnerActivity(mContext);
			View diaView = View.inflate(mContext, R.layout.select_wifi_dlg, null);
			btn_back = (Button) diaView.findViewById(R.id.select_wifi_dlg_btn_back);
			mListView = (ListView) diaView.findViewById(R.id.select_wifi_dlg_listview);

			dialog.setContentView(diaView);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog_animation); // 添加动画
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.BOTTOM);
			lp.x = 0;
			lp.y = 0;// 设置y轴
			// The window takes the activity's stored display size, so the dialog covers the whole
			// screen even though its gravity is bottom.
			lp.width = mContext.display_width;// 设置宽度
			lp.height = mContext.display_height;// 设置高度
			lp.alpha = 1.0f;// 设置透明度
			dialogWindow.setAttributes(lp);

			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clears the static field however the dialog closes, for example by touching
					// outside it, so the next init() builds a fresh dialog.
					dismiss();
				}
			});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					// Any key event on any key, press or release, closes the dialog. Returning
					// false leaves the event unconsumed for the dialog's own handling.
					dismiss();
					return false;

				}
			});
			// 设置OnClickListener
			btn_back.setOnClickListener(this);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 设置择中状态
					WifiEntity selWifiEntity = entities.get(position);
					// position indexes entities directly because the adapter was given this same
					// list.
					selWifi(selWifiEntity);

				}
			});

			// 加载数据到列表
			initDate();

		}
	}

	// 关闭对话框
	private void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private void initDate() {
		// 过滤查询条件
		// 只显示不保密的wifi
		String selection = "secret=?";// 定义where字句，参数化
		String[] selectionArgs = new String[] { "0" };
		// Both the where clause and its argument come from here; the rest of the query parameters
		// are passed as null.
		List<TWifiAlarm> wifiAlarms = TWifiAlarmDAO.getInstance(mContext).getList(selection, selectionArgs, null, null,
				null, null);

		// 使用数组缓存所有ssid，判断ssid是否已经存在，如果不存在则创建新的entity，如果存在则放弃
		List<String> containSsid;

		// 从设置闹钟的activity中获取wifiAlarm
		String selSSID = "";

		// A missing wifiAlarm or a null SSID leaves selSSID as a non-null string, so the equals()
		// call below cannot throw.
		if (mContext.wifiAlarm != null) {
			selSSID = mContext.wifiAlarm.getSsid();
			if (selSSID == null) {
				selSSID = "";
			}
		}

		entities = new ArrayList<WifiEntity>();
		containSsid = new ArrayList<String>();
		for (TWifiAlarm wifiAlarm : wifiAlarms) {
			// The first record seen for each SSID wins and keeps its id and desc. For example,
			// records (1,Home), (2,Home) and (3,Office) give two rows, with ids 1 and 3.
			if (!containSsid.contains(wifiAlarm.getSsid())) {
				WifiEntity wifiEntity = new WifiEntity();
				wifiEntity.setId(wifiAlarm.getId());
				wifiEntity.setSsid(wifiAlarm.getSsid());
				wifiEntity.setDesc(wifiAlarm.getDesc());
				// 设置是否择中
				if (selSSID.equals(wifiAlarm.getSsid())) {
					wifiEntity.setIsSelect(true);
				} else {
					wifiEntity.setIsSelect(false);
				}
				entities.add(wifiEntity);
				containSsid.add(wifiAlarm.getSsid());
			}
		}

		// 把所有数据传到适配器中
		adapter = new WifiEntityAdapter(entities);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_wifi_dlg_btn_back:
			// Clicks arriving within 500 ms of the previous one are ignored, so a double tap
			// cannot play the sound or dismiss twice.
			if (!CommonUtils.isFastDoubleClick(500)) {
				if (mContext.spUtil.isButtonSound()) {
					SoundPoolTool.playOk();
				}
				dismiss();
			}
			break;
		case R.id.select_wifi_dlg_item_cb:
			if (!CommonUtils.isFastDoubleClick(500)) {
				if (mContext.spUtil.isButtonSound()) {
					SoundPoolTool.playOk();
				}

				// getView stores the row's WifiEntity as the check box tag, which is how the click
				// finds its row.
				WifiEntity selWifiEntity = (WifiEntity) v.getTag();
				// 设置是否择中
				selWifi(selWifiEntity);
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Selection is matched by SSID, not by object, and afterwards exactly one row is flagged
	 * because initDate keeps SSIDs unique. mContext.wifiAlarm is dereferenced without a check, so
	 * it must be set before a row is chosen.
	 */
	private void selWifi(WifiEntity selWifiEntity) {
		String selSsid = selWifiEntity.getSsid();
		for (WifiEntity wifiEntity : entities) {
			if (selSsid.equals(wifiEntity.getSsid())) {
				wifiEntity.setIsSelect(true);
			} else {
				wifiEntity.setIsSelect(false);
			}
		}

		mContext.setAlarmListviewUtil.setAlarmTimeOrWifi(mContext, selWifiEntity.getSsid());
		// 把当前选中的wifi放入实体
		mContext.wifiAlarm.setSsid(selWifiEntity.getSsid());
		mContext.wifiAlarm.setDesc(selWifiEntity.getDesc());
		dismiss();
	}

	/**
	 * Holds one list row. isSelect is a boxed Boolean that getView unboxes, so initDate sets it on
	 * every entity.
	 */
	public class WifiEntity {
		private Integer id;
		private String ssid;
		private String desc;
		private Boolean isSelect;

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

		public String getSsid() {
			return ssid;
		}

		public void setSsid(String ssid) {
			this.ssid = ssid;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public Boolean getIsSelect() {
			return isSelect;
		}

		public void setIsSelect(Boolean isSelect) {
			this.isSelect = isSelect;
		}

	}

	public class WifiEntityAdapter extends BaseAdapter {
		private List<WifiEntity> entities;

		private WifiEntityAdapter(List<WifiEntity> entities) {
			this.entities = entities;
		}

		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list instead of indexing, while getCount assumes the list
			// is non-null.
			return entities != null && !entities.isEmpty() ? entities.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The boxed id is unboxed to a long here, so each entity needs a non-null id.
			return (entities != null && !entities.isEmpty()) ? (entities.get(position).getId()) : 0l;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// A recycled row reuses the holder stored in its tag, so findViewById runs only when
			// the row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.select_wifi_dlg_item, null);
				viewHolder.tv_ssid = (TextView) convertView.findViewById(R.id.select_wifi_dlg_item_tv_name);
				viewHolder.cb = (CheckBox) convertView.findViewById(R.id.select_wifi_dlg_item_cb);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			WifiEntity entity = entities.get(position);
			viewHolder.tv_ssid.setText(entity.getSsid());
			viewHolder.cb.setChecked(entity.getIsSelect());
			// The tag and listener are reset on every bind, so a recycled check box always refers
			// to the entity it currently shows.
			viewHolder.cb.setTag(entity);

			// CheckBox选择事件
			viewHolder.cb.setOnClickListener(SetAlarmWifiDlg.this);

			return convertView;
		}

	}

	/**
	 * Caches a row's two child views so that rebinding does not search the layout again.
	 */
	static class ViewHolder {
		public TextView tv_ssid;
		public CheckBox cb;
	}

}
