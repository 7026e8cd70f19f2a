package cn.zaldarix.app.activity.person;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the user's coupons; it shows only its title. */
public class CouponActivity extends AppCompatActivity {
}
