package cn.zaldarix.app.activity.enterprise;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for applying as an enterprise user; it shows only its title. */
public class EnterpriseApplyActivity extends AppCompatActivity {
}
