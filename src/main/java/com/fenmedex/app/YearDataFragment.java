/*
 * Shows one device's energy use across a year as a line chart of monthly values. Buttons pick the
 * current year, the previous year or a year chosen in a picker dialog. Every choice goes through
 * loadYear, which requests stats for the device in the fragment arguments and passes a successful
 * JSON result to showChart. showChart labels the "x" array with month names and turns the "y"
 * array, divided by 100, into points and a yearly total in the text view. onCreateView binds views
 * and configures the chart, which also creates dataLoader, before initData can start the first
 * request.
 */
package com.fenmedex.app;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint's default-locale warning is off because the String.format calls here pass no Locale, so
 * decimals follow the device settings.
 */
@SuppressLint("DefaultLocale")
public class YearDataFragment extends BaseFragment {

    /**
     * Created in setupChart; every year request goes through it, and onDestroyView asks it to
     * cancel them.
     */
    private DeviceApi dataLoader;
    /**
     * Non-null only between bindViews and onDestroyView.
     */
    private LineChart chart;

    private TextView yearText;
    /**
     * These three buttons form one selection group: resetButtons deselects all of them, and the
     * handler that ran then selects its own button.
     */
    private Button selectDateButton;
    private Button currentButton;
    private Button previousButton;

    /**
     * Requests the year read from the device clock.
     */
    private final View.OnClickListener currentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            resetButtons();
            v.setSelected(true);

            Calendar calendar = Calendar.getInstance();
            loadYear(calendar.get(Calendar.YEAR));
        }
    };

    /**
     * Subtracts one year through Calendar, so a clock anywhere in year N loads year N-1.
     */
    private final View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            resetButtons();
            v.setSelected(true);

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -1);

            loadYear(calendar.get(Calendar.YEAR));
        }
    };

    /**
     * Only opens the picker; selection and loading happen when the dialog's OK button is pressed.
     */
    private final View.OnClickListener selectDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showYearPicker((Button) v);
        }
    };



    /**
     * requestYearData reads the device from getArguments() without a null check, so the arguments
     * set here, with a "device" entry, must be present.
     */
    public static YearDataFragment newInstance(Bundle args) {
        YearDataFragment f = new YearDataFragment();
        f.setArguments(args);
        return f;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_thermostat_data_show_year, container, false);

        bindViews(view);

        setListeners();

        // setupChart also creates dataLoader, so it must run before initData can send a request.
        setupChart();

        initData();

        return view;
    }



    @Override
    public void onDestroyView() {

        // Requests are cancelled first, then the chart reference is released so no chart view is
        // held after the view is gone.
        dataLoader.cancelAll();

        chart = null;

        super.onDestroyView();
    }



    private void bindViews(View view) {

        chart = view.findViewById(R.id.chart);
        selectDateButton = view.findViewById(R.id.buttonSelectDate);
        currentButton = view.findViewById(R.id.buttonCurrent);
        previousButton = view.findViewById(R.id.buttonPrevious);
        yearText = view.findViewById(R.id.textShowYear);
    }



    private void setListeners() {

        selectDateButton.setOnClickListener(selectDateClickListener);
        currentButton.setOnClickListener(currentClickListener);
        previousButton.setOnClickListener(previousClickListener);
    }


    private void initData() {

        // The current year is fetched here only if the fragment is visible to the user at
        // creation; the current button is marked selected in both cases.
        if (this.getUserVisibleHint()) {
            Calendar calendar = Calendar.getInstance();
            int y = calendar.get(Calendar.YEAR);
            loadYear(y);
        }

        resetButtons();
        currentButton.setSelected(true);
    }



    private void setupChart() {

        dataLoader = new DeviceApi();

        // graphs
        {
            // Only horizontal zoom and drag are allowed and double tap does not zoom, so months
            // can be scrolled while the value scale stays fixed.
            chart.setHardwareAccelerationEnabled(true);
            chart.setScaleXEnabled(true);
            chart.setScaleYEnabled(false);
            chart.setDragEnabled(true);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setNoDataText(getString(R.string.label_no_data));
            chart.setDescription(null);
            chart.setDrawGridBackground(false);
            // Extra padding in dp (left 1, top 2, right 7, bottom 2) is converted to pixels for
            // the screen density.
            chart.setExtraOffsets(
                    ViewUtils.dpToPx(getContext(), 1),
                    ViewUtils.dpToPx(getContext(), 2),
                    ViewUtils.dpToPx(getContext(), 7),
                    ViewUtils.dpToPx(getContext(), 2)
            );
            chart.getLegend().setWordWrapEnabled(true);
        }

        // marker
        {
            // The marker shows the touched value with two decimals, so 12 appears as 12.00.
            ChartMarkerView mv = new ChartMarkerView(getContext()) {
                @Override
                public String formatMarkerText(final float value, final Entry entry, final Highlight highlight) {
                    return String.format("%.2f", value);
                }
            };
            chart.setMarkerView(mv);
        }

        // x
        {
            XAxis xAxis = chart.getXAxis();
            xAxis.setDrawAxisLine(false);
            xAxis.enableGridDashedLine(10f, 10f, 0);
            // Keeps the first and last month labels inside the chart rather than clipping them.
            xAxis.setAvoidFirstLastClipping(true);
        }

        // y right
        {
            YAxis axisRight = chart.getAxisRight();
            // Only the left axis shows values.
            axisRight.setEnabled(false);
        }

        // y left
        {
            YAxis axisLeft = chart.getAxisLeft();
            axisLeft.enableGridDashedLine(10f, 10f, 0);
            axisLeft.setValueFormatter(new YAxisValueFormatter() {
                @Override
                public String getFormattedValue(final float value, final YAxis axis) {
                    return String.format("%.2f", value);
                }
            });
        }
    }



    /**
     * Besides clearing the selections, this resets the picker button's label to the current year
     * as four digits, so a year picked earlier does not remain after current or previous is
     * pressed.
     */
    private void resetButtons() {
        currentButton.setSelected(false);
        previousButton.setSelected(false);
        selectDateButton.setSelected(false);

        SimpleDateFormat format1 = new SimpleDateFormat("yyyy", Locale.getDefault());

        String text = format1.format(new Date());

        selectDateButton.setText(text);
    }



    private void showYearPicker(final Button button) {

        // Reuses the month picker layout; the day and month spinners are hidden below, so only the
        // year can be changed.
        View view = View.inflate(getContext(), R.layout.view_app_month_picker, null);

        final DatePicker datePicker = view.findViewById(R.id.datePicker);

        Calendar today = Calendar.getInstance();
        Calendar nextYear = Calendar.getInstance();
        // Limits the picker to the last ten years up to today, so future years cannot be chosen.
        nextYear.add(Calendar.YEAR, -10);

        datePicker.setMaxDate(today.getTimeInMillis());
        datePicker.setMinDate(nextYear.getTimeInMillis());

        // Both spinners are found through the platform's internal ids; if the day lookup fails,
        // the month lookup is skipped too, the exception is caught and the picker still works with
        // more fields visible.
        try {
            Resources objSystemRes = Resources.getSystem();
            int nDayResID = objSystemRes.getIdentifier("day", "id", "android");
            datePicker.findViewById(nDayResID).setVisibility(View.GONE);
            int nMonthResID = objSystemRes.getIdentifier("month", "id", "android");
            datePicker.findViewById(nMonthResID).setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Keeps focus away from the picker's inner fields, so values are chosen by scrolling
        // rather than typing.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.button_select_year));
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only the year of this date is used, for the label and for loadYear; month and
                // day just complete a valid date.
                Calendar c = new GregorianCalendar(
                        datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth()
                );

                SimpleDateFormat format1 = new SimpleDateFormat("yyyy", Locale.getDefault());
                String text = format1.format(c.getTime());

                // resetButtons writes the current year on this button, so setText has to come
                // after it to leave the chosen year showing.
                resetButtons();
                button.setSelected(true);
                button.setText(text);

                loadYear(c.get(Calendar.YEAR));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.show();
    }



    /**
     * The single path for every year load: both buttons, initData and the picker all end here.
     */
    private void loadYear(int year) {
        requestYearData(year);
    }



    private void requestYearData(int year) {

        DeviceInfo deviceInfo = getArguments().getParcelable("device");
        if (deviceInfo != null) {
            // Passes null where the month screen passes a month, so only the year is given.
            // Without a device in the arguments nothing is sent; otherwise a loading indicator
            // wraps the request, success draws the chart and failure shows a snackbar message.
            dataLoader.getDeviceStats(deviceInfo.serialNumber, year, null, null, null, new DeviceCallback() {
                @Override
                public void onStart() {
                    LoadingHelper.showLoading(getActivity());
                }

                @Override
                public void onFinish() {
                    LoadingHelper.dismissLoading();
                }

                @Override
                public void onSuccess(JSONObject status) {
                    showChart(status);
                }

                @Override
                public void onError(ApiException e) {
                    SnackbarHelper.showMessage(getActivity(), e.getLocalizedMessage());
                }
            });
        }
    }



    /**
     * Takes a month from 1 to 12 and gives its abbreviated name without day or year: 2 becomes
     * index 1, labelled February. The calendar is lenient, so 13 rolls into January of the next
     * year and is labelled January.
     */
    private String formatMonth(int month) {
        Calendar calendar = Calendar.getInstance();
        // first day of the month, so short months do not roll over into the next one
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.MONTH, month - 1);
        return DateUtils.formatDateTime(
                getContext(),
                calendar.getTimeInMillis(),
                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_NO_YEAR
        );
    }



    private void showChart(JSONObject status) {

        // Resets any zoom first, so the previous year's zoom does not carry over.
        chart.fitScreen();

        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        JSONArray x = status.optJSONArray("x");
        JSONArray y = status.optJSONArray("y");

        // Month label i and point i are paired by index, so both arrays must exist with equal
        // length; otherwise a message is shown and the chart keeps its old content.
        if (x == null || y == null) {
            SnackbarHelper.showMessage(getActivity(), ErrorCode.http_server_error.getMessage());
            return;
        }
        else if (x.length() != y.length()) {
            SnackbarHelper.showMessage(getActivity(), ErrorCode.ubus_invalid_parameters.getMessage());
            return;
        }

        for (int i = 0; i < x.length(); i++) {
            int m = x.optInt(i);
            xValues.add(formatMonth(m));
        }

        ArrayList<Entry> totalValues = new ArrayList<>();

        double consumedTotal = 0;

        for (int i = 0; i < y.length(); i++) {
            // Missing or non-numeric values count as 0 and are divided by 100 for plotting: y =
            // [1200, 800] gives points 12.0 and 8.0.
            double value = y.optDouble(i, 0);
            totalValues.add(new Entry((float) value / 100f, i));
            // The total adds raw values and divides once for display, so the example sums to 2000
            // and the text ends with 20.00KW·h.
            consumedTotal = consumedTotal + value;
        }

        String usedAllElectricity = getContext().getString(R.string.year_used_electricity);
        String mYearText = String.format("%s%.2f%s", usedAllElectricity, consumedTotal / 100.0,"KW·h");
        yearText.setText(mYearText);


        {
            LineDataSet totalDataSet = new LineDataSet(totalValues, getString(R.string.label_total_energy) + "(KW·h)");
            totalDataSet.setColor(ColorPalette.getColor(0));
            totalDataSet.setCircleColor(totalDataSet.getColor());
            totalDataSet.setDrawCircleHole(false);
            // Draws a smooth curve with filled circles in the first palette colour and no value
            // labels on the line.
            totalDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            totalDataSet.setDrawValues(false);

            dataSets.add(totalDataSet);
        }

        {
            // Each Entry's x is its index i, which picks the month label at the same index in
            // xValues.
            LineData data = new LineData(xValues, dataSets);
            data.setValueTextSize(10f);
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return String.format("%.2f", value);
                }
            });

            YAxis axisLeft = chart.getAxisLeft();
            // The top of the axis follows the new data while the bottom is pinned at 0, so months
            // with no use sit on the baseline.
            axisLeft.resetAxisMaxValue();
            axisLeft.setAxisMinValue(0.f);

            chart.setData(data);
            chart.notifyDataSetChanged();
            // Zooming in stops at 6 visible points, half of a twelve-month year; the line then
            // draws in from left to right over 1500 ms.
            chart.setVisibleXRangeMinimum(6);
            chart.animateX(1500, Easing.EasingOption.EaseOutCubic);
        }
    }
}
