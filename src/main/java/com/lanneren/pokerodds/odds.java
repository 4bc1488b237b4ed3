/*
 * Keeps per-hand win, tie and loss tallies for a fixed number of hands, along with a running count
 * and a BigInteger total of possibilities, and formats one hand's tallies as percentages. The
 * constructor sizes every array before calling Clear to zero the tallies.
 */
package com.lanneren.pokerodds;

import java.math.BigInteger;

public class odds {
    public odds(int numberOfHands) {
        winCount = new long[numberOfHands];
        loseCount = new long[numberOfHands];
        tieCount = new long[numberOfHands];
        playersOuts = new long[numberOfHands];
        // Clear loops over winCount.length, so it must run after the arrays are allocated.
        Clear();
    }

    public void Clear() {
        count = 0;
        possibilities = BigInteger.ZERO;
        accurate = false;
        cached = false;

        for (int i = 0; i < winCount.length; i++) {
            winCount[i] = loseCount[i] = tieCount[i] = 0;
            playersOuts[i] = 0;
        }
    }

    public long GetCount() {
        return count;
    }

    public BigInteger GetTotalPossibilities() {
        return possibilities;
    }

    public String ToString(int hand) {
        double winp;
        double tiep;
        double losep;
        // Each share is taken of this hand's own total: 3 wins, 1 tie and 0 losses give 75.000,
        // 25.000 and 0.000. If all three tallies are zero, the result is NaN.
        winp = (double)winCount[hand] / (winCount[hand] + tieCount[hand] + loseCount[hand]) * 100.0;
        tiep = (double)tieCount[hand] / (winCount[hand] + tieCount[hand] + loseCount[hand]) * 100.0;
        losep = (double)loseCount[hand] / (winCount[hand] + tieCount[hand] + loseCount[hand]) * 100.0;
        // Passing '%' through %c puts a literal percent sign after each number.
        String result = String.format("Win: %3.3f%c Tie: %3.3f%c Lose: %3.3f%c", winp, '%', tiep, '%', losep, '%');
        return result;
    }
    public long[] winCount;
    public long[] loseCount;
    public long[] tieCount;
    public long[] playersOuts;
    public long count;
    public BigInteger possibilities;
    public boolean accurate;
    public boolean cached;
}
