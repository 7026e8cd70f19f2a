package cn.zaldarix.app.activity.divid;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the pay-after map (Google Maps); it shows only its title. */
public class PayAfterGoogleMapActivity extends AppCompatActivity {
}
