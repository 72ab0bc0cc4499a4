/*
 * Shows a list of devices in a RecyclerView, one card per device, with a status line built from
 * each device's JSON state. setItems takes the caller's list, sorts it so rows that are not
 * enabled come first, and asks the view to redraw. getItemViewType turns each row's device type
 * into a code that onCreateViewHolder maps back to a holder class. Every holder extends
 * DeviceViewHolder, whose bind sets the icon, name and group header; each subclass then parses
 * extraJson and writes its own status text and color. A header depends on the row before it, so
 * adding or removing a row also refreshes its neighbour.
 */
package com.fenmedex.app.devicelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.ActivityDeviceAirCleaner;
import com.fenmedex.app.ActivityDeviceInductionCooker;
import com.fenmedex.app.ActivityDeviceThermostatK5C2;
import com.fenmedex.app.ActivityDeviceThermostatK5C4;
import com.fenmedex.app.ActivityDeviceThermostatSimple;
import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.util.DeviceStateParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a mutable list of DeviceInfo. The holder classes are inner, not static, so each one
 * reads items, the three listeners, context and the status colors of the adapter that created it.
 */
@SuppressLint("DefaultLocale")
public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The backing list is held by reference. After setItems it is the caller's own list, and the
     * in-place sort there reorders that same list.
     */
    private ArrayList<DeviceInfo> items = null;
    /**
     * These three listeners are read only when an event fires, so they can be set or replaced
     * after holders exist. A null listener means the event is ignored and the default return value
     * is used.
     */
    private OnItemClickListener itemClickListener = null;
    private OnItemLongClickListener itemLongClickListener = null;
    private OnItemTouchListener itemTouchListener = null;

    /**
     * 获取上下文环境
     */
    private final Context context = MyApplication.getInstance().getApplicationContext();

    /**
     * 离线状态颜色
     */
    private final int offlineColor = Color.argb(255, 218, 71, 71);

    /**
     * 关闭状态颜色
     */
    private final int offColor = Color.argb(255, 161, 161, 161);

    /**
     * 开启状态颜色
     */
    private final int onColor = Color.argb(255, 145, 181, 71);


    /**
     * Keeps the given list as it is, without sorting. Only setItems sorts.
     */
    private DeviceListAdapter(ArrayList<DeviceInfo> items) {
        super();
        this.items = items;
    }

    /**
     * Starts with an empty list, so getItemCount is 0 and nothing is drawn until setItems or one
     * of the add methods supplies rows.
     */
    public DeviceListAdapter() {
        this(new ArrayList<>());
    }

    /**
     * Replaces any earlier click listener. It is called with the row's adapter position only while
     * that position is valid.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Despite its parameter name, this sets the long-click listener. The listener's return value
     * becomes the card's long-click result.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener itemClickListener) {
        this.itemLongClickListener = itemClickListener;
    }

    /**
     * If the touch listener returns true, the card consumes the event. Android then does not run
     * the view's own touch handling, so the card's click and long-click callbacks do not fire for
     * that gesture.
     */
    public void setOnItemTouchListener(OnItemTouchListener itemTouchListener) {
        this.itemTouchListener = itemTouchListener;
    }

    /**
     * viewType is the value getItemViewType returned, so DeviceType.fromCode reverses
     * type.getCode(). Every branch inflates the same card layout; only the holder class decides
     * how the status line is built.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A code with no matching case below falls through to DefaultViewHolder, which shows only
        // on, off or offline.
        final DeviceType deviceType = DeviceType.fromCode(viewType);
        switch (deviceType) {
            case Socket:
                // attachToRoot is false because RecyclerView attaches the card itself; the parent
                // is passed so the layout parameters of the card's root are applied.
                return new SocketViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_list_main_grouped_card, parent, false));
            case AirCleaner:
                return new AirCleanerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_list_main_grouped_card, parent, false));
            case InductionCooker:
                return new InductionCookerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_list_main_grouped_card, parent, false));
            case SocketKP8:
                return new SocketKP8ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_list_main_grouped_card, parent, false));
            case SocketKP4:
                return new SocketKP4ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_list_main_grouped_card, parent, false));
            case WaterHeater:
                return new WaterHeaterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_list_main_grouped_card, parent, false));
            case AirCleanerK1C2:
                return new AirCleanerK1C2ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_list_main_grouped_card, parent, false));
            case Thermostat:
                return new ThermostatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_list_main_grouped_card, parent, false));
            case ThermostatK5C2:
                return new ThermostatK5C2ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_list_main_grouped_card, parent, false));
            case ThermostatK5C4:
                return new ThermostatK5C4ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_list_main_grouped_card, parent, false));
            case ThermostatSimple:
                return new ThermostatSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_list_main_grouped_card, parent, false));
            case SmartLight:
                return new SmartLightViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_list_main_grouped_card, parent, false));
            case ThermostatSocket:
                return new ThermostatSocketViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_list_main_grouped_card, parent, false));
            default:
                // The default holder still gets the full base bind: icon, name and group header.
                return new DefaultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_list_main_grouped_card, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        // Counts rows in the current list. The list is replaced by setItems and changed in place
        // by the add and remove methods.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // position must be a valid index into items, which RecyclerView gives after the notify
        // calls made in this class.
        DeviceInfo item = items.get(position);
        // The returned code reaches onCreateViewHolder, so two rows share recycled holders only
        // when their device types have the same code.
        return item.type.getCode();
    }

    /**
     * The cast holds because every holder built in onCreateViewHolder extends DeviceViewHolder.
     * Dispatch then reaches the subclass bind for that device type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((DeviceViewHolder) viewHolder).bind(items.get(position));
    }

    /**
     * Orders rows by enabled flag, then by serial number without regard to case. For example,
     * enabled "B2", not-enabled "a9" and not-enabled "A1" sort to A1, a9, B2.
     */
    private void sortItems() {
        Comparator<DeviceInfo> myComparator = new Comparator<DeviceInfo>() {
            @Override
            public int compare(DeviceInfo entry1, DeviceInfo entry2) {
                // Nearby rows (not enabled) come first, together under their header; then the sort
                // ignores case, so serial numbers that differ only in letter case compare equal and
                // keep their relative order. A null serialNumber on either side throws here.
                if (entry1.enabled != entry2.enabled) {
                    // When the flags differ, an enabled entry1 returns 1 and sorts after entry2,
                    // so not-enabled rows lead the list.
                    return entry1.enabled ? 1 : -1;
                }
                return entry1.serialNumber.compareToIgnoreCase(entry2.serialNumber);
            }
        };
        // Collections.sort is stable, which is why entries that compare equal keep the order they
        // had before the sort.
        Collections.sort(items, myComparator);
    }

    /**
     * Iterates the live list. Changes made through this iterator send no notify call, so the view
     * will not learn of them.
     */
    public Iterator<DeviceInfo> iterator() {
        return items.iterator();
    }

    /**
     * Takes the list by reference, sorts it in place and redraws every row.
     */
    public void setItems(ArrayList<DeviceInfo> items) {
        this.items = items;
        // Sorting must come before notifyDataSetChanged, because each bind reads its header from
        // the row before it. Unsorted rows could show the nearby header more than once.
        sortItems();
        // A full refresh is used because both order and content may have changed, and per-row
        // notifications cannot be computed here.
        notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public DeviceInfo getItem(int position) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size-1.
        return items.get(position);
    }

    /**
     * Linear search by exact, case-sensitive serialNumber match. It returns the first match, or
     * null if no row has that id.
     */
    public DeviceInfo getItemById(String id) {
        for (int i = 0; i < items.size(); i++) {
            DeviceInfo item = items.get(i);
            if (item.serialNumber.equals(id)) {
                return item;
            }
        }
        return null;
    }

    @SuppressWarnings("unused")
    public int indexOfItem(DeviceInfo item) {
        // Uses DeviceInfo.equals; it returns -1 when the item is absent, and the first index when
        // several rows are equal.
        return items.indexOf(item);
    }

    /**
     * Removes one row and animates its removal. The surrounding if rebinds the row that slides
     * into this position so its header is worked out again.
     */
    public void removeItem(int position) {
        // An index out of range throws here, before any notify call, so the view is not told about
        // a change that did not happen.
        items.remove(position);
        notifyItemRemoved(position);
        // The row that moves up may now head its group.
        if (position < items.size()) {
            // Example: rows [nearby A, nearby B]. Removing position 0 moves B to 0, and rebinding
            // B lets it show the nearby header that A used to show.
            notifyItemChanged(position);
        }
    }

    public void removeItemById(String id) {
        // Only the first row whose serialNumber equals id is removed. The loop stops right after,
        // because removeItem shifts the later indices down.
        for (int i = 0; i < items.size(); i++) {
            DeviceInfo item = items.get(i);
            if (item.serialNumber.equals(id)) {
                removeItem(i);
                break;
            }
        }
    }

    /**
     * Inserts at the top without sorting. A row added here may break the not-enabled-first order
     * until the next setItems.
     */
    public void addItemFirst(DeviceInfo item) {
        items.add(0, item);
        notifyItemInserted(0);
        // The former first row no longer heads its group.
        if (items.size() > 1) {
            // Rebinding index 1 lets the displaced row hide its header when it now matches the new
            // first row's group.
            notifyItemChanged(1);
        }
    }

    /**
     * Appends at the end without sorting and without rebinding any other row. The new row's header
     * is compared only with the row before it.
     */
    @SuppressWarnings("unused")
    public void addItem(DeviceInfo item) {
        items.add(item);
        // Example: appending a not-enabled row after enabled rows gives the nearby name against a
        // blank name, so the new last row shows the nearby header.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Only the password changes and no notify call is made, so a row already on screen keeps its
     * old text until it is bound again.
     */
    public void setItemPassword(String id, String password) {
        // Changes only the first row with that serialNumber. An unknown id changes nothing.
        for (int i = 0; i < items.size(); i++) {
            DeviceInfo item = items.get(i);
            if (item.serialNumber.equals(id)) {
                item.password = password;
                break;
            }
        }
    }

    /**
     * Unlike setItemPassword, this refreshes the matching row at once, because nameView shows
     * deviceName.
     */
    public void setItemName(String id, String name) {
        // Changes the first matching row's name in place and rebinds it at once. An unknown id
        // changes nothing.
        for (int i = 0; i < items.size(); i++) {
            DeviceInfo item = items.get(i);
            if (item.serialNumber.equals(id)) {
                item.deviceName = name;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 获取设备所属区域
     *
     * @param item 设备信息
     * @return 所属区域
     */
    private String getGroupName(DeviceInfo item) {
        //  确定所属区域
        return (item.enabled) ? "" : context.getString(R.string.label_nearby_devices);
    }

    /**
     * 获取设备所属组信息
     *
     * @param position 索引号
     * @return 组信息
     */
    private String getGroupHeader(int position) {
        //  确定所属区域
        String groupName = getGroupName(items.get(position));

        //  第一个
        if (position == 0) {
            // The first row shows its group name as is. For an enabled row that name is blank, so
            // bind hides the header.
            return groupName;
        }

        //  不是第一个，比较是否同一组
        String groupPrevious = getGroupName(items.get(position - 1));
        // Example: rows [nearby X, nearby Y, enabled Z]. Position 1 matches position 0 and gets a
        // blank header, and position 2 has a blank name anyway, so only position 0 shows the
        // label.
        if (groupName.equals(groupPrevious)) {
            groupName = "";
        }

        //  返回
        return groupName;
    }

    /**
     * Status line for the thermostat socket type: current temperature, target temperature and,
     * while on, power draw.
     */
    private class ThermostatSocketViewHolder extends DeviceViewHolder {
        final TextView statusView;

        ThermostatSocketViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.devStatus);
        }

        @Override
        public void bind(DeviceInfo item) {
            // The base bind runs before parsing, so the name, icon and header are set even when
            // extraJson cannot be parsed.
            super.bind(item);


            JSONObject extra;
            try {
                // If the JSON does not parse, the method returns and statusView keeps whatever
                // text and color it had last.
                extra = new JSONObject(item.extraJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }

            //  解析设备状态
            int workStatus = DeviceStateParser.getDeviceState(extra);

            //  整合离线模式
            if (workStatus == 0) {
                // State 0 shows only the offline label. None of the readings below are shown for
                // an offline device.
                statusView.setTextColor(offlineColor);
                statusView.setText(R.string.label_status_offline);
            } else {
                // A state other than 1 or 2 leaves this blank and leaves the text color unchanged.
                String workStatusDesc = "";
                if (workStatus == 1) {
                    workStatusDesc = context.getString(R.string.label_status_on);
                    statusView.setTextColor(onColor);
                } else if (workStatus == 2) {
                    workStatusDesc = context.getString(R.string.label_status_off);
                    statusView.setTextColor(offColor);
                }


                //  解析设备目标温度
                String stringTargetTemperature = "";
                // The target is picked from the conf_M array by the flag at index 1. For example,
                // [x, 1, 22, 18] gives 22, and [x, 0, 22, 18] gives 18.
                if (extra.has("conf_M")) {
                    //  目标温度、单位℃
                    int targetTemperature;
                    JSONArray arrayConfM = extra.optJSONArray("conf_M");
                    if (arrayConfM.optInt(1) == 1) {
                        targetTemperature = arrayConfM.optInt(2);
                    } else {
                        targetTemperature = arrayConfM.optInt(3);
                    }

                    //  生成解析字符串
                    stringTargetTemperature = String.format("%s %d℃",
                            context.getString(R.string.label_status_target_temperature),
                            targetTemperature);
                }

                //  解析设备当前温度
                String stringTemperature = "";
                // temp_o is read as an int, so a fractional value is truncated.
                if (extra.has("temp_o")) {
                    //  当前温度、单位℃
                    int temperature = extra.optInt("temp_o");

                    //  生成解析字符串
                    stringTemperature = String.format("%s %d℃",
                            context.getString(R.string.label_status_indoor_temperature),
                            temperature);
                }

                String stringPower = "";
                // optInt returns -1 when key_P is missing. A reading of -1 itself is treated the
                // same as missing.
                int power = extra.optInt("key_P", -1);
                // Power is shown only when the state is on. An off socket shows temperatures but
                // no wattage.
                if (power != -1 && workStatus == 1) {
                    stringPower = String.format("%s %dW",
                            context.getString(R.string.label_status_power),
                            power);
                }
                //  检查设备状态描述
                String deviceStatus = String.format("%s %s %s", stringTemperature, stringTargetTemperature, stringPower).trim();
                // Example: no temp_o, no conf_M and state 1 leaves only spaces, which trim to
                // empty, so the plain on label is shown instead. Blank parts in the middle still
                // leave double spaces inside the text.
                if (deviceStatus.isEmpty()) {
                    deviceStatus = workStatusDesc;
                }

                //  设置状态显示
                statusView.setText(deviceStatus);
            }
        }
    }

    /**
     * Status line for smart lights: only the on, off or offline label, with no readings.
     */
    class SmartLightViewHolder extends DeviceViewHolder {

        public final TextView statusView;

        public SmartLightViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.devStatus);
        }

        @Override
        public void bind(DeviceInfo item) {

            super.bind(item);

            JSONObject extra;
            try {
                extra = new JSONObject(item.extraJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }

            // Unlike the other holders, no field of extra is read beyond what getDeviceState uses.
            final int workStatus = DeviceStateParser.getDeviceState(extra);

            //  整合离线模式
            if (workStatus == 0) {
                statusView.setTextColor(offlineColor);
                statusView.setText(R.string.label_status_offline);
            } else {
                String workStatusDesc = "";
                if (workStatus == 1) {
                    workStatusDesc = context.getString(R.string.label_status_on);
                    statusView.setTextColor(onColor);
                } else if (workStatus == 2) {
                    workStatusDesc = context.getString(R.string.label_status_off);
                    statusView.setTextColor(offColor);
                }
                // For a state outside 0 to 2 this is blank, so the status text is cleared but the
                // color keeps its previous value.
                String deviceStatus = workStatusDesc;

                //  设置状态显示
                statusView.setText(deviceStatus);
            }
        }
    }

    /**
     * Thermostat without humidity. The mode label from sportModes is used only when item.subtype
     * matches the XinYuan model's ordinal; other models get a blank label.
     */
    class ThermostatSimpleViewHolder extends DeviceViewHolder {

        /**
         * The devStatus view in the shared card layout. Every holder looks it up separately
         * because DeviceViewHolder does not keep it.
         */
        public final TextView statusView;

        public ThermostatSimpleViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.devStatus);
        }

        @Override
        public void bind(DeviceInfo item) {
            // Same base bind and parse-or-return steps as the other holders.
            super.bind(item);

            JSONObject extra;
            try {
                extra = new JSONObject(item.extraJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }

            //  解析设备状态
            int workStatus = DeviceStateParser.getDeviceState(extra);

            //  整合离线模式
            if (workStatus == 0) {
                statusView.setTextColor(offlineColor);
                statusView.setText(R.string.label_status_offline);
            } else {
                String workStatusDesc = "";
                if (workStatus == 1) {
                    workStatusDesc = context.getString(R.string.label_status_on);
                    statusView.setTextColor(onColor);
                } else if (workStatus == 2) {
                    workStatusDesc = context.getString(R.string.label_status_off);
                    statusView.setTextColor(offColor);
                }

                //  解析设备基础参数
                String stringParameters = "";
                try {
                    //  获取显示参数
                    int mode = extra.getInt("mode");
                    int temp_status = extra.optInt("temp_status");

                    //  生成解析字符串
                    stringParameters = String.format("%s %d℃", (item.subtype == ActivityDeviceThermostatSimple.DeviceModel.XinYuan.ordinal()) ? ActivityDeviceThermostatSimple.sportModes[mode] : " ", temp_status);
                } catch (Exception e) {
                    // Any failure here only drops the parameter text. The indoor temperature and
                    // the on/off fallback still apply.
                    e.printStackTrace();
                }

                //  解析温度状态
                String stringTemperatureDesc = "";
                if (extra.has("sw")) {
                    // sw is read as a double and shown with one decimal place. For example, 23.46
                    // is shown as "23.5℃" under the indoor label.
                    Double temp = extra.optDouble("sw", 0);

                    //  生成解析字符串
                    stringTemperatureDesc = String.format("%s %.1f℃", context.getString(R.string.label_status_indoor_temperature), temp);
                }

                //  检查设备状态描述
                String deviceStatus = String.format("%s %s", stringTemperatureDesc, stringParameters).trim();
                // Empty only when no sw is present and the parameter step failed, because a
                // successful format always yields a number.
                if (deviceStatus.isEmpty()) {
                    deviceStatus = workStatusDesc;
                }

                //  设置状态显示
                statusView.setText(deviceStatus);
            }
        }
    }


    /**
     * Status line for K5C4 thermostats: current temperature, mode label and fan level label.
     */
    class ThermostatK5C4ViewHolder extends DeviceViewHolder {
        public final TextView statusView;

        public ThermostatK5C4ViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.devStatus);
        }

        @Override
        public void bind(DeviceInfo item) {
            super.bind(item);

            JSONObject extra;
            try {
                extra = new JSONObject(item.extraJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }

            //  解析设备状态
            int workStatus = DeviceStateParser.getDeviceState(extra);

            //  整合离线模式
            if (workStatus == 0) {
                statusView.setTextColor(offlineColor);
                statusView.setText(R.string.label_status_offline);
            } else {
                String workStatusDesc = "";
                if (workStatus == 1) {
                    workStatusDesc = context.getString(R.string.label_status_on);
                    statusView.setTextColor(onColor);
                } else if (workStatus == 2) {
                    workStatusDesc = context.getString(R.string.label_status_off);
                    statusView.setTextColor(offColor);
                }

                //  解析设备当前温度
                String stringTemperature = "";
                // temp_cur is truncated to an int and then printed with %s, which gives the same
                // digits as %d.
                if (extra.has("temp_cur")) {
                    //  当前温度、单位℃
                    int temperature = extra.optInt("temp_cur");

                    //  生成解析字符串
                    stringTemperature = String.format("%s %s℃",
                            context.getString(R.string.label_status_indoor_temperature),
                            temperature);
                }

                //  模式
                String strMode = "";
                // A missing mode gives -1. If Mode.fromCode rejects a code with
                // IllegalArgumentException, the mode label stays empty.
                int nMode = extra.optInt("mode", -1);
                try {
                    strMode = ActivityDeviceThermostatK5C4.Mode.fromCode(nMode).getLabel();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                //  风速
                String strFanSpeed = "";
                // A missing fan_level defaults to 0, not -1, so the lookup runs with code 0.
                int nFLevel = extra.optInt("fan_level");
                try {
                    // Only IllegalArgumentException is caught. Any other exception thrown by
                    // fromCode or getLabel would leave bind.
                    strFanSpeed = ActivityDeviceThermostatK5C4.FanLevel.fromCode(nFLevel).getLabel();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                //  检查设备状态描述
                String deviceStatus = String.format("%s %s %s", stringTemperature, strMode, strFanSpeed).trim();
                // The line is blank only when there is no temp_cur and both labels are empty. Only
                // then does the on/off word appear.
                if (deviceStatus.isEmpty()) {
                    deviceStatus = workStatusDesc;
                }

                //  设置状态显示
                statusView.setText(deviceStatus);
            }
        }
    }

    /**
     * Status line for K5C2 thermostats: a bare temperature with no label, then work mode and fan
     * speed.
     */
    class ThermostatK5C2ViewHolder extends DeviceViewHolder {
        public final TextView statusView;

        public ThermostatK5C2ViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.devStatus);
        }

        @Override
        public void bind(DeviceInfo item) {
            super.bind(item);

            JSONObject extra;
            try {
                extra = new JSONObject(item.extraJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }

            //  解析设备状态
            int workStatus = DeviceStateParser.getDeviceState(extra);

            //  整合离线模式
            if (workStatus == 0) {
                statusView.setTextColor(offlineColor);
                statusView.setText(R.string.label_status_offline);
            } else {
                String workStatusDesc = "";
                if (workStatus == 1) {
                    workStatusDesc = context.getString(R.string.label_status_on);
                    statusView.setTextColor(onColor);
                } else if (workStatus == 2) {
                    workStatusDesc = context.getString(R.string.label_status_off);
                    statusView.setTextColor(offColor);
                }

                //  解析设备当前温度
                String stringTemperature = "";
                if (extra.has("temp_cur")) {
                    //  当前温度、单位℃
                    int temperature = extra.optInt("temp_cur");

                    //  生成解析字符串
                    stringTemperature = String.format(" %s℃", temperature);
                }

                //  模式
                String strMode = "";
                // -1 when mode is missing; a code rejected by WorkMode.fromCode leaves strMode
                // empty.
                int nMode = extra.optInt("mode", -1);
                try {
                    strMode = ActivityDeviceThermostatK5C2.WorkMode.fromCode(nMode).getLabel();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                //  风速
                String strFanSpeed = "";
                // fan_cur defaults to 0 when missing, so FanSpeed.fromCode is still called with 0.
                int nFCur = extra.optInt("fan_cur");
                try {
                    strFanSpeed = ActivityDeviceThermostatK5C2.FanSpeed.fromCode(nFCur).getLabel();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                //  检查设备状态描述
                String deviceStatus = String.format("%s %s %s", stringTemperature, strMode, strFanSpeed).trim();
                // Falls back to the on/off word only when every part is blank.
                if (deviceStatus.isEmpty()) {
                    deviceStatus = workStatusDesc;
                }

                //  设置状态显示
                statusView.setText(deviceStatus);
            }
        }
    }

    /**
     * General thermostat. The mode label comes from sportModeNames when item.subtype equals the
     * Sport type's ordinal, and from heatModeNames otherwise.
     */
    class ThermostatViewHolder extends DeviceViewHolder {

        /**
         * Holds devStatus for the general thermostat card, which adds humidity to the readings.
         */
        public final TextView statusView;

        public ThermostatViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.devStatus);
        }

        @Override
        public void bind(DeviceInfo item) {
            super.bind(item);

            JSONObject extra;
            try {
                extra = new JSONObject(item.extraJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }

            //  解析设备状态
            int workStatus = DeviceStateParser.getDeviceState(extra);

            //  整合离线模式
            if (workStatus == 0) {
                statusView.setTextColor(offlineColor);
                statusView.setText(R.string.label_status_offline);
            } else {
                String workStatusDesc = "";
                if (workStatus == 1) {
                    workStatusDesc = context.getString(R.string.label_status_on);
                    statusView.setTextColor(onColor);
                } else if (workStatus == 2) {
                    workStatusDesc = context.getString(R.string.label_status_off);
                    statusView.setTextColor(offColor);
                }

                //  解析设备基础参数
                String stringParameters = "";
                try {
                    //  获取显示参数
                    int mode = extra.getInt("mode");
                    int temp_status = extra.optInt("temp_status");

                    //  生成解析字符串
                    stringParameters = String.format("%s %d℃", (item.subtype == ActivityDeviceThermostatSimple.DeviceModel.Sport.ordinal()) ? ActivityDeviceThermostatSimple.sportModes[mode] : ActivityDeviceThermostatSimple.thermostatModes[mode], temp_status);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //  解析温度状态
                String stringTemperatureDesc = "";
                if (extra.has("sw")) {
                    // The 0 default is never used, because the has check above ensures the key is
                    // present.
                    Double temp = extra.optDouble("sw", 0);

                    //  生成解析字符串
                    stringTemperatureDesc = String.format("%s %.1f℃", context.getString(R.string.label_status_indoor_temperature), temp);
                }

                //  解析湿度状态
                String stringHumidityDesc = "";
                if (extra.has("hum")) {
                    // hum is printed as an integer percentage. %% in the format produces a single
                    // percent sign, so 45 gives "45%".
                    int humidity = extra.optInt("hum", 0);
                    stringHumidityDesc = String.format("%s %d%%", context.getString(R.string.label_status_humidity), humidity);
                }

                //  检查设备状态描述
                String deviceStatus = String.format("%s %s %s", stringTemperatureDesc, stringParameters, stringHumidityDesc).trim();
                // Order of parts is indoor temperature, mode with set temperature, then humidity.
                // Blank parts leave extra spaces between the others.
                if (deviceStatus.isEmpty()) {
                    deviceStatus = workStatusDesc;
                }

                //  设置状态显示
                statusView.setText(deviceStatus);
            }
        }
    }

    /**
     * Status line for water heaters: current water temperature and set temperature.
     */
    class WaterHeaterViewHolder extends DeviceViewHolder {

        public final TextView statusView;

        public WaterHeaterViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.devStatus);
        }

        @Override
        public void bind(DeviceInfo item) {
            super.bind(item);

            JSONObject extra;
            try {
                extra = new JSONObject(item.extraJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }

            //  解析设备状态
            final int workStatus = DeviceStateParser.getDeviceState(extra);

            //  整合离线模式
            if (workStatus == 0) {
                statusView.setTextColor(offlineColor);
                statusView.setText(R.string.label_status_offline);
            } else {
                String workStatusDesc = "";
                if (workStatus == 1) {
                    workStatusDesc = context.getString(R.string.label_status_on);
                    statusView.setTextColor(onColor);
                } else if (workStatus == 2) {
                    workStatusDesc = context.getString(R.string.label_status_off);
                    statusView.setTextColor(offColor);
                }


                //  解析设备当前水温
                String stringWaterTemperature = "";
                // k_t_c missing gives -1 and hides the water temperature. A reported -1 is hidden
                // as well.
                int waterTemperature = extra.optInt("k_t_c", -1);
                if (waterTemperature != -1) {
                    //  生成解析字符串
                    stringWaterTemperature = String.format("%s %d℃",
                            context.getString(R.string.label_status_water_temperature),
                            waterTemperature);
                }
                //  解析设备设定温度
                String stringTargetTemperature = "";
                // Same rule for k_t_s: -1 means missing.
                int targetTemperature = extra.optInt("k_t_s", -1);
                if (targetTemperature != -1) {
                    //  生成解析字符串
                    stringTargetTemperature = String.format("%s %d℃",
                            context.getString(R.string.label_status_set_temperature),
                            targetTemperature);
                }

                //  检查设备状态描述
                String deviceStatus = String.format("%s %s",
                        stringWaterTemperature,
                        stringTargetTemperature).trim();
                // Both keys missing falls back to the on/off word, so an online heater always
                // shows some text when its state is 1 or 2.
                if (deviceStatus.isEmpty()) {
                    deviceStatus = workStatusDesc;
                }

                //  设置状态显示
                statusView.setText(deviceStatus);
            }
        }
    }

    /**
     * Status line for KP4 sockets: only the socket-specific on or off label, with no readings.
     */
    class SocketKP4ViewHolder extends DeviceViewHolder {

        public final TextView statusView;

        public SocketKP4ViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.devStatus);
        }

        @Override
        public void bind(DeviceInfo item) {
            super.bind(item);

            JSONObject extra;
            try {
                extra = new JSONObject(item.extraJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }

            //  解析设备状态
            int workStatus = DeviceStateParser.getDeviceState(extra);

            //  整合离线模式
            if (workStatus == 0) {
                statusView.setTextColor(offlineColor);
                statusView.setText(R.string.label_status_offline);
            } else {
                String stateDesc = "";
                if (workStatus == 1) {
                    // Uses the socket wording strings rather than the generic on/off labels used
                    // by most other holders.
                    stateDesc = context.getString(R.string.label_status_socket_on);
                    statusView.setTextColor(onColor);
                } else if (workStatus == 2) {
                    stateDesc = context.getString(R.string.label_status_socket_off);
                    statusView.setTextColor(offColor);
                }
                // Formatting with %s and trimming leaves the label unchanged; for a state outside
                // 1 and 2 the text becomes empty.
                String deviceStatus = String.format("%s", stateDesc).trim();
                statusView.setText(deviceStatus);
            }
        }
    }

    /**
     * Status line for KP8 sockets: one temperature reading, or the on/off word when there is none.
     */
    class SocketKP8ViewHolder extends DeviceViewHolder {

        public final TextView statusView;

        public SocketKP8ViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.devStatus);
        }

        @Override
        public void bind(DeviceInfo item) {
            super.bind(item);

            JSONObject extra;
            try {
                extra = new JSONObject(item.extraJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }

            //  解析设备状态
            final int workStatus = DeviceStateParser.getDeviceState(extra);

            //  整合离线模式
            if (workStatus == 0) {
                statusView.setTextColor(offlineColor);
                statusView.setText(R.string.label_status_offline);
            } else {
                String workStatusDesc = "";
                if (workStatus == 1) {
                    workStatusDesc = context.getString(R.string.label_status_on);
                    statusView.setTextColor(onColor);
                } else if (workStatus == 2) {
                    workStatusDesc = context.getString(R.string.label_status_off);
                    statusView.setTextColor(offColor);
                }

                //  解析设备温度
                String temperatureDesc = "";
                // temp missing gives -1 and hides the reading. Unlike the air cleaners, 0 is
                // shown.
                int temperature = extra.optInt("temp", -1);
                if (temperature != -1) {
                    temperatureDesc = String.format("%s %d℃",
                            context.getString(R.string.label_status_temperature),
                            temperature);
                }
                String deviceStatus = String.format("%s", temperatureDesc).trim();
                if (deviceStatus.isEmpty()) {
                    // Only reached when temp is missing or is -1.
                    deviceStatus = workStatusDesc;
                }

                //  设置状态显示
                statusView.setText(deviceStatus);
            }
        }
    }

    /**
     * Induction cooker: the power level f_l is turned into a label that also depends on
     * item.subtype.
     */
    class InductionCookerViewHolder extends DeviceViewHolder {

        /**
         * Holds devStatus for the induction cooker card.
         */
        public final TextView statusView;

        public InductionCookerViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.devStatus);
        }

        @Override
        public void bind(DeviceInfo item) {
            super.bind(item);

            JSONObject extra;
            try {
                extra = new JSONObject(item.extraJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }

            //  解析设备状态
            int workStatus = DeviceStateParser.getDeviceState(extra);

            //  整合离线模式
            if (workStatus == 0) {
                statusView.setTextColor(offlineColor);
                statusView.setText(R.string.label_status_offline);
            } else {
                String workStatusDesc = "";
                if (workStatus == 1) {
                    workStatusDesc = context.getString(R.string.label_status_on);
                    statusView.setTextColor(onColor);
                } else if (workStatus == 2) {
                    workStatusDesc = context.getString(R.string.label_status_off);
                    statusView.setTextColor(offColor);
                }

                //  解析功率水平
                String stringFireLevel = "";
                // f_l missing gives -1 and hides the power text. Any other value, including 0, is
                // passed on to getPowerLabel.
                int fireLevel = extra.optInt("f_l", -1);
                if (fireLevel != -1) {
                    //  生成解析字符串
                    stringFireLevel = String.format("%s %s",
                            context.getString(R.string.label_status_power),
                            ActivityDeviceInductionCooker.getPowerLabel(fireLevel, item.subtype));
                }
                String deviceStatus = String.format("%s", stringFireLevel).trim();
                if (deviceStatus.isEmpty()) {
                    deviceStatus = workStatusDesc;
                }

                //  设置状态显示
                statusView.setText(deviceStatus);
            }
        }
    }

    /**
     * Status line for K1C2 air cleaners: humidity, then air quality while the device is on.
     */
    class AirCleanerK1C2ViewHolder extends DeviceViewHolder {

        public final TextView statusView;

        public AirCleanerK1C2ViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.devStatus);
        }

        @Override
        public void bind(DeviceInfo item) {
            super.bind(item);

            JSONObject extra;
            try {
                extra = new JSONObject(item.extraJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }

            //  电源状态
            int power = DeviceStateParser.getDeviceState(extra);

            //  整合离线模式
            if (power == 0) {
                statusView.setTextColor(offlineColor);
                statusView.setText(R.string.label_status_offline);
            } else {
                String powerDesc = "";
                if (power == 1) {
                    powerDesc = context.getString(R.string.label_status_on);
                    statusView.setTextColor(onColor);
                } else if (power == 2) {
                    powerDesc = context.getString(R.string.label_status_off);
                    statusView.setTextColor(offColor);
                }

                //  空气质量
                String airQualityDesc = "";
                int airQuality = extra.optInt("a_q", -1);
                // Air quality is shown only when a_q is present and the state is 1. An off cleaner
                // shows humidity alone.
                if ((airQuality != -1) && (power == 1)) {
                    airQualityDesc = String.format("%s", ActivityDeviceAirCleaner.getStatusLabel(airQuality));
                }

                //  湿度
                String humidityDesc = "";
                int humidity = extra.optInt("hum", -1);
                // humidity > 0 hides both a missing value (-1) and a reading of 0, unlike
                // SocketViewHolder, which shows 0.
                if (humidity > 0) {
                    humidityDesc = String.format("%s %d%%",
                            context.getString(R.string.label_status_humidity), humidity);
                }

                // Humidity comes first and air quality second. If both are blank, trim leaves an
                // empty string and the on/off word is used.
                String deviceStatus = String.format("%s %s",
                        humidityDesc,
                        airQualityDesc).trim();

                if (deviceStatus.isEmpty()) {
                    deviceStatus = powerDesc;
                }

                //  设置状态显示
                statusView.setText(deviceStatus);
            }
        }
    }

    /**
     * Status line for the general air cleaner: humidity, temperature and, while on, air quality.
     */
    class AirCleanerViewHolder extends DeviceViewHolder {

        public final TextView statusView;

        public AirCleanerViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.devStatus);
        }

        @Override
        public void bind(DeviceInfo item) {
            super.bind(item);

            JSONObject extra;
            try {
                extra = new JSONObject(item.extraJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }

            //  电源状态
            int power = DeviceStateParser.getDeviceState(extra);

            //  整合离线模式
            if (power == 0) {
                statusView.setTextColor(offlineColor);
                statusView.setText(R.string.label_status_offline);
            } else {
                String powerDesc = "";
                if (power == 1) {
                    powerDesc = context.getString(R.string.label_status_on);
                    statusView.setTextColor(onColor);
                } else if (power == 2) {
                    powerDesc = context.getString(R.string.label_status_off);
                    statusView.setTextColor(offColor);
                }

                //  空气质量
                String airQualityDesc = "";
                int airQuality = extra.optInt("a_q", -1);
                // Same on-only rule for air quality as the K1C2 holder.
                if ((airQuality != -1) && (power == 1)) {
                    airQualityDesc = String.format("%s", ActivityDeviceAirCleaner.getStatusLabel(airQuality));
                }

                //  温度
                String temperatureDesc = "";
                int temperature = extra.optInt("temp", -1);
                // A temperature of 0 or below is not shown, since only values above 0 pass this
                // check.
                if (temperature > 0) {
                    temperatureDesc = String.format("%s %d℃", context.getString(R.string.label_status_temperature), temperature);
                }

                //  湿度
                String humidityDesc = "";
                int humidity = extra.optInt("hum", -1);
                if (humidity > 0) {
                    humidityDesc = String.format("%s %d%%",
                            context.getString(R.string.label_status_humidity), humidity);
                }

                // Order is humidity, temperature, air quality. Example: hum 40, temp 0, state 2
                // gives "Humidity 40%", without temperature or air quality.
                String deviceStatus = String.format("%s %s %s",
                        humidityDesc,
                        temperatureDesc,
                        airQualityDesc).trim();

                if (deviceStatus.isEmpty()) {
                    deviceStatus = powerDesc;
                }

                //  设置状态显示
                statusView.setText(deviceStatus);
            }
        }
    }

    /**
     * Status line for plain sockets: temperature, humidity and, while on, power draw.
     */
    class SocketViewHolder extends DeviceViewHolder {

        public final TextView statusView;

        public SocketViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.devStatus);
        }

        @Override
        public void bind(DeviceInfo item) {
            super.bind(item);

            JSONObject extra;
            try {
                extra = new JSONObject(item.extraJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }

            //  电源状态
            int power = DeviceStateParser.getDeviceState(extra);

            //  整合离线模式
            if (power == 0) {
                statusView.setTextColor(offlineColor);
                statusView.setText(R.string.label_status_offline);
            } else {
                String powerDesc = "";
                if (power == 1) {
                    // Socket wording strings are used here, as in SocketKP4ViewHolder.
                    powerDesc = context.getString(R.string.label_status_socket_on);
                    statusView.setTextColor(onColor);
                } else if (power == 2) {
                    powerDesc = context.getString(R.string.label_status_socket_off);
                    statusView.setTextColor(offColor);
                }

                //  电能损耗
                String powerConsumptionDesc = "";
                int power_consum = extra.optInt("key_P", -1);
                // Wattage is shown only when key_P is present and the socket is on.
                if ((power_consum != -1) && (power == 1)) {
                    powerConsumptionDesc = String.format("%s %dW",
                            context.getString(R.string.label_status_power), power_consum);
                }

                //  湿度
                String humidityDesc = "";
                int humidity = extra.optInt("hum", -1);
                // Any humidity other than -1 is shown, including 0.
                if (humidity != -1) {
                    humidityDesc = String.format("%s %d%%",
                            context.getString(R.string.label_status_humidity), humidity);
                }

                //  温度
                String temperatureDesc = "";
                int temperature = extra.optInt("temp", -1);
                if (temperature != -1) {
                    temperatureDesc = String.format("%s %d℃",
                            context.getString(R.string.label_status_temperature), temperature);
                }

                // Order is temperature, humidity, power. Example: temp 25, no hum, key_P 60 and on
                // gives "<temperature label> 25℃  <power label> 60W", with the blank middle part
                // leaving a double space.
                String deviceStatus = String.format("%s %s %s",
                        temperatureDesc,
                        humidityDesc,
                        powerConsumptionDesc).trim();

                if (deviceStatus.isEmpty()) {
                    deviceStatus = powerDesc;
                }

                //  设置状态显示
                statusView.setText(deviceStatus);
            }
        }
    }

    /**
     * Fallback holder for device types without their own case. It shows only the state word and
     * color.
     */
    class DefaultViewHolder extends DeviceViewHolder {

        public final TextView statusView;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.devStatus);
        }

        @Override
        public void bind(DeviceInfo item) {
            super.bind(item);

            JSONObject extra;
            try {
                extra = new JSONObject(item.extraJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }

            // Unlike the others, the state is checked in the order on, off, offline, with an
            // explicit branch for any other value.
            int workStatus = DeviceStateParser.getDeviceState(extra);

            //  设置状态显示
            if (workStatus == 1) {
                statusView.setText(R.string.label_status_on);
                statusView.setTextColor(onColor);
            } else if (workStatus == 2) {
                statusView.setText(R.string.label_status_off);
                statusView.setTextColor(offColor);
            } else if (workStatus == 0) {
                statusView.setText(R.string.label_status_offline);
                statusView.setTextColor(offlineColor);
            } else {
                // An unknown state clears the text but leaves the color from the row this holder
                // last showed.
                statusView.setText("");
            }
        }
    }

    /**
     * Base holder for every card. It finds the shared views and routes the card's click,
     * long-click and touch events to the adapter's listeners with the current adapter position.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

        public final View cardView;
        public final TextView nameView;
        public final TextView groupNameView;
        public final ImageView iconView;
        public final TextView tipsView;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            // These ids must exist in view_app_list_main_grouped_card. If one is missing,
            // findViewById returns null, and setting a listener on a missing cardView would throw.
            cardView = itemView.findViewById(R.id.cardView);
            nameView = itemView.findViewById(R.id.devName);
            iconView = itemView.findViewById(R.id.devImage);
            tipsView = itemView.findViewById(R.id.textTips);
            groupNameView = itemView.findViewById(R.id.textViewGroupName);


            // Listeners are set on cardView only, so taps on other parts of the item view outside
            // the card are not reported.
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);
            cardView.setOnTouchListener(this);
        }

        @Override
        public void onClick(View view) {
            //  调用相应的事件处理函数
            if (itemClickListener != null) {
                // getAdapterPosition gives NO_POSITION while the row is being removed or before
                // its layout is done. Such events are dropped rather than sent with a stale index.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            //  调用相应的事件处理函数
            if (itemLongClickListener != null) {
                // Same position check as onClick.
                final int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // The listener's answer is passed on. Returning true consumes the long press.
                    return itemLongClickListener.onItemLongClick(view, position);
                }
            }
            // false lets the long press carry on without being consumed.
            return false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            //  调用相应的事件处理函数
            if (itemTouchListener != null) {
                final int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // The event is passed on with the adapter position, and the listener's return
                    // value decides whether the card consumes it.
                    return itemTouchListener.onItemTouch(view, position, event);
                }
            }
            // Without a listener or a valid position, the touch is not consumed, so the card's
            // normal click handling still runs.
            return false;
        }

        /**
         * Subclasses call this first and then write their status line. item must be in items,
         * because the header lookup needs its index.
         */
        @SuppressWarnings("unused")
        public void bind(DeviceInfo item) {
            //  解析设备模块代码
            final int imgCode = item.type.getIconRes();

            //  设置图标图片为主图
            iconView.setImageResource(imgCode);
            // The name comes straight from deviceName, which setItemName changes before it rebinds
            // the row.
            nameView.setText(item.deviceName);

            //  设置组别显示
            // The item's own index, known even while adapter updates are pending.
            final int position = items.indexOf(item);
            // The header is shown only on the first row of each run of rows with the same group
            // name; a blank result hides the header view.
            String groupName = getGroupHeader(position);
            // A blank header uses GONE rather than INVISIBLE, so the row takes no space for it.
            if (groupName.isEmpty()) {
                groupNameView.setVisibility(View.GONE);
            } else {
                groupNameView.setText(groupName);
                // Visibility is set both ways on every bind, because a recycled holder may come
                // from a row that had the opposite state.
                groupNameView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives every touch event on a card together with the row's adapter position. Returning
     * true consumes the event.
     */
    public interface OnItemTouchListener {
        boolean onItemTouch(View view, int position, MotionEvent event);
    }

    /**
     * Receives a long press with the row's adapter position. Returning true marks the press as
     * handled.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    /**
     * Receives a card tap with its adapter position, which is valid only until the list changes
     * again.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
