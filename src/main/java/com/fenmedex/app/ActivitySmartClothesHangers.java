/*
 * Controls a clothes hanger screen with power, antivirus and stoving toggles and a picture that
 * reflects their combination. Each click flips one flag, then updateButtons enables the two
 * feature buttons only while power is on and updateClothesImage picks one of five drawables from
 * the three flags. Flags live only in fields, so every refresh is computed from their current
 * values.
 */
package com.fenmedex.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.DeviceControlActivity;
import com.fenmedex.app.util.UiUtils;

public class ActivitySmartClothesHangers extends DeviceControlActivity{

    private boolean powerOn;
    private boolean antivirusOn;
    private boolean stovingOn;

    /**
     * Indexes: 0 power off, 1 on with no feature, 2 antivirus, 3 stoving, 4 both.
     * updateClothesImage depends on this order.
     */
    private int[] imageResources;

    @BindView(R.id.tb)
    Toolbar tb;

    @BindView(R.id.key_timer)
    Button keyTimer;

    @BindView(R.id.buttonPower)
    Button buttonPower;

    @BindView(R.id.buttonAntivirus)
    Button buttonAntivirus;

    @BindView(R.id.buttonStoving)
    Button buttonStoving;

    @BindView(R.id.imageViewClothes)
    ImageView imageViewClothes;

    @BindView(R.id.onAntivirus)
    TextView onAntivirus;

    @BindView(R.id.onStoving)
    TextView onStoving;

    @BindView(R.id.textAntivirusOn)
    TextView textAntivirusOn;

    @BindView(R.id.textStovingOn)
    TextView textStovingOn;

    @BindView(R.id.offAntivirus)
    TextView offAntivirus;

    @BindView(R.id.offStoving)
    TextView offStoving;

    @BindView(R.id.textAntivirusOff)
    TextView textAntivirusOff;

    @BindView(R.id.textStovingOff)
    TextView textStovingOff;


    /**
     * imageResources must be filled before initViews, because updateClothesImage reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_clothes_hangers);
        ButterKnife.bind(this);
        imageResources = new int[]{R.drawable.smart_clothes_hangers_image_power_off,
                R.drawable.smart_clothes_hangers_image_power_on,
                R.drawable.smart_clothes_hangers_image_antivirus,
                R.drawable.smart_clothes_hangers_image_warm,
                R.drawable.smart_clothes_hangers_image_antivirus_warm};
        initViews();
        initToolbar();
    }

    private void initViews() {
        this.keyTimer.setSelected(true);
        // All flags are false at this point, so this shows imageResources[0] and the following
        // call leaves both feature buttons disabled.
        updateClothesImage();
        updateButtons();
    }


    private void initToolbar() {
        UiUtils.setStatusBarColor(this, 0);
        tb.setTitle(device.deviceName);
        setSupportActionBar(tb);
    }



    @OnClick({R.id.buttonPower, R.id.buttonStoving, R.id.buttonAntivirus})
    public void onClick(View view) {
        // Only the three listed ids reach this method, and after any toggle both refresh calls
        // run, buttons first and image second.
        switch (view.getId()) {
            case R.id.buttonPower:
                powerOn = !powerOn;
                break;
            case R.id.buttonStoving:
                stovingOn = !stovingOn;
                break;
            case R.id.buttonAntivirus:
                antivirusOn = !antivirusOn;
                break;
        }
        updateButtons();
        updateClothesImage();
    }


    private void updateButtons(){

        buttonPower.setSelected(powerOn);

        // Feature buttons keep their selected state while disabled, so a feature left on still
        // shows as selected after power goes off.
        buttonAntivirus.setEnabled(powerOn);
        buttonAntivirus.setSelected(antivirusOn);

        buttonStoving.setEnabled(powerOn);
        buttonStoving.setSelected(stovingOn);


    }

    private void updateClothesImage() {

        // Power off shows index 0 whatever the feature flags are. With power on the four
        // conditions are mutually exclusive, so exactly one sets the image; for example antivirus
        // on and stoving off selects index 2, and both on selects index 4.
        if (!powerOn) {
            imageViewClothes.setImageResource(imageResources[0]);
        } else {
            if (antivirusOn && stovingOn) {
                imageViewClothes.setImageResource(imageResources[4]);
            }
            if (!antivirusOn && stovingOn) {
                imageViewClothes.setImageResource(imageResources[3]);
            }
            if (antivirusOn && !stovingOn) {
                imageViewClothes.setImageResource(imageResources[2]);
            }
            if (!antivirusOn && !stovingOn) {
                imageViewClothes.setImageResource(imageResources[1]);
            }
        }
    }
}
