package cn.zaldarix.app.activity.common;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the car or station location; it shows only its title. */
public class CarOrStationLocActivity2 extends AppCompatActivity {
}
