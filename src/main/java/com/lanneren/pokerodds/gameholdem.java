/*
 * Texas hold'em variant of games, with two hole cards per hand and a five-card board, sizes the
 * shared possible-deal count relies on. It builds a cardcache with 0L as its last argument. Both
 * odds methods call the native routines with game type 0 and collect win, tie and lose counts and
 * outs per player into a fresh odds sized to the number of hands.
 */
package com.lanneren.pokerodds;

import android.content.Context;

public class gameholdem extends games {
	private final static String TAG = gameholdem.class.getSimpleName();

	public gameholdem(Context context, long appver)
	{
		super(appver);
		cache = new cardcache(context, appver, 0L);
	}
	
	@Override
	protected int GetNumberOfCardsPerHand() { return 2; }
	
	@Override
	protected int GetNumberOfCardsPerBoard() { return 5; }
	
	@Override
	public odds CalculateBruteForce(
			long[] _inputHands, long _inputBoard, 
			long _inputDiscard, long _numberOfPossibleHands) {
		
		odds result = new odds(_inputHands.length);

        // A false return means the run was stopped: its counts are dropped.
        if (!calculateBruteForce(0,_inputHands.length,_inputHands,
        		_inputBoard, _inputDiscard,
        		result.winCount,result.tieCount,result.loseCount,result.playersOuts,_numberOfPossibleHands))
        {
			MyLog.i(TAG,"calculateBruteForce failed");
			result.Clear();
		}
		return result;
	}

	@Override
	public odds CalculateMonteCarlo(
			long[] _inputHands, long _inputBoard, 
			long _inputDiscard, long _numSamples)
	{
		odds result = new odds(_inputHands.length);

        // Same rule as the brute-force path: a false return from the sampler discards whatever
        // counts it left.
        if (!calculateMonteCarlo(0,_inputHands.length,_inputHands,
        		_inputBoard, _inputDiscard,
        		result.winCount,result.tieCount,result.loseCount,result.playersOuts,_numSamples))
        {
			MyLog.i(TAG,"calculateMonteCarlo failed");
			result.Clear();
		}
		return result;
	}
}
