package cn.zaldarix.app.activity.order;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the violations of an order; it shows only its title. */
public class ViolationActivity extends AppCompatActivity {
}
