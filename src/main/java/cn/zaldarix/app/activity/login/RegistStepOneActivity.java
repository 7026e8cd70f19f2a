package cn.zaldarix.app.activity.login;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for registering; it shows only its title. */
public class RegistStepOneActivity extends AppCompatActivity {
}
