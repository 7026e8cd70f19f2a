package cn.zaldarix.app.activity.order;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the user's orders; it shows only its title. */
public class OrdersManageActivity extends AppCompatActivity {
}
