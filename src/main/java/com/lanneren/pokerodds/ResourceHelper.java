/*
 * Maps a card number to the Android drawable resource ID of that card's image. Numbers 1 through
 * 52 each select their own card_N drawable, and any other number selects the card back image, so a
 * caller can show a face-down card by passing an out-of-range value.
 */
package com.lanneren.pokerodds;

/**
 * The class holds no fields, so the result depends only on the argument and any instance gives the
 * same answer.
 */
public class ResourceHelper {
	/**
	 * For example, 7 returns R.drawable.card_7, while 0, -1 or 53 return R.drawable.card_back.
	 */
	public int GetCardImage(int cardNumber) {
		int mCard;
		
		// Each case assigns and then breaks; without the break, control would fall through and
		// overwrite the ID with the next card's.
		switch (cardNumber) {
		case 1:
			mCard = R.drawable.card_1;
			break;
		case 2:
			mCard = R.drawable.card_2;
			break;
		case 3:
			mCard = R.drawable.card_3;
			break;
		case 4:
			mCard = R.drawable.card_4;
			break;
		case 5:
			mCard = R.drawable.card_5;
			break;
		case 6:
			mCard = R.drawable.card_6;
			break;
		case 7:
			mCard = R.drawable.card_7;
			break;
		case 8:
			mCard = R.drawable.card_8;
			break;
		case 9:
			mCard = R.drawable.card_9;
			break;
		case 10:
			mCard = R.drawable.card_10;
			break;
		case 11:
			mCard = R.drawable.card_11;
			break;
		case 12:
			mCard = R.drawable.card_12;
			break;
		case 13:
			mCard = R.drawable.card_13;
			break;
		case 14:
			mCard = R.drawable.card_14;
			break;
		case 15:
			mCard = R.drawable.card_15;
			break;
		case 16:
			mCard = R.drawable.card_16;
			break;
		case 17:
			mCard = R.drawable.card_17;
			break;
		case 18:
			mCard = R.drawable.card_18;
			break;
		case 19:
			mCard = R.drawable.card_19;
			break;
		case 20:
			mCard = R.drawable.card_20;
			break;
		case 21:
			mCard = R.drawable.card_21;
			break;
		case 22:
			mCard = R.drawable.card_22;
			break;
		case 23:
			mCard = R.drawable.card_23;
			break;
		case 24:
			mCard = R.drawable.card_24;
			break;
		case 25:
			mCard = R.drawable.card_25;
			break;
		case 26:
			mCard = R.drawable.card_26;
			break;
		case 27:
			mCard = R.drawable.card_27;
			break;
		case 28:
			mCard = R.drawable.card_28;
			break;
		case 29:
			mCard = R.drawable.card_29;
			break;
		case 30:
			mCard = R.drawable.card_30;
			break;
		case 31:
			mCard = R.drawable.card_31;
			break;
		case 32:
			mCard = R.drawable.card_32;
			break;
		case 33:
			mCard = R.drawable.card_33;
			break;
		case 34:
			mCard = R.drawable.card_34;
			break;
		case 35:
			mCard = R.drawable.card_35;
			break;
		case 36:
			mCard = R.drawable.card_36;
			break;
		case 37:
			mCard = R.drawable.card_37;
			break;
		case 38:
			mCard = R.drawable.card_38;
			break;
		case 39:
			mCard = R.drawable.card_39;
			break;
		case 40:
			mCard = R.drawable.card_40;
			break;
		case 41:
			mCard = R.drawable.card_41;
			break;
		case 42:
			mCard = R.drawable.card_42;
			break;
		case 43:
			mCard = R.drawable.card_43;
			break;
		case 44:
			mCard = R.drawable.card_44;
			break;
		case 45:
			mCard = R.drawable.card_45;
			break;
		case 46:
			mCard = R.drawable.card_46;
			break;
		case 47:
			mCard = R.drawable.card_47;
			break;
		case 48:
			mCard = R.drawable.card_48;
			break;
		case 49:
			mCard = R.drawable.card_49;
			break;
		case 50:
			mCard = R.drawable.card_50;
			break;
		case 51:
			mCard = R.drawable.card_51;
			break;
		case 52:
			mCard = R.drawable.card_52;
			break;
		// Catching every unlisted value here means mCard is always assigned before the return,
		// which Java requires, and no input makes the method throw.
		default:
			mCard = R.drawable.card_back;
			break;
		}
		
		// The value is a resource ID, not the image itself; the caller must resolve it through the
		// app's resources or an image view.
		return mCard;
	}
}
