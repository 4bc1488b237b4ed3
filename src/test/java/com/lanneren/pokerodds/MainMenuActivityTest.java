/*
 * Starts the main menu under Robolectric and checks the version label, the About dialog and the
 * share chooser. About must appear on first start and again from the button and the menu. The rate
 * and more-apps links are checked by registering made-up resolvers in the shadow package manager.
 * With none registered, the click starts nothing. With only the web address registered, that one
 * opens. Once the market address also resolves, it is preferred.
 */
package com.lanneren.pokerodds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	private MainMenuActivity start() {
		return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartShowsVersionAndAboutOnce() {
		MainMenuActivity activity = start();
		assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.TextMainMenuVersion)).getText().toString());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getLatestDialog() instanceof AboutApp);

		// A second start in the same test adds no dialog, so About is shown automatically on the
		// first start only.
		start();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aboutFromButtonAndMenuShowsVersionTextAndClosesOnOk() {
		MainMenuActivity activity = start();
		// The automatic About dialog is dismissed first, so the latest dialog afterwards is the
		// one the button opened.
		ShadowDialog.getLatestDialog().dismiss();

		activity.findViewById(R.id.buttonMainMenuAbout).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("Version 1.0", text(about, R.id.textViewAppVersion));
		// The changelog view holds the about text and the changelog, joined by a newline.
		assertEquals(activity.getString(R.string.abouttext) + "\n" + activity.getString(R.string.changelog),
				text(about, R.id.textViewChangelog));
		about.findViewById(R.id.buttonOK).performClick();
		assertFalse(about.isShowing());

		activity.onMenuItemSelected(0, new RoboMenuItem(R.id.menu_about));
		// The menu item opens a new About dialog rather than reshowing the closed one.
		assertTrue(ShadowDialog.getLatestDialog() != about && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareStartsChooserWithSubjectAndStoreLink() {
		MainMenuActivity activity = start();
		activity.findViewById(R.id.buttonMainMenuShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Download Poker Odds", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.lanneren.pokerodds"));
	}

	/**
	 * Makes a view intent for uri resolvable by a made-up activity, so the app finds a handler for
	 * it. Registrations add up within a test.
	 */
	private static void register(MainMenuActivity activity, String uri) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "store";
		info.activityInfo.name = "store.View";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
	}

	@Test
	public void rateOpensMarketElseWebElseNothing() {
		MainMenuActivity activity = start();
		activity.findViewById(R.id.buttonMainMenuRate).performClick();
		// Neither address has a handler yet, so the click starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		String web = "https://market.android.com/details?id=com.lanneren.pokerodds";
		register(activity, web);
		activity.onMenuItemSelected(0, new RoboMenuItem(R.id.menu_rate));
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

		String market = "market://details?id=com.lanneren.pokerodds";
		// Both addresses now resolve, and the market one wins.
		register(activity, market);
		activity.findViewById(R.id.buttonMainMenuRate).performClick();
		assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void moreAppsOpensMarketElseWebElseNothing() {
		MainMenuActivity activity = start();
		activity.onMenuItemSelected(0, new RoboMenuItem(R.id.menu_more_apps));
		assertNull(shadowOf(activity).getNextStartedActivity());

		String web = "https://market.android.com/developer?pub=sampleapps";
		register(activity, web);
		// The click handler is called directly with a null view and still opens the web address.
		activity.OnClickMoreApps(null);
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

		String market = "market://developer?pub=sampleapps";
		register(activity, market);
		activity.onMenuItemSelected(0, new RoboMenuItem(R.id.menu_more_apps));
		assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
