package cn.zaldarix.app.activity.enterprise;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for an enterprise application under review; it shows only its title. */
public class UnderVerifyActivity extends AppCompatActivity {
}
