package cn.zaldarix.app.activity.divid;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for paying an order; it shows only its title. */
public class DividTimePayActivity extends AppCompatActivity {
}
