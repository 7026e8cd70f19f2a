/*
 * TEMPORARY placeholder for the first-commit screen
 * src/main/java/cn/zaldarix/app/activity/person/mimeCenter/MimeActivity.java, which pom.xml still excludes
 * until the profile issue joins it. DividCarDetailPresenterImpl opens MimeActivity; without this class javac
 * would compile the excluded file through the source path and fail on its missing parts. The file sits in
 * "pending/" so that the pom's exclusion of that path does not also exclude it. DELETE this file when
 * MimeActivity.java leaves the pom's <excludes>.
 */
package cn.zaldarix.app.activity.person.mimeCenter;

import android.support.v7.app.AppCompatActivity;

public class MimeActivity extends AppCompatActivity {
}
