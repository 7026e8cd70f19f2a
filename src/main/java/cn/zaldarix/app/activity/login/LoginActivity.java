package cn.zaldarix.app.activity.login;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for logging in; it shows only its title. */
public class LoginActivity extends AppCompatActivity {
}
