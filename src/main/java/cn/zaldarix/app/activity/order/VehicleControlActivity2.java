package cn.zaldarix.app.activity.order;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for controlling the car; it shows only its title. */
public class VehicleControlActivity2 extends AppCompatActivity {
}
