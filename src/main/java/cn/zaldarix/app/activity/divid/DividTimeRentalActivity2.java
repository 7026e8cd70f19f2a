package cn.zaldarix.app.activity.divid;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for renting a car by time; it shows only its title. */
public class DividTimeRentalActivity2 extends AppCompatActivity {
}
