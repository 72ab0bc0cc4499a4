/*
 * Shows one day of a device's energy readings as a line chart, with today, yesterday and a picked
 * date as the choices. onCreateView binds views and listeners, builds the chart and the DeviceApi
 * in setupChart, then may request today's data. Each button or picker path resets the button
 * selection and passes a year, a 1-based month and a day through requestDay to fetchDayData. The
 * response lands in showChart, which scales the raw values by 1/100, plots them and writes the
 * day's total into dayText.
 */
package com.fenmedex.app;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.fenmedex.Nuandong.R;
import com.fenmedex.app.callback.DeviceCallback;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.BaseFragment;
import com.fenmedex.app.component.ErrorCode;
import com.fenmedex.app.devicelist.DeviceInfo;
import com.fenmedex.app.util.ColorPalette;
import com.fenmedex.app.util.DeviceApi;
import com.fenmedex.app.util.ViewUtils;
import com.fenmedex.app.widget.ChartMarkerView;
import com.fenmedex.app.widget.LoadingHelper;
import com.fenmedex.app.widget.SnackbarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class DayDataFragment extends BaseFragment {

    private LineChart chart;
    private Button todayButton;
    private Button yesterdayButton;
    private Button selectDateButton;
    private TextView dayText;

    /**
     * Created in setupChart rather than at construction; every request goes through it and
     * onDestroyView cancels them all through it, so both depend on onCreateView having run.
     */
    private DeviceApi loader;

    public static DayDataFragment newInstance(Bundle args) {
        DayDataFragment fragment = new DayDataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The steps below run in a fixed order: bindListeners needs the buttons found by
        // bindViews, and showInitialDay may call fetchDayData, which needs the loader created in
        // setupChart.
        View dayView = inflater.inflate(R.layout.fragment_thermostat_data_show_day, container, false);

        // 绑定控件
        bindViews(dayView);

        // 绑定事件
        bindListeners();

        // 初始化图表
        setupChart();

        // 查询当天
        showInitialDay();

        return dayView;
    }

    @Override
    public void onDestroyView() {
        // Requests started through loader are cancelled before the chart reference is cleared,
        // since their success callback ends in showChart, which draws on chart.
        loader.cancelAll();
        chart = null;
        super.onDestroyView();
    }

    private void bindViews(View view) {
        chart = view.findViewById(R.id.chart);
        selectDateButton = view.findViewById(R.id.buttonSelectDate);
        todayButton = view.findViewById(R.id.buttonToday);
        yesterdayButton = view.findViewById(R.id.buttonYesterday);

        dayText = view.findViewById(R.id.textShowDay);
    }

    private void bindListeners() {
        selectDateButton.setOnClickListener(selectDateListener);
        todayButton.setOnClickListener(todayListener);
        yesterdayButton.setOnClickListener(yesterdayListener);
    }

    /**
     * 打开tab时，若界面可见，会自动查询今天的数据
     */
    private void showInitialDay() {
        // The request is made only when the tab is visible, yet today's button is still marked
        // selected below. Calendar.MONTH counts from 0, hence the +1: in March MONTH is 2 and
        // requestDay gets 3.
        if (getUserVisibleHint()) {
            Calendar calendar = Calendar.getInstance();
            requestDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        }
        // resetDateButtons clears all three selections first, so exactly one button is selected
        // after the next line.
        resetDateButtons();
        todayButton.setSelected(true);
    }

    /**
     * 初始化图表
     */
    private void setupChart() {
        loader = new DeviceApi();

        chart.setHardwareAccelerationEnabled(true);

        // 支持缩放
        chart.setScaleXEnabled(true);
        // Only horizontal zoom is allowed and double-tap zoom is off, so the y-axis stays scaled
        // to the data while the user drags across the day.
        chart.setScaleYEnabled(false);

        chart.setDragEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);

        // 无数据时提示
        chart.setNoDataText(getString(R.string.label_no_data));

        // 关闭图表描述
        chart.setDescription(null);

        // 关闭网格背景
        chart.setDrawGridBackground(false);

        // 图表对齐方式
        chart.setExtraOffsets(ViewUtils.dpToPx(getContext(), 1), ViewUtils.dpToPx(getContext(), 2), ViewUtils.dpToPx(getContext(), 7), ViewUtils.dpToPx(getContext(), 2));

        // 图例换行
        chart.getLegend().setWordWrapEnabled(true);

        // 点中节点时的提示
        ChartMarkerView marker = new ChartMarkerView(getContext()) {
            @Override
            public String formatMarkerText(float number, Entry entry, Highlight highlight) {
                // Marker text, y-axis labels and the total in dayText all use two decimals, so a
                // value reads the same everywhere.
                return String.format("%.2f", number);
            }
        };

        chart.setMarkerView(marker);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        // Keeps the first and last hour labels inside the chart instead of centring them on the
        // edge points.
        xAxis.setAvoidFirstLastClipping(true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.enableGridDashedLine(10f, 10f, 0f);
        yAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return String.format("%.2f", value);
            }
        });
    }

    /**
     * 重置日期按钮状态
     */
    private void resetDateButtons() {
        todayButton.setSelected(false);
        yesterdayButton.setSelected(false);
        selectDateButton.setSelected(false);
        // Puts today's date back on the picker button; a picker callback then overwrites it with
        // the chosen date, so resetDateButtons must run before that setText, not after.
        selectDateButton.setText(java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new Date()));
    }

    /**
     * 选择日期按钮点击事件
     */
    private final View.OnClickListener selectDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Devices below API 21 get the library calendar dialog, limited to the past year;
            // newer ones get the platform dialog, limited to the past ten years. Both end in
            // requestDay the same way.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                showRangePicker((Button) v);
            } else {
                showDatePicker((Button) v);
            }
        }
    };

    /**
     * 今天按钮点击事件
     */
    private final View.OnClickListener todayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetDateButtons();
            v.setSelected(true);

            Calendar calendar = Calendar.getInstance();
            requestDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        }
    };

    /**
     * 昨天按钮点击事件
     */
    private final View.OnClickListener yesterdayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetDateButtons();
            v.setSelected(true);

            Calendar calendar = Calendar.getInstance();
            // Subtracting from DAY_OF_MONTH rolls back into the previous month, and year if
            // needed: on the first of a month the calendar moves to the last day of the month
            // before, and the month passed drops by one (from January it becomes 12 with the year
            // lowered).
            calendar.add(Calendar.DAY_OF_MONTH, -1);

            requestDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        }
    };

    /**
     * 日期选中对话框(Android 5+)
     */
    private void showDatePicker(final Button button) {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.APPTheme_AlertDialog,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        // The dialog reports a 0-based month, which GregorianCalendar takes as is;
                        // the month is read back from the calendar and shifted by 1 for
                        // requestDay, so picking a day in June yields month 6.
                        Calendar calendar = new GregorianCalendar(year, month, dayOfMonth);
                        String dateString = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(calendar.getTime());

                        resetDateButtons();

                        button.setSelected(true);
                        button.setText(dateString);

                        requestDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


        // Both bounds are taken when the dialog opens: no day after today and none more than ten
        // years back can be chosen.
        Calendar maxDate = Calendar.getInstance();

        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.YEAR, -10);

        DatePicker dayPicker = datePickerDialog.getDatePicker();
        dayPicker.setMaxDate(maxDate.getTimeInMillis());
        dayPicker.setMinDate(minDate.getTimeInMillis());

        datePickerDialog.show();
    }

    /**
     * 日期选中对话框(Android 4-)
     */
    private void showRangePicker(final Button button) {
        final Calendar calendar = Calendar.getInstance();
        CalendarDatePickerDialogFragment rangePickerDialog = CalendarDatePickerDialogFragment.newInstance(new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int month, int day) {

                Calendar calendar = new GregorianCalendar(year, month, day);
                String dateString = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(calendar.getTime());

                resetDateButtons();

                button.setSelected(true);
                button.setText(dateString);

                requestDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


        Calendar maxDate = Calendar.getInstance();

        Calendar minDate = Calendar.getInstance();
        // This picker reaches back one year, unlike the ten years of showDatePicker.
        minDate.add(Calendar.YEAR, -1);

        rangePickerDialog.setDateRange(new MonthAdapter.CalendarDay(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH)),
                new MonthAdapter.CalendarDay(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH)));

        rangePickerDialog.setThemeCustom(R.style.BetterPicker);
        rangePickerDialog.show(getFragmentManager(), "");
    }

    /**
     * 查询一天内的数据
     *
     * @param year  年份
     * @param month 1～12月
     * @param day   1～31日
     */
    private void requestDay(int year, int month, int day) {
        // Only forwards to fetchDayData; every date source in this class goes through here.
        fetchDayData(year, month, day);
    }

    /**
     * 向服务器请求数据
     *
     * @param year  年份
     * @param month 1～12月
     * @param day   1～31日
     */
    private void fetchDayData(int year, int month, int day) {
        // The device comes from the fragment arguments under the key "device"; if it is absent,
        // nothing is requested and the user sees nothing. The null argument sits in the slot where
        // HourDataFragment passes an hour.
        DeviceInfo deviceInfo = getArguments().getParcelable("device");
        if (deviceInfo != null) {
            loader.getDeviceStats(deviceInfo.serialNumber, year, month, day, null, new DeviceCallback() {
                @Override
                public void onStart() {
                    // onStart and onFinish bracket the request with the shared loading indicator;
                    // an error is shown as a snackbar with the exception's localized message and
                    // leaves the chart as it was.
                    LoadingHelper.showLoading(getActivity());
                }

                @Override
                public void onFinish() {
                    LoadingHelper.dismissLoading();
                }

                @Override
                public void onSuccess(JSONObject jsonStats) {
                    showChart(jsonStats);
                }

                @Override
                public void onError(ApiException error) {
                    SnackbarHelper.showMessage(getActivity(), error.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * 格式化x轴显示
     */
    private String formatHour(int hour) {
        // Sets the hour on a calendar for the current day and reads it back. The calendar is
        // lenient, so an hour from 0 to 23 comes back unchanged, while 24 rolls to the next day
        // and gives "0", and 25 gives "1".
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return String.format("%d", calendar.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * 显示一天数据
     *
     * @param jsonStats 一天内数据
     */
    private void showChart(JSONObject jsonStats) {

        // Clears any zoom or pan left from the previous day before the new data set is drawn.
        chart.fitScreen();

        // x轴标签
        ArrayList<String> timeList = new ArrayList<>();

        // y轴数据
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        // 获取原数据
        JSONArray chartX = jsonStats.optJSONArray("x");
        JSONArray chartY = jsonStats.optJSONArray("y");

        // When either array is missing, the old chart stays and a server-error message is shown;
        // when their lengths differ, a parameter error is shown and the method returns before
        // anything changes.
        if (chartX != null && chartY != null) {

            // 检查数据是否有效
            if (chartX.length() != chartY.length()) {
                SnackbarHelper.showMessage(getActivity(), ErrorCode.ubus_invalid_parameters.getMessage());
                return;
            }

            // 格式化时间
            for (int i = 0; i < chartX.length(); i++) {
                // Each x value becomes an hour label, and label i lines up with entry i below,
                // which is why the lengths must match.
                timeList.add(formatHour(chartX.optInt(i)));
            }

            // 格式化数据
            ArrayList<Entry> entryList = new ArrayList<>();
            double total = 0;
            for (int i = 0; i < chartY.length(); i++) {
                // A missing or non-numeric y value counts as 0. Values are plotted divided by 100
                // but summed raw, and the sum is divided once at the end: y values of 150, 250 and
                // 0 plot as 1.5, 2.5 and 0 and show a total of 4.00.
                double value = chartY.optDouble(i, 0);
                entryList.add(new Entry((float) value / 100, i));
                total += value;
            }

            //显示用电量
            String staticLab = this.getContext().getString(R.string.day_used_electricity);
            String unit = "KW\u00b7h";
            dayText.setText(String.format("%s%.2f%s", staticLab, total / 100, unit));

            // 总用电曲线
            LineDataSet totalLineDataSet = new LineDataSet(entryList, getString(R.string.label_total_energy) + "(" + unit + ")");
            totalLineDataSet.setColor(ColorPalette.getColor(0));
            totalLineDataSet.setCircleColor(totalLineDataSet.getColor());
            totalLineDataSet.setDrawCircleHole(false);
            totalLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            // Points are drawn as filled circles in the line's colour, with no value labels;
            // readings appear only through the marker.
            totalLineDataSet.setDrawValues(false);

            dataSets.add(totalLineDataSet);

            // 数据
            LineData data = new LineData(timeList, dataSets);
            data.setValueTextSize(10f);
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return String.format("%.2f", value);
                }
            });

            // 设置Y轴
            YAxis yAxis = chart.getAxisLeft();
            // The maximum is left to follow the new data while the minimum is fixed at 0, so the
            // axis starts at zero even when every value is larger.
            yAxis.resetAxisMaxValue();
            yAxis.setAxisMinValue(0f);

            chart.setData(data);
            chart.notifyDataSetChanged();
            // Applied after setData so the limit refers to the new x range: zooming cannot narrow
            // the view below six points.
            chart.setVisibleXRangeMinimum(6);
            chart.animateX(1500, Easing.EasingOption.EaseOutCubic);

        } else {
        	SnackbarHelper.showMessage(getActivity(), ErrorCode.app_http_server_error.getMessage());
        }
    }

}
