/*
 * Drives a device control screen with two swipeable strips: three message pages, each showing a
 * current temperature, a target level and an arc, and two pages of feature toggle buttons.
 * onCreate runs a fixed order: pages are inflated and their child views cached, listeners are
 * attached, adapters and indicators are set up with initial values, then the toolbar is titled.
 * All state lives in activity fields. The message pager listener records which page is visible,
 * and the up and down buttons change only that page's target level before redrawing it. A power
 * flag decides whether the up, down, stop and feature buttons are enabled, and each feature button
 * flips its own flag and the opacity of a matching icon.
 */
package com.fenmedex.app;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.DeviceControlActivity;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.widget.NewArcView;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class ActivityIntelligentToilet extends DeviceControlActivity {

    // message settings
    private int messagePosition = 0;
    // button settings
    private int buttonPosition = 0;

    /**
     * Both adapters are kept as fields so the up and down handlers can call notifyDataSetChanged
     * on the message adapter, which rebuilds every message page because getItemPosition returns
     * POSITION_NONE.
     */
    private ViewListPagerAdapter messageAdapter;
    private ViewListPagerAdapter buttonAdapter;

    @BindView(R.id.tb)
    Toolbar tb;

    @BindView(R.id.viewpagerMessage)
    ViewPager viewpagerMessage;

    @BindView(R.id.indicatorMessage)
    CircleIndicator indicatorMessage;

    @BindView(R.id.buttonUp)
    ImageButton buttonUp;

    @BindView(R.id.buttonPower)
    ImageButton buttonPower;

    @BindView(R.id.buttonStop)
    ImageButton buttonStop;

    @BindView(R.id.buttonDown)
    ImageButton buttonDown;

    @BindView(R.id.viewpagerButton)
    ViewPager viewpagerButton;

    @BindView(R.id.indicatorButton)
    CircleIndicator indicatorButton;

    @BindView(R.id.imageWash)
    ImageView imageWash;

    @BindView(R.id.imageRinse)
    ImageView imageRinse;

    @BindView(R.id.imageStoving)
    ImageView imageStoving;

    @BindView(R.id.imageSave)
    ImageView imageSave;

    @BindView(R.id.imageLight)
    ImageView imageLight;

    @BindView(R.id.imageDeodorization)
    ImageView imageDeodorization;

    @BindView(R.id.imageClean)
    ImageView imageClean;

    /**
     * Each page is inflated once and reused by ViewListPagerAdapter; the three message pages share
     * one layout, so their child views carry the same ids and must be looked up per page.
     */
    private LinearLayout messagePage1;
    private LinearLayout messagePage2;
    private LinearLayout messagePage3;
    private LinearLayout buttonPage1;
    private LinearLayout buttonPage2;

    private Button washButton;
    private Button rinseButton;
    private Button saveButton;
    private Button lightButton;
    private Button deodorizationButton;
    private Button cleanButton;
    private Button stovingButton;

    /**
     * One arc, label, value and target text per message page; message position 0 maps to the water
     * set, 1 to seat and 2 to air, following the order the pages are added in initPages.
     */
    private NewArcView waterArcView;
    private NewArcView seatArcView;
    private NewArcView airArcView;
    private TextView waterTempLabel;
    private TextView seatTempLabel;
    private TextView airTempLabel;
    private TextView waterTempValue;
    private TextView seatTempValue;
    private TextView airTempValue;
    private TextView waterTargetText;
    private TextView seatTargetText;
    private TextView airTargetText;

    /**
     * All flags start false, so at launch the power-gated buttons are disabled and every feature
     * icon is dimmed.
     */
    private boolean powerOn;
    private boolean washOn;
    private boolean rinseOn;
    private boolean saveOn;
    private boolean lightOn;
    private boolean deodorizationOn;
    private boolean cleanOn;
    private boolean stovingOn;

    /**
     * Index 0 is the current temperature, written to the screen only in initPages; index 1 is the
     * target level, which the up and down handlers keep between 1 and 50. The arrays are changed
     * in place, so the values outlive page rebuilds.
     */
    private int[] waterTempSettings = new int[]{20, 1}; //temperature,target level
    private int[] seatTempSettings = new int[]{20, 1}; //temperature,target level
    private int[] airTempSettings = new int[]{20, 1}; //temperature,target level

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_toilet);
        // Must follow setContentView, because binding searches the content view; setListeners and
        // initPages read the bound pagers, indicators and icons and would fail before this.
        ButterKnife.bind(this);
        // Pages must exist before setListeners, which attaches listeners to buttons found inside
        // them, and before initPages, which hands them to the adapters.
        inflatePages();
        setListeners();
        initPages();
        initToolbar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearPageListeners();
    }


    private void initToolbar() {

        UiUtils.setStatusBarColor(this, 0);
        // device comes from DeviceControlActivity; the title is set before setSupportActionBar
        // installs the toolbar as the action bar.
        tb.setTitle(device.deviceName);
        setSupportActionBar(tb);
    }


    private void inflatePages() {
        // A null parent leaves each page unattached so the adapter can add it to a pager later;
        // instantiateItem supplies the layout params at that point.
        messagePage1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_intelligent_toilet_message, null);
        messagePage2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_intelligent_toilet_message, null);
        messagePage3 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_intelligent_toilet_message, null);

        buttonPage1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_intelligent_toilet_button, null);
        buttonPage2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_intelligent_toilet_button2, null);

        // Each lookup is scoped to its own page because all three message pages reuse the ids
        // arcView, textMessageWarm, textWarm and textViewTargetTemperature.
        waterArcView = messagePage1.findViewById(R.id.arcView);
        seatArcView = messagePage2.findViewById(R.id.arcView);
        airArcView = messagePage3.findViewById(R.id.arcView);

        // Wash, rinse, save and light sit on the first button page; deodorization, clean and
        // stoving sit on the second, which is inflated from a different layout.
        washButton = buttonPage1.findViewById(R.id.buttonWash);
        rinseButton = buttonPage1.findViewById(R.id.buttonRinse);
        saveButton = buttonPage1.findViewById(R.id.buttonSave);
        lightButton = buttonPage1.findViewById(R.id.buttonLight);

        deodorizationButton = buttonPage2.findViewById(R.id.buttonDeodorization);
        cleanButton = buttonPage2.findViewById(R.id.buttonClean);
        stovingButton = buttonPage2.findViewById(R.id.buttonStoving);

        waterTempValue = messagePage1.findViewById(R.id.textMessageWarm);
        seatTempValue = messagePage2.findViewById(R.id.textMessageWarm);
        airTempValue = messagePage3.findViewById(R.id.textMessageWarm);

        waterTempLabel = messagePage1.findViewById(R.id.textWarm);
        seatTempLabel = messagePage2.findViewById(R.id.textWarm);
        airTempLabel = messagePage3.findViewById(R.id.textWarm);

        waterTargetText = messagePage1.findViewById(R.id.textViewTargetTemperature);
        seatTargetText = messagePage2.findViewById(R.id.textViewTargetTemperature);
        airTargetText = messagePage3.findViewById(R.id.textViewTargetTemperature);

    }


    private void setListeners() {

        //configure switch listener
        viewpagerMessage.addOnPageChangeListener(messagePageListener);
        viewpagerButton.addOnPageChangeListener(buttonPageListener);

        // These buttons live in inflated pages rather than the content view that binding searches,
        // so their listeners are attached here by hand.
        washButton.setOnClickListener(washClickListener);
        rinseButton.setOnClickListener(rinseClickListener);
        saveButton.setOnClickListener(saveClickListener);
        lightButton.setOnClickListener(lightClickListener);
        deodorizationButton.setOnClickListener(deodorizationClickListener);
        cleanButton.setOnClickListener(cleanClickListener);
        stovingButton.setOnClickListener(stovingClickListener);

    }


    private void initPages() {

        // The order of these lists sets page positions, and the messagePosition switches depend on
        // message page 0 being water, 1 seat and 2 air.
        List<View> messages = new ArrayList<View>();
        List<View> buttons = new ArrayList<View>();

        messages.add(messagePage1);
        messages.add(messagePage2);
        messages.add(messagePage3);

        buttons.add(buttonPage1);
        buttons.add(buttonPage2);

        messageAdapter = new ViewListPagerAdapter(messages);
        buttonAdapter = new ViewListPagerAdapter(buttons);

        viewpagerMessage.setAdapter(messageAdapter);
        viewpagerButton.setAdapter(buttonAdapter);

        indicatorMessage.setViewPager(viewpagerMessage);
        indicatorButton.setViewPager(viewpagerButton);

        // With the indicator's observer registered, its dots redraw whenever notifyDataSetChanged
        // is called on the adapter.
        messageAdapter.registerDataSetObserver(indicatorMessage.getDataSetObserver());
        buttonAdapter.registerDataSetObserver(indicatorButton.getDataSetObserver());

        //mark current temperatures
        waterTempValue.setText(String.format("%s ℃", waterTempSettings[0]));
        seatTempValue.setText(String.format("%s ℃", seatTempSettings[0]));
        airTempValue.setText(String.format("%s ℃", airTempSettings[0]));

        //mark target temperature
        waterTargetText.setText(String.format("%s", waterTempSettings[1]));
        seatTargetText.setText(String.format("%s", seatTempSettings[1]));
        airTargetText.setText(String.format("%s", airTempSettings[1]));

        //mark target arc temperature
        waterArcView.setOutSweepAngle(waterTempSettings[1] * 6);
        seatArcView.setOutSweepAngle(seatTempSettings[1] * 6);
        airArcView.setOutSweepAngle(airTempSettings[1] * 6);

        //mark target temperature types
        waterTempLabel.setText("水温");
        seatTempLabel.setText("坐温");
        airTempLabel.setText("风温");

        // Every feature icon starts at 0.3 alpha, matching the false flags.
        setIconAlpha(imageClean, false);
        setIconAlpha(imageDeodorization, false);
        setIconAlpha(imageWash, false);
        setIconAlpha(imageLight, false);
        setIconAlpha(imageRinse, false);
        setIconAlpha(imageSave, false);
        setIconAlpha(imageStoving, false);

        initArcColors();
        // With powerOn still false, this leaves the up, down, stop and feature buttons disabled
        // until power is toggled on.
        updateButtons();


    }

    /**
     * Redraws only the page at messagePosition; the 1 to 50 check matches the clamp in the up and
     * down handlers, and a level outside it leaves the arc and text unchanged. Example: seat level
     * 12 on page 1 sets the seat arc to 72 degrees and shows 12.
     */
    private void showTargetTemperature() {
        switch (messagePosition) {
            case 0:
                if (waterTempSettings[1] > 0 && waterTempSettings[1] < 51) {
                    waterArcView.setOutSweepAngle(waterTempSettings[1] * 6);
                    waterTargetText.setText(String.format("%s", waterTempSettings[1]));
                }
                break;
            case 1:
                if (seatTempSettings[1] > 0 && seatTempSettings[1] < 51) {
                    seatArcView.setOutSweepAngle(seatTempSettings[1] * 6);
                    seatTargetText.setText(String.format("%s", seatTempSettings[1]));
                }
                break;
            case 2:
                if (airTempSettings[1] > 0 && airTempSettings[1] < 51) {
                    airArcView.setOutSweepAngle(airTempSettings[1] * 6);
                    airTargetText.setText(String.format("%s", airTempSettings[1]));
                }
                break;
            default:
                break;
        }
    }


    /**
     * All three arcs get the same opaque ARGB base color for both rings, plus shared colors for
     * the outer and inner arcs and a shared width.
     */
    private void initArcColors() {

        int newColor = 0xFF0F7B47;
        waterArcView.setInBaseArcColor(newColor);
        seatArcView.setInBaseArcColor(newColor);
        airArcView.setInBaseArcColor(newColor);
        waterArcView.setOutBaseArcColor(newColor);
        seatArcView.setOutBaseArcColor(newColor);
        airArcView.setOutBaseArcColor(newColor);

        int arcColor = 0xFF5AF1F6;
        waterArcView.setOutArcColor(arcColor);
        seatArcView.setOutArcColor(arcColor);
        airArcView.setOutArcColor(arcColor);

        int inArcColor = 0xFFFFF555;
        waterArcView.setInArcColor(inArcColor);
        seatArcView.setInArcColor(inArcColor);
        airArcView.setInArcColor(inArcColor);

        waterArcView.setArcWidth(3);
        seatArcView.setArcWidth(3);
        airArcView.setArcWidth(3);

    }

    private void clearPageListeners() {

        // clearOnPageChangeListeners removes every listener on the message pager, including
        // messagePageListener, so no further position updates reach this activity.
        viewpagerMessage.clearOnPageChangeListeners();
    }


    /**
     * Each feature listener follows one pattern: flip its flag, mirror it in the button's selected
     * state, and set the matching icon to full or dimmed opacity. Clicks only arrive while
     * updateButtons has the button enabled.
     */
    private final View.OnClickListener washClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            washOn = !washOn;
            v.setSelected(washOn);
            setIconAlpha(imageWash, washOn);
        }
    };

    private final View.OnClickListener rinseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rinseOn = !rinseOn;
            v.setSelected(rinseOn);
            setIconAlpha(imageRinse, rinseOn);
        }
    };


    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveOn = !saveOn;
            v.setSelected(saveOn);
            setIconAlpha(imageSave, saveOn);
        }
    };

    private final View.OnClickListener lightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lightOn = !lightOn;
            v.setSelected(lightOn);
            setIconAlpha(imageLight, lightOn);
        }
    };

    private final View.OnClickListener deodorizationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deodorizationOn = !deodorizationOn;
            v.setSelected(deodorizationOn);
            setIconAlpha(imageDeodorization, deodorizationOn);
        }
    };


    private final View.OnClickListener cleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cleanOn = !cleanOn;
            v.setSelected(cleanOn);
            setIconAlpha(imageClean, cleanOn);
        }
    };


    private final View.OnClickListener stovingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stovingOn = !stovingOn;
            v.setSelected(stovingOn);
            setIconAlpha(imageStoving, stovingOn);
        }
    };


    /**
     * Keeps messagePosition in step with the visible message page, so the up and down buttons act
     * on the page the user sees; it stays 0 until the first page change.
     */
    private final ViewPager.OnPageChangeListener messagePageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            messagePosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    private final ViewPager.OnPageChangeListener buttonPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            buttonPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Raises the visible page's target level by one, capped at 50: 49 becomes 50 and 50 stays 50.
     * notifyDataSetChanged then removes and re-adds the same page views, so the text and arc just
     * set are kept.
     */
    @OnClick(R.id.buttonUp)
    public void clickButtonUp() {
        switch (messagePosition) {
            case 0:
                waterTempSettings[1] = waterTempSettings[1] < 50 ? waterTempSettings[1] + 1 : 50;
                break;
            case 1:
                seatTempSettings[1] = seatTempSettings[1] < 50 ? seatTempSettings[1] + 1 : 50;
                break;
            case 2:
                airTempSettings[1] = airTempSettings[1] < 50 ? airTempSettings[1] + 1 : 50;
                break;
            default:
                break;
        }
        showTargetTemperature();
        messageAdapter.notifyDataSetChanged();
    }


    /**
     * Toggling power changes only which controls are enabled and selected; the feature flags and
     * icon opacity keep their values.
     */
    @OnClick(R.id.buttonPower)
    public void clickButtonPower() {
        this.powerOn = !powerOn;
        updateButtons();
    }

    @OnClick(R.id.buttonStop)
    public void clickButtonStop() {

    }


    /**
     * Counterpart of clickButtonUp with a floor of 1: 2 becomes 1 and 1 stays 1.
     */
    @OnClick(R.id.buttonDown)
    public void clickButtonDown() {
        switch (messagePosition) {
            case 0:
                waterTempSettings[1] = waterTempSettings[1] > 1 ? waterTempSettings[1] - 1 : 1;
                break;
            case 1:
                seatTempSettings[1] = seatTempSettings[1] > 1 ? seatTempSettings[1] - 1 : 1;
                break;
            case 2:
                airTempSettings[1] = airTempSettings[1] > 1 ? airTempSettings[1] - 1 : 1;
                break;
            default:
                break;
        }
        showTargetTemperature();
        messageAdapter.notifyDataSetChanged();
    }


    /**
     * The power, up, down and stop buttons take powerOn as their selected state as well as their
     * enabled state, while the feature buttons are only enabled or disabled and keep the selected
     * state set by their own flags.
     */
    private void updateButtons() {
        buttonPower.setSelected(powerOn);
        buttonDown.setSelected(powerOn);
        buttonDown.setEnabled(powerOn);
        buttonUp.setSelected(powerOn);
        buttonUp.setEnabled(powerOn);
        buttonStop.setSelected(powerOn);
        buttonStop.setEnabled(powerOn);

        washButton.setEnabled(powerOn);
        rinseButton.setEnabled(powerOn);
        saveButton.setEnabled(powerOn);
        lightButton.setEnabled(powerOn);
        deodorizationButton.setEnabled(powerOn);
        cleanButton.setEnabled(powerOn);
        stovingButton.setEnabled(powerOn);
    }

    /**
     * Full opacity marks an active feature and 0.3 a dimmed one.
     */
    private void setIconAlpha(View v, boolean enable) {
        if (enable) {
            v.setAlpha(1.0f);
        } else {
            v.setAlpha(0.3f);
        }
    }

    /**
     * Serves a fixed list of prebuilt views; the same view objects are added and removed instead
     * of being recreated, so anything set on them persists across rebuilds.
     */
    public class ViewListPagerAdapter extends PagerAdapter {

        private final List<View> pageViews;

        public ViewListPagerAdapter(List<View> listViews) {
            this.pageViews = listViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged destroy and re-instantiate every page
            // instead of keeping them in place.
            return POSITION_NONE;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the stored view for this position, which is the same object that
            // instantiateItem returned as the key.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            // Pages were inflated without a parent, so full-size layout params are given here when
            // the view is added.
            container.addView(view, 0, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
    }

}
