/*
 * Holds a classified hand: its type, listed strongest first after UNKNOWN_TYPE, card masks for the
 * quad, set and pairs, and five kickers, all zero until filled.
 */
package com.lanneren.pokerodds;

public class handtype {
	public static enum HANDS {
		UNKNOWN_TYPE,
		STRAIGHT_FLUSH,
		FOUR_OF_A_KIND,
		FULL_HOUSE,
		FLUSH,
		STRAIGHT,
		THREE_OF_A_KIND,
		TWO_PAIRS,
		PAIR,
		HIGH_CARD}; 
	
	public HANDS type;
	public long quad;
	public long set;
	public long highpair;
	public long lowpair;
	
	public long[] kicker;
	
	handtype()
	{
		kicker = new long[5];
		
		kicker[0] = kicker[1] = kicker[2] = kicker[3] = kicker[4] = 0;
		type = HANDS.UNKNOWN_TYPE;
		quad = set = highpair = lowpair = 0;
	}

}
