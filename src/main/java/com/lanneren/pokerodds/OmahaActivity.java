/*
 * Sets up the shared poker-odds screen for Omaha. It supplies a preferences file name, simulation
 * combination bounds and step, and a title, then inflates the Omaha board into the view flipper
 * and creates the Omaha game object. It maps 36 card buttons, nine players with four cards each,
 * to GUI card slots 10 through 45. Each click handler records its slot in currentGuiCardIndex
 * before opening the card-select popup. UpdateGUI and SetCardButtonStatus apply the base-class
 * behaviour first and then draw or enable these 36 buttons from the same slots.
 */
package com.lanneren.pokerodds;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class OmahaActivity extends PokerOddsActivity {
  /**
   * Sized as 10 leading slots plus 36 player-card slots, so the highest index, 45, belongs to
   * Player9Card4.
   */
  protected static final int MAX_NUMBER_OF_GUICARDS = 46;
  private static final String TAG = "OmahaActivity";  

  /**
   * Button ids are ordered by player and then by card, and entry i always displays guiCards[i +
   * 10].
   */
  private int allButtons[] = new int[36];
  
  @Override
  protected String GetPrefsName(){
    return "PokerPrefsFile_Omaha";
  }

  @Override
  protected long GetDefaultMinCombinations() {
    return 1000;
  }

  @Override
  protected long GetDefaultCombinations() {
    return 5000;
  }

  @Override
  protected long GetDefaultMaxCombinations() {
    return 25000;
  }

  /**
   * With a minimum of 1000 and a maximum of 25000, a step of 500 gives (25000 - 1000) / 500 = 48
   * steps between the bounds.
   */
  @Override
  protected long GetStepSize() {
    return 500;
  } 

  @Override
  protected int GetGameTitleStringId() {
    return R.string.omaha_high_poker;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Allocated before super.onCreate so the array already exists, at the Omaha size, while the
    // base setup runs.
    guiCards = new int[MAX_NUMBER_OF_GUICARDS];

    super.onCreate(savedInstanceState);
    // The Omaha layout is inserted at position VIEW_BOARD of vf, and SetView must use that same
    // position to show it.
    vf.addView(View.inflate(this, R.layout.omaha, null), VIEW_BOARD);
    SetView(VIEW_BOARD);
    // Created only after the Omaha board has been added and shown. appVer is a value this class
    // never sets itself.
    game = new gameomaha(this, appVer);

    // Setup an array with all of the buttons
    allButtons[0] = R.id.player1Card1; allButtons[1] = R.id.player1Card2; allButtons[2] = R.id.player1Card3; allButtons[3] = R.id.player1Card4; 
    allButtons[4] = R.id.player2Card1; allButtons[5] = R.id.player2Card2; allButtons[6] = R.id.player2Card3; allButtons[7] = R.id.player2Card4;
    allButtons[8] = R.id.player3Card1; allButtons[9] = R.id.player3Card2; allButtons[10] = R.id.player3Card3; allButtons[11] = R.id.player3Card4; 
    allButtons[12] = R.id.player4Card1; allButtons[13] = R.id.player4Card2; allButtons[14] = R.id.player4Card3; allButtons[15] = R.id.player4Card4;
    allButtons[16] = R.id.player5Card1; allButtons[17] = R.id.player5Card2; allButtons[18] = R.id.player5Card3; allButtons[19] = R.id.player5Card4; 
    allButtons[20] = R.id.player6Card1; allButtons[21] = R.id.player6Card2; allButtons[22] = R.id.player6Card3; allButtons[23] = R.id.player6Card4;
    allButtons[24] = R.id.player7Card1; allButtons[25] = R.id.player7Card2; allButtons[26] = R.id.player7Card3; allButtons[27] = R.id.player7Card4; 
    allButtons[28] = R.id.player8Card1; allButtons[29] = R.id.player8Card2; allButtons[30] = R.id.player8Card3; allButtons[31] = R.id.player8Card4;
    allButtons[32] = R.id.player9Card1; allButtons[33] = R.id.player9Card2; allButtons[34] = R.id.player9Card3; allButtons[35] = R.id.player9Card4;

    // Must come after allButtons is filled, because UpdateGUI looks up each id in that array.
    // Called earlier, it would look up id 0 for every button.
    UpdateGUI();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void clearData() {
    super.clearData();
    // Resets all 46 slots to 0 after the base reset, including the ten slots below the player
    // range.
    for (int i = 0; i < MAX_NUMBER_OF_GUICARDS; ++i) guiCards[i] = 0;
  }
  
  @Override
  protected void ReleaseResouces() {
  }
  
  // Player cards start at gui card index 10
  public void OnClickPlayer1Card1(View view) {
    // The slot is 10 + (player - 1) * 4 + (card - 1). For example, Player3Card2 gives 10 + 8 + 1 =
    // 19, which matches the handler below.
    currentGuiCardIndex = 10;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer1Card2(View view) {
    currentGuiCardIndex = 11;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer1Card3(View view) {
    currentGuiCardIndex = 12;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer1Card4(View view) {
    currentGuiCardIndex = 13;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer2Card1(View view) {
    currentGuiCardIndex = 14;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer2Card2(View view) {
    currentGuiCardIndex = 15;
    ShowCardSelectPopup();
  }
  
  public void OnClickPlayer2Card3(View view) {
    currentGuiCardIndex = 16;
    ShowCardSelectPopup();
  }
  
  public void OnClickPlayer2Card4(View view) {
    currentGuiCardIndex = 17;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer3Card1(View view) {
    currentGuiCardIndex = 18;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer3Card2(View view) {
    currentGuiCardIndex = 19;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer3Card3(View view) {
    currentGuiCardIndex = 20;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer3Card4(View view) {
    currentGuiCardIndex = 21;
    ShowCardSelectPopup();
  }
  
  public void OnClickPlayer4Card1(View view) {
    currentGuiCardIndex = 22;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer4Card2(View view) {
    currentGuiCardIndex = 23;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer4Card3(View view) {
    currentGuiCardIndex = 24;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer4Card4(View view) {
    currentGuiCardIndex = 25;
    ShowCardSelectPopup();
  }
  
  public void OnClickPlayer5Card1(View view) {
    currentGuiCardIndex = 26;
    ShowCardSelectPopup();
  }
  
  public void OnClickPlayer5Card2(View view) {
    currentGuiCardIndex = 27;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer5Card3(View view) {
    currentGuiCardIndex = 28;
    ShowCardSelectPopup();
  }
  
  public void OnClickPlayer5Card4(View view) {
    currentGuiCardIndex = 29;
    ShowCardSelectPopup();
  }
  
  public void OnClickPlayer6Card1(View view) {
    currentGuiCardIndex = 30;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer6Card2(View view) {
    currentGuiCardIndex = 31;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer6Card3(View view) {
    currentGuiCardIndex = 32;
    ShowCardSelectPopup();
  }
  
  public void OnClickPlayer6Card4(View view) {
    currentGuiCardIndex = 33;
    ShowCardSelectPopup();
  }
  
  public void OnClickPlayer7Card1(View view) {
    currentGuiCardIndex = 34;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer7Card2(View view) {
    currentGuiCardIndex = 35;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer7Card3(View view) {
    currentGuiCardIndex = 36;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer7Card4(View view) {
    currentGuiCardIndex = 37;
    ShowCardSelectPopup();
  }
  
  public void OnClickPlayer8Card1(View view) {
    currentGuiCardIndex = 38;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer8Card2(View view) {
    currentGuiCardIndex = 39;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer8Card3(View view) {
    currentGuiCardIndex = 40;
    ShowCardSelectPopup();
  }
  
  public void OnClickPlayer8Card4(View view) {
    currentGuiCardIndex = 41;
    ShowCardSelectPopup();
  }
  
  public void OnClickPlayer9Card1(View view) {
    currentGuiCardIndex = 42;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer9Card2(View view) {
    currentGuiCardIndex = 43;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer9Card3(View view) {
    currentGuiCardIndex = 44;
    ShowCardSelectPopup();
  }

  public void OnClickPlayer9Card4(View view) {
    currentGuiCardIndex = 45;
    // The last handler uses slot 45, which is MAX_NUMBER_OF_GUICARDS - 1, so every slot from 10
    // upward has exactly one button.
    ShowCardSelectPopup();
  }

  @Override
  protected void UpdateGUI() {
    super.UpdateGUI();

    // Button i shows slot i + 10, so i = 0 draws slot 10 and i = 35 draws slot 45. The size and
    // background are reapplied on every refresh, after the base class has updated its own views.
    for (int i = 0; i < allButtons.length; ++i) {
      ((ImageButton)findViewById(allButtons[i])).setLayoutParams(cardLayoutParams);
      ((ImageButton)findViewById(allButtons[i])).setBackgroundResource(resourceHelper.GetCardImage(guiCards[i + 10]));
    }
  }
  
  @Override
  protected void SetCardButtonStatus(boolean status) {
    super.SetCardButtonStatus(status);
    // The base buttons are switched first, and then all 36 player-card buttons get the same
    // enabled state.
    for (int i = 0; i < allButtons.length; ++i) {
      ((ImageButton)findViewById(allButtons[i])).setEnabled(status);
    }
  }
}
