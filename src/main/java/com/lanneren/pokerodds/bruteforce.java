package com.lanneren.pokerodds;

/**
 * Produces one hand per call: a combination of numberOfNeededCards of the 52 cards, as a bit mask
 * where card n is bit n, in increasing index order. The counters keep their place between calls,
 * so no hand repeats until clear().
 */
public class bruteforce {
	// Card indices of the next hand to try, kept in increasing order so
	// that every combination of cards is visited once.
	private int counter[] = new int[5];
	// The card bits of the next hand to try.
	private long card_result[] = new long[5];
	// The number of cards each generated hand needs.
	private int numberOfNeededCards = 0;

	/** The Constructor */
	public bruteforce(int num) {
		// Reset the counters to their starting positions.
		this.clear();

		// Expects 1 to 5. With 0, every counter is parked and only 0 is ever returned.
		numberOfNeededCards = num; 
		
		// Park the counters of the cards that are not needed.
		this.updateCounters();
	}

	public void clear() {
		for (int i=0; i<5; i++)
			counter[i] = i;
	}

	/** Parks the counters beyond the needed number of cards at 52,
	 * so that their loops never run.
	 */
	private void updateCounters() {
		// For example, with 2 needed cards, counters 2, 3 and 4 are set to 52.
		for (int i=5-numberOfNeededCards; i>0; i--)
			counter[5-i] = 52;
	}


	/** Returns the next hand that shares no card with usedCards,
	 * represented as bits, or 0 when all combinations are used up. */
	public long GetNextHand(long usedCards) {
		// This should be reset each time.
		for (int i=0; i<5; i++)
			card_result[i] = 0x0;

		// Needed again because clear() and the restarts below can set parked counters back under
		// 52.
		this.updateCounters();

		// Loop until all of the counters are used up
		while (counter[0]<52) {

			// Set the card
			card_result[0] = 0x1L<<counter[0];

			while (counter[1]<52) {

				card_result[1] = 0x1L<<counter[1];
				
				while (counter[2]<52) {
					card_result[2] = 0x1L<<counter[2];

					while (counter[3]<52) {
						card_result[3] = 0x1L<<counter[3];

						while (counter[4]<52) {
							card_result[4] = 0x1L<<counter[4];
							// Advanced before returning, so the next call resumes after this hand.
							counter[4]++;
							this.updateCounters();
							// If the hand contains none of the used cards,
							// return it.  Otherwise continue counting.
							long result = card_result[0] | card_result[1] | card_result[2] | 
							card_result[3] | card_result[4];
							if (numberOfNeededCards == 5 && (result&usedCards) == 0x0L) {
								return result;
							}
						}
						counter[3]++;
						counter[4] = counter[3]  + 1;
						this.updateCounters();
						long result = card_result[0] | card_result[1] | card_result[2] | 
						card_result[3] | card_result[4];
						// card_result[3] still holds the card from before the increment, so this
						// is the hand just finished. Unused deeper slots stay 0.
						if (numberOfNeededCards == 4 && (result&usedCards) == 0x0L) {
							return result;
						}
					}
					counter[2]++;
					counter[3] = counter[2] + 1;
					counter[4] = counter[3] + 1;
					this.updateCounters();
					long result = card_result[0] | card_result[1] | card_result[2] | 
					card_result[3] | card_result[4];
					if (numberOfNeededCards == 3 && (result&usedCards) == 0x0L) {
						return result;
					}
				}
				counter[1]++;
				counter[2] = counter[1] + 1;
				counter[3] = counter[2] + 1;
				counter[4] = counter[3] + 1;
				this.updateCounters();
				long result = card_result[0] | card_result[1] | card_result[2] | 
				card_result[3] | card_result[4];
				if (numberOfNeededCards == 2 && (result&usedCards) == 0x0L) {
					return result;
				}
			}
			counter[0]++;
			// Each lower counter restarts just above the one before it, keeping indices increasing
			// so no set is visited twice.
			counter[1] = counter[0] + 1;
			counter[2] = counter[1] + 1;
			counter[3] = counter[2] + 1;
			counter[4] = counter[3] + 1;
			this.updateCounters();
			long result = card_result[0] | card_result[1] | card_result[2] | 
			card_result[3] | card_result[4];
			if (numberOfNeededCards == 1 && (result&usedCards) == 0x0L) {
				return result;
			}
		}

		// Every combination is used up; later calls keep returning 0 until clear().
		return 0x0;
	}
}
