package cn.zaldarix.app.activity.balance;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the user's balance; it shows only its title. */
public class BalanceActivity extends AppCompatActivity {
}
