package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * A forum screen that the account screen opens; its content lies outside this app's code, so it shows
 * only its title.
 */
public final class ForumSearchActivity extends AppCompatActivity {
}
