/*
 * Static helpers for cards kept as bits of a long. Each card is bit face + 13*suit, with faces ace
 * to king as 0..12 and suits spades, clubs, hearts, diamonds as 0..3, so the ace of spades is bit
 * 0 and the king of diamonds is bit 51. Text such as "Ah Kd" is parsed into such a mask, and masks
 * are turned back into text, counted or filled with random cards. A handtype is described in
 * words. choose counts deals for the odds code, and one shared Random serves every random draw.
 */
package com.lanneren.pokerodds;

import java.util.Random;

public class cards {
	private final static String TAG = cards.class.getSimpleName();
	private static Random myrandom = new Random();

	public static long choose (long n, long k)
	{
		// Binomial coefficient n over k. The table covers the sizes poker needs, e.g. 52 over 5
		// = 2598960; other cases recurse. n < k, including a negative n, gives 0.
		long result = n;
		
		if (n < k)
		{
			result = 0;
		}
		else if (k == 0 || k == n)
		{
			result = 1;
		}
		else if (n == 0)
		{
			result = 0;
		}
		else if (k == 1)
		{
			// Choosing one of n gives n, already held in result.
			;
		}
		else if (n==52 && k==5)
		{
			result = 2598960L;
		}
		else if (n==51 && k==5)
		{
			result = 2349060L;
		}
		else if (n==50 && k==5)
		{
			result = 2118760L;
		}
		else if (n==49 && k==5)
		{
			result = 1906884L;
		}
		else if (n==48 && k==5)
		{
			result = 1712304L;
		}
		else if (n==51 && k==4)
		{
			result = 249900L;
		}
		else if (n==50 && k==4)
		{
			result = 230300L;
		}
		else if (n==49 && k==4)
		{
			result = 211876L;
		}
		else if (n==48 && k==4)
		{
			result = 194580L;
		}
		else if (n==47 && k==4)
		{
			result = 178365L;
		}
		else if (n==50 && k==3)
		{
			result = 19600L;
		}
		else if (n==49 && k==3)
		{
			result = 18424L;
		}
		else if (n==48 && k==3)
		{
			result = 17296L;
		}
		else if (n==47 && k==3)
		{
			result = 16215L;
		}
		else if (n==46 && k==3)
		{
			result = 15180L;
		}
		else if (n==49 && k==2)
		{
			result = 1176L;
		}
		else if (n==48 && k==2)
		{
			result = 1128L;
		}
		else if (n==47 && k==2)
		{
			result = 1081L;
		}
		else if (n==46 && k==2)
		{
			result = 1035L;
		}
		else if (n==45 && k==2)
		{
			result = 990L;
		}
		else
		{
			// Pascal's rule with no memo, so each call outside the table splits in two:
			// choose(5,2) = choose(4,1) + choose(4,2) = 4 + (3 + (2 + 1)) = 10, with the table
			// rows ending the recursion early for the common deck sizes.
			result = choose(n-1,k-1) + choose(n-1,k);
		}
		
		return result;
	}
	
	/**
	 * Each kicker entry goes to GetCardString, which names only the highest bit of its argument,
	 * so each entry is expected to hold one card. quad, set and the pairs go to GetCardFaceString,
	 * where any card of the face is enough. UNKNOWN_TYPE, or any type without a branch, keeps
	 * "Unknown".
	 */
	public static String GetHandStr(handtype ht)
	{
		String result = "Unknown";
		if (ht.type == handtype.HANDS.STRAIGHT_FLUSH)
		{
			result = "Straight Flush";
			result += " - " + GetCardString(ht.kicker[0]) + " " + GetCardString(ht.kicker[1])+ " " + GetCardString(ht.kicker[2])+ " " + GetCardString(ht.kicker[3])+ " " + GetCardString(ht.kicker[4]);
		}
		else if (ht.type == handtype.HANDS.FOUR_OF_A_KIND)
		{
			result = "Four of a Kind";
			result += " - " + GetCardFaceString(ht.quad) + "'s with a " + GetCardString(ht.kicker[0]);
		}
		else if (ht.type == handtype.HANDS.FULL_HOUSE)
		{
			result = "Full House";
			// A full house reads its pair from highpair; lowpair is not shown for this type.
			result += " - " + GetCardFaceString(ht.set) + "'s full of " + GetCardFaceString(ht.highpair) + "'s";
		}
		else if (ht.type == handtype.HANDS.FLUSH)
		{
			result = "Flush";
			result += " - " + GetCardString(ht.kicker[0]) + " " + GetCardString(ht.kicker[1])+ " " + GetCardString(ht.kicker[2])+ " " + GetCardString(ht.kicker[3])+ " " + GetCardString(ht.kicker[4]);
		}
		else if (ht.type == handtype.HANDS.STRAIGHT)
		{
			result = "Straight";
			result += " - " + GetCardString(ht.kicker[0]) + " " + GetCardString(ht.kicker[1])+ " " + GetCardString(ht.kicker[2])+ " " + GetCardString(ht.kicker[3])+ " " + GetCardString(ht.kicker[4]);
		}
		else if (ht.type == handtype.HANDS.THREE_OF_A_KIND)
		{
			result = "Three of a Kind";
			result += " - " + GetCardFaceString(ht.set) + "'s with a " + GetCardString(ht.kicker[0]) + " and a " + GetCardString(ht.kicker[1]);
		}
		else if (ht.type == handtype.HANDS.TWO_PAIRS)
		{
			result = "Two Pairs";
			result += " - " + GetCardFaceString(ht.highpair) + "'s and " + GetCardFaceString(ht.lowpair) + "'s with a " + GetCardString(ht.kicker[0]);
		}
		else if (ht.type == handtype.HANDS.PAIR)
		{
			result = "Pair";
			result += " - " + GetCardFaceString(ht.highpair) + "'s with a " + GetCardString(ht.kicker[0]) + " and " + GetCardString(ht.kicker[1]) + " and " + GetCardString(ht.kicker[2]);
		}
		else if (ht.type == handtype.HANDS.HIGH_CARD)
		{
			result = "High Card";
			result += " - " + GetCardString(ht.kicker[0]) + " " + GetCardString(ht.kicker[1])+ " " + GetCardString(ht.kicker[2])+ " " + GetCardString(ht.kicker[3])+ " " + GetCardString(ht.kicker[4]);

		}
		return result;
	}
	
	/**
	 * face is an index 0..12; this counts the suits holding it by testing bits face, face+13,
	 * face+26 and face+39.
	 */
	public static int GetNumberOfFaceCard(long hand, long face)
	{
		int count = 0;

		for (int i=0;i<4;i++)
		{
			
			if ((hand & (1L << (face + 13L*i))) != 0)
			{
				count++;
			}
		}
		
		return count;
	}
	
	public static String GetCardFaceString(long c)
	{
		String result = "";
		// Builds a mask with bits 0, 13, 26 and 39, which is the ace in all four suits; each left
		// shift moves it to the next face, so step i tests face i in any suit.
		long mask = 0x01L;
		mask |= mask << 13;
		mask |= mask << 13;
		mask |= mask << 13;

		for (int i=0;i<13;i++)
		{
			if ((c & mask) != 0x00)
			{
				if (i==0)
				{
					result += "A";
				}
				else if (i==1)
				{
					result += "2";
				}
				else if (i==2)
				{
					result += "3";
				}
				else if (i==3)
				{
					result += "4";
				}
				else if (i==4)
				{
					result += "5";
				}
				else if (i==5)
				{
					result += "6";
				}
				else if (i==6)
				{
					result += "7";
				}
				else if (i==7)
				{
					result += "8";
				}
				else if (i==8)
				{
					result += "9";
				}
				else if (i==9)
				{
					result += "T";
				}
				else if (i==10)
				{
					result += "J";
				}
				else if (i==11)
				{
					result += "Q";
				}
				else if (i==12)
				{
					result += "K";
				}
				else
				{
					result+="????";
				}
				// Only the lowest face present is named, so a mask holding both an ace and a king
				// gives "A", and an empty mask gives "".
				break;
			}
			mask <<= 1;
		}

		return result;
	}
	
	public static String GetCardStrings(long c)
	{
		String result = "";
		
		// Scanning from bit 51 downward lists diamonds first, king down to ace within each suit,
		// each card followed by a space, including a trailing one.
		long mask = 0x0008000000000000L;
		
		for (int i=0;i<52;i++)
		{
			if ((c & mask) != 0x00)
			{
				result += GetCardString(mask);
				result += " ";
			}
			mask >>>= 1;
		}
		
		return result;
	}
	
	public static String GetCardString(long c)
	{
		String result = "";
		int i=0;
		long mask = 0x0008000000000000L;
		
		// The scan stops at the highest set bit, so a mask with several cards is named by that
		// card only; i counts the shifts down from bit 51.
		for (i=0;i<52;i++)
		{
			if (result != "") return "FAIL";
			if ((c & mask) != 0x00)
			{
					break;
			}
			mask >>>= 1;
		}
		
		i = 51 - i; // invert to use standard values
		
		// For example, i = 16 after the scan becomes bit 35, suit 35/13 = 2 (hearts) and face
		// 35%13 = 9, printed "Th". With no bit among 0..51 set, i ends at 52, the index becomes
		// -1, and the text is "????s".
		int suit = i/13;
		int face = i%13;
		
		if (face == 0)
		{
			result += "A";
		}
		else if (face == 1)
		{
			result += "2";
		}
		else if (face == 2)
		{
			result += "3";
		}
		else if (face == 3)
		{
			result += "4";
		}
		else if (face == 4)
		{
			result += "5";
		}
		else if (face == 5)
		{
			result += "6";
		}
		else if (face == 6)
		{
			result += "7";
		}
		else if (face == 7)
		{
			result += "8";
		}
		else if (face == 8)
		{
			result += "9";
		}
		else if (face == 9)
		{
			result += "T";
		}
		else if (face == 10)
		{
			result += "J";
		}
		else if (face == 11)
		{
			result += "Q";
		}
		else if (face == 12)
		{
			result += "K";
		}
		else
		{
			result += "????";
		}
		
		if (suit == 0)
		{
			result += "s";
		}
		else if (suit == 1)
		{
			result += "c";
		}
		else if (suit == 2)
		{
			result += "h";
		}
		else
		{
			result += "d";
		}
		
		return result;
	}
	
	/**
	 * Only the first two characters are read, face then suit, in either case. A character that
	 * matches no case leaves 0, meaning ace or spades, and a string shorter than two characters
	 * throws from charAt. For "Th", face is 9, suit is 2, v = 35 and the mask is 1L << 35.
	 */
	public static long GetCardMask(String c)
	{
		long mask = 0x0000000000000001L;
				
		int face = 0;
		int suit = 0;
		
		switch (c.charAt(0))
		{
		case 'A':
		case 'a':
			face = 0; break;
		case '2':
			face = 1; break;
		case '3':
			face = 2; break;
		case '4':
			face = 3; break;
		case '5':
			face = 4; break;
		case '6':
			face = 5; break;
		case '7':
			face = 6; break;
		case '8':
			face = 7; break;
		case '9':
			face = 8; break;
		case 't':
		case 'T':
			face = 9; break;
		case 'j':
		case 'J':
			face = 10; break;
		case 'q':
		case 'Q':
			face = 11; break;
		case 'k':
		case 'K':
			face = 12; break;
		}
		
		switch (c.charAt(1))
		{
		case 's':
		case 'S':
			suit = 0; break;
		case 'c':
		case 'C':
			suit = 1; break;
		case 'h':
		case 'H':
			suit = 2; break;
		case 'd':
		case 'D':
			suit = 3; break;
		}
		
		int v = face + suit*13;
		
		mask <<= v;

		return mask;
	}
	
	public static long SetCards(String c_str)
	{
		// Same as AddCard on an empty mask: "Ah Kd" gives bits 26 and 51.
		return AddCard(c_str,0x00);
	}
	
	/**
	 * Splits on single spaces and ORs each token's mask into input, so a card that is already
	 * present just stays set. A leading or doubled space yields an empty token, and its charAt(0)
	 * throws.
	 */
	public static long AddCard(String c_str, long input)
	{
		String c = "";
		for (int i =0;i<c_str.length();i++)
		{
			if (c_str.charAt(i) == ' ')
			{
				input|=GetCardMask(c);
				c="";
			}
			else
			{
				c += c_str.charAt(i);
			}
		}
		
		// Adds the last token, which has no space after it; after a trailing space c is empty and
		// nothing is added.
		if (c != "")
		{
			input|=GetCardMask(c);
		}
		
		return input;
	}
	
	/**
	 * Draws size distinct cards by rejection: a random bit is redrawn while it is already in used
	 * or among the cards drawn so far. The loop ends only if enough cards are free, so size plus
	 * the cards in used must not exceed 52.
	 */
	public static long GetRandomHand(long used, int size)
	{
		long result = 0x00;
		
		for (int i=0;i<size;i++)
		{
			long mask = 0x00;
			do
			{
				mask = 1L << myrandom.nextInt(52);	
			} while (((used | result) & mask) != 0x00);
			result |= mask;
		}
		
		return result;
	}
	 
	public static long GetRandomHandFromBox(long used, int size, int boxIndex)
	{
		long result = 0x00;
		
		return result;
	}
	
	/**
	 * Returns the single-card mask of face in the first suit that holds it, checking spades,
	 * clubs, hearts, then diamonds, or 0 if no suit has it.
	 */
	private static long GetCardOfFace(int face, long hand)
	{
		
		for (int s=0;s<4;s++)
		{
			long mask = 1L << (s*13 + face);
			if ((hand & mask ) != 0x00)
				return mask;
		}
		
		return 0x00;
	}
	
	public static int GetNumberOfCards(long hand)
	{
		int count = 0;
		// Only bits 51 down to 0 are counted; any higher bits of hand are ignored.
		long mask = 0x0008000000000000L;

		while (mask != 0)
		{
			if ((mask & hand) != 0) { count++; }
			mask >>>= 1;
		}
		return count;
	}

	public static double CalculateMarginOfError(long count)
	{ // * 100.0 for percentage
		// The margin shrinks with the square root of the sample count: 10000 samples give 1.15 /
		// 100 * 100 = 1.15, and a count of 0 gives infinity.
		return (1.15 / Math.sqrt(count)) * 100.0;
	}
}
