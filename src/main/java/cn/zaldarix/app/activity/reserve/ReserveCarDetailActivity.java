package cn.zaldarix.app.activity.reserve;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the detail of a car type to book; it shows only its title. */
public class ReserveCarDetailActivity extends AppCompatActivity {
}
