package cn.zaldarix.app.activity;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for choosing the city; it shows only its title. */
public class CitiesActivity extends AppCompatActivity {
}
