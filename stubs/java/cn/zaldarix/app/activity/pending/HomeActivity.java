/*
 * TEMPORARY placeholder for the first-commit home screen src/main/java/cn/zaldarix/app/activity/HomeActivity.java,
 * which pom.xml still excludes until the home issue joins it. IDRegisterActivity opens HomeActivity; without
 * this class javac would compile the excluded file through the source path and fail on its missing parts.
 * The file sits in "pending/" so that the pom's exclusion of cn/zaldarix/app/activity/HomeActivity.java does
 * not also exclude it. DELETE this file when HomeActivity.java leaves the pom's <excludes>.
 */
package cn.zaldarix.app.activity;

import android.support.v7.app.AppCompatActivity;

public class HomeActivity extends AppCompatActivity {
}
