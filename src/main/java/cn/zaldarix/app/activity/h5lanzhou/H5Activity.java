package cn.zaldarix.app.activity.h5lanzhou;

import android.support.v7.app.AppCompatActivity;

/** Placeholder screen for a web page; it shows only its title. */
public class H5Activity extends AppCompatActivity {
}
