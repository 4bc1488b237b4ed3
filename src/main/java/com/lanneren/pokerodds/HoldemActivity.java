/*
 * Supplies the Hold'em settings and the eighteen player card buttons on top of the shared
 * PokerOddsActivity screen. It adds its layout to the base view flipper, creates the game object,
 * and maps each button to a slot in the inherited guiCards array. Player buttons use slots 10 to
 * 27, and index i of allButtons always reads guiCards[i + 10]. A button click stores its slot in
 * currentGuiCardIndex before the card picker is opened. UpdateGUI and SetCardButtonStatus run the
 * base version first and then apply the same change to every player button.
 */
package com.lanneren.pokerodds;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class HoldemActivity extends PokerOddsActivity
{
	private static final String TAG = "HoldemActivity";

	/**
	 * Ten board-side slots (0 to 9) plus nine players with two cards each gives 10 + 18 = 28.
	 */
	protected static final int MAX_NUMBER_OF_GUICARDS = 28;

	/**
	 * There are nine players with two buttons each; the resource ids are filled in onCreate in
	 * player order.
	 */
	private int[] allButtons = new int[18];
	
	/**
	 * The name differs from the main menu's PokerPrefsFile, so Hold'em settings are stored
	 * separately.
	 */
	protected String GetPrefsName()
	{
		return "PokerPrefsFile_Holdem";
	}

	/**
	 * The base class asks for these combination limits. The default of 50000 lies between 1000 and
	 * 200000, and all three are multiples of the 1000 step.
	 */
	protected long GetDefaultMinCombinations()
	{
		return 1000;
	}

	protected long GetDefaultCombinations()
	{
		return 50000;
	}

	protected long GetDefaultMaxCombinations()
	{
		return 200000;
	}
	
	protected long GetStepSize()
	{
		return 1000;
	}

	protected int GetGameTitleStringId()
	{
		return R.string.holdem_poker;
	}

	/**
	 * Hold'em holds nothing of its own that needs releasing.
	 */
	protected void ReleaseResouces()
	{
	}

	public void onCreate(Bundle savedInstanceState)
	{
		// The array is created before super.onCreate so that it already exists if the base setup
		// touches guiCards.
		guiCards = new int[MAX_NUMBER_OF_GUICARDS];
		super.onCreate(savedInstanceState);
		
		// The Hold'em layout goes in at child VIEW_BOARD of vf, the same index passed to SetView.
		vf.addView(View.inflate(this, R.layout.holdem, null), VIEW_BOARD);
		
		SetView(VIEW_BOARD);

		// Create the game
		game = new gameholdem(this, appVer);

		// Get access to buttons
		allButtons[0] = R.id.player1Card1;
		allButtons[1] = R.id.player1Card2;
		allButtons[2] = R.id.player2Card1;
		allButtons[3] = R.id.player2Card2;
		allButtons[4] = R.id.player3Card1;
		allButtons[5] = R.id.player3Card2;
		allButtons[6] = R.id.player4Card1;
		allButtons[7] = R.id.player4Card2;
		allButtons[8] = R.id.player5Card1;
		allButtons[9] = R.id.player5Card2;
		allButtons[10] = R.id.player6Card1;
		allButtons[11] = R.id.player6Card2;
		allButtons[12] = R.id.player7Card1;
		allButtons[13] = R.id.player7Card2;
		allButtons[14] = R.id.player8Card1;
		allButtons[15] = R.id.player8Card2;
		allButtons[16] = R.id.player9Card1;
		allButtons[17] = R.id.player9Card2;
		
		// This must run after allButtons is filled, because the UpdateGUI override looks up a view
		// for each stored id.
		UpdateGUI();
	}
	
	public void clearData()
	{
		// The base reset runs first, then all 28 slots are set to 0, including the ten slots below
		// the player range.
		super.clearData();
		
		// Set up game hands
		for(int i = 0; i < MAX_NUMBER_OF_GUICARDS; ++i)
			guiCards[i] = 0;
	}

	// Player hand cards occupy gui card slots 10 to 27
	public void OnClickPlayer1Card1(View v)
	{
		// Each handler records its fixed slot before opening the popup, so the chosen card lands
		// in the matching guiCards entry.
		currentGuiCardIndex = 10;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer1Card2(View v)
	{
		currentGuiCardIndex = 11;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer2Card1(View v)
	{
		currentGuiCardIndex = 12;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer2Card2(View v)
	{
		currentGuiCardIndex = 13;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer3Card1(View v)
	{
		currentGuiCardIndex = 14;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer3Card2(View v)
	{
		currentGuiCardIndex = 15;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer4Card1(View v)
	{
		currentGuiCardIndex = 16;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer4Card2(View v)
	{
		currentGuiCardIndex = 17;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer5Card1(View v)
	{
		currentGuiCardIndex = 18;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer5Card2(View v)
	{
		currentGuiCardIndex = 19;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer6Card1(View v)
	{
		currentGuiCardIndex = 20;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer6Card2(View v)
	{
		currentGuiCardIndex = 21;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer7Card1(View v)
	{
		currentGuiCardIndex = 22;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer7Card2(View v)
	{
		currentGuiCardIndex = 23;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer8Card1(View v)
	{
		currentGuiCardIndex = 24;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer8Card2(View v)
	{
		currentGuiCardIndex = 25;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer9Card1(View v)
	{
		currentGuiCardIndex = 26;
		ShowCardSelectPopup();
	}

	public void OnClickPlayer9Card2(View v)
	{
		currentGuiCardIndex = 27;
		ShowCardSelectPopup();
	}

	protected void UpdateGUI()
	{
		super.UpdateGUI();

		// For example, i = 0 (player 1, card 1) reads guiCards[10] and i = 17 (player 9, card 2)
		// reads guiCards[27].
		for (int i=0; i<allButtons.length; ++i)
		{
			ImageButton btn = (ImageButton)findViewById(allButtons[i]);
	        // Every button gets the shared card size before its card image is applied as the
	        // background.
	        btn.setLayoutParams(cardLayoutParams);
			btn.setBackgroundResource(resourceHelper.GetCardImage(guiCards[i+10]));
		}
	}

	protected void SetCardButtonStatus(boolean status)
	{
		super.SetCardButtonStatus(status);
		// This only toggles the player buttons; the base call handles any other card buttons.
		for (int i=0; i<allButtons.length; ++i)
		{
			ImageButton btn = (ImageButton)findViewById(allButtons[i]);
			btn.setEnabled(status);
		}
	}
}
