package cn.zaldarix.app.activity.divid;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the time-rental map; it shows only its title. */
public class DividTimeMapActivity2 extends AppCompatActivity {
}
