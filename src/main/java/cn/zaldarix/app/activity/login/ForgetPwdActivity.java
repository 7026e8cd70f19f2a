package cn.zaldarix.app.activity.login;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the forgotten password; it shows only its title. */
public class ForgetPwdActivity extends AppCompatActivity {
}
