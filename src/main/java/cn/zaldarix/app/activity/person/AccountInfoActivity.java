package cn.zaldarix.app.activity.person;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the account information; it shows only its title. */
public class AccountInfoActivity extends AppCompatActivity {
}
