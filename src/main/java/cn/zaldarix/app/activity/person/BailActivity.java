package cn.zaldarix.app.activity.person;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the deposit; it shows only its title. */
public class BailActivity extends AppCompatActivity {
}
