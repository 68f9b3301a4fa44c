/*
 * Shows a forum module's statistics as a themed card list, loaded off the UI thread. onCreate
 * saves the application context, and onCreateView picks a dark or light layout from the theme.
 * onActivityCreated reads the module id, hides the card and the empty view, and starts
 * LoadStatisticsTask. The task shows a progress bar and, in the background, loads the forum's
 * settings if needed before fetching statistics. Back on the UI thread it turns each non-null
 * count into a row of a StatisticsListCard, shows either the card or the empty view, and fades the
 * progress bar out. The refresh menu item and an activity result with request code 111 start the
 * task again.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.LabelValue;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.entity.forum.ModuleItem;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ExceptionLogger;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.util.BackgroundTask;
import com.ca.imm.guide.arrima.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

	/**
	 * Holds the latest load; refresh reads its status so a second load is not started while one
	 * runs.
	 */
	private LoadStatisticsTask statisticsTask;

	private CardViewNative statisticsCard;
	private TextView emptyView;

	protected ApplicationContext appContext;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tell the system to call onCreateOptionsMenu
		setHasOptionsMenu(true);

		// The application object must be an ApplicationContext, or this cast throws
		// ClassCastException.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the exact string "DARK" selects the dark layout; any other value gets the light
		// one, and a null PrimaryBgColor throws NullPointerException.
		if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// get moduleId from arguments
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		moduleInfo = appContext.forumManager.getModule(moduleId);

		// Views are looked up through the activity rather than the fragment's view, so these ids
		// must be unique in the activity's layout.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		// Both views start hidden so neither shows before the first result decides which one to
		// display.
		statisticsCard.setVisibility(View.GONE);

		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		// The task starts only after the views are found, because onPostExecute writes to
		// statisticsCard and emptyView.
		statisticsTask = new LoadStatisticsTask();
		statisticsTask.execute(new Void[0]);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		// ### choose white or black refresh icon ###
		try {
			final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			// Color.parseColor throws on a malformed color string; the catch below logs it and
			// leaves the menu's own icon in place.
			int actionbar = Color.parseColor(appContext.configManager.theme.ActionBarBgColor);
			int contrastColor = ColorUtils.getContrastColor(actionbar);
			if (contrastColor == Color.WHITE) {
				refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_refresh) {
			// Taps while a load is running are ignored; a new task starts only when none exists or
			// the last one has finished.
			if (statisticsTask == null || statisticsTask.status == BackgroundTask.Status.FINISHED) {
				statisticsTask = new LoadStatisticsTask();
				statisticsTask.execute(new Void[0]);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for request code 111 whatever the resultCode, without the running-task check
		// used by refresh.
		if (requestCode == 111) {
			statisticsTask = new LoadStatisticsTask();
			statisticsTask.execute(new Void[0]);
		}
	}

	/**
	 * Fade out listener
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Hiding the bar when the fade ends keeps it hidden once the animation's effect is
			// removed.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	public final class StatisticsListCard extends CardWithList {

		private List<ListObject> rows;

		/**
		 * Must be set before init(), since initChildren iterates it; a null list throws
		 * NullPointerException there.
		 */
		public List<LabelValue> statistics;

		public StatisticsListCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			StatisticsHeaderCard header = new StatisticsHeaderCard(getContext());
			header.setTitle(ForumStatisticsFragment.this.getString(R.string.statistics));
			return header;
		}

		@Override
		protected void initCard() {
			setShadow(false);
		}

		@Override
		protected List<ListObject> initChildren() {
			// Rows are rebuilt from statistics each time initChildren runs, one row per LabelValue
			// in list order.
			rows = new ArrayList<ListObject>();
			for (LabelValue stat : statistics) {
				StatisticsRow row = new StatisticsRow(this);
				row.label = stat.label;
				row.value = stat.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}
			return rows;
		}

		@Override
		public int getChildLayoutId() {
			if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		@Override
		public View setupChildView(ListObject baseCardItem, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			StatisticsRow row = (StatisticsRow) baseCardItem;
			label.setText(row.label);
			// Values longer than 20 characters show their first 19 plus "...": a 25-character
			// value becomes 22 characters on screen. Tapping the row still shows the full value.
			if (row.value.length() > 20) {
				value.setText(row.value.substring(0, 19) + "...");
			} else {
				value.setText(row.value);
			}
			iconView.setImageResource(row.iconRes);

			// Tints every icon with the same semi-transparent blue (alpha 200 of 255).
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		public final class StatisticsRow extends DefaultListObject {
			public String label;
			public String value;
			public int iconRes;

			public StatisticsRow(Card parent) {
				super(parent);

				// The listener receives the clicked row and shows its full, untruncated value in a
				// long toast.
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(ListObject baseCardItem) {
						StatisticsRow row = (StatisticsRow) baseCardItem;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		} // end of StatisticsRow

		public final class StatisticsHeaderCard extends CardHeader {
			public String iconUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView cardThumbnail = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (cardThumbnail != null) {
						// A null or empty iconUrl hides the thumbnail instead of starting an image
						// request.
						if (TextUtils.isEmpty(iconUrl)) {
							cardThumbnail.setVisibility(View.GONE);
						} else {
							try {
								PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
								builder.d_3 = false;
								// Passing the current controller as the old one lets Fresco reuse
								// it when the header is set up again.
								cardThumbnail.setController(builder.setOldController(cardThumbnail.getController()).build());
							} catch (Exception e) {
								ExceptionLogger.log(e);
							}
						}
					}
					TextView textView = (TextView) view.findViewById(R.id.card_header_title);
					if (textView != null) {
						// mTitle holds the text given to setTitle in initCardHeader.
						textView.setText(mTitle);
						if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		} // end of StatisticsHeaderCard
	}// end of StatisticsListCard

	private final class LoadStatisticsTask extends BackgroundTask {

		@Override
		protected void onPreExecute() {
			try {
				// getView() can be null here; the NullPointerException is caught and logged, and
				// the load still goes ahead.
				ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			// Returns null when loading failed, which onPostExecute treats like an unsuccessful
			// result.
			return loadStatistics();
		}

		@Override
		protected void onPostExecute(Object result) {
			ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) result;

			// Everything below needs an attached fragment for getString and getActivity, so a
			// result arriving after the fragment is removed is dropped.
			if (isAdded()) {
				if (serviceResult != null && serviceResult.success && serviceResult.data != null) {
					// Uses the default locale's pattern, so in an English locale 1234567 is shown
					// as "1,234,567".
					DecimalFormat myFormatter = new DecimalFormat();
					List<LabelValue> statistics = new ArrayList<LabelValue>();
					// threads
					if (serviceResult.data.totalThreads != null) {
						LabelValue ft = new LabelValue();
						ft.label = getString(R.string.total_threads);
						ft.value = myFormatter.format(serviceResult.data.totalThreads);
						statistics.add(ft);
					}
					// posts
					if (serviceResult.data.totalPosts != null) {
						LabelValue fp = new LabelValue();
						fp.label = getString(R.string.total_posts);
						fp.value = myFormatter.format(serviceResult.data.totalPosts);
						statistics.add(fp);
					}
					// members
					if (serviceResult.data.totalMembers != null) {
						LabelValue ms = new LabelValue();
						ms.label = getString(R.string.total_members);
						ms.value = myFormatter.format(serviceResult.data.totalMembers);
						statistics.add(ms);
					}

					// active members
					if (serviceResult.data.activeMembers != null) {
						LabelValue am = new LabelValue();
						am.label = getString(R.string.active_members);
						am.value = myFormatter.format(serviceResult.data.activeMembers);
						statistics.add(am);
					}

					if (serviceResult.data.totalOnline != null) {
						LabelValue fo = new LabelValue();
						fo.label = getString(R.string.total_online);
						fo.value = myFormatter.format(serviceResult.data.totalOnline);
						statistics.add(fo);
					}
					if (serviceResult.data.guestOnline != null) {
						LabelValue fg = new LabelValue();
						fg.label = getString(R.string.guest_online);
						fg.value = myFormatter.format(serviceResult.data.guestOnline);
						statistics.add(fg);
					}

					// A successful result with every count null is shown the same way as a
					// failure, just without a toast.
					if (statistics.size() > 0) {
						final StatisticsListCard list = new StatisticsListCard(appContext);
						list.statistics = statistics;
						list.init();

						// The first load attaches the card; later loads replace it so the view
						// shows the new rows.
						if (statisticsCard.getCard() == null) {
							statisticsCard.setCard(list);
						} else {
							statisticsCard.replaceCard(list);
						}

						statisticsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);

					} else {
						statisticsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					// Failure, a null result or missing data: show the empty view, plus a toast
					// only when the service gave a non-empty message.
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);

					if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
						Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
					}
				}

				// hide progress
				try {
					// Skipped when the view is gone; the progress bar is then left as it was.
					if (getView() != null) {
						ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
						Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						anim.setAnimationListener(new FadeOutListener(progress));
						// FadeOutListener sets the bar to GONE once this fade finishes.
						progress.startAnimation(anim);
					}
				} catch (Exception ex) {
					ExceptionLogger.log(ex);
				}
			}
		}

		@Override
		protected void onCancelled() {

		}

		/**
		 * Runs on the background thread. Any exception is logged and turned into null.
		 */
		private ServiceResult<ForumStatistics> loadStatistics() {

			try {
				// The forum's settings are loaded only when the module has none. Statistics are
				// requested either way.
				if (moduleInfo.forumConfig == null) {
					// If this throws, getStatistics is never called and the whole load returns
					// null.
					appContext.forumManager.loadConfig(moduleId);
				}
				
				return appContext.forumManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
				return null;
			}
		}
	} // end of LoadStatisticsTask

	/**
	 * Set in onActivityCreated before the first task starts; loadStatistics reads it on the
	 * background thread.
	 */
	protected long moduleId;
	/**
	 * Looked up once in onActivityCreated; its forumConfig decides whether loadStatistics loads
	 * the settings first.
	 */
	private ModuleItem moduleInfo;
}
