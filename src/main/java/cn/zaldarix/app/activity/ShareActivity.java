package cn.zaldarix.app.activity;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for sharing a gift campaign; it shows only its title. */
public class ShareActivity extends AppCompatActivity {
}
