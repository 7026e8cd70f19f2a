package cn.zaldarix.app.activity.payAfter.cardetail;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for the detail of a pay-after car; it shows only its title. */
public class PayAfterCarDetailActivity extends AppCompatActivity {
}
