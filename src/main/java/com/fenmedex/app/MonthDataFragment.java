/*
 * Shows one device's energy use for a single month as a line chart. Three buttons pick the current
 * month, the previous month or any month from a picker dialog. Each choice calls loadMonth with a
 * month from 1 to 12, which asks DeviceApi for stats of the device passed in the fragment
 * arguments and hands a successful JSON result to showChart. showChart turns the "x" array into
 * day labels and the "y" array, divided by 100, into chart points and a monthly total for the text
 * view. onCreateView binds views and configures the chart, which also creates dataLoader, before
 * initData can start the first request.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint's default-locale warning is silenced because the String.format calls here pass no Locale,
 * so the decimal separator follows the device settings.
 */
@SuppressLint("DefaultLocale")
public class MonthDataFragment extends BaseFragment {

    /**
     * Created in setupChart and used for every stats request; onDestroyView asks it to cancel its
     * requests.
     */
    private DeviceApi dataLoader;
    /**
     * Bound in bindViews and set to null in onDestroyView, so it refers to a chart only while the
     * view exists.
     */
    private LineChart chart;

    private TextView monthText;
    /**
     * These three buttons act as one selection group: resetButtons deselects all of them, and then
     * the handler that ran selects its own button.
     */
    private Button selectDateButton;
    private Button currentButton;
    private Button previousButton;

    /**
     * Loads the month from the device clock; Calendar months start at 0, so 1 is added to pass a
     * month from 1 to 12.
     */
    private final View.OnClickListener currentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            resetButtons();
            v.setSelected(true);

            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            loadMonth(year, month);
        }
    };

    /**
     * Steps back one month before reading the fields, so in January the calendar rolls to December
     * and the year drops by one along with it.
     */
    private final View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            resetButtons();
            v.setSelected(true);

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -1);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            loadMonth(year, month);
        }
    };

    /**
     * Only opens the picker; the selection state and the load are handled when the dialog's OK
     * button is pressed.
     */
    private final View.OnClickListener selectDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMonthPicker((Button) v);
        }
    };



    /**
     * requestMonthData reads the device from getArguments() without a null check, so the arguments
     * set here, with a "device" entry, must be present.
     */
    public static MonthDataFragment newInstance(Bundle args) {
        MonthDataFragment monthDataFragment = new MonthDataFragment();
        monthDataFragment.setArguments(args);
        return monthDataFragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_thermostat_data_show_month, container, false);

        bindViews(view);

        setListeners();

        // setupChart also creates dataLoader, so it has to run before initData triggers the first
        // request.
        setupChart();

        initData();

        return view;
    }



    @Override
    public void onDestroyView() {

        // Pending requests are cancelled first, then the chart reference is released so the
        // fragment keeps no chart view after its view is destroyed.
        dataLoader.cancelAll();

        chart = null;

        super.onDestroyView();
    }



    private void bindViews(View view) {

        chart = view.findViewById(R.id.chart);
        selectDateButton = view.findViewById(R.id.buttonSelectDate);
        currentButton = view.findViewById(R.id.buttonCurrent);
        previousButton = view.findViewById(R.id.buttonPrevious);
        monthText = view.findViewById(R.id.textShowMonth);
    }



    private void setListeners() {

        selectDateButton.setOnClickListener(selectDateClickListener);
        currentButton.setOnClickListener(currentClickListener);
        previousButton.setOnClickListener(previousClickListener);
    }


    private void initData() {

        // The current month is fetched here only when the fragment is visible to the user at
        // creation; the current button is marked selected either way.
        if (this.getUserVisibleHint()) {
            Calendar calendar = Calendar.getInstance();
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH) + 1;
            loadMonth(y, m);
        }

        resetButtons();
        currentButton.setSelected(true);
    }



    private void setupChart() {

        dataLoader = new DeviceApi();

        // graphs
        {
            // Zoom and drag work only horizontally and double tap does not zoom, so the user moves
            // along the days while the vertical scale stays put.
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
            // The marker shows the touched point's value rounded to two decimals, so 1.5 appears
            // as 1.50.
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
            // Keeps the first and last day labels inside the chart instead of clipping them at the
            // edges.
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
     * Besides clearing all three selections, this puts the current month and year back on the
     * picker button, so a month chosen earlier does not stay as its label after current or
     * previous is pressed.
     */
    private void resetButtons() {
        currentButton.setSelected(false);
        previousButton.setSelected(false);
        selectDateButton.setSelected(false);

        String text = DateUtils.formatDateTime(
                getContext(),
                new Date().getTime(),
                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR
        );

        selectDateButton.setText(text);
    }



    private void showMonthPicker(final Button button) {

        View view = View.inflate(getContext(), R.layout.view_app_month_picker, null);

        final DatePicker datePicker = view.findViewById(R.id.datePicker);

        Calendar today = Calendar.getInstance();
        Calendar nextMonth = Calendar.getInstance();
        // The picker runs from ten years ago up to today, so future months cannot be chosen.
        nextMonth.add(Calendar.YEAR, -10);

        datePicker.setMaxDate(today.getTimeInMillis());
        datePicker.setMinDate(nextMonth.getTimeInMillis());

        // Hides the day spinner by looking up the platform's internal id "day"; if that view is
        // not found, the exception is caught and the full date picker stays usable.
        try {
            Resources objSystemRes = Resources.getSystem();
            int nDayResID = objSystemRes.getIdentifier("day", "id", "android");
            datePicker.findViewById(nDayResID).setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Keeps focus away from the picker's inner fields, so values are chosen by scrolling
        // rather than typing.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.button_select_month));
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The day only completes a valid date. The picker's month starts at 0, so index 2
                // (March) reaches loadMonth as 3.
                Calendar c = new GregorianCalendar(
                        datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth()
                );

                String text = DateUtils.formatDateTime(
                        getContext(),
                        c.getTimeInMillis(),
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR
                );

                // resetButtons runs first because it overwrites this button's label with the
                // current month; setText afterwards leaves the chosen month on the button.
                resetButtons();
                button.setSelected(true);
                button.setText(text);

                loadMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.show();
    }



    /**
     * The single path for every month load: both buttons, initData and the picker all end here.
     */
    private void loadMonth(int year, int month) {
        requestMonthData(year, month);
    }



    private void requestMonthData(int year, int month) {

        // Without a device in the arguments, nothing is requested and no message is shown.
        DeviceInfo deviceInfo = getArguments().getParcelable("device");
        if (deviceInfo != null) {
            // onStart and onFinish wrap the request in a loading indicator; success draws the
            // chart, and failure shows the exception's localized message in a snackbar.
            dataLoader.getDeviceStats(deviceInfo.serialNumber, year, month, null, null, new DeviceCallback() {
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
     * Turns a day number from the response into its label through a lenient Calendar: 15 gives
     * "15", while 32 rolls into February and gives "1".
     */
    private String formatDay(int day) {
        Calendar calendar = Calendar.getInstance();
        // January has 31 days, so no day number rolls over into the next month
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DATE, day);
        return String.format("%d", calendar.get(Calendar.DATE));
    }



    private void showChart(JSONObject status) {

        // Resets any zoom first, so the previous month's zoom does not carry over.
        chart.fitScreen();

        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        JSONArray x = status.optJSONArray("x");
        JSONArray y = status.optJSONArray("y");

        // Both arrays must exist and have equal length, because label i and point i are paired by
        // index; otherwise a message is shown and the chart keeps its old content.
        if (x == null || y == null) {
            SnackbarHelper.showMessage(getActivity(), ErrorCode.http_server_error.getMessage());
            return;
        }
        else if (x.length() != y.length()) {
            SnackbarHelper.showMessage(getActivity(), ErrorCode.ubus_invalid_parameters.getMessage());
            return;
        }

        for (int i = 0; i < x.length(); i++) {
            int d = x.optInt(i);
            xValues.add(formatDay(d));
        }

        ArrayList<Entry> totalValues = new ArrayList<>();

        double consumedTotal = 0;

        for (int i = 0; i < y.length(); i++) {
            // Missing or non-numeric entries count as 0. Values arrive 100 times larger than the
            // kW·h plotted, so y = [150, 250] gives points 1.5 and 2.5.
            double value = y.optDouble(i, 0);
            totalValues.add(new Entry((float) value / 100f, i));
            // The total adds raw values and divides once for display: the example sums to 400 and
            // the text ends with 4.00KW·h.
            consumedTotal = consumedTotal + value;
        }

        String usedAllElectricity = getContext().getString(R.string.month_used_electricity);
        String mMonthText = String.format("%s%.2f%s", usedAllElectricity, consumedTotal / 100.0,"KW·h");
        monthText.setText(mMonthText);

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
            // Each Entry's x is its index i, which selects the label at the same index in xValues.
            LineData data = new LineData(xValues, dataSets);
            data.setValueTextSize(10f);
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return String.format("%.2f", value);
                }
            });

            YAxis axisLeft = chart.getAxisLeft();
            // The top of the axis is recalculated from the new data while the bottom stays at 0,
            // so days with no use sit on the baseline.
            axisLeft.resetAxisMaxValue();
            axisLeft.setAxisMinValue(0.f);

            chart.setData(data);
            chart.notifyDataSetChanged();
            // Zooming in cannot show fewer than 6 points at once; the line then draws in from left
            // to right over 1500 ms.
            chart.setVisibleXRangeMinimum(6);
            chart.animateX(1500, Easing.EasingOption.EaseOutCubic);
        }
    }

}
