package cn.zaldarix.app.activity.order;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the user's violations; it shows only its title. */
public class ViolationCenterActivity extends AppCompatActivity {
}
