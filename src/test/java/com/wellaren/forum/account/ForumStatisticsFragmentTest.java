/*
 * Exercises ForumStatisticsFragment inside ForumStatisticsActivity, opened as a user would from
 * MainActivity's forum card. A load counts as done when the fragment's private statisticsTask
 * reads FINISHED, so every check waits on that. The server's data properties decide how many
 * threads there are, which figures are published, and whether statistics are refused.
 */
package com.wellaren.forum.account;

import static com.wellaren.ForumStandIn.FORUM_MODULE;
import static com.wellaren.ForumStandIn.app;
import static com.wellaren.ForumStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ca.imm.guide.arrima.R;
import com.wellaren.ForumStandIn;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.LabelValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import it.gmariotti.cardslib.library.view.CardViewNative;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest {
	@Rule
	public final ForumStandIn.Running forum = new ForumStandIn.Running();
	private FragmentActivity activity;


	/** Opens the statistics screen from the Statistics row of the account screen, as a user does. */
	private void open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
		ViewGroup forumCard = (ViewGroup) ((ViewGroup) main.findViewById(R.id.card_forum)).getChildAt(0);
		// Statistics is the last forum row whether or not People is shown, so the last child is
		// tapped.
		forumCard.getChildAt(forumCard.getChildCount() - 1).performClick();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// The intent the fragment started is replayed to build the real statistics screen.
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		waitFor(this::loaded);
	}

	private boolean loaded() {
		// A null task means no load has started yet.
		return task() != null && ((com.wellaren.util.BackgroundTask) task()).status == com.wellaren.util.BackgroundTask.Status.FINISHED;
	}

	private ForumStatisticsFragment fragment() {
		return (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private Object task() {
		try {
			java.lang.reflect.Field field = ForumStatisticsFragment.class.getDeclaredField("statisticsTask");
			field.setAccessible(true);
			return field.get(fragment());
		} catch (ReflectiveOperationException ex) {
			// Wrapped as an assertion error so that loaded() can serve as a BooleanSupplier, which
			// can't throw checked exceptions.
			throw new AssertionError(ex);
		}
	}

	private CardViewNative card() {
		return (CardViewNative) activity.findViewById(R.id.card_statistics_stats);
	}

	/** Each row as "label value". */
	private List<String> rows() {
		ViewGroup card = (ViewGroup) card().getChildAt(0);
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i < card.getChildCount(); i++) {
			rows.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText() + " "
					+ ((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText());
		}
		return rows;
	}

	private void assertEmptyView() {
		assertEquals(View.GONE, card().getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void showsTheForumsCountsGroupedAndRefreshFollowsSignIns() throws Exception {
		// Adds 1234 threads, ids 10 to 1243. The total is expected as 1,236, so the data file's
		// own threads count too, and the figure is grouped with a comma.
		for (int i = 10; i < 1244; i++) {
			forum.server.data().setProperty("thread." + i, "bob|Thread " + i);
		}
		open();
		assertEquals(View.VISIBLE, card().getVisibility());
		assertEquals(Arrays.asList("Total threads 1,236", "Total posts 4", "Total members 3", "Active members 2",
				"Total online 1", "Guests online 1"), rows());

		// A second user signed in straight through forumManager should raise the online count the
		// server reports.
		app().forumManager.login("bob", "builder");
		Object before = task();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Each refresh replaces the task, so after two clicks it is the second click's task that
		// finishes.
		assertNotSame(before, task());
		Object refreshing = task();
		waitFor(this::loaded);
		assertSame(refreshing, task());
		assertEquals("Total online 2", rows().get(4));

		((ViewGroup) card().getChildAt(0)).getChildAt(1).performClick();
		// Tapping the first row toasts its value in full.
		assertEquals("1,236", ShadowToast.getTextOfLatestToast());

		// Request code 111 starts a new load even with result code 0.
		fragment().onActivityResult(111, 0, null);
		assertNotSame(refreshing, task());
	}

	@Test
	public void figuresLeftOutHaveNoRowAndNoneShowsTheEmptyView() {
		// Only the listed figures come back, and each gets a row in the order shown.
		forum.server.data().setProperty("statistics.published", "totalPosts,guestOnline");
		open();
		assertEquals(Arrays.asList("Total posts 4", "Guests online 1"), rows());

		// An empty list leaves no figures, and the card gives way to the empty view.
		forum.server.data().setProperty("statistics.published", "");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(this::loaded);
		assertEmptyView();
	}

	@Test
	public void aRefusalShowsTheEmptyViewAndTheServersMessage() {
		// With statistics disabled, the server's refusal message is toasted over the empty view.
		forum.server.data().setProperty("statistics.enabled", "0");
		open();
		assertEmptyView();
		assertEquals("Statistics are not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStoppedServerShowsTheEmptyView() {
		open();
		forum.server.stop();
		// Clears the first load's toasts so the null check below sees only what the failed refresh
		// showed. A dead connection shows the empty view without a toast.
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(this::loaded);
		assertEmptyView();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aLongValueIsCutAndItsRowToastsItWhole() {
		open();
		// A card built by hand with one 25-character value tests the cut without the server: the
		// row keeps 19 characters and adds "...".
		ForumStatisticsFragment.StatisticsListCard list = fragment().new StatisticsListCard(app());
		LabelValue value = new LabelValue();
		value.label = "Newest member";
		value.value = "abcdefghijklmnopqrstuvwxy";
		list.statistics = Collections.singletonList(value);
		// init() runs after statistics is set and before the card replaces the shown one.
		list.init();
		card().replaceCard(list);
		assertEquals(Collections.singletonList("Newest member abcdefghijklmnopqrs..."), rows());
		((ViewGroup) card().getChildAt(0)).getChildAt(1).performClick();
		assertEquals("abcdefghijklmnopqrstuvwxy", ShadowToast.getTextOfLatestToast());
	}

	private int refreshIcon() {
		// Invalidating the menu and idling rebuilds it after a theme change; a refresh item with
		// no icon gives 0.
		activity.supportInvalidateOptionsMenu();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Drawable icon = ((android.support.v7.view.menu.ActionMenuItemView) activity.findViewById(R.id.menu_refresh)).getItemData().getIcon();
		return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
	}

	@Test
	public void barTakesTheConfigColourAndTheRefreshIconItsContrast() throws ReflectiveOperationException {
		open();
		// mBackground is private in ActionBarContainer, so the bar's colour is read by reflection
		// and compared as an opaque ARGB value.
		java.lang.reflect.Field background = android.support.v7.widget.ActionBarContainer.class.getDeclaredField("mBackground");
		background.setAccessible(true);
		assertEquals(0xFFBBDEFB, ((android.graphics.drawable.ColorDrawable) background.get(activity.findViewById(R.id.action_bar_container))).getColor());
		assertEquals(R.drawable.ic_refresh_black_24dp, refreshIcon());
		app().configManager.theme.ActionBarBgColor = "#1A237E";
		assertEquals(R.drawable.ic_refresh_white_24dp, refreshIcon());
		app().configManager.theme.ActionBarBgColor = "none";
		assertEquals(0, refreshIcon());
	}
}
