/*
 * Reads the name and password from the forum_sign_in layout and, on the sign-in button, stores
 * them per module in ForumAccountStore before finishing with RESULT_OK.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.ca.imm.guide.arrima.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ModuleItem;

/**
 * Takes the user name and password of the forum module that "ARG_MODULE_ID" names and stores them;
 * the account screen signs in with them once this returns RESULT_OK.
 */
public final class ForumSignInActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		// A missing extra gives id 0. getModule also makes this module ForumManager's current one,
		// which login uses.
		final ModuleItem account = appContext.forumManager.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
		final EditText userName = (EditText) findViewById(R.id.user_name);
		final EditText password = (EditText) findViewById(R.id.password);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The values are saved as typed, empty text included; login turns away an empty
				// name or password.
				appContext.forumAccountStore.setUserName(account, userName.getText().toString());
				appContext.forumAccountStore.setPassword(account, password.getText().toString());
				// Leaving by Back sets no result, so the caller sees RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
