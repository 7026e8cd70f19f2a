package cn.zaldarix.app.activity.zhima;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the Zhima credit score; it shows only its title. */
public class ZhiMaActivity extends AppCompatActivity {
}
