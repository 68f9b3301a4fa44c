/*
 * Checks MainActivity's navigation over the bundled modules. The list has three entries with the
 * forum first, and the forum is shown by default as a ForumAccountFragment. A click on the second
 * entry swaps the content to a WebFragment and checks that row.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.ca.imm.guide.arrima.R;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void listsTheModulesAndShowsTheFirstThenTheChosenOne() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView navigation = (ListView) activity.findViewById(R.id.navigation);
		assertEquals(3, navigation.getCount());
		assertEquals("Forum", navigation.getItemAtPosition(0));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ForumAccountFragment);

		shadowOf(navigation).performItemClick(1);
		// Idling lets any work posted by the click, such as a fragment transaction, run before the
		// content is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WebFragment);
		assertEquals(1, navigation.getCheckedItemPosition());
	}
}
