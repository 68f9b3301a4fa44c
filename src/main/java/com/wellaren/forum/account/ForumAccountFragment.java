/*
 * Shows one forum module's account screen as two cards: an account card with sign-in, sign-up,
 * message, conversation, profile and sign-out rows, and a forum card with people and statistics
 * rows. onActivityCreated reads the module id from the fragment arguments, fetches the module's
 * ModuleItem from forumManager, hides both cards and starts AccountLoadTask. That task fills in a
 * missing forum config and user, logging in with the stored credentials when no session exists,
 * then rebuilds both cards from the shared account object and rebuilds the options menu. Card rows
 * start forum activities with the module id, and sign-out clears the stored credentials before
 * running SignOutTask. The menu's refresh item reruns the load, and its search view opens the
 * search activity with the submitted query.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ExceptionLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ModuleItem;
import com.wellaren.forum.BaseFragment;
import com.wellaren.util.BackgroundTask;
import com.ca.imm.guide.arrima.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Module entry from forumManager.getModule. Both cards read its forumConfig, user and flags
	 * each time they are built, so they show whatever state the last load left.
	 */
	private ModuleItem account;
	/**
	 * Taken from the "ARG_MODULE_ID" argument and passed to every forumManager call and started
	 * activity.
	 */
	protected long moduleId;
	protected ApplicationContext appContext;
	/**
	 * Found through the activity's view hierarchy and kept hidden until the first load finishes.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Kept so that refresh can skip starting a second load while one is still running.
	 */
	private AccountLoadTask loadTask;
	/**
	 * Assigned in onCreateOptionsMenu and collapsed again after a query is submitted.
	 */
	protected MenuItem searchMenuItem = null;
	private SearchView searchView;

	/**
	 * Loads only the pieces that are missing, then rebuilds both cards. Refresh, onActivityCreated
	 * and onActivityResult each create a new instance.
	 */
	private final class AccountLoadTask extends BackgroundTask {

		private AccountLoadTask() {

		}

		@Override
		protected Object doInBackground() {
			return loadAccountData();
		}

		/**
		 * Returns true when every step finishes and false after logging any exception.
		 * onPostExecute ignores this value and rebuilds the cards either way, so a failed load
		 * still shows cards built from the current account state.
		 */
		private Boolean loadAccountData() {
			try {

				// Load the forum configuration when missing
				if (account.forumConfig == null) {
					// Runs only while forumConfig is null, so a refresh after a successful load
					// does not fetch the config again.
					appContext.forumManager.loadConfig(moduleId);
				}

				// Sign in and load the user when missing
				if (account.user == null) {
					// Login is attempted only when forumManager has no session, using the
					// credentials kept for this account in forumAccountStore.
					if (!appContext.forumManager.isLoggedIn()) {
						// Get User and Password
						String username = appContext.forumAccountStore.getUserName(account);
						String password = appContext.forumAccountStore.getPassword(account);

						appContext.forumManager.login(username, password);
					}

					// Runs after the login step, so any session created there is in place before
					// the user is loaded.
					appContext.forumManager.loadUser(moduleId);
				}

				return true;
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
				return false;
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// Show Progress Bar
				final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(ProgressBar.VISIBLE);
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// The fragment can be detached while the task runs. The cards call getString and the
			// menu call uses getActivity, so both would fail without this check.
			if (!ForumAccountFragment.this.isAdded())
				return;

			// bind my account
			AccountCard accountItem = new AccountCard(appContext);
			// init() builds the header and rows from the account state as it stands now.
			accountItem.init();

			// The first bind puts a card into the view, and later loads swap out the card it
			// already holds.
			if (accountCard.getCard() == null) {
				accountCard.setCard(accountItem);
			} else {
				accountCard.replaceCard(accountItem);
			}
			accountCard.setVisibility(View.VISIBLE);

			// bind my forum
			ForumCard forumItem = new ForumCard(appContext);
			forumItem.init();

			if (forumCard.getCard() == null) {
				forumCard.setCard(forumItem);
			} else {
				forumCard.replaceCard(forumItem);
			}
			forumCard.setVisibility(View.VISIBLE);
			// The search item follows the loaded settings and sign-in state.
			getActivity().supportInvalidateOptionsMenu();

			try {
				// Hide Progress Bar
				if (ForumAccountFragment.this.getView() != null) {
					final ProgressBar progress = (ProgressBar) ForumAccountFragment.this.getView().findViewById(R.id.progress);
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					// Without the listener the bar would show again after the fade, since the
					// animation alone does not change visibility.
					animation.setAnimationListener(new FadeOutListener(progress));
					progress.startAnimation(animation);
				}
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Sets the bar to GONE when the fade-out ends. The start and repeat events need no action.
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(ProgressBar.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Ends the forum session for this module. The outcome of signOut is kept in cleared, and
	 * onPostExecute only checks that the fragment is still attached.
	 */
	private final class SignOutTask extends BackgroundTask {
		private boolean cleared;

		@Override
		protected final Object doInBackground() {
			// The cookie and token are cleared only after signOut returns, so that call still runs
			// with the session set.
			cleared = appContext.forumManager.signOut(moduleId);
			appContext.forumManager.sessionCookie = null;
			appContext.forumManager.sessionToken = null;
			return null;
		}

		@Override
		protected final void onPreExecute() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			boolean added;
			try {
				added = ForumAccountFragment.this.isAdded();
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
				return;
			}
			if (!added)
				return;
		}

		@Override
		protected final void onCancelled() {
		}
	}

	/**
	 * Lists the forum-wide rows. The statistics row is always present, and the people row depends
	 * on config and sign-in state.
	 */
	public final class ForumCard extends CardWithList {
		private List<ListObject> items;

		public ForumCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			ForumCardHeader header = new ForumCardHeader(getContext());
			header.setTitle(getString(R.string.forum));
			return header;
		}

		@Override
		protected void initCard() {
			setShadow(false);
		}

		@Override
		protected List<ListObject> initChildren() {
			items = new ArrayList<ListObject>();
			boolean ret = false;

			if (account.forumConfig != null) {

				// People
				if (!account.isRestricted() && (account.forumConfig.memberListEnabled != null && account.forumConfig.memberListEnabled.equals("1") || account.isSignedIn())) {
					ret = true;
				}
			}

			if (ret) {
				ForumCardItem card = new ForumCardItem(this);
				card.label = getString(R.string.people);
				card.tag = "PEOPLE";
				card.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(card);
			}

			// Statistics
			ForumCardItem card = new ForumCardItem(this);
			card.label = getString(R.string.statistics);
			card.tag = "STATISTICS";
			card.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(card);

			return items;
		}
		
		// Internal components
		public final class ForumCardItem extends DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
			public String tag;
				
			public ForumCardItem(Card parentCard) {
				super(parentCard);
				this.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(ListObject card) {
						ForumCardItem item = (ForumCardItem)card;
						// Tags must match the strings set in initChildren(); any other tag does nothing.
						if (item.tag.equals("STATISTICS")){
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.tag.equals("PEOPLE")){
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}

		/**
		 * Header for the forum card, with the same title and theme colouring as the account
		 * header.
		 */
		public final class ForumCardHeader extends CardHeader {
			public String imageUrl;

			public ForumCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view != null) {
					// Retrieve elements
					SimpleDraweeView headerImage = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (headerImage != null) {
						// A null or empty URL hides the icon, and initCardHeader() above never sets
						// imageUrl, so this header normally shows no icon.
						if (TextUtils.isEmpty(imageUrl)) {
							headerImage.setVisibility(View.GONE);
						} else {
							try {
								PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build());
								builder.d_3 = false;
								headerImage.setController(builder.setOldController(headerImage.getController()).build());
							} catch (Exception ex) {
								ExceptionLogger.log(ex);
							}
						}
					}
					TextView mTitleHeader = (TextView) view.findViewById(R.id.card_header_title);

					if (mTitleHeader != null) {
						// mTitle holds the text passed to setTitle in initCardHeader.
						mTitleHeader.setText(mTitle);

						// Any PrimaryBgColor other than "DARK" gets the light title colour.
						if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
							mTitleHeader.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							mTitleHeader.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Fills a recycled row view. The cast holds because initChildren adds only ForumCardItem
		 * objects. Every icon gets the same tint with alpha 200 of 255, whatever the theme.
		 */
		@Override
		public View setupChildView(final ListObject item, View convertView) {
			TextView rowTitle = (TextView) convertView.findViewById(R.id.row_label);
			TextView rowSubtitle = (TextView) convertView.findViewById(R.id.row_value);
			ImageView rowIcon = (ImageView) convertView.findViewById(R.id.icon);

			ForumCardItem cardItem = (ForumCardItem) item;

			rowTitle.setText(cardItem.label);
			rowSubtitle.setText(cardItem.value);
			rowIcon.setImageResource(cardItem.iconRes);
			rowIcon.setColorFilter((Color.argb(200, 60, 178, 239)));
			return convertView;
		}

		/**
		 * Both layouts must contain row_label, row_value and icon, because setupChildView looks up
		 * those ids without null checks.
		 */
		@Override
		public int getChildLayoutId() {
			if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

	}


	/**
	 * Lists per-user actions. The rows shown depend on whether the account is signed in and on the
	 * flags in the forum config.
	 */
	public final class AccountCard extends CardWithList {
		private List<ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			AccountCardHeader header = new AccountCardHeader(getContext());
			// The user name becomes the title only when signed in and non-empty, and only then is
			// the avatar URL set. Otherwise the header shows the generic account title and a
			// default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.setTitle(account.user.userName);
				header.imageUrl = account.user.avatarUrl;
			} else {
				header.setTitle(getString(R.string.account));
			}
			return header;
		}

		@Override
		protected void initCard() {
			setShadow(false);
		}

		@Override
		protected List<ListObject> initChildren() {
			items = new ArrayList<ListObject>();

			// SignIn
			if (!account.isSignedIn()) {
				AccountCardItem card = new AccountCardItem(this);
				card.label = getString(R.string.sign_in);
				card.tag = "SIGNIN";
				card.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(card);
			}
			
			// SignUp
			if (!account.isSignedIn() && (account.forumConfig != null && account.forumConfig.registrationEnabled != null && account.forumConfig.registrationEnabled.equals("1"))) {
				AccountCardItem card = new AccountCardItem(this);
				card.label = getString(R.string.sign_up);
				card.tag = "SIGNUP";
				card.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(card);
			}

			// Messages
			if (account.isSignedIn() && account.isMessageEnabled()) {
				AccountCardItem card = new AccountCardItem(this);
				card.label = getString(R.string.messages);
				card.tag = "MESSAGE";
				card.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(card);
			}

			// Conversations
			if (account.isSignedIn() && account.isConversationEnabled()) {
				AccountCardItem card = new AccountCardItem(this);
				card.label = getString(R.string.conversations);
				card.tag = "CONVERSATION";
				card.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(card);
			}
			
			// Profile
			if (account.isSignedIn()) {
				AccountCardItem card = new AccountCardItem(this);
				card.label = getString(R.string.profile);
				card.tag = "PROFILE";
				card.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(card);
			}

			// SignOut
			if (account.isSignedIn()) {
				AccountCardItem card = new AccountCardItem(this);
				card.label = getString(R.string.sign_out);
				card.tag = "SIGNOUT";
				card.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(card);
			}

			return items;
		}

		
		// Internal components
		public final class AccountCardItem extends DefaultListObject {

			/**
			 * Each click compares the row's tag with the strings set in initChildren. A tag with
			 * no matching branch does nothing.
			 */
			public AccountCardItem(Card parentCard) {
				super(parentCard);
				this.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(ListObject card) {
						AccountCardItem item = (AccountCardItem)card;
						if (item.tag.equals("MESSAGE")){
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.tag.equals("CONVERSATION")){
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.tag.equals("SETTINGS")){
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.tag.equals("PEOPLE")){
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.tag.equals("PROFILE")){
							// Sign-in is checked again at click time before account.user is read.
							if (account.isSignedIn()){
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								appContext.startActivity(intent);		
							}
						}
						else if (item.tag.equals("SIGNIN")){
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started from the host activity with request code 3 for sign-in and 7
							// for sign-up. This fragment's onActivityResult reloads only for code
							// 111.
							getActivity().startActivityForResult(intent, 3);	
						}
						else if (item.tag.equals("SIGNUP")){
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);	
						}
						else if (item.tag.equals("SIGNOUT")){
							new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(getString(R.string.sign_out_prompt))
							.setPositiveButton(getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Clear Forum Account
											account.user = null;
											appContext.forumAccountStore.setUserName(account, null);
											appContext.forumAccountStore.setPassword(account, null);
											(new SignOutTask()).execute(new Void[0]);
											((MainActivity)getActivity()).refreshNavigation();	
										}

									}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
					
				});
			}

			/**
			 * Same role as the ForumCardItem fields: display data plus the tag that drives the
			 * click branch.
			 */
			public String label;
			public String value;
			public int iconRes;
			public String tag;
			
		}

		/**
		 * Shows the avatar from imageUrl. When imageUrl is empty it shows a bundled default avatar
		 * that matches the theme.
		 */
		public final class AccountCardHeader extends CardHeader {
			public String imageUrl;

			public AccountCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view != null) {
					// Retrieve elements
					SimpleDraweeView headerImage = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (headerImage != null) {
						try {
							// The default avatar is loaded as a resource URI, so it goes through
							// the same Fresco controller path as a remote avatar.
							if (TextUtils.isEmpty(imageUrl)) {
								if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
									PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
									builder.d_3 = false;
									headerImage.setController(builder.setOldController(headerImage.getController()).build());
								} else {
									PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
									builder.d_3 = false;
									headerImage.setController(builder.setOldController(headerImage.getController()).build());
								}
							} else {
								PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build());
								builder.d_3 = false;
								headerImage.setController(builder.setOldController(headerImage.getController()).build());
							}
						} catch (Exception ex) {
							ExceptionLogger.log(ex);
						}
					}
					TextView mTitleHeader = (TextView) view.findViewById(R.id.card_header_title);

					if (mTitleHeader != null) {
						mTitleHeader.setText(mTitle);

						if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
							mTitleHeader.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							mTitleHeader.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Same row binding as in ForumCard. The cast holds because initChildren adds only
		 * AccountCardItem objects.
		 */
		@Override
		public View setupChildView(final ListObject item, View convertView) {
			TextView rowTitle = (TextView) convertView.findViewById(R.id.row_label);
			TextView rowSubtitle = (TextView) convertView.findViewById(R.id.row_value);
			ImageView rowIcon = (ImageView) convertView.findViewById(R.id.icon);

			AccountCardItem cardItem = (AccountCardItem) item;

			rowTitle.setText(cardItem.label);
			rowSubtitle.setText(cardItem.value);
			rowIcon.setImageResource(cardItem.iconRes);
			rowIcon.setColorFilter((Color.argb(200, 60, 178, 239)));
			return convertView;
		}

		/**
		 * Both layouts must contain row_label, row_value and icon.
		 */
		@Override
		public int getChildLayoutId() {
			if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		// The application object must be an ApplicationContext, since forumManager,
		// forumAccountStore and configManager are all read through it.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both themed layouts must contain the progress bar that AccountLoadTask shows and fades
		// out.
		if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")){
			return inflater.inflate(R.layout.forum_account_dark, null);
		}
		else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}
	
	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get account and module id
		Bundle args = getArguments();
		// getArguments() must be non-null. A missing key gives 0 from getLong, and that 0 is then
		// used as the module id.
		moduleId = args.getLong("ARG_MODULE_ID");

		account = appContext.forumManager.getModule(moduleId);
		
		// Looked up through the activity rather than getView(), so the ids must resolve in the
		// activity's view hierarchy.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);

		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// First load for this view. Refresh starts later loads only when this one has finished.
		loadTask = new AccountLoadTask();
		loadTask.execute(new Void[0]);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
			searchMenuItem = menu.findItem(R.id.menu_search);
			// Search is shown only when guests may search or the user is signed in, and only
			// inside MainActivity. The load task rebuilds the menu so this test sees the loaded
			// state.
			if ((account.isGuestSearchAllowed() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchMenuItem.setVisible(true);

				// Associate searchable configuration with the SearchView
				searchView = (SearchView) searchMenuItem.getActionView();

				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));

					// The searchable configuration comes from the host activity's component. If
					// there is no SearchManager, that step is skipped and the listeners are still
					// attached.
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (searchManager != null) {
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ExceptionLogger.log(ex);
				}

				// Icons follow the contrast colour of the action bar background: white icons when
				// ColorUtils picks white for that colour, and black icons for any other result.
				if (ColorUtils.getContrastColor(Color.parseColor(this.appContext.configManager.theme.ActionBarBgColor)) == Color.WHITE) {
					menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
					searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
					searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchMenuItem.setVisible(false);
			}

		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// A refresh while a load is running is ignored, so at most one refresh-started
				// load runs at a time.
				if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED){
					loadTask = new AccountLoadTask();
					loadTask.execute(new Void[0]);
				}
				
				break;
			default:
				break;
		}
		

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Only request code 111 reloads the account, and every other code is ignored here.
	    switch (requestCode) {
		    case 111:
		    	loadTask = new AccountLoadTask();
				loadTask.execute(new Void[0]);
		    	break;
			default:
				break;
	    }
	}
	
	@Override
	public boolean onQueryTextChange(String newQuery) {
		// Returning false leaves query edits to the SearchView's default handling.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Opens search with the module id and query text, then collapses the search item.
		// Returning true marks the submit as handled.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		searchMenuItem.collapseActionView();
		return true;
	}

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView close in its default way.
		return false;
	}

}
