package cn.zaldarix.app.activity;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for contacting customer service; it shows only its title. */
public class WaitressActivity extends AppCompatActivity {
}
