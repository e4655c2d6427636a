/*
 * Runs a bottom-anchored dialog where the user picks an alarm repeat rule from two checkable
 * lists, one of repeat kinds and one of weekdays, and writes the result back into the owning chat
 * activity. init() builds the shared dialog and fills both lists from a stored repeat code and day
 * string. Every tap on a row or on its checkbox goes through one handler that keeps the two lists
 * consistent and recomputes the repeat code, day string and label. Confirm copies those three
 * values to the activity and refreshes its alarm text; back, a key event or dismissal only closes
 * the dialog.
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
import com.lantelor.bbcall.util.CommonUtils;
import com.lantelor.bbcall.util.ListViewUtils;
import com.lantelor.bbcall.util.SoundPoolTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pending choice in repeat, nWeek and repeatStr until confirm, and reads and writes
 * public fields of the one ChatMainActivity it was built with.
 */
public class SetEnRepeatDlg implements View.OnClickListener {

    private ChatMainActivity mContext;

    private Button btn_back, btn_ok;
    /**
     * Loaded from resources in initDate; row names are compared against cycles to tell a
     * repeat-kind row from a day row.
     */
    private String[] cycles, weeks;
    private ListView lv_cycle, lv_week;
    /**
     * Each adapter wraps the same list object as the matching entity field, so changing an Entity
     * and calling notifiDataSetChanged is enough to redraw it.
     */
    private EntityAdapter cycleAdapter, weekAdapter;
    private List<Entity> cycleEntities, weekEntities;

    /**
     * Values assigned here: 0, 1, 2 and 3 for the single-choice rows and 4 for any set of weekdays
     * spelled out in nWeek; -1 only until a row is handled.
     */
    private int repeat = -1;// 重复类型
    /**
     * Comma-separated ascending day indexes such as "1,2,3,4,5", used only with repeat 4 and empty
     * for the other codes.
     */
    private String nWeek = "";
    /**
     * Label shown in the activity; it stays empty until a row is handled after initDate, which is
     * how setValue knows it must replay the preloaded selection.
     */
    private String repeatStr = "";
    private int c_nor = 0, c_sel = 0;

    /**
     * Static, so every instance shares one dialog. init() builds nothing while a dialog exists,
     * and dismiss() clears it (or init(), when it is held for another activity) so the next init()
     * builds a fresh one.
     */
    private static Dialog dialog;

    /**
     * Nothing is built here; init() must run before the dialog appears.
     */
    public SetEnRepeatDlg(ChatMainActivity context) {
        super();
        mContext = context;
    }

    /**
     * mRepeat must be a code initDate can map to a row (0 to 4) and mWeek must not be null when
     * mRepeat is 4. If the shared dialog is already up for this activity, nothing is rebuilt and
     * the arguments are ignored.
     */
    public void init(final int mRepeat, String mWeek) {
        // A dialog left over from another activity is dropped without being dismissed, so a fresh
        // one is built on this activity.
        if (dialog != null && dialog.getOwnerActivity() != mContext) {
            dialog = null;
        }
        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.dialog_style_trans);
            dialog.setOwnerActivity(mContext);
            View diaView = View.inflate(mContext, R.layout.select_repeat_dlg, null);
            btn_back = (Button) diaView.findViewById(R.id.select_repeat_btn_back);
            btn_ok = (Button) diaView.findViewById(R.id.select_repeat_btn_confirm);
            lv_cycle = (ListView) diaView.findViewById(R.id.select_repeat_listview_cycle);// 周期
            lv_week = (ListView) diaView.findViewById(R.id.select_repeat_listview_week);// 周

            dialog.setContentView(diaView);
            // ===========设置window属性========================
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.dialog_animation); // 添加动画
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            dialogWindow.setGravity(Gravity.BOTTOM); // 底部

            lp.x = 0; // 新位置X坐标
            lp.y = 0; // 新位置Y坐标
            // The window takes the activity's stored display size, so the dialog covers the screen
            // and its content sits at the bottom through the gravity set above.
            lp.width = mContext.display_width; // 宽度
            lp.height = mContext.display_height; // 高度
            lp.alpha = 1f; // 透明度
            dialogWindow.setAttributes(lp);
            dialog.show();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismiss();
                }
            });

            // Any key event reaching the dialog closes it; returning false leaves the event
            // unconsumed, so default handling still runs.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    dismiss();
                    return false;
                }
            });

            btn_back.setOnClickListener(this);
            btn_ok.setOnClickListener(this);

            // Row taps here and checkbox taps routed through onClick both end in
            // setListViewDataSetChanged, so the two paths always give the same result.
            lv_cycle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Entity entity = cycleEntities.get(position);
                    setListViewDataSetChanged(entity);
                }
            });

            lv_week.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Entity entity = weekEntities.get(position);
                    setListViewDataSetChanged(entity);
                }
            });

            // Runs only when a new dialog was built, after the views it fills exist.
            initDate(mRepeat, mWeek);
        }
    }

    private void initDate(int mRepeat, String mWeek) {
        // Colours for unselected and selected row text, read by EntityAdapter.getView.
        c_nor = mContext.getResources().getColor(R.color.c_abb0cf);
        c_sel = mContext.getResources().getColor(R.color.c_e5c079);

        cycles = mContext.getResources().getStringArray(R.array.repeat_array);
        weeks = mContext.getResources().getStringArray(R.array.week_array);

        cycleEntities = new ArrayList<Entity>();

        for (String cycle : cycles) {
            Entity entity = new Entity();
            entity.setName(cycle);
            entity.setIsSelect(false);
            cycleEntities.add(entity);
        }

        // repeat_array is in button order (once, daily, working days, weekend, monthly, yearly), so
        // repeat codes 2 (monthly) and 3 (yearly) light rows 4 and 5.
        if (4 != mRepeat) {
            cycleEntities.get(mRepeat < 2 ? mRepeat : mRepeat + 2).setIsSelect(true);
        }

        cycleAdapter = new EntityAdapter(cycleEntities);
        lv_cycle.setAdapter(cycleAdapter);

        weekEntities = new ArrayList<Entity>();

        for (String week : weeks) {
            Entity entity = new Entity();
            entity.setName(week);
            // Repeat code 1 lights every day row, matching what tapping that cycle row does.
            if (1 == mRepeat) {
                entity.setIsSelect(true);
            } else {
                entity.setIsSelect(false);
            }
            weekEntities.add(entity);
        }

        if (4 == mRepeat) {
            for (int i = 0; i < weekEntities.size(); i++) {
                // A plain substring test, so mWeek "1,3" lights day rows 1 and 3; it relies on day
                // indexes being single digits.
                if (mWeek.contains(String.valueOf(i)))
                    weekEntities.get(i).setIsSelect(true);
            }

            // Only exact strings light a cycle row; "0,6" lights row 3, and a set like "1,3"
            // leaves every cycle row off.
            if (mWeek.equals("0,6")) {
                cycleEntities.get(3).setIsSelect(true);
            }

            if (mWeek.equals("1,2,3,4,5")) {
                cycleEntities.get(2).setIsSelect(true);
            }

            if (mWeek.equals("0,1,2,3,4,5,6")) {
                cycleEntities.get(2).setIsSelect(true);
                cycleEntities.get(3).setIsSelect(true);
            }
        }

        weekAdapter = new EntityAdapter(weekEntities);
        lv_week.setAdapter(weekAdapter);

        ListViewUtils.setListViewHeightBasedOnChildren(lv_cycle);
        ListViewUtils.setListViewHeightBasedOnChildren(lv_week);
    }

    /**
     * Dispatches on the row's display text: a name equal to one of the six cycle names selects
     * that row alone, sets the matching day rows and fixes repeat, nWeek and repeatStr; any other
     * name is treated as a day row and toggled. Both lists are redrawn at the end.
     */
    private void setListViewDataSetChanged(Entity entity) {
        String name = entity.getName();

        List<Integer> selectCycleIndexs = new ArrayList<Integer>();
        List<Integer> selectWeekIndexs = new ArrayList<Integer>();

        if (name.equals(cycles[0])) {// 取消week
            // 选择此项
            selectCycleIndexs.add(0);
            setCycleEntitiesSelect(selectCycleIndexs);
            // 取消
            setWeekEntitiesSelect(selectWeekIndexs);
            // 设置
            repeat = 0;
            nWeek = "";
            repeatStr = cycleEntities.get(0).getName();// 显示选中的名字
        } else if (name.equals(cycles[1])) {// 每天,全选week
            // 选择此项
            selectCycleIndexs.add(1);
            setCycleEntitiesSelect(selectCycleIndexs);
            // 选择全部
            selectWeekIndexs.add(0);
            selectWeekIndexs.add(1);
            selectWeekIndexs.add(2);
            selectWeekIndexs.add(3);
            selectWeekIndexs.add(4);
            selectWeekIndexs.add(5);
            selectWeekIndexs.add(6);
            setWeekEntitiesSelect(selectWeekIndexs);
            // 设置
            repeat = 1;
            nWeek = "";
            repeatStr = cycleEntities.get(1).getName();// 显示选中的名字
        } else if (name.equals(cycles[2])) {// 工作日,选择1,2,3,4,5,取消周六周日
            // 选择此项
            selectCycleIndexs.add(2);
            setCycleEntitiesSelect(selectCycleIndexs);
            // 选择
            selectWeekIndexs.add(1);
            selectWeekIndexs.add(2);
            selectWeekIndexs.add(3);
            selectWeekIndexs.add(4);
            selectWeekIndexs.add(5);
            setWeekEntitiesSelect(selectWeekIndexs);
            // 设置
            repeat = 4;
            nWeek = "1,2,3,4,5";
            repeatStr = cycleEntities.get(2).getName();// 显示选中的名字
        } else if (name.equals(cycles[3])) {// 每周末,选择周日和周六,取消周一到周五
            // 选择此项
            selectCycleIndexs.add(3);
            setCycleEntitiesSelect(selectCycleIndexs);
            // 选择
            selectWeekIndexs.add(0);
            selectWeekIndexs.add(6);
            setWeekEntitiesSelect(selectWeekIndexs);
            // 设置
            repeat = 4;
            nWeek = "0,6";
            repeatStr = cycleEntities.get(3).getName();// 显示选中的名字
        } else if (name.equals(cycles[4])) {// 取消week
            // 选择此项
            selectCycleIndexs.add(4);
            setCycleEntitiesSelect(selectCycleIndexs);
            // 取消
            setWeekEntitiesSelect(selectWeekIndexs);
            // 设置
            repeat = 2;
            nWeek = "";
            repeatStr = cycleEntities.get(4).getName();// 显示选中的名字
        } else if (name.equals(cycles[5])) {// 取消week
            // 选择此项
            selectCycleIndexs.add(5);
            setCycleEntitiesSelect(selectCycleIndexs);
            // 取消
            setWeekEntitiesSelect(selectWeekIndexs);
            // 设置
            repeat = 3;
            nWeek = "";
            repeatStr = cycleEntities.get(5).getName();// 显示选中的名字
        } else {// 设置周listview选择
            // A day row was tapped; its toggle may also relight a cycle row.
            setWeekListViewSelect(entity);
        }

        // 刷新listview的显示数据
        notifiDataSetChanged();
    }

    // 只选中给定位置的周期项,其余取消
    private void setCycleEntitiesSelect(List<Integer> selectIndexs) {
        for (int i = 0; i < cycleEntities.size(); i++) {
            if (selectIndexs.contains(i)) {
                cycleEntities.get(i).setIsSelect(true);
            } else {
                cycleEntities.get(i).setIsSelect(false);
            }
        }
    }

    /**
     * Selects exactly the given day indexes; an empty list clears every day row.
     */
    private void setWeekEntitiesSelect(List<Integer> selectIndexs) {
        for (int i = 0; i < weekEntities.size(); i++) {
            if (selectIndexs.contains(i)) {
                weekEntities.get(i).setIsSelect(true);
            } else {
                weekEntities.get(i).setIsSelect(false);
            }
        }
    }

    private void notifiDataSetChanged() {
        cycleAdapter.notifyDataSetChanged();
        weekAdapter.notifyDataSetChanged();
    }

    // 设置周listview的选择
    private void setWeekListViewSelect(Entity entity) {
        // Flips the tapped day, then refuses an empty set: if no day is left selected, the tapped
        // one is switched back on, so at least one day always stays chosen.
        if (entity.getIsSelect()) {
            entity.setIsSelect(false);
        } else {
            entity.setIsSelect(true);
        }
        // 如果周都为false,则当前项为true
        boolean notSelectAll = true;// 初始为都不选
        for (int i = 0; i < weekEntities.size(); i++) {
            if (weekEntities.get(i).getIsSelect()) {// 只要有一个选中
                notSelectAll = false;
                break;
            }
        }
        // 如果都未选,则选中当前设置项
        if (notSelectAll) {
            entity.setIsSelect(true);
        }
        // 选择上面后,判断此时的日期
        if (weekEntities.get(0).getIsSelect() && weekEntities.get(1).getIsSelect() && weekEntities.get(2).getIsSelect()
                && weekEntities.get(3).getIsSelect() && weekEntities.get(4).getIsSelect()
                && weekEntities.get(5).getIsSelect() && weekEntities.get(6).getIsSelect()) {// 每天
            // 选中工作日和每周末
            List<Integer> selectCycleIndexs = new ArrayList<Integer>();
            // All seven days lights both the working-day and weekend rows and keeps code 4 with
            // the full list, so picking every day by hand does not give code 1.
            selectCycleIndexs.add(2);
            selectCycleIndexs.add(3);
            setCycleEntitiesSelect(selectCycleIndexs);
            // 设置
            repeat = 4;
            nWeek = "0,1,2,3,4,5,6";
            repeatStr = cycleEntities.get(2).getName() + "、" + cycleEntities.get(3).getName();// 显示选中的名字
        } else if (weekEntities.get(0).getIsSelect() && !weekEntities.get(1).getIsSelect() && !weekEntities.get(2).getIsSelect()
                && !weekEntities.get(3).getIsSelect() && !weekEntities.get(4).getIsSelect() && !weekEntities.get(5).getIsSelect()
                && weekEntities.get(6).getIsSelect()) {// 每周末
            // 选中每周末
            List<Integer> selectCycleIndexs = new ArrayList<Integer>();
            // Exactly days 0 and 6 match the weekend row.
            selectCycleIndexs.add(3);
            setCycleEntitiesSelect(selectCycleIndexs);
            // 设置
            repeat = 4;
            nWeek = "0,6";
            repeatStr = cycleEntities.get(3).getName();// 显示选中的名字
        } else if (!weekEntities.get(0).getIsSelect() && weekEntities.get(1).getIsSelect() && weekEntities.get(2).getIsSelect()
                && weekEntities.get(3).getIsSelect() && weekEntities.get(4).getIsSelect() && weekEntities.get(5).getIsSelect()
                && !weekEntities.get(6).getIsSelect()) {// 工作日
            // 选中工作日
            List<Integer> selectCycleIndexs = new ArrayList<Integer>();
            // Exactly days 1 to 5 match the working-day row.
            selectCycleIndexs.add(2);
            setCycleEntitiesSelect(selectCycleIndexs);
            // 设置
            repeat = 4;
            nWeek = "1,2,3,4,5";
            repeatStr = cycleEntities.get(2).getName();// 显示选中的名字
        } else {// 自定义
            // 取消
            List<Integer> selectCycleIndexs = new ArrayList<Integer>();
            // Any other mix clears every cycle row and builds nWeek and the label from the
            // selected days in index order; for days 1 and 3, nWeek becomes "1,3" and the label is
            // the two day names joined by "、".
            setCycleEntitiesSelect(selectCycleIndexs);
            // 设置
            repeat = 4;
            nWeek = "";
            repeatStr = "";
            for (int i = 0; i < weekEntities.size(); i++) {
                Entity sel = weekEntities.get(i);
                if (sel.getIsSelect()) {
                    if (nWeek.equals("")) {
                        nWeek = String.valueOf(i);
                    } else {
                        nWeek += "," + String.valueOf(i);
                    }

                    if (repeatStr.equals("")) {
                        repeatStr = sel.getName();// 显示选中的名字
                    } else {
                        repeatStr += "、" + sel.getName();// 显示选中的名字
                    }
                }
            }
        }
    }

    /**
     * The null check makes a second call harmless; the dismiss listener calls this again after
     * dialog.dismiss(), and clearing the static lets the next init() build a new dialog.
     */
    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Back and confirm ignore a repeat click within 500 ms and play a sound only when the
        // activity's button-sound setting is on; back closes without saving anything.
        switch (v.getId()) {
            case R.id.select_repeat_btn_back:
                if (CommonUtils.isFastDoubleClick(500)) {
                    return;
                }

                if (mContext.spUtil.isButtonSound()) {
                    SoundPoolTool.playPlan();
                }
                dismiss();
                break;
            case R.id.select_repeat_btn_confirm:
                if (CommonUtils.isFastDoubleClick(500)) {
                    return;
                }

                if (mContext.spUtil.isButtonSound()) {
                    SoundPoolTool.playOk();
                }

                setValue();
                break;
            // A row's checkbox carries its Entity as the tag set in getView, so a tap on it is
            // handled like a tap on the row.
            case R.id.select_repeat_item_cb:
                Entity entity = (Entity) v.getTag();
                setListViewDataSetChanged(entity);
                break;
            default:
                break;
        }
    }

    /**
     * Commits the pending choice to the activity, then closes the dialog. When no row was handled
     * since the lists were built, repeat, nWeek and repeatStr still hold their defaults, so the
     * preloaded selection is replayed through the tap handler first.
     */
    private void setValue() {
        if (repeatStr == null || repeatStr.equals("")) {// 如果checkbox没有设置,则直接点
            boolean withNoLast = false;
            for (Entity cycle : cycleEntities) {
                if (cycle.getIsSelect() && !(cycleEntities.get(2).getIsSelect() && cycleEntities.get(3).getIsSelect())) {
                    // Only the first selected cycle row is replayed. An all-days set opened with
                    // both rows 2 and 3 lit is replayed through its day rows instead.
                    setListViewDataSetChanged(cycle);// 调用一次设置
                    withNoLast = true;
                    break;
                }
            }

            // No single cycle row was replayed, so the first selected day is replayed instead. If
            // no row is selected at all, repeat keeps its current value (-1 unless a row was
            // handled earlier) and empty strings are written.
            if (!withNoLast) {
                for (Entity week : weekEntities) {
                    if (week.getIsSelect()) {
                        // The handler flips this day back on and rebuilds from all selected days.
                        week.setIsSelect(false);
                        setListViewDataSetChanged(week);// 调用一次设置
                        break;
                    }
                }
            }

        }

        // The time description is rebuilt from the just-stored repeat code and nWeek, so these
        // writes must come before it.
        mContext.alarmB.setRepeat(repeat);
        mContext.nWeek = nWeek;
        mContext.setAlarmListviewUtil.setRepeatStr(mContext, repeatStr);
        mContext.setAlarmListviewUtil.setAlarmTimeOrWifi(mContext, mContext.mChatMainTool.getAlarmTimeDes(mContext.alarmB.getRepeat(),
                mContext.nWeek, mContext.default_alarm_time));

        dismiss();
    }

    /**
     * Draws one list's entities as a name plus checkbox; selection state lives only in the Entity
     * objects and is reapplied on each getView.
     */
    public class EntityAdapter extends BaseAdapter {
        private List<Entity> entities;

        private EntityAdapter(List<Entity> entities) {
            this.entities = entities;
        }

        @Override
        public int getCount() {
            return this.entities.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list instead of indexing into it.
            return entities != null && !entities.isEmpty() ? this.entities.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used by this dialog's lists, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // A new row view is inflated only when no recycled one is offered; otherwise its
                // ViewHolder is taken from the tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.select_repeat_dlg_item, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.select_repeat_item_tv_name);
                viewHolder.cb = (CheckBox) convertView.findViewById(R.id.select_repeat_item_cb);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Entity entity = entities.get(position);
            
            viewHolder.name.setText(entity.getName());
            if (entity.getIsSelect()) {
                viewHolder.name.setTextColor(c_sel);
            } else {
                viewHolder.name.setTextColor(c_nor);
            }

            viewHolder.cb.setChecked(entity.getIsSelect());
            viewHolder.cb.setTag(entity);
            // The checkbox's click goes to the dialog's onClick, which reads the Entity tag set on
            // the line above.
            viewHolder.cb.setOnClickListener(SetEnRepeatDlg.this);

            return convertView;
        }

    }

    /**
     * Caches a row's two views on the row's tag so reused rows skip findViewById.
     */
    static class ViewHolder {
        public TextView name;
        public CheckBox cb;
    }

    /**
     * One row of either list: its display name, which also decides how a tap is handled, and
     * whether it is selected.
     */
    public class Entity {
        private String name;
        /**
         * Boxed, and read in plain if conditions, so every Entity is given a value in initDate
         * before any read; a null here would throw on unboxing.
         */
        private Boolean isSelect;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Boolean getIsSelect() {
            return isSelect;
        }

        public void setIsSelect(Boolean isSelect) {
            this.isSelect = isSelect;
        }

    }

}
