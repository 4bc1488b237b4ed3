/*
 * Drives the Hold'em and Omaha calculator screens by clicking their views under Robolectric, and
 * checks the card slots, the status text, the odds and outs shown after a run, cancelling, and the
 * settings dialog. A card goes in through place: it clicks the slot, expects the card selector in
 * the flipper, clicks a suit and then a rank, and expects the board again. placeAll repeats that
 * over a space-separated list of cards. run clicks Run, blocks on the activity's background task
 * and idles the main looper, so the results the task posts back reach the views before the status
 * is read. Settings are reached through the menu item and read from the latest dialog.
 */
package com.lanneren.pokerodds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The Hold'em and Omaha screens, driven through their views as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
	/**
	 * Both arrays are indexed by letter position: the suit letter in "schd" and the rank letter in
	 * "A23456789TJQK". So "Th" picks buttonHearts and button10, while any other letter gives index
	 * -1 and throws.
	 */
	private static final int[] SUITS = {R.id.buttonSpades, R.id.buttonClubs, R.id.buttonHearts, R.id.buttonDiamonds};
	private static final int[] RANKS = {R.id.buttonAce, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
			R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.buttonJack, R.id.buttonQueen, R.id.buttonKing};

	/**
	 * setup() takes the screen through create, start and resume, so its views are laid out and
	 * clickable.
	 */
	private static <T extends PokerOddsActivity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static void click(PokerOddsActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String text(PokerOddsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * VIEW_BOARD and VIEW_CARD_SELECTOR are compared against this child index of the flipper.
	 */
	private static int shown(PokerOddsActivity activity) {
		return ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild();
	}

	/** Puts card c, such as "Qh", in a slot: the slot, then its suit, then its rank. */
	private static void place(PokerOddsActivity activity, int slot, String c) {
		click(activity, slot);
		assertEquals(PokerOddsActivity.VIEW_CARD_SELECTOR, shown(activity));
		click(activity, SUITS["schd".indexOf(c.charAt(1))]);
		click(activity, RANKS["A23456789TJQK".indexOf(c.charAt(0))]);
		assertEquals(PokerOddsActivity.VIEW_BOARD, shown(activity));
	}

	/**
	 * Pairs the nth card with the nth slot. Cards beyond the slot count are ignored, and fewer
	 * cards than slots throws.
	 */
	private static void placeAll(PokerOddsActivity activity, String cardsText, int... slots) {
		String[] list = cardsText.split(" ");
		for (int i = 0; i < slots.length; i++) place(activity, slots[i], list[i]);
	}

	/**
	 * Flop 2h 7h Kd, with As Ks for player 1 and Qh Jh for player 2, leaves 52 - 7 = 45 unseen
	 * cards. That gives C(45, 2) = 990 turn and river pairs, the count several tests expect.
	 */
	private static void flopAndHoldemHands(PokerOddsActivity activity) {
		placeAll(activity, "2h 7h Kd As Ks Qh Jh", R.id.boardCard1, R.id.boardCard2, R.id.boardCard3,
				R.id.player1Card1, R.id.player1Card2, R.id.player2Card1, R.id.player2Card2);
	}

	/**
	 * get() waits for the background calculation, and idling the main looper then runs the work it
	 * posted back. The status text read last is therefore the finished one.
	 */
	private static String run(PokerOddsActivity activity) throws Exception {
		click(activity, R.id.ButtonRun);
		activity.calculateTask.get();
		shadowOf(Looper.getMainLooper()).idle();
		return text(activity, R.id.TextViewStatus);
	}

	/**
	 * Rows 1 to players must be VISIBLE and the rest GONE, checked across all nine rows.
	 */
	private static void assertPlayerRowsShown(PokerOddsActivity activity, int players) {
		int[] rows = {R.id.tableRowPlayer1Cards, R.id.tableRowPlayer2Cards, R.id.tableRowPlayer3Cards, R.id.tableRowPlayer4Cards,
				R.id.tableRowPlayer5Cards, R.id.tableRowPlayer6Cards, R.id.tableRowPlayer7Cards, R.id.tableRowPlayer8Cards,
				R.id.tableRowPlayer9Cards};
		for (int i = 0; i < rows.length; i++)
			assertEquals("row of player " + (i + 1), i < players ? View.VISIBLE : View.GONE, activity.findViewById(rows[i]).getVisibility());
	}

	@Test
	public void mainMenuOpensHoldemAndOmahaWithTwoPlayers() {
		// Each button must start the matching screen. The captured intent is then used to build
		// that screen, which must open on the board with two player rows.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		int[] buttons = {R.id.buttonMainMenuHoldem, R.id.buttonMainMenuOmaha};
		Class<?>[] screens = {HoldemActivity.class, OmahaActivity.class};
		for (int i = 0; i < 2; i++) {
			Class<?> screen = screens[i];
			menu.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(menu).getNextStartedActivity();
			assertEquals(screen.getName(), intent.getComponent().getClassName());
			PokerOddsActivity activity = (PokerOddsActivity) Robolectric.buildActivity(screen.asSubclass(PokerOddsActivity.class), intent).setup().get();
			assertEquals(PokerOddsActivity.VIEW_BOARD, shown(activity));
			assertPlayerRowsShown(activity, 2);
		}
	}

	@Test
	public void pickingCardsFillsSlotsAndHidesUsedCards() {
		HoldemActivity activity = open(HoldemActivity.class);
		place(activity, R.id.boardCard1, "Qh");
		place(activity, R.id.discardCard1, "2s");
		place(activity, R.id.player2Card2, "Kd");
		// The three values fit 13 * suit + rank + 1, with suits in the order s, c, h, d and ace as
		// rank 0. Qh is 13 * 2 + 11 + 1 = 38 in board slot 0. 2s is 2 in the first discard slot,
		// index 5. Kd is 52 in player 2's second slot, index 13.
		assertEquals(38, activity.guiCards[0]);
		assertEquals(2, activity.guiCards[5]);
		assertEquals(13 * 3 + 13, activity.guiCards[13]);

		// With Qh on the board, the hearts rank panel hides the queen but still offers the king,
		// since the king in use is Kd.
		click(activity, R.id.boardCard2);
		click(activity, R.id.buttonHearts);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonQueen).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonKing).getVisibility());
		// Back leaves the selector without placing a card.
		activity.onBackPressed();
		assertEquals(PokerOddsActivity.VIEW_BOARD, shown(activity));

		click(activity, R.id.boardCard1);
		// Choosing Unknown empties an occupied slot back to 0.
		click(activity, R.id.buttonUnknown);
		assertEquals(0, activity.guiCards[0]);
		assertEquals(PokerOddsActivity.VIEW_BOARD, shown(activity));
	}

	@Test
	public void statusShowsCombinationsAndExactOrMargin() {
		HoldemActivity activity = open(HoldemActivity.class);
		// With no cards, the status ends with the margin for the 50,000-sample default. Once the
		// flop and both hands are set, the 990 combinations fall under that sample size and the
		// status promises exact odds.
		assertTrue(text(activity, R.id.TextViewStatus).endsWith("\nMOE: +/- 0.514%"));
		flopAndHoldemHands(activity);
		assertEquals("Combinations: 990\nExact odds", text(activity, R.id.TextViewStatus));
	}

	@Test
	public void runShowsExactOddsOutsAndSampledOdds() throws Exception {
		HoldemActivity activity = open(HoldemActivity.class);
		flopAndHoldemHands(activity);
		assertEquals("Checked all 990 possible hands", run(activity));
		assertTrue(text(activity, R.id.player1Odds).matches("Win: \\d+\\.\\d{3}% Tie: \\d+\\.\\d{3}% Lose: \\d+\\.\\d{3}%"));
		assertTrue(text(activity, R.id.player2Odds).startsWith("Win: "));
		// Player 1 has no outs on this flop, so its outs bar is 1 pixel wide, while player 2's
		// flush draw gives a wider bar.
		assertEquals(1, outsBar(activity, R.id.player1Outs).getWidth());
		assertTrue(outsBar(activity, R.id.player2Outs).getWidth() > 1);
		assertEquals("Run", ((Button) activity.findViewById(R.id.ButtonRun)).getText().toString());

		// Without a board, As Ks against Qh Jh leaves C(48, 5) = 1,712,304 boards, more than
		// 50,000, so only a sample is checked.
		click(activity, R.id.buttonClear);
		placeAll(activity, "As Ks Qh Jh", R.id.player1Card1, R.id.player1Card2, R.id.player2Card1, R.id.player2Card2);
		assertEquals("Checked 50,000 of 1,712,304 hands\nMOE: +/- 0.514%", run(activity));
	}

	private static android.graphics.Bitmap outsBar(PokerOddsActivity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void omahaRunShowsExactOdds() throws Exception {
		OmahaActivity activity = open(OmahaActivity.class);
		// Omaha hands hold four cards, so 3 board and 8 hand cards leave 41 unseen and C(41, 2) =
		// 820 turn and river pairs.
		placeAll(activity, "2h 7h Kd As Ks 3c 4c Qh Jh 5d 6d", R.id.boardCard1, R.id.boardCard2, R.id.boardCard3,
				R.id.player1Card1, R.id.player1Card2, R.id.player1Card3, R.id.player1Card4,
				R.id.player2Card1, R.id.player2Card2, R.id.player2Card3, R.id.player2Card4);
		assertEquals("Combinations: 820\nExact odds", text(activity, R.id.TextViewStatus));
		assertEquals("Checked all 820 possible hands", run(activity));
		assertTrue(text(activity, R.id.player2Odds).startsWith("Win: "));
	}

	@Test
	public void runAgainCancelsAndGivesButtonsBack() throws Exception {
		HoldemActivity activity = open(HoldemActivity.class);
		// A sample of 200,000 keeps the task running long enough for the second click to land
		// while it is busy.
		activity.maxCombinations = 200000;
		placeAll(activity, "As Ks", R.id.player1Card1, R.id.player1Card2);
		click(activity, R.id.ButtonRun);
		assertEquals("Cancel", ((Button) activity.findViewById(R.id.ButtonRun)).getText().toString());
		assertFalse(activity.findViewById(R.id.buttonClear).isEnabled());
		// The second click on the same button cancels. The loop then polls for up to 500 rounds of
		// 10 ms, idling the looper each time so the cancelled result can reach the views.
		click(activity, R.id.ButtonRun);
		for (int i = 0; i < 500 && !"Cancelled".equals(text(activity, R.id.TextViewStatus)); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Cancelled", text(activity, R.id.TextViewStatus));
		assertEquals("Run", ((Button) activity.findViewById(R.id.ButtonRun)).getText().toString());
		assertTrue(activity.findViewById(R.id.buttonClear).isEnabled());
	}

	@Test
	public void clearEmptiesEverySlot() {
		HoldemActivity activity = open(HoldemActivity.class);
		placeAll(activity, "2h 3c As Kd", R.id.boardCard5, R.id.discardCard5, R.id.player1Card1, R.id.player2Card2);
		click(activity, R.id.buttonClear);
		for (int card : activity.guiCards) assertEquals(0, card);
		// The hand bit masks must be cleared as well as the slot values.
		assertEquals(0, activity.playerHands[0] | activity.playerHands[1] | activity.boardHand | activity.discardHand);
	}

	private static Settings openSettings(PokerOddsActivity activity) {
		// Opens the settings dialog by passing the settings menu item straight to the activity's
		// menu handler.
		activity.onMenuItemSelected(0, new RoboMenuItem(R.id.menu_settings));
		return (Settings) ShadowDialog.getLatestDialog();
	}

	@Test
	public void settingsConfirmKeepsPlayersAndSampleSizeAcrossStarts() {
		HoldemActivity activity = open(HoldemActivity.class);
		Settings settings = openSettings(activity);
		((SeekBar) settings.findViewById(R.id.seekBarPlayers)).setProgress(2);
		((SeekBar) settings.findViewById(R.id.seekBar1)).setProgress(9);
		// Player progress 2 means four players, and threshold progress 9 means 10,000 samples. The
		// label shows that size together with its margin of error.
		assertTrue(((TextView) settings.findViewById(R.id.textViewThreshold)).getText().toString().startsWith("10000 (MOE: +/- 1.150%"));
		settings.findViewById(R.id.buttonConfirmSettings).performClick();
		assertFalse(settings.isShowing());
		assertPlayerRowsShown(activity, 4);

		// A fresh activity reads the confirmed values back, so they outlive the first screen.
		HoldemActivity again = open(HoldemActivity.class);
		assertPlayerRowsShown(again, 4);
		assertEquals(10000, again.maxCombinations);
	}

	@Test
	public void settingsDefaultMovesSlidersAndSavesNothing() {
		HoldemActivity activity = open(HoldemActivity.class);
		Settings settings = openSettings(activity);
		SeekBar players = (SeekBar) settings.findViewById(R.id.seekBarPlayers);
		SeekBar threshold = (SeekBar) settings.findViewById(R.id.seekBar1);
		players.setProgress(7);
		threshold.setProgress(0);
		// Default resets the sliders to progress 0 (two players) and 49 (50,000 samples), but
		// writes nothing to the Hold'em preferences file.
		settings.findViewById(R.id.buttonDefaultSettings).performClick();
		assertEquals(0, players.getProgress());
		assertEquals(49, threshold.getProgress());
		assertEquals("2", ((TextView) settings.findViewById(R.id.textViewNumberOfPlayers)).getText().toString());
		assertFalse(activity.getSharedPreferences("PokerPrefsFile_Holdem", 0).contains("numberOfPlayers"));
	}

	@Test
	public void settingsShowOffGridSampleSizeAsTheStepBelow() {
		HoldemActivity activity = open(HoldemActivity.class);
		// Threshold progress p stands for (p + 1) * 1000 samples. 50,500 lies between steps, so
		// the slider shows 49, that is 50,000, the step below.
		activity.maxCombinations = 50500;
		Settings settings = openSettings(activity);
		assertEquals(49, ((SeekBar) settings.findViewById(R.id.seekBar1)).getProgress());
		assertTrue(((TextView) settings.findViewById(R.id.textViewThreshold)).getText().toString().startsWith("50000 ("));
	}

	@Test
	public void resultsCacheServesRepeatsAndDefaultsAndRecomputesSmallSamples() throws Exception {
		HoldemActivity activity = open(HoldemActivity.class);
		// With no cards placed, the first run already reports 200,000 samples marked cached,
		// although the sample size is 50,000.
		assertTrue(run(activity).startsWith("Checked 200,000 of "));
		assertTrue(text(activity, R.id.TextViewStatus).contains("hands(cached)"));

		placeAll(activity, "As Ks Qh Jh", R.id.player1Card1, R.id.player1Card2, R.id.player2Card1, R.id.player2Card2);
		// The first run of a new card set computes, and the same run again comes from the cache.
		assertFalse(run(activity).contains("(cached)"));
		assertTrue(run(activity).startsWith("Checked 50,000 of 1,712,304 hands(cached)"));

		Settings settings = openSettings(activity);
		((SeekBar) settings.findViewById(R.id.seekBar1)).setProgress(99);
		// Progress 99 asks for 100,000 samples, more than the cached 50,000, so the next run
		// computes again and shows no cached mark.
		settings.findViewById(R.id.buttonConfirmSettings).performClick();
		assertTrue(run(activity).startsWith("Checked 100,000 of 1,712,304 hands\n"));
	}
}
