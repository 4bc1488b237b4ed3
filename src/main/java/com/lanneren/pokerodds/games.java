/*
 * Base for the poker variants. Calculate works out win, tie and lose counts for hands, a board and
 * discards, all given as card masks. It stores the inputs and the progress task in fields, counts
 * the possible deals from the sizes the subclass reports, and asks the cache first. On a miss it
 * runs brute force over every deal when that count is within maxCombinations, otherwise Monte
 * Carlo sampling, both reached through the subclass overrides of the native calls. It then stores
 * any non-empty result; progress_callback relies on the task set by Calculate.
 */
package com.lanneren.pokerodds;

import java.math.BigInteger;

public class games {
	private final static String TAG = games.class.getSimpleName();
	
	public games(long appver)
	{
		appVer=appver;
	}

	/**
	 * Subclasses return their hand and board sizes here, and CalculateNumberOfPossibleHands uses
	 * them to count the missing cards.
	 */
	protected int GetNumberOfCardsPerHand() { return 0; }
	protected int GetNumberOfCardsPerBoard() { return 0; }

	protected BigInteger numberOfPossibleHands = BigInteger.ZERO;
	
	protected long compareCount = 0;
	protected long inputBoard = 0;
	protected long inputDiscard = 0;
	protected long[] inputHands;
	protected boolean calculateOuts=false;
	protected long[] playersOuts=null;
	
	
	protected PokerOddsActivity.CalculateOddsTask task;
	protected long appVer=0;
	protected cardcache cache = null;
	
	public void SetCalculateOuts(boolean b)
	{
		calculateOuts=b;
	}


	public odds CalculateBruteForce(long[] _inputHands, long _inputBoard, long _inputDiscard, long _numberOfPossibleHands) {
		return new odds(1);
	}


	public odds CalculateMonteCarlo(long[] _inputHands, long _inputBoard, long _inputDiscard, long numSamples) {
		return new odds(1);
	}


	/**
	 * The task t must be non-null whenever the cache misses, since it is told 0, 0 progress before
	 * a fresh run and progress_callback reads it afterwards.
	 */
	public odds Calculate(long[] _inputHands, long _inputBoard, long _inputDiscard,
                          long maxCombinations,
						  PokerOddsActivity.CalculateOddsTask t)
	{
		inputHands = _inputHands;
		inputBoard = _inputBoard;
		inputDiscard = _inputDiscard;
		task = t;
		
		numberOfPossibleHands = CalculateNumberOfPossibleHands(inputHands, inputBoard, inputDiscard);
		
		odds result=null;
		
		if (cache != null)
		{
			result = cache.GetCachedResult(_inputHands, _inputBoard, _inputDiscard, maxCombinations);
			// GetCachedResult is expected to return an odds even on a miss; a count of 0 is taken
			// as no cached entry and leads to a fresh run.
			if (result.count==0)
			{
				MyLog.i(TAG,"GetCachedResult returned false");
				result.Clear();
				result=null;
			}
			else
			{
				MyLog.i(TAG,"GetCachedResult returned true");
			}
		}
		else
		{
			MyLog.i(TAG, "cache not created ...");
		}
		
		if (result == null)
		{
			task.updateProgress(0,0);
			
			// maxCombinations also becomes the Monte Carlo sample count; a deal count equal to the
			// limit still goes to brute force.
			if (numberOfPossibleHands.compareTo(BigInteger.valueOf(maxCombinations)) == 1)
			{
				// true if numberOfPossibleHands > maxCombinations
				result = CalculateMonteCarlo(_inputHands, _inputBoard, _inputDiscard,
						maxCombinations);
				result.accurate = false;
			}
			else
			{
				result = CalculateBruteForce(_inputHands, _inputBoard, _inputDiscard,
						numberOfPossibleHands.longValue());
				result.accurate = true;
			}
			
			for (int i=0;i<_inputHands.length;i++)
			{
				MyLog.i(TAG,"win: " + result.winCount[i] + " tie: " + result.tieCount[i] + " lose: " + result.loseCount[i]);
			}
	
			result.possibilities = numberOfPossibleHands;
			
			// The sum of player 0's win, tie and lose counts stands for the number of deals
			// evaluated.
			result.count = result.winCount[0] + result.tieCount[0] + result.loseCount[0];
			
			// A stopped run has no counts and is not stored.
			if (cache != null && result.count != 0)
			{
				cache.AddToCache(_inputHands, result.playersOuts, _inputBoard, _inputDiscard, result);
			}
			else
			{
				MyLog.i(TAG, "cache not created ...");
			}
		}
		else
		{
			// restore this from cache
			result.possibilities = numberOfPossibleHands;
		}
		
		return result;
	}


	/**
	 * Multiplies the ways to finish the board by the ways to finish each hand in turn from the
	 * cards still left. For hold'em with hands {Ah Kd, empty}, no board and no discards, there are
	 * 50 unseen cards: choose(50,5) = 2118760 boards, then choose(45,0) = 1 for the first hand and
	 * choose(45,2) = 990 for the second, 2097572400 in all.
	 */
	public BigInteger CalculateNumberOfPossibleHands(long[] _inputHands, long _inputBoard, long _inputDiscard)
	{
		BigInteger possibleHands = BigInteger.ZERO;

		int[] sizeHands = new int[_inputHands.length];
		int sizeBoard = cards.GetNumberOfCards(_inputBoard);

		int sizeDiscard = cards.GetNumberOfCards(_inputDiscard);

		long allCards = _inputBoard;
		long numberOfKnowns = sizeBoard;

		for (int i =0;i<_inputHands.length;i++)
		{
			sizeHands[i] = cards.GetNumberOfCards(_inputHands[i]);
			numberOfKnowns += sizeHands[i];
			allCards |= _inputHands[i];
		}

		long n = 52 - (sizeDiscard + numberOfKnowns);
		long k = GetNumberOfCardsPerBoard() - (sizeBoard);
		long choices = cards.choose(n,k);
		possibleHands = BigInteger.valueOf(choices);

		for (int i=0;i<_inputHands.length;i++)
		{
			// Cards taken by the previous step leave the pool before this hand's missing cards are
			// chosen.
			n -= k;
			k = GetNumberOfCardsPerHand() - (sizeHands[i]);

			choices = cards.choose(n,k);
			possibleHands = possibleHands.multiply(BigInteger.valueOf(choices));
		}

		// DEBUG check for duplicates
		if (numberOfKnowns != cards.GetNumberOfCards(allCards)) {
			System.out.format("\nERROR: duplicate cards ... %d : %d\n\n", numberOfKnowns, cards.GetNumberOfCards(allCards));
			possibleHands = BigInteger.ZERO; // set to zero so it fails later
		}

		return possibleHands;
	}
	
	
	/**
	 * Returns false once the task is cancelled, without reporting progress; otherwise it forwards
	 * x and y to the task and returns true.
	 */
	public boolean progress_callback(int x, int y)
	{
		if (task.isCancelled())
		{
			MyLog.i(TAG,"was cancelled");
			return false;
		}
        
        task.updateProgress(x,y);
        return true;
	}


	/**
	 * gameType is 0 for hold'em and 1 for Omaha, as the subclasses pass it. Results come back
	 * through the count and outs arrays, which the callers read afterwards.
	 */
	protected native boolean calculateBruteForce(long gameType,
                                                 long _numPlayers,
                                                 long[] _inputHands,
                                                 long _inputBoard,
                                                 long _inputDiscard,
                                                 long[] winCount,
                                                 long[] tieCount,
                                                 long[] loseCount,
                                                 long[] playersOuts,
                                                 long numberOfPossibleHands);

    protected native boolean calculateMonteCarlo(long gameType, long _numPlayers, long[] _inputHands, long _inputBoard, long _inputDiscard, long[] winCount, long[] tieCount, long[] loseCount, long[] playersOuts, long _numSamples);
}
