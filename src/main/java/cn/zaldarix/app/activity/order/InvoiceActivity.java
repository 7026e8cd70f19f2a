package cn.zaldarix.app.activity.order;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for applying for an invoice; it shows only its title. */
public class InvoiceActivity extends AppCompatActivity {
}
