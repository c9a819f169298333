/*
 * Shows a forum module's account screen as two cards: one with account actions (sign in, sign up,
 * messages, conversations, profile, sign out) and one with forum actions (people, statistics).
 * When the activity is created, the fragment reads the module id from its arguments, takes that
 * module's ForumSession from the shared data store, hides both cards and starts a RefreshTask. The
 * task loads any missing config and account in the background. Back on the UI thread it rebuilds
 * the options menu, builds new AccountCard and ForumCard instances whose rows follow the session
 * state, shows them and fades out the progress bar. Row clicks open the matching forum activity
 * with the module id, sign-out clears the account and the saved credentials and runs SignOutTask,
 * and a submitted search opens the forum search activity.
 */
package com.wellaren.forum;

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
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumSession;
import com.wellaren.web.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BaseAsyncTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.news.gallery.sky.news.tnobtxruwkotkeagq.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own search listener, but onCreateOptionsMenu attaches it only when the
 * search item is shown.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Set from the ARG_MODULE_ID argument in onActivityCreated and passed to each launched forum
	 * activity and data store call; getLong gives 0 when the argument is absent.
	 */
	protected long moduleId;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	private SearchView searchView;
	/**
	 * Holds the latest refresh so the refresh menu item can tell whether one is still running
	 * before it starts another.
	 */
	private RefreshTask refreshTask;
	/**
	 * Stays null until the options menu is built; onQueryTextSubmit collapses it after a search.
	 */
	protected MenuItem searchItem = null;
	protected ApplicationContext appContext;
	/**
	 * Shared session object from the data store; the background refresh fills its config and
	 * account, and both cards read them later on the UI thread.
	 */
	private ForumSession forumSession;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);

		// The cast gives access to config, preferences and the forum data store; onCreateView
		// reads the theme through this field, so it must be set here first.
		appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Only the exact value "DARK" selects the dark layout; any other value, including a
		// different letter case, falls back to the light layout.
		if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_account_light, null);
		}
		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getArguments() must be non-null here, so the fragment has to be created with an
		// arguments bundle that carries the module id.
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");

		forumSession = appContext.forumDataStore.getSession(moduleId);

		// The views are found through the activity rather than the fragment view, and both cards
		// stay hidden until the first refresh has built their contents.
		accountCard = this.getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);
		forumCard = this.getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// The first load starts only after forumSession is assigned, because the task and both
		// cards read that field.
		refreshTask = new RefreshTask();
		refreshTask.execute();

	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);

			// Search is hidden unless guests may search or the user is signed in, and also
			// whenever the host is not MainActivity; the early return skips the icon color choice
			// below. onPostExecute invalidates the menu, so this check runs again once the session
			// is loaded.
			if (!(forumSession.canGuestSearch() || forumSession.isSignedIn()) || !(getActivity() instanceof MainActivity)) {
				searchItem.setVisible(false);
				return;
			}

			searchItem.setVisible(true);
			searchView = (SearchView) searchItem.getActionView();
			// Failures in the search view setup are logged here so the icon color choice below
			// still runs.
			try {
				searchView.setIconifiedByDefault(true);
				searchView.setQueryHint(getString(R.string.search_hint));
				// The searchable configuration is looked up for the host activity's component, not
				// for this fragment.
				SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
				if (null != searchManager) {
					SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
					searchView.setSearchableInfo(searchableInfo);
				}
				searchView.setOnQueryTextListener(this);
				searchView.setOnCloseListener(this);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			
			
			// White icons are used only when ColorUtils returns white as the contrast for the
			// action bar color; any other result gives black icons. A malformed color string makes
			// Color.parseColor throw, and the outer catch logs it.
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.theme.ActionBarBgColor)) == Color.WHITE) {
				refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
				searchItem.setIcon(R.drawable.ic_search_white_24dp);
			} else {
				refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
				searchItem.setIcon(R.drawable.ic_search_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_refresh: {
			// A new refresh starts only when there has been none or the last one is FINISHED, so
			// tapping during a load does not stack a second load.
			if (refreshTask == null || refreshTask.status == BaseAsyncTask.Status.FINISHED) {
				refreshTask = new RefreshTask();
				refreshTask.execute();
			}
			break;
		}
		}
		// Refresh still falls through to the superclass, so the return value is always whatever
		// the superclass gives.
		return super.onOptionsItemSelected(item);
	}


	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload, and this path starts a task without checking
		// whether one is already running.
		if (requestCode == 111) {
			refreshTask = new RefreshTask();
			refreshTask.execute();
		}
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// The query and module id travel as extras, and the search activity is started from the
		// application context.
		Intent searchIntent = new Intent(appContext, ForumSearchActivity.class);
		searchIntent.putExtra("ARG_MODULE_ID", moduleId);
		searchIntent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(searchIntent);
		// searchItem is non-null here because this listener is only attached after the item is
		// found and shown.
		searchItem.collapseActionView();
		// Returning true marks the submit as handled, so the SearchView does not run its own
		// default search action as well.
		return true;
	}


	@Override
	public final boolean onQueryTextChange(String newText) {
		// Returning false leaves the default handling in place; nothing is filtered while the user
		// types.
		return false;
	}

	@Override
	public final boolean onClose() {
		// Returning false lets the SearchView clear and collapse itself as usual.
		return false;
	}

	/**
	 * Runs loadAccountState off the UI thread, then rebuilds both cards. The Boolean result is not
	 * read, so the cards are rebuilt after a failed load too, from whatever the session holds.
	 */
	private final class RefreshTask extends BaseAsyncTask {
		@Override
		protected final Object doInBackground() {
			return loadAccountState();
		}

		@Override
		protected final void onPreExecute() {
			try {
				// getView() may be null at this point; the exception that follows is only logged
				// and the load still starts.
				ProgressBar loadingProgressBar = getView().findViewById(R.id.progress);
				loadingProgressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onPostExecute(Object result) {

			// Returns early when the fragment is detached, since getActivity() and getString()
			// need a host.
			if (!ForumAccountFragment.this.isAdded())
				return;

			// Search shows by the loaded config and account, so the menu is rebuilt.
			getActivity().supportInvalidateOptionsMenu();

			// A new card is built on every refresh, so initCardHeader and initChildren run again
			// against the current session state.
			AccountCard aCard = new AccountCard(appContext);
			aCard.init();

			// setCard is used the first time and replaceCard after that, so an existing card view
			// is rebound instead of set up twice.
			if (accountCard.getCard() == null) {
				accountCard.setCard(aCard);
			} else {
				accountCard.replaceCard(aCard);
			}
			accountCard.setVisibility(View.VISIBLE);

			ForumCard fCard = new ForumCard(appContext);
			fCard.init();

			if (forumCard.getCard() == null) {
				forumCard.setCard(fCard);
			} else {
				forumCard.replaceCard(fCard);
			}
			forumCard.setVisibility(View.VISIBLE);

			try {
				// The bar is not hidden here; FadeOutListener sets it to GONE when the fast
				// fade-out ends.
				if (getView() != null) {
					ProgressBar loadingProgressBar = getView().findViewById(R.id.progress);
					Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOut.setAnimationListener(new FadeOutListener(loadingProgressBar));
					loadingProgressBar.startAnimation(fadeOut);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Loads only what the session lacks: the config when it is null and the account when it is
		 * null, so a refresh after a full load calls neither. Any exception is logged and gives
		 * false; otherwise the result is true.
		 */
		private Boolean loadAccountState() {

			try {
				// get forum data
				if (forumSession.config == null) {
					// The cards read forumSession.config afterward, and this is the only place
					// here that loads it.
					appContext.forumDataStore.loadForumConfig(moduleId);
				}

				// get account data
				if (forumSession.account == null) {
					// Saved credentials are copied from preferences into the data store only when
					// it has none, so credentials already held there are kept.
					if (!appContext.forumDataStore.hasCredentials()) {
						String username = appContext.preferences.getForumUsername(forumSession);
						String password = appContext.preferences.getForumPassword(forumSession);
						appContext.forumDataStore.setCredentials(username, password);
					}
					appContext.forumDataStore.loadAccount(moduleId);
				}

			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}

			return true;
		}

	}

	/**
	 * Keeps a reference to the progress bar so it can be set to GONE once the fade ends and no
	 * longer takes up layout space.
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Card with forum-wide actions; initChildren picks the rows, and each row's action string
	 * decides which activity its click opens.
	 */
	public final class ForumCard extends CardWithList {
		private List<ListObject> items;

		public ForumCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			ForumHeaderCard header = new ForumHeaderCard(getContext());
			header.setTitle(getString(R.string.forum));
			return header;
		}

		public final class ForumHeaderCard extends CardHeader {
			public String iconUrl;

			public ForumHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				// The forum header is never given an icon URL, so in practice the icon view is
				// hidden and only the title is set.
				if (view != null) {
					SimpleDraweeView imageView = view.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						// An empty icon URL hides the icon; ForumCard.initCardHeader never sets it.
						if (TextUtils.isEmpty(iconUrl))
							imageView.setVisibility(View.GONE);
						else {
							try {
								DraweeController draweeController = null;
								// Animations are not auto-played, and the old controller is passed
								// so Fresco can reuse it when the header is bound again.
								PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(
										ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
								controllerBuilder.setAutoPlayAnimations(false);
								draweeController = controllerBuilder.setOldController(imageView.getController()).build();
								imageView.setController(draweeController);
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}

						}
					}

					TextView textView = view.findViewById(R.id.card_header_title);
					if (textView != null) {
						// mTitle holds the text passed to setTitle in initCardHeader; the title
						// color follows the same "DARK" check as the layouts.
						textView.setText(mTitle);
						if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}

		}

		@Override
		protected final void initCard() {
			// No empty view is needed, because this card always has at least the statistics row.
			setUseEmptyView(false);
		}

		@Override
		protected final List<ListObject> initChildren() {

			items = new ArrayList<ListObject>();

			ForumSession forumSession = ForumAccountFragment.this.forumSession;
			// People is listed only when the config is loaded and the session is not restricted,
			// and then only if peopleEnabled is exactly "1" or the user is signed in. For example,
			// a signed-out guest with peopleEnabled "0" sees only Statistics.
			if (forumSession.config != null && !forumSession.isRestricted() && ((forumSession.config.peopleEnabled != null && forumSession.config.peopleEnabled.equals("1")) || forumSession.isSignedIn())) {
				ForumListItem aLit = new ForumListItem(this);
				aLit.iconRes = R.drawable.ic_group_grey600_48dp;
				aLit.action = "PEOPLE";
				aLit.label = getString(R.string.people);
				items.add(aLit);
			}

			// Statistics is always added, and always last.
			ForumListItem aLit = new ForumListItem(this);
			aLit.iconRes = R.drawable.ic_view_list_grey600_18dp;
			aLit.action = "STATISTICS";
			aLit.label = getString(R.string.statistics);
			items.add(aLit);

			return items;
		}

		@Override
		public final View setupChildView(ListObject listObject, View view) {
			TextView labelView = view.findViewById(R.id.row_label);
			TextView valueView = view.findViewById(R.id.row_value);
			ImageView iconView = view.findViewById(R.id.icon);
			ForumListItem item = (ForumListItem) listObject;
			labelView.setText(item.label);
			valueView.setText(item.value);
			iconView.setImageResource(item.iconRes);
			// Every icon gets the same tint (alpha 200, RGB 60, 178, 239), whatever the theme.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public final int getChildLayoutId() {
			// Child rows use the dark or light row layout by the same "DARK" check as
			// onCreateView.
			if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			}

			return R.layout.forum_account_cardwithlist_item_light;
		}

		public final class ForumListItem extends DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
			public String action;

			/**
			 * Each item sets its own click listener, which branches on the action string; an
			 * action it does not know does nothing.
			 */
			public ForumListItem(Card parentCard) {
				super(parentCard);
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(ListObject listObject) {
						ForumListItem fItem = (ForumListItem) listObject;

						if (fItem.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (fItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}

		}
	}

	/**
	 * Card whose rows depend on sign-in state: signed-out users get sign in and maybe sign up,
	 * while signed-in users get messages and conversations when enabled, plus profile and sign
	 * out.
	 */
	public final class AccountCard extends CardWithList {
		private List<ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			AccountHeaderCard header = new AccountHeaderCard(getContext());
			// A signed-in account with an empty username gets the generic title and no icon URL,
			// so its header shows the default avatar.
			if (!forumSession.isSignedIn() || TextUtils.isEmpty(forumSession.account.username)) {
				header.setTitle(getString(R.string.account));
			} else {
				header.setTitle(forumSession.account.username);
				header.iconUrl = forumSession.account.avatarUrl;
			}
			return header;
		}

		public final class AccountHeaderCard extends CardHeader {
			public String iconUrl;

			public AccountHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView imageView = view.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						try {
							DraweeController draweeController = null;
							// Unlike the forum header, an empty URL here loads a bundled default
							// avatar matching the theme instead of hiding the icon.
							if (TextUtils.isEmpty(iconUrl)) {
								if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
									PipelineDraweeControllerBuilder controllerBuilder = Fresco
											.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder
													.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
									controllerBuilder.setAutoPlayAnimations(false);
									draweeController = controllerBuilder.setOldController(imageView.getController())
											.build();
									imageView.setController(draweeController);
								} else {
									PipelineDraweeControllerBuilder controllerBuilder = Fresco
											.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder
													.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light))
													.build());
									controllerBuilder.setAutoPlayAnimations(false);
									draweeController = controllerBuilder.setOldController(imageView.getController())
											.build();
									imageView.setController(draweeController);
								}

							} else {
								PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(
										ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
								controllerBuilder.setAutoPlayAnimations(false);
								draweeController = controllerBuilder.setOldController(imageView.getController()).build();
								imageView.setController(draweeController);
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}

					}

					TextView textView = view.findViewById(R.id.card_header_title);
					if (textView != null) {
						textView.setText(mTitle);
						if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}

		}

		@Override
		protected final void initCard() {
			setUseEmptyView(false);
		}

		@Override
		protected final List<ListObject> initChildren() {

			items = new ArrayList<ListObject>();

			// Rows are added in a fixed order: sign in, sign up, messages, conversations, profile,
			// sign out. For example, a signed-in user with messages enabled and conversations
			// disabled gets messages, profile and sign out.
			if (!forumSession.isSignedIn()) {
				AccountListItem aLit = new AccountListItem(this);
				aLit.iconRes = R.drawable.ic_person_grey600_18dp;
				aLit.action = "SIGNIN";
				aLit.label = getString(R.string.sign_in);
				items.add(aLit);
			}

			// Sign up also needs a loaded config whose signUpEnabled is exactly "1"; when the
			// config is null, signed-out users see only Sign in.
			if (!forumSession.isSignedIn() && forumSession.config != null && forumSession.config.signUpEnabled != null && forumSession.config.signUpEnabled.equals("1")) {
				AccountListItem aLit = new AccountListItem(this);
				aLit.iconRes = R.drawable.ic_person_grey600_18dp;
				aLit.action = "SIGNUP";
				aLit.label = getString(R.string.sign_up);
				items.add(aLit);
			}

			if (forumSession.isSignedIn() && forumSession.isMessageEnabled()) {
				AccountListItem aLit = new AccountListItem(this);
				aLit.iconRes = R.drawable.ic_message_grey600_18dp;
				aLit.action = "MESSAGE";
				aLit.label = getString(R.string.messages);
				items.add(aLit);
			}

			if (forumSession.isSignedIn() && forumSession.isConversationEnabled()) {
				AccountListItem aLit = new AccountListItem(this);
				aLit.iconRes = R.drawable.ic_message_grey600_18dp;
				aLit.action = "CONVERSATION";
				aLit.label = getString(R.string.conversations);
				items.add(aLit);
			}

			if (forumSession.isSignedIn()) {
				AccountListItem aLit = new AccountListItem(this);
				aLit.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				aLit.action = "PROFILE";
				aLit.label = getString(R.string.profile);
				items.add(aLit);
			}

			if (forumSession.isSignedIn()) {
				AccountListItem aLit = new AccountListItem(this);
				aLit.iconRes = R.drawable.ic_person_grey600_18dp;
				aLit.action = "SIGNOUT";
				aLit.label = getString(R.string.sign_out);
				items.add(aLit);
			}
			return items;
		}

		@Override
		public final View setupChildView(ListObject listObject, View view) {
			TextView labelView = view.findViewById(R.id.row_label);
			TextView valueView = view.findViewById(R.id.row_value);
			ImageView iconView = view.findViewById(R.id.icon);
			AccountListItem item = (AccountListItem) listObject;
			labelView.setText(item.label);
			valueView.setText(item.value);
			iconView.setImageResource(item.iconRes);
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public final int getChildLayoutId() {
			if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			}

			return R.layout.forum_account_cardwithlist_item_light;
		}

		public final class AccountListItem extends DefaultListObject {

			public String label;
			public String value;
			public int iconRes;
			public String action;

			/**
			 * The listener handles every action string in one chain, and each branch passes the
			 * module id to the activity it opens.
			 */
			public AccountListItem(Card parentCard) {
				super(parentCard);
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(ListObject listObject) {
						AccountListItem fItem = (AccountListItem) listObject;

						if (fItem.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (fItem.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (fItem.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (fItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (fItem.action.equals("PROFILE")) {
							// Sign-in state is checked again at click time; the username and user
							// id come from the session's account.
							if (forumSession.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", forumSession.account.username);
								intent.putExtra("ARG_USER_ID", forumSession.account.userId);
								appContext.startActivity(intent);
							}
						} else if (fItem.action.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign in and sign up are started from the host activity with request
							// codes 3 and 7, so their results go to the activity's
							// onActivityResult.
							getActivity().startActivityForResult(intent, 3);
						} else if (fItem.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (fItem.action.equals("SIGNOUT")) {
							// Sign-out asks for confirmation first; pressing No closes the dialog
							// and changes nothing.
							new AlertDialog.Builder(ForumAccountFragment.this.getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												// The account is set to null and the saved
												// credentials are cleared on the UI thread before
												// the background sign-out starts, so the session has
												// no account from this point on. MainActivity hosts
												// are told through onSignOut.
												@Override
												public final void onClick(DialogInterface dialog, int which) {

													// sign out
													forumSession.account = null;
													appContext.preferences.setForumUsername(forumSession, null);
													appContext.preferences.setForumPassword(forumSession, null);

													SignOutTask task = new SignOutTask();
													task.execute();

													if (getActivity() instanceof MainActivity) {
														((MainActivity) getActivity()).onSignOut();
													}

												}

											}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}

		}
	}

	/**
	 * Calls the data store's signOut for this module in the background, then clears the data
	 * store's username and password fields. The signOut result is kept in cleared, and the task
	 * returns null.
	 */
	private final class SignOutTask extends BaseAsyncTask {

		private boolean cleared;

		@Override
		protected final Object doInBackground() {
			cleared = appContext.forumDataStore.signOut(moduleId);
			appContext.forumDataStore.username = null;
			appContext.forumDataStore.password = null;

			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			try {
				// Only checks whether the fragment is still added; an exception from that check is
				// logged, and nothing else happens either way.
				if (!isAdded())
					return;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return;
			}
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPreExecute() {
		}
	}
}
