package cn.zaldarix.app.activity.order;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for renewing an order; it shows only its title. */
public class DelayOrderActivity extends AppCompatActivity {
}
