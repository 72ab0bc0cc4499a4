/*
 * Plots a device's energy readings for the hour that was current when the view was created, as a
 * single line chart. onCreateView binds the chart, then setupChart creates the calendar and
 * loader, and showCurrentHour reads that calendar, so setupChart has to run first. The one request
 * goes through requestHour to fetchHourData, and the response is drawn by showChart. This class
 * offers no control for choosing another hour.
 */
package com.fenmedex.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class HourDataFragment extends BaseFragment {

    /**
     * Captured once in setupChart; showCurrentHour reads that instant, not the time of its own
     * call.
     */
    private Calendar calendar;
    private LineChart chart;

    private DeviceApi loader;

    public static HourDataFragment newInstance(Bundle args) {
        HourDataFragment fragment = new HourDataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View hourView = inflater.inflate(R.layout.fragment_thermostat_data_show_hour, container, false);

        // 绑定控件
        bindViews(hourView);

        // 绑定事件
        bindListeners();

        // 初始化图表
        setupChart();

        // 查询当前小时
        showCurrentHour();

        return hourView;
    }

    @Override
    public void onDestroyView() {
        // Requests made through loader are cancelled before chart is cleared, because their
        // success callback calls showChart, which draws on chart.
        loader.cancelAll();
        chart = null;
        super.onDestroyView();
    }

    private void bindViews(View view) {
        chart = view.findViewById(R.id.chart);
    }

    private void bindListeners() {

    }

    /**
     * 打开tab时，自动查询当前小时的数据
     */
    private void showCurrentHour() {
        // MONTH is 0-based, so 1 is added, while HOUR_OF_DAY is already 0 to 23: in March at 14:30
        // this passes month 3 and hour 14.
        requestHour(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * 初始化图表
     */
    private void setupChart() {

        calendar = Calendar.getInstance();

        loader = new DeviceApi();

        chart.setHardwareAccelerationEnabled(true);

        // 支持缩放
        chart.setScaleXEnabled(true);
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
                return String.format("%.2f", number);
            }
        };

        chart.setMarkerView(marker);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setAvoidFirstLastClipping(true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.enableGridDashedLine(10f, 10f, 0f);
        // Two-decimal axis labels match the marker text above.
        yAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return String.format("%.2f", value);
            }
        });
    }

    /**
     * 查询一小时内的数据
     *
     * @param year  年份
     * @param month 1～12月
     * @param day   1～31日
     * @param hour  0～23时
     */
    private void requestHour(int year, int month, int day, int hour) {
        fetchHourData(year, month, day, hour);
    }

    /**
     * 向服务器请求数据
     *
     * @param year  年份
     * @param month 1~12月
     * @param day   1~31日
     * @param hour  0~23时
     */
    private void fetchHourData(int year, int month, int day, int hour) {
        // Without a "device" argument no request is made. The hour goes in the slot where
        // DayDataFragment passes null.
        final DeviceInfo deviceInfo = getArguments().getParcelable("device");
        if (deviceInfo != null) {
            loader.getDeviceStats(deviceInfo.serialNumber, year, month, day, hour, new DeviceCallback() {
                @Override
                public void onStart() {
                    // Same callback shape as the daily view: the loading indicator brackets the
                    // request, success draws the chart, and failure shows the localized message
                    // and leaves the chart untouched.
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
     * 显示小时数据
     *
     * @param jsonStats 小时内数据
     */
    private void showChart(JSONObject jsonStats) {

        // Resets any zoom or pan before the new data is drawn.
        chart.fitScreen();

        // x轴标签
        ArrayList<String> timeList = new ArrayList<>();

        // y轴数据
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        // 获取原数据
        JSONArray chartX = jsonStats.optJSONArray("x");
        JSONArray chartY = jsonStats.optJSONArray("y");

        // Missing arrays give a server-error message; arrays of different lengths give a parameter
        // error and return before the chart changes.
        if (chartX != null && chartY != null) {

            // 检查数据是否有效
            if (chartX.length() != chartY.length()) {
                SnackbarHelper.showMessage(getActivity(), ErrorCode.ubus_invalid_parameters.getMessage());
                return;
            }

            // 格式化时间
            for (int i = 0; i < chartX.length(); i++) {
                // Unlike the daily view, x values are used verbatim as string labels, with no hour
                // formatting; label i pairs with entry i.
                timeList.add(String.format("%s", chartX.optString(i)));
            }

            // 格式化数据
            ArrayList<Entry> entryList = new ArrayList<>();
            for (int i = 0; i < chartY.length(); i++) {
                // Non-numeric y values count as 0, and each value is divided by 100 for plotting,
                // so 75 is drawn as 0.75; no total is computed here.
                double value = chartY.optDouble(i, 0);
                entryList.add(new Entry((float) value / 100, i));
            }

            // 总用电曲线
            String unit = "KW\u00b7h";
            LineDataSet totalLineDataSet = new LineDataSet(entryList, getString(R.string.label_total_energy) + "(" + unit + ")");
            totalLineDataSet.setColor(ColorPalette.getColor(0));
            totalLineDataSet.setCircleColor(totalLineDataSet.getColor());
            totalLineDataSet.setDrawCircleHole(false);
            totalLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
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
            // The maximum follows the new data and the minimum is pinned at 0.
            yAxis.resetAxisMaxValue();
            yAxis.setAxisMinValue(0f);

            chart.setData(data);
            chart.notifyDataSetChanged();
            // Set after the data, so zooming in cannot show fewer than five points, one fewer than
            // the daily chart allows.
            chart.setVisibleXRangeMinimum(5);
            chart.animateX(1500, Easing.EasingOption.EaseOutCubic);

        } else {
        	SnackbarHelper.showMessage(getActivity(), ErrorCode.http_server_error.getMessage());
        }
    }

}
