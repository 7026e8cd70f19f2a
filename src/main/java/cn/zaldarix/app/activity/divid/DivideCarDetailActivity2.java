package cn.zaldarix.app.activity.divid;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the detail of a time-rental car; it shows only its title. */
public class DivideCarDetailActivity2 extends AppCompatActivity {
}
