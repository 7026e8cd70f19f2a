package cn.zaldarix.app.activity.divid;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the pay-after map; it shows only its title. */
public class PayAfterMapActivity extends AppCompatActivity {
}
