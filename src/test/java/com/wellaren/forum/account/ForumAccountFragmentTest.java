/*
 * Exercises ForumAccountFragment inside MainActivity against a ForumServer started for each test
 * from the data file; its properties are edited before launch to switch forum settings. Helpers
 * read each card as a title plus row labels, tap rows by label, and check started screens by class
 * and module id. Signing in or out replaces the fragment in R.id.content, so every helper looks
 * the fragment up again instead of holding on to it.
 */
package com.wellaren.forum.account;

import static com.wellaren.ForumStandIn.FORUM_MODULE;
import static com.wellaren.ForumStandIn.app;
import static com.wellaren.ForumStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ca.imm.guide.arrima.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.ForumStandIn;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.forum.ModuleItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.gmariotti.cardslib.library.view.CardViewNative;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
	@Rule
	public final ForumStandIn.Running forum = new ForumStandIn.Running();
	private MainActivity activity;


	private void launch() {
		// ModuleId selects the forum module explicitly rather than relying on the list's order.
		activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ModuleId", FORUM_MODULE)).setup().get();
		// Waits for both the loaded forum card and searchMenuItem, so tests can read rows and the
		// search item straight away.
		waitFor(() -> card(R.id.card_forum).getVisibility() == View.VISIBLE && fragment().searchMenuItem != null);
	}

	private ForumAccountFragment fragment() {
		return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private CardViewNative card(int id) {
		return (CardViewNative) activity.findViewById(id);
	}

	private TextView title(int id) {
		return (TextView) card(id).findViewById(R.id.card_header_title);
	}

	/** The card's title, then the label of each row. */
	private List<String> shown(int id) {
		// Child 0 of this group is skipped because the title is read from the header view instead.
		ViewGroup card = (ViewGroup) card(id).getChildAt(0);
		List<String> texts = new ArrayList<String>();
		texts.add(title(id).getText().toString());
		for (int i = 1; i < card.getChildCount(); i++) {
			texts.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
		}
		return texts;
	}

	private void tap(int id, String label) {
		ViewGroup card = (ViewGroup) card(id).getChildAt(0);
		for (int i = 1; i < card.getChildCount(); i++) {
			// The first row with a matching label is clicked; if no row matches, the test fails
			// rather than doing nothing.
			if (((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString().equals(label)) {
				card.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("No row " + label);
	}

	/** Signs in as a user would: the Sign in row, the sign-in screen, and its result back to MainActivity. */
	private void signIn(String userName, String password) {
		tap(R.id.card_account, "Sign in");
		// Taking the result-started intent both checks the launch and keeps the intent that the
		// result is matched against later.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ForumSignInActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(3, started.requestCode);
		assertEquals(FORUM_MODULE, started.intent.getLongExtra("ARG_MODULE_ID", 0));
		// The sign-in screen is built from that same intent, so it sees the extras the fragment
		// sent.
		Activity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
		((EditText) signIn.findViewById(R.id.user_name)).setText(userName);
		((EditText) signIn.findViewById(R.id.password)).setText(password);
		signIn.findViewById(R.id.sign_in).performClick();
		// RESULT_OK and finishing are asserted even for a wrong password or blank fields, because
		// wrongPasswordOrEmptyFieldsStaySignedOut also goes through here. Whether sign-in worked
		// is read from the account card afterwards.
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertTrue(signIn.isFinishing());
		// Held so the wait below ends only once a new fragment has replaced this one and its forum
		// card is visible again.
		ForumAccountFragment before = fragment();
		// Passing the request intent lets the shadow route the result to request code 3; no data
		// intent is passed.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor(() -> fragment() != before && card(R.id.card_forum).getVisibility() == View.VISIBLE);
	}

	private Intent nextStarted() {
		// Taken from the application shadow so that launches from any context are seen; each call
		// consumes one intent.
		return shadowOf(app()).getNextStartedActivity();
	}

	private void assertStarted(Class<?> screen) {
		Intent intent = nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(FORUM_MODULE, intent.getLongExtra("ARG_MODULE_ID", 0));
	}

	@Test
	public void signedOutShowsSignInSignUpPeopleStatisticsAndSearch() {
		launch();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), shown(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), shown(R.id.card_forum));
		assertEquals(activity.getResources().getColor(R.color.theme_light_title), title(R.id.card_account).getCurrentTextColor());
		assertTrue(fragment().searchMenuItem.isVisible());
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

		tap(R.id.card_forum, "People");
		assertStarted(ForumPeopleActivity.class);
		tap(R.id.card_forum, "Statistics");
		assertStarted(ForumStatisticsActivity.class);
		tap(R.id.card_account, "Sign up");
		// Sign up starts for a result with request code 7, whereas People and Statistics start
		// plainly.
		ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
		assertEquals(7, signUp.requestCode);
	}

	@Test
	public void settingsOffHideSignUpPeopleAndGuestSearch() {
		// These are changed before launch() so the first load reads them; "0" turns a setting off.
		forum.server.data().setProperty("settings.registrationEnabled", "0");
		forum.server.data().setProperty("settings.memberListEnabled", "0");
		forum.server.data().setProperty("settings.guestSearchAllowed", "0");
		launch();
		assertEquals(Arrays.asList("Account", "Sign in"), shown(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "Statistics"), shown(R.id.card_forum));
		// With guest search off, the search item is hidden only while signed out; signing in
		// brings it back.
		assertFalse(fragment().searchMenuItem.isVisible());
		signIn("alice", "wonderland");
		assertTrue(fragment().searchMenuItem.isVisible());
	}

	@Test
	public void signInShowsTheUserAndOpensTheUsersScreens() {
		launch();
		signIn("alice", "wonderland");
		// Once signed in, the title becomes the user name and the rows lead to the user's own
		// screens.
		assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), shown(R.id.card_account));
		SimpleDraweeView avatar = (SimpleDraweeView) card(R.id.card_account).findViewById(R.id.card_header_ico);
		// The avatar address is built on the server's URL, so it follows whatever port the server
		// got.
		assertEquals(forum.server.url() + "avatar/1.png", avatar.getController().uri.toString());
		waitFor(() -> avatar.getDrawable() != null);

		tap(R.id.card_account, "Messages");
		assertStarted(ForumMessageActivity.class);
		tap(R.id.card_account, "Conversations");
		assertStarted(ForumConversationActivity.class);
		tap(R.id.card_account, "Profile");
		// Profile carries the user's name and id rather than the module id, so it is checked on
		// its own.
		Intent profile = nextStarted();
		assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
	}

	@Test
	public void signedInWithoutMessagesOrConversationsShowsNeither() {
		forum.server.data().setProperty("settings.messageEnabled", "0");
		forum.server.data().setProperty("settings.conversationEnabled", "0");
		launch();
		signIn("bob", "builder");
		assertEquals(Arrays.asList("bob", "Profile", "Sign out"), shown(R.id.card_account));
	}

	@Test
	public void wrongPasswordOrEmptyFieldsStaySignedOut() {
		launch();
		// A wrong password passes signIn's RESULT_OK checks yet leaves the card signed out, and
		// blank fields do the same.
		signIn("alice", "looking-glass");
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), shown(R.id.card_account));
		signIn("", "");
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), shown(R.id.card_account));
		assertNull(app().forumManager.sessionCookie);
	}

	@Test
	public void signOutAsksThenEndsTheSession() throws Exception {
		launch();
		signIn("alice", "wonderland");
		// Two users are online while signed in. The server's count dropping back to one after sign
		// out shows that it saw the session end.
		assertEquals(Long.valueOf(2), app().forumManager.getStatistics(FORUM_MODULE).data.totalOnline);

		tap(R.id.card_account, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("alice", shown(R.id.card_account).get(0));

		tap(R.id.card_account, "Sign out");
		// Captured before confirming, because the positive button replaces the fragment.
		ForumAccountFragment before = fragment();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> fragment() != before && card(R.id.card_forum).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), shown(R.id.card_account));
		ModuleItem account = app().forumManager.getModule(FORUM_MODULE);
		// Sign out clears the stored name and password as well as the session cookie and token.
		assertNull(app().forumAccountStore.getUserName(account));
		assertNull(app().forumAccountStore.getPassword(account));
		assertNull(app().forumManager.sessionCookie);
		assertNull(app().forumManager.sessionToken);
		assertEquals(Long.valueOf(1), app().forumManager.getStatistics(FORUM_MODULE).data.totalOnline);
	}

	@Test
	public void refreshAndResult111Reload() throws Exception {
		launch();
		ModuleItem account = app().forumManager.getModule(FORUM_MODULE);
		// Credentials go straight into the account store, bypassing the sign-in screen, so only a
		// reload can show them.
		app().forumAccountStore.setUserName(account, "carol");
		app().forumAccountStore.setPassword(account, "christmas");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// loadTask is private and read by reflection; a second refresh while one load is running
		// must keep the same task.
		Object loading = field("loadTask");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertSame(loading, field("loadTask"));
		waitFor(() -> title(R.id.card_account).getText().toString().equals("carol"));

		// Clearing the user and then sending request code 111 must start a fresh load task, which
		// sets the user again.
		app().forumManager.getModule(FORUM_MODULE).user = null;
		// The result code is RESULT_CANCELED, so the reload depends on the request code alone.
		fragment().onActivityResult(111, Activity.RESULT_CANCELED, null);
		assertNotSame(loading, field("loadTask"));
		waitFor(() -> account.user != null);
	}

	private Object field(String name) throws Exception {
		java.lang.reflect.Field field = ForumAccountFragment.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(fragment());
	}

	@Test
	public void searchOpensTheSearchScreenAndCollapses() {
		launch();
		// Passing true submits the query. That should start ForumSearchActivity with the query and
		// the module id, then collapse the search view.
		fragment().searchMenuItem.expandActionView();
		((SearchView) fragment().searchMenuItem.getActionView()).setQuery("permit", true);
		Intent search = nextStarted();
		assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(FORUM_MODULE, search.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("permit", search.getStringExtra("ARG_SEARCH_QUERY"));
		assertFalse(fragment().searchMenuItem.isActionViewExpanded());
	}

	private int iconOf(int itemId) {
		// Invalidating the menu and idling rebuilds it, so a theme change made by the test takes
		// effect; an item with no icon gives 0.
		activity.supportInvalidateOptionsMenu();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Search is read from the fragment's item, and refresh from its view in the action bar.
		Drawable icon = (itemId == R.id.menu_search ? fragment().searchMenuItem
				: ((android.support.v7.view.menu.ActionMenuItemView) activity.findViewById(itemId)).getItemData()).getIcon();
		return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
	}

	@Test
	public void iconsFollowTheActionBarContrast() {
		launch();
		assertEquals(R.drawable.ic_refresh_black_24dp, iconOf(R.id.menu_refresh));
		assertEquals(R.drawable.ic_search_black_24dp, iconOf(R.id.menu_search));
		// A dark bar colour switches both icons to white. A value that is not a colour is expected
		// to leave both items without an icon.
		app().configManager.theme.ActionBarBgColor = "#1A237E";
		assertEquals(R.drawable.ic_refresh_white_24dp, iconOf(R.id.menu_refresh));
		assertEquals(R.drawable.ic_search_white_24dp, iconOf(R.id.menu_search));
		app().configManager.theme.ActionBarBgColor = "no colour";
		assertEquals(0, iconOf(R.id.menu_refresh));
		assertEquals(0, iconOf(R.id.menu_search));
	}

	@Test
	public void darkThemeUsesTheDarkLayoutsAndTitleColour() {
		// Set before launch so the fragment inflates with it: DARK gives the dark title colour and
		// white row labels.
		app().configManager.theme.PrimaryBgColor = "DARK";
		launch();
		assertEquals(activity.getResources().getColor(R.color.theme_dark_title), title(R.id.card_forum).getCurrentTextColor());
		TextView row = (TextView) card(R.id.card_forum).findViewById(R.id.row_label);
		assertEquals(0xFFFFFFFF, row.getCurrentTextColor());
	}
}
