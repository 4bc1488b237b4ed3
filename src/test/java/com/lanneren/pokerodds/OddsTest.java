/*
 * Calls the native odds calculation through the game object of a created Hold'em or Omaha screen.
 * It checks exact and sampled counts, hand ranking at showdown, outs and cancellation. Each call
 * gets a CalculateOddsTask whose progress callback only records the last done and total counts in
 * fields, so no views are touched. Hands and boards are passed as bit masks built by
 * cards.SetCards from text such as "As Ks".
 */
package com.lanneren.pokerodds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;

/** Odds from the native library, through games.Calculate as the calculator screens call it. */
@RunWith(RobolectricTestRunner.class)
public class OddsTest {
	private PokerOddsActivity activity;
	/**
	 * Last values passed to updateProgress, -1 until a report arrives.
	 */
	private long lastDone = -1, lastTotal = -1;

	private games open(Class<? extends PokerOddsActivity> screen) {
		// create() alone runs onCreate, which is enough to reach the game object.
		activity = Robolectric.buildActivity(screen).create().get();
		return activity.game;
	}

	private PokerOddsActivity.CalculateOddsTask task() {
		return activity.new CalculateOddsTask() {
			@Override
			protected void updateProgress(long done, long total) {
				lastDone = done;
				lastTotal = total;
			}
		};
	}

	private odds calculate(games game, long maxCombinations, String board, String... hands) {
		long[] masks = new long[hands.length];
		// Hand i becomes mask i, so the result arrays index players in the same order as the
		// arguments.
		for (int i = 0; i < hands.length; i++) masks[i] = cards.SetCards(hands[i]);
		return game.Calculate(masks, cards.SetCards(board), 0, maxCombinations, task());
	}

	/** 0 or 1 for the sole winner of a river, 2 for a tie. */
	private int showdown(games game, String board, String hand1, String hand2) {
		// A full board leaves one combination, and the limit of 1000 only needs to exceed it.
		odds o = calculate(game, 1000, board, hand1, hand2);
		assertEquals(1, o.count);
		// Any other split, such as no recorded winner, maps to -1 and fails the caller's
		// assertion.
		return o.winCount[0] == 1 ? 0 : o.winCount[1] == 1 ? 1 : o.tieCount[0] == 1 && o.tieCount[1] == 1 ? 2 : -1;
	}

	@Test
	public void holdemExactOddsFromRiverAndFlop() {
		games game = open(HoldemActivity.class);
		// On this river As Ks holds a pair of kings against queen high, so player 1 wins the
		// single case.
		odds river = calculate(game, 50000, "2h 7h Kd 3c 4s", "As Ks", "Qh Jh");
		assertTrue(river.accurate);
		assertArrayEquals(new long[] {1, 0}, river.winCount);
		assertArrayEquals(new long[] {0, 1}, river.loseCount);

		odds flop = calculate(game, 50000, "2h 7h Kd", "As Ks", "Qh Jh");
		assertTrue(flop.accurate);
		// 45 unseen cards give C(45, 2) = 990 cases, fewer than 50,000, so all are enumerated and
		// the last progress report is 990 of 990.
		assertEquals(990, flop.count);
		assertEquals(BigInteger.valueOf(990), flop.possibilities);
		for (int i = 0; i < 2; i++) assertEquals(990, flop.winCount[i] + flop.tieCount[i] + flop.loseCount[i]);
		// With two players, every case player 1 wins is one player 2 loses.
		assertEquals(flop.winCount[0], flop.loseCount[1]);
		assertTrue(flop.winCount[1] > 0 && flop.winCount[0] > flop.winCount[1]);
		assertEquals(990, lastDone);
		assertEquals(990, lastTotal);
	}

	@Test
	public void holdemRankingDecidesShowdowns() {
		games game = open(HoldemActivity.class);
		// In the wheel As 2c 3h 4d 5c the ace plays low, which still beats three kings. Against 6d
		// 7h, the 3-to-7 straight is higher.
		assertEquals("wheel beats trips", 0, showdown(game, "3h 4d 5c Kc 9s", "As 2c", "Kd Kh"));
		assertEquals("six-high straight beats the wheel", 1, showdown(game, "3h 4d 5c Kc 9s", "As 2c", "6d 7h"));
		assertEquals("ace-high straight beats king-high", 0, showdown(game, "Tc Jd Qh Ks 2c", "Ad 3c", "9d 3h"));
		assertEquals("straight on the board is shared", 2, showdown(game, "5c 6d 7h 8s 9c", "2c 3d", "2h 3s"));
		assertEquals("kicker decides a pair", 0, showdown(game, "As 7c 8d 2h 3s", "Ah Kd", "Ac Qd"));
		assertEquals("fifth card decides two pairs", 1, showdown(game, "Ks Kd 7c 7d 2s", "3c 4c", "Qh 5c"));
		assertEquals("flush beats straight", 1, showdown(game, "4h 5h 6c 9h Kd", "7s 8s", "2h Jh"));
		assertEquals("full house beats flush", 0, showdown(game, "4h 5h 9c 9h Kd", "9s 4c", "2h Jh"));
		assertEquals("higher full house", 1, showdown(game, "9c 9d 4s 4d 2c", "4c 3h", "9s 2h"));
		assertEquals("quads beat full house", 0, showdown(game, "8c 8d Kh Ks 2c", "8h 8s", "Kd 2d"));
		assertEquals("straight flush beats quads", 1, showdown(game, "5h 6h 7h 7c 7d", "7s Ac", "8h 9h"));
		assertEquals("highest flush card", 0, showdown(game, "2s 5s 9s Jd Qd", "As 3s", "Ks Qs"));
	}

	@Test
	public void omahaUsesTwoHandAndThreeBoardCards() {
		games game = open(OmahaActivity.class);
		// Omaha uses exactly two hand and three board cards. Ah alone with four board hearts makes
		// no flush, so the queens win, and adding 3h makes the ace flush.
		assertEquals("one heart in hand makes no flush", 1, showdown(game, "2h 5h 8h Jh Kc", "Ah 3c 7d 9s", "Qs Qd 4c 6d"));
		assertEquals("two hearts in hand make the flush", 0, showdown(game, "2h 5h 8h Jh Kc", "Ah 3h 7d 9s", "Qs Qd 4c 6d"));

		// 3 board and 8 hand cards leave 41 unseen, so C(41, 2) = 820.
		odds flop = calculate(game, 5000, "2h 7h Kd", "As Ks 3c 4c", "Qh Jh 5d 6d");
		assertTrue(flop.accurate);
		assertEquals(820, flop.count);
	}

	@Test
	public void sampledOddsCountTheSamplesAskedForAndAreInexact() {
		games game = open(HoldemActivity.class);
		// An empty board with four known cards has C(48, 5) = 1,712,304 boards, far over 1000. So
		// 1000 are sampled and the result is marked inexact.
		odds o = calculate(game, 1000, "", "As Ks", "Qh Jh");
		assertFalse(o.accurate);
		assertEquals(1000, o.count);
		assertEquals(BigInteger.valueOf(1712304), o.possibilities);
		assertEquals(1000, o.winCount[1] + o.tieCount[1] + o.loseCount[1]);
		assertTrue(o.winCount[0] > 0 && o.winCount[1] > 0);
	}

	@Test
	public void cancelledTaskStopsTheNativeLoop() {
		games game = open(HoldemActivity.class);
		final long[] calls = {0};
		PokerOddsActivity.CalculateOddsTask task = activity.new CalculateOddsTask() {
			@Override
			protected void updateProgress(long done, long total) {
				lastDone = done;
				// Cancels on the third report. Exactly three calls in total shows the native loop
				// stops after the cancel instead of reporting again, and it returns a count of 0.
				if (++calls[0] == 3) cancel(false);
			}
		};
		odds o = game.Calculate(new long[] {cards.SetCards("As Ks"), cards.SetCards("Qh Jh")}, 0, 0, 100000, task);
		assertEquals(3, calls[0]);
		assertTrue(lastDone > 0 && lastDone < 100000);
		assertEquals(0, o.count);
	}

	@Test
	public void outsAreTheUnseenCardsThatMakeASoleWinner() {
		games game = open(HoldemActivity.class);
		game.SetCalculateOuts(true);
		odds flop = calculate(game, 50000, "2h 7h Kd", "As Ks", "Qh Jh");
		assertEquals(0, flop.playersOuts[0]);
		// Player 2's outs are the nine unseen hearts: the 13 hearts less 2h, 7h, Qh and Jh, each
		// making a flush over the kings. The leader has no outs.
		assertEquals(cards.SetCards("Ah 3h 4h 5h 6h 8h 9h Th Kh"), flop.playersOuts[1]);

		odds turn = calculate(game, 50000, "2h 7h Kd 3c", "As Ks", "Qh Jh");
		// The 3c turn changes nothing, since all nine hearts are still unseen.
		assertEquals(cards.SetCards("Ah 3h 4h 5h 6h 8h 9h Th Kh"), turn.playersOuts[1]);

		assertEquals("no outs on the river", 0, calculate(game, 50000, "2h 7h Kd 3c 5s", "As Ks", "Qh Jh").playersOuts[1]);
		assertEquals("no outs with a hand unknown", 0, calculate(game, 50000, "2h 7h Kd", "As Ks", "Qh").playersOuts[1]);
		game.SetCalculateOuts(false);
		// Outs stay 0 once turned off, although player 2 still draws to a flush on this turn.
		assertEquals("no outs unless asked", 0, calculate(game, 50000, "2h 7h Kd 2c", "As Ks", "Qh Jh").playersOuts[1]);
	}
}
