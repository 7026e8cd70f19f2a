package cn.zaldarix.app.activity.person;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for sending feedback; it shows only its title. */
public class FeedbackActivity extends AppCompatActivity {
}
