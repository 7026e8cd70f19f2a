package cn.zaldarix.app.activity.discount;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the discount packages; it shows only its title. */
public class DiscountActivity2 extends AppCompatActivity {
}
