package cn.zaldarix.app.activity.order;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the detail of a violation; it shows only its title. */
public class ViolationDetailActivity extends AppCompatActivity {
}
