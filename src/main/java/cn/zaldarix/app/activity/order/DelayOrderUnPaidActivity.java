package cn.zaldarix.app.activity.order;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for paying an unpaid renewal; it shows only its title. */
public class DelayOrderUnPaidActivity extends AppCompatActivity {
}
