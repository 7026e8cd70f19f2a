package cn.zaldarix.app.activity.login;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for changing the password; it shows only its title. */
public class ResetPwdActivity extends AppCompatActivity {
}
