/*
 * Hosts ForumStatisticsFragment in the activity's own content view, passing on the module id,
 * after painting the action bar.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * Shows the statistics of the forum module that the "ARG_MODULE_ID" extra names, under the config's action bar colour.
 */
public final class ForumStatisticsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ApplicationContext) getApplicationContext()).themeManager.paintActionBar(getSupportActionBar());
		// After recreation the fragment manager restores the fragment, so adding it again would
		// stack a second one.
		if (savedInstanceState == null) {
			ForumStatisticsFragment fragment = new ForumStatisticsFragment();
			Bundle args = new Bundle();
			// A missing extra is passed on as 0.
			args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}
