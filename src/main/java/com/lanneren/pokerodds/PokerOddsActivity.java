/*
 * Runs a poker odds calculator screen that flips between a board view and a card picker, runs the
 * odds calculation on a background task and shows each player's odds and outs. Cards picked in the
 * selector are stored as numbers in guiCards. GetCardsFromGUI turns those numbers into 64-bit
 * masks for the board, the discard and each player. UpdateGUI uses those masks to count the
 * possible hands, and CalculateOddsTask passes them to game.Calculate. Sample size, player count
 * and the outs flag are loaded from shared preferences in onCreate and written back in onDestroy,
 * while subclasses supply game-specific defaults through the Get... hooks.
 */
package com.lanneren.pokerodds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;

public class PokerOddsActivity extends Activity {

	static {
		// The static initializer runs once, when the class is first initialized, so the native
		// library is loaded before any activity instance is created.
		System.loadLibrary("chl_poker");
	}
	
	// members
	protected games game;	
	/**
	 * Card slots picked in the GUI, each 0 for unknown or 1 to 52 encoded as suit*13 + rank with
	 * ace as 1; slots 0-4 are board, 5-9 discard, and player hands follow, as read by
	 * GetCardsFromGUI.
	 */
	protected int[] guiCards;
	/**
	 * One mask per player with bit card-1 set for each known card; its length is set from
	 * numberOfPlayers in onCreate and in AdjustNumberOfPlayers.
	 */
	protected long[] playerHands;
	/**
	 * Version code of the installed package, left at 0 if the lookup in onCreate fails.
	 */
	protected long appVer = 0;
	
	private static final String TAG = "PokerOddsActivity";
	protected final boolean TIMER_ON = false;
	protected final int MAX_NUMBER_OF_PLAYERS = 9;
	protected final boolean DEFAULT_CALCULATE_OUTS = true;
	
	/**
	 * Static, so one dialog is shared; it is created in onCreate, and within this class it is only
	 * cancelled, in onResume.
	 */
	private static ProgressDialog progressDialog;
	
	protected ViewFlipper vf;
	private Animation animFlipInCardSelector;
	private Animation animFlipOutCardSelector;

	protected static final int VIEW_CARD_SELECTOR = 0;
	protected static final int VIEW_BOARD = 1;
	
	/**
	 * Stays -1 until SetView is first called; onBackPressed and the settings menu compare against
	 * it to tell whether the selector is showing.
	 */
	private int currentView = -1;

	// board hand, discard hand and all cards currently in use
	protected long boardHand = 0;
	protected long discardHand = 0;
	/**
	 * Union of the board, discard and all player masks, rebuilt by ShowCardSelectPopup so the
	 * selector can hide cards already taken.
	 */
	protected long currentUsedCards = 0;
	/**
	 * Initial values come from the overridable default hooks; LoadPreferences in onCreate replaces
	 * them with saved values when present.
	 */
	protected int numberOfPlayers = GetDefaultNumberOfPlayers();
	protected long maxCombinations = GetDefaultCombinations();
	protected boolean calculateOuts = true;
	/**
	 * Index into guiCards that the next selector pick writes to, set to 0-9 by the OnClickBoardN
	 * and OnClickDiscardN handlers.
	 */
	protected int currentGuiCardIndex = 0;
	
	/**
	 * 0 means idle and any other value means a calculation is running; OnClickRun uses it to
	 * choose between starting and cancelling.
	 */
	protected int runButtonState = 0;
	protected CalculateOddsTask calculateTask = null;

	// arrays that we cycle through to update GUI
	protected LayoutParams cardLayoutParams = null;
	/**
	 * Ids of the ten board and discard buttons, each index matching the guiCards slot of the same
	 * number.
	 */
	private int[] allButtons = new int[10];
	protected int[] allOuts = new int[MAX_NUMBER_OF_PLAYERS];
	protected int[] playerOddsText = new int[MAX_NUMBER_OF_PLAYERS]; 
	protected int[] playerLabelRow = new int[MAX_NUMBER_OF_PLAYERS];
	protected int[] playerCardRow = new int[MAX_NUMBER_OF_PLAYERS];
	protected int[] playerOddsRow = new int[MAX_NUMBER_OF_PLAYERS];
	protected int[] playerOutsRow = new int[MAX_NUMBER_OF_PLAYERS];
		
	/**
	 * Filled on the worker thread in doInBackground and read on the UI thread in onPostExecute.
	 */
	protected Bitmap[] allOutsImages = new Bitmap[MAX_NUMBER_OF_PLAYERS];
	
	private int screenWidth = 0;
	
	protected ResourceHelper resourceHelper = new ResourceHelper();
	protected MenuBar menubar = null;
	
	// override these functions in child classes
	protected String GetPrefsName() {return "PokerPrefsFile";}
	protected long GetDefaultMinCombinations() {return 1000;}
	/**
	 * Default sample size, used both by the field initializer and as the fallback in
	 * LoadPreferences.
	 */
	protected long GetDefaultCombinations() {return 2500;}
	protected long GetDefaultMaxCombinations() {return 100000;}
	protected long GetStepSize() {return 1000;}
	protected int GetDefaultNumberOfPlayers() {return 2;}
	protected int GetGameTitleStringId() {return R.string.dialog_settings_title;} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poker);

		// set up the view flipper to switch between card select and board view
		vf = (ViewFlipper) findViewById(R.id.flipper);		
		// Inserting the selector layout at index 0 makes it child 0, matching VIEW_CARD_SELECTOR,
		// and moves any child already in the flipper to index 1, which SetView treats as
		// VIEW_BOARD.
		vf.addView(View.inflate(this, R.layout.cardselect, null ), 0);
		animFlipInCardSelector = AnimationUtils.loadAnimation(this, R.anim.flipincardselector);
		animFlipOutCardSelector = AnimationUtils.loadAnimation(this, R.anim.flipoutcardselector);

        try {
			// If the package is not found, only the stack trace is printed and appVer stays 0.
			appVer = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionCode;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		menubar = new MenuBar(this);
		// Preferences must load before playerHands is sized so the array length follows the saved
		// player count; clearData then needs that array to exist.
		LoadPreferences();

		playerHands = new long[numberOfPlayers];

		clearData();		
		
		// initialize ids for the card selector buttons
		cardSelectorButtons[0] = R.id.buttonUnknown;
		// Index i from 1 to 13 is the rank value with ace as 1, so UpdateGUICardSelector can
		// compute suit*13 + i; index 0 is the unknown card.
		cardSelectorButtons[1] = R.id.buttonAce;
		cardSelectorButtons[2] = R.id.button2;
		cardSelectorButtons[3] = R.id.button3;
		cardSelectorButtons[4] = R.id.button4;
		cardSelectorButtons[5] = R.id.button5;
		cardSelectorButtons[6] = R.id.button6;
		cardSelectorButtons[7] = R.id.button7;
		cardSelectorButtons[8] = R.id.button8;
		cardSelectorButtons[9] = R.id.button9;
		cardSelectorButtons[10] = R.id.button10;
		cardSelectorButtons[11] = R.id.buttonJack;
		cardSelectorButtons[12] = R.id.buttonQueen;
		cardSelectorButtons[13] = R.id.buttonKing;
		
		// initialize ids for the buttons
		allButtons[0] = R.id.boardCard1;
		allButtons[1] = R.id.boardCard2;
		allButtons[2] = R.id.boardCard3;
		allButtons[3] = R.id.boardCard4;
		allButtons[4] = R.id.boardCard5;
		allButtons[5] = R.id.discardCard1;
		allButtons[6] = R.id.discardCard2;
		allButtons[7] = R.id.discardCard3;
		allButtons[8] = R.id.discardCard4;
		allButtons[9] = R.id.discardCard5;
		
		// initialize ids for the cells where we display outs
		allOuts[0] = R.id.player1Outs;
		allOuts[1] = R.id.player2Outs;
		allOuts[2] = R.id.player3Outs;
		allOuts[3] = R.id.player4Outs;
		allOuts[4] = R.id.player5Outs;
		allOuts[5] = R.id.player6Outs;
		allOuts[6] = R.id.player7Outs;
		allOuts[7] = R.id.player8Outs;
		allOuts[8] = R.id.player9Outs;
				
		// initialize ids for the cells where we display odds
		playerOddsText[0] = R.id.player1Odds;
		playerOddsText[1] = R.id.player2Odds;
		playerOddsText[2] = R.id.player3Odds;
		playerOddsText[3] = R.id.player4Odds;
		playerOddsText[4] = R.id.player5Odds;
		playerOddsText[5] = R.id.player6Odds;
		playerOddsText[6] = R.id.player7Odds;
		playerOddsText[7] = R.id.player8Odds;
		playerOddsText[8] = R.id.player9Odds;
		
		// initialize player rows (to turn on/off)
		playerLabelRow[0] = R.id.tableRowPlayer1Label;
		playerLabelRow[1] = R.id.tableRowPlayer2Label;		
		playerLabelRow[2] = R.id.tableRowPlayer3Label;
		playerLabelRow[3] = R.id.tableRowPlayer4Label;		
		playerLabelRow[4] = R.id.tableRowPlayer5Label;
		playerLabelRow[5] = R.id.tableRowPlayer6Label;		
		playerLabelRow[6] = R.id.tableRowPlayer7Label;
		playerLabelRow[7] = R.id.tableRowPlayer8Label;		
		playerLabelRow[8] = R.id.tableRowPlayer9Label;

		playerCardRow[0] = R.id.tableRowPlayer1Cards;
		playerCardRow[1] = R.id.tableRowPlayer2Cards;		
		playerCardRow[2] = R.id.tableRowPlayer3Cards;
		playerCardRow[3] = R.id.tableRowPlayer4Cards;		
		playerCardRow[4] = R.id.tableRowPlayer5Cards;
		playerCardRow[5] = R.id.tableRowPlayer6Cards;		
		playerCardRow[6] = R.id.tableRowPlayer7Cards;
		playerCardRow[7] = R.id.tableRowPlayer8Cards;		
		playerCardRow[8] = R.id.tableRowPlayer9Cards;

		playerOddsRow[0] = R.id.tableRowPlayer1Odds;
		playerOddsRow[1] = R.id.tableRowPlayer2Odds;		
		playerOddsRow[2] = R.id.tableRowPlayer3Odds;
		playerOddsRow[3] = R.id.tableRowPlayer4Odds;		
		playerOddsRow[4] = R.id.tableRowPlayer5Odds;
		playerOddsRow[5] = R.id.tableRowPlayer6Odds;		
		playerOddsRow[6] = R.id.tableRowPlayer7Odds;
		playerOddsRow[7] = R.id.tableRowPlayer8Odds;		
		playerOddsRow[8] = R.id.tableRowPlayer9Odds;

		playerOutsRow[0] = R.id.tableRowPlayer1Outs;
		playerOutsRow[1] = R.id.tableRowPlayer2Outs;		
		playerOutsRow[2] = R.id.tableRowPlayer3Outs;
		playerOutsRow[3] = R.id.tableRowPlayer4Outs;		
		playerOutsRow[4] = R.id.tableRowPlayer5Outs;
		playerOutsRow[5] = R.id.tableRowPlayer6Outs;		
		playerOutsRow[6] = R.id.tableRowPlayer7Outs;
		playerOutsRow[7] = R.id.tableRowPlayer8Outs;		
		playerOutsRow[8] = R.id.tableRowPlayer9Outs;

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();
		cardLayoutParams = new LayoutParams();
		// Card sizes derive from the screen width: at 480 pixels a board card is 96*1.5 = 144 high
		// and 96 - 9 = 87 wide with 4-pixel margins, so five fit across a row.
		cardLayoutParams.height = (int)((screenWidth/5)*1.5);
		cardLayoutParams.width = screenWidth/5 - (int)(screenWidth * 0.02);
		cardLayoutParams.rightMargin = (int)(screenWidth * 0.01);
		cardLayoutParams.bottomMargin = (int)(screenWidth * 0.01);
		
		// Suit buttons use a quarter of the width so four fit on a row; at 480 pixels each is 116
		// wide and 120 high.
		suitLayoutParams = new LayoutParams();
		suitLayoutParams.height = (int)((screenWidth/4)*1.0);
		suitLayoutParams.width = screenWidth/4 - (int)(screenWidth * 0.01);
		suitLayoutParams.rightMargin = (int)(screenWidth * 0.01);
		suitLayoutParams.bottomMargin = (int)(screenWidth * 0.01);
		
		progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getResources().getString(R.string.loading));
        
        System.gc();
	}
	
	/** Called by system when activity is destroyed */
	@Override
	public void onDestroy() {		
		// cancel(true) asks for the running calculation to be interrupted as the activity goes
		// away; the settings are saved first.
		SavePreferences();
		if (calculateTask != null) {
			calculateTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handle item selection
		switch(item.getItemId()) {
		case R.id.menu_about:
			menubar.ShowAboutScreen();
			break;
		case R.id.menu_settings:
		{
			// When the selector is showing, the board is restored and redrawn before the settings
			// dialog opens.
			if ( currentView == VIEW_CARD_SELECTOR ) {
				SetView(VIEW_BOARD);
				UpdateGUI();
			}
			Settings settingsDialog = new Settings(this);
			settingsDialog.show();
			break;
		}
		case R.id.menu_share:
			menubar.ShareApp();
			break;
		case R.id.menu_rate:
			menubar.RateApp();
			break;
		case R.id.menu_more_apps:
			menubar.MoreApps();
			break;
		default:
			// Unhandled ids go to the framework; every handled item returns true to mark the
			// selection consumed.
			return super.onMenuItemSelected(featureId, item);
		}
		
	    return true;
	}	
	
	/** Called when activity minimized */
	@Override
	public void onPause(){
		super.onPause();
		MyLog.i(TAG, "onPause");
		// ReleaseResouces is empty here and serves as a hook that subclasses can override to free
		// bitmaps.
		ReleaseResouces();
	}
	
	/** Called when application is launched or resumed */
	@Override
	public void onResume(){
		super.onResume();
		// Dismisses the shared loading dialog and redraws everything from guiCards, so the screen
		// reflects any state changed while paused.
		progressDialog.cancel();
		MyLog.i(TAG, "onResume");
		UpdateGUI();
	}
	
	@Override
	protected void onRestart() {
		MyLog.i(TAG, "OnResume");
		super.onRestart();
	}
	@Override
	protected void onStart() {
		MyLog.i(TAG,"OnStart");
		super.onStart();
	}
	@Override
	protected void onStop() {
		MyLog.i(TAG,"OnStop");
		super.onStop();
	}
	
	/**
	 * State 0 shows the idle run label and enables Clear; any other value shows the running label
	 * and disables Clear so hands cannot be wiped mid-calculation.
	 */
	public void ChangeRunButtonState(int state) {
		runButtonState = state;
		if ( runButtonState == 0 ) {
	    	((Button)findViewById(R.id.ButtonRun)).setText(R.string.run_0);	    	
	    	((Button)findViewById(R.id.buttonClear)).setEnabled(true);
	    }
	    else {
	    	((Button)findViewById(R.id.ButtonRun)).setText(R.string.run_1);
	    	((Button)findViewById(R.id.buttonClear)).setEnabled(false);
	    }
	}
	
	/** Set board, discard and all player hands to 0 (unknown) */
	public void clearData() {		
		boardHand = 0;
		discardHand = 0;
		
		// Only the masks are reset; the array length, and so the player count, is kept.
		for ( int i = 0; i < playerHands.length; i++ ) {
			playerHands[i] = 0;
		}
	}
	
	public void SetCard(int card) {
		// Writes the pick into the slot chosen by the last OnClickBoardN or OnClickDiscardN
		// handler; 0 marks the slot unknown.
		guiCards[currentGuiCardIndex] = card;
	}

	/** In the middle of calculations: stop calculations and update hands from GUI
	 * Otherwise, run new calculation */
	public void OnClickRun(View v) {
		// UpdateGUI first blanks the old odds and outs and refreshes the masks; a new task is
		// built for each run because an AsyncTask instance can execute only once.
		UpdateGUI();		
		if (runButtonState == 0) {
			calculateTask = new CalculateOddsTask();
			game.SetCalculateOuts(calculateOuts);
			calculateTask.execute();
		}
		else {
			// A cancelled task ends in onCancelled, which restores the idle button state.
			calculateTask.cancel(true);
		}
	}

	/** Blank all hands, board, discard */
	public void OnClickClear(View v) {		
		clearData();	
		UpdateGUI();
	}
	
    /**
     * Runs one odds calculation off the UI thread: onPreExecute locks the card buttons,
     * doInBackground builds masks, calls game.Calculate and renders outs bitmaps, and
     * onPostExecute or onCancelled writes the results and unlocks the controls.
     */
    public class CalculateOddsTask extends AsyncTask<Void, Long, odds> {

    	/**
    	 * Last published percentage; it is reset to -1 so the first update is always published,
    	 * even at 0%.
    	 */
    	private long lastPercent;
    	private long starttime;
    	private long stoptime;
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();    	
    		lastPercent = -1;
    		ChangeRunButtonState(1);
    		((TextView)findViewById(R.id.TextViewStatus)).setText("Checking cache ...");
    		// Card buttons stay disabled until onPostExecute or onCancelled, so the selector
    		// cannot be opened while the hands are read and used.
    		SetCardButtonStatus(false);
    	}

    	@Override
    	protected odds doInBackground(Void... voids) {
	    	// Runs on the worker thread and rewrites the shared boardHand, discardHand and
	    	// playerHands fields.
	    	GetCardsFromGUI();
	    	
			// The task itself is passed in, which gives the calculation access to updateProgress.
			odds result = game.Calculate(playerHands, boardHand, discardHand, maxCombinations, this);

			// Outs bitmaps are drawn here, off the UI thread; a player with no outs gets a 1x1
			// blank bitmap.
			for ( int i = 0; i < playerHands.length; i++ ) {
				if (result.playersOuts[i] != 0) {
					allOutsImages[i] = GetOutsBar(result.playersOuts[i]);
				} else {
					allOutsImages[i] = GetBlankOutsBar();
				}				
			}
			
			return result;
    	}

    	@Override
    	protected void onCancelled() {
    		((TextView)findViewById(R.id.TextViewStatus)).setText("Cancelled");
    		ChangeRunButtonState(0);
    		SetCardButtonStatus(true);
    	}
    	
    	@Override
    	protected void onPostExecute(odds result) {
    		// Players 1 and 2 are always filled, the rest only when numberOfPlayers reaches their
    		// number. An outs image is set only when that player has outs; otherwise the blank bar
    		// placed by UpdateGUI stays.
    		TextView playerOdds = (TextView)findViewById(R.id.player1Odds);
    		playerOdds.setText(result.ToString(0));
    		if ( result.playersOuts[0] != 0 ) {
    			((ImageView)findViewById(R.id.player1Outs)).setImageBitmap(allOutsImages[0]);
    		}
    		
    		playerOdds = (TextView)findViewById(R.id.player2Odds);
    		playerOdds.setText(result.ToString(1));
    		if ( result.playersOuts[1] != 0 ) {
    			((ImageView)findViewById(R.id.player2Outs)).setImageBitmap(allOutsImages[1]);
    		}
    		
    		if ( numberOfPlayers >= 3 ) {
	    		playerOdds = (TextView)findViewById(R.id.player3Odds);
	    		playerOdds.setText(result.ToString(2));
	    		if ( result.playersOuts[2] != 0 ) {
	    			((ImageView)findViewById(R.id.player3Outs)).setImageBitmap(allOutsImages[2]);
	    		}
    		}
    		if ( numberOfPlayers >= 4 ) {
	    		playerOdds = (TextView)findViewById(R.id.player4Odds);
	    		playerOdds.setText(result.ToString(3));
	    		if ( result.playersOuts[3] != 0 ) {
	    			((ImageView)findViewById(R.id.player4Outs)).setImageBitmap(allOutsImages[3]);
	    		}
    		}
    		if ( numberOfPlayers >= 5 ) {
	    		playerOdds = (TextView)findViewById(R.id.player5Odds);
	    		playerOdds.setText(result.ToString(4));
	    		if ( result.playersOuts[4] != 0 ) {
	    			((ImageView)findViewById(R.id.player5Outs)).setImageBitmap(allOutsImages[4]);
	    		}
    		}
    		if ( numberOfPlayers >= 6 ) {
	    		playerOdds = (TextView)findViewById(R.id.player6Odds);
	    		playerOdds.setText(result.ToString(5));
	    		if ( result.playersOuts[5] != 0 ) {
	    			((ImageView)findViewById(R.id.player6Outs)).setImageBitmap(allOutsImages[5]);
	    		}
    		}
    		if ( numberOfPlayers >= 7 ) {
	    		playerOdds = (TextView)findViewById(R.id.player7Odds);
	    		playerOdds.setText(result.ToString(6));
	    		if ( result.playersOuts[6] != 0 ) {
	    			((ImageView)findViewById(R.id.player7Outs)).setImageBitmap(allOutsImages[6]);
	    		}
    		}
    		if ( numberOfPlayers >= 8 ) {
	    		playerOdds = (TextView)findViewById(R.id.player8Odds);
	    		playerOdds.setText(result.ToString(7));
	    		if ( result.playersOuts[7] != 0 ) {
	    			((ImageView)findViewById(R.id.player8Outs)).setImageBitmap(allOutsImages[7]);
	    		}
    		}
    		if ( numberOfPlayers >= 9 ) {
	    		playerOdds = (TextView)findViewById(R.id.player9Odds);
	    		playerOdds.setText(result.ToString(8));
	    		if ( result.playersOuts[8] != 0 ) {
	    			((ImageView)findViewById(R.id.player9Outs)).setImageBitmap(allOutsImages[8]);
	    		}
    		}
    		
    		String msg;
    		// accurate means every possible hand was checked, so no margin is shown; otherwise the
    		// message gives the sampled count against the total and the margin of error for that
    		// count.
    		if ( result.accurate ) {
    			msg = "Checked all " + NumberFormat.getInstance().format(result.GetCount()) + " possible hands";
    			if ( result.cached ) {
    				msg += "(cached)";
    			}
    		}
			else {				
				msg= "Checked " + NumberFormat.getInstance().format(result.GetCount()) + " of " + GetNumPossibilitiesString(result.GetTotalPossibilities()) + " hands";
    			if ( result.cached ) {
    				msg += "(cached)";
    			}
    			msg += String.format("\nMOE: +/- %3.3f%c", cards.CalculateMarginOfError(result.GetCount()), '%');				
    		}
    		TextView status = ((TextView)findViewById(R.id.TextViewStatus));
    		status.setText(msg);
    		ChangeRunButtonState(0);
    		SetCardButtonStatus(true);    		
    	}
    	
    	@Override
    	protected void onProgressUpdate(Long... progress) {
    		super.onProgressUpdate(progress);
    		TextView t = ((TextView)findViewById(R.id.TextViewStatus));
    		// With outs enabled, reaching 100 reports the outs stage instead of showing 100%.
    		if ( progress[0] == 100 && calculateOuts ) {
    			t.setText("Generating Outs ... ");
    		}
    		else {
    			t.setText("Calculating ... " + progress[0] + "%");
    		}
    	}

    	/**
    	 * Turns done/total into a whole percent, for example 1250 of 2500 gives 125000/2500 = 50.
    	 * A zero total reports 0, and a percent equal to the last one is not published, so the UI
    	 * thread gets at most one update per percent step.
    	 */
    	protected void updateProgress (long done, long total) {
    		long doneScaled = done * 100;
    		long percent = 0;
    		if ( total != 0 ) {
    			percent = doneScaled/total;
    		}
    		if ( percent != lastPercent ) {
    			lastPercent = percent;
    			publishProgress (percent);    			
    		}
    	}
    	
    }
    
	/**
	 * Each board and discard handler records its guiCards slot, 0-4 for the board and 5-9 for the
	 * discard, before opening the selector.
	 */
	public void OnClickBoard1(View v) {
		currentGuiCardIndex = 0;
		ShowCardSelectPopup();
	}
	public void OnClickBoard2(View v) {
		currentGuiCardIndex = 1;
		ShowCardSelectPopup();
	}
	public void OnClickBoard3(View v) {
		currentGuiCardIndex = 2;
		ShowCardSelectPopup();
	}
	public void OnClickBoard4(View v) {
		currentGuiCardIndex = 3;
		ShowCardSelectPopup();
	}
	public void OnClickBoard5(View v) {
		currentGuiCardIndex = 4;
		ShowCardSelectPopup();
	}
	
	public void OnClickDiscard1(View v) {
		currentGuiCardIndex = 5;
		ShowCardSelectPopup();
	}
	public void OnClickDiscard2(View v) {
		currentGuiCardIndex = 6;
		ShowCardSelectPopup();
	}
	public void OnClickDiscard3(View v) {
		currentGuiCardIndex = 7;
		ShowCardSelectPopup();
	}
	public void OnClickDiscard4(View v) {
		currentGuiCardIndex = 8;
		ShowCardSelectPopup();
	}
	public void OnClickDiscard5(View v) {
		currentGuiCardIndex = 9;
		ShowCardSelectPopup();		
	}
	
	protected void GetCardsFromGUI() {
		boardHand = 0;		
		
    	// Card value c sets bit c-1, so the queen of hearts, 2*13 + 12 = 38, sets bit 37, and
    	// slots holding 0 are skipped. The board takes the first GetNumberOfCardsPerBoard slots
    	// and the discard takes the rest up to slot 9.
    	for ( int i = 0; i < game.GetNumberOfCardsPerBoard(); i++ ) {
    		if ( guiCards[i] > 0 ) {
    			boardHand |= 1L << (guiCards[i]-1);
    		}    		
    	}
    	
		discardHand = 0;
    	for ( int i = game.GetNumberOfCardsPerBoard(); i < 10; i++ ) {
    		if ( guiCards[i] > 0 ) {
    			discardHand |= 1L << (guiCards[i]-1);
    		}    		
    	}
    	
    	for ( int i = 0; i < playerHands.length; i++ ) {
    		// Player i's cards start at i*cardsPerHand plus twice the board size; with a 5-card
    		// board and 2 cards per hand, player 0 reads slots 10-11 and player 1 reads slots
    		// 12-13.
    		int guiindex = i*game.GetNumberOfCardsPerHand() + (game.GetNumberOfCardsPerBoard()+game.GetNumberOfCardsPerBoard());
    		playerHands[i] = 0;
    		for ( int j = 0; j < game.GetNumberOfCardsPerHand(); j++ ) {
    			if ( guiCards[guiindex + j] > 0 ) {
    				playerHands[i] |= 1L << (guiCards[guiindex + j]-1);
    			}    			
    		}
    	}    	
	}
	
	protected String GetNumPossibilitiesString(BigInteger numPossibleHands){
		// Counts above 10^17 go through a double and are shown in engineering notation with some
		// precision lost, while smaller counts are grouped by the locale formatter; compareTo
		// returns 1 only when the count is strictly greater.
		final BigInteger max = BigInteger.valueOf(100000000000000000L);
		String possibilities;
		
		if ( numPossibleHands.compareTo(max ) == 1) {
			final BigDecimal bd = BigDecimal.valueOf(numPossibleHands.doubleValue());
			possibilities = bd.toEngineeringString();
		}
		else {
			possibilities = NumberFormat.getInstance().format(numPossibleHands);
		}
		
		return possibilities;
	}
	
	/**
	 * The selected suit button gets alpha 20 out of 255, so it appears faded while the other three
	 * stay opaque.
	 */
	private static final int alpha_normal = 255;
	private static final int alpha_highlight = 20;	
	
	protected void ReleaseResouces() {
		// place to release bitmaps
	}
	
    /**
     * Redraws the board and discard from guiCards, blanks every outs bar and odds text, rebuilds
     * the masks and shows the count of possible hands. When that count exceeds maxCombinations,
     * the status shows the margin of error for a sample of maxCombinations; otherwise it says
     * Exact odds.
     */
    protected void UpdateGUI() {
    	
    	// unhide legend children in case they were hidden
		((TextView)findViewById(R.id.TextViewBoard)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.TextViewDiscard)).setVisibility(View.VISIBLE);
		
    	for ( int i = 0; i < allButtons.length; i++ ) {
   			((ImageButton)findViewById(allButtons[i])).setLayoutParams(cardLayoutParams);
    		((ImageButton)findViewById(allButtons[i])).setBackgroundResource(resourceHelper.GetCardImage(guiCards[i]));
    	}
    	
    	for ( int i = 0; i < allOuts.length; i++ ) {
    		((ImageView)findViewById(allOuts[i])).setImageBitmap(GetBlankOutsBar());    		
    	}
    	
    	for ( int i = 0; i < playerOddsText.length; i++ ) {
    		((TextView)findViewById(playerOddsText[i])).setText("");
    	}
    	
    	GetCardsFromGUI();
    	
    	BigInteger possibleHands = game.CalculateNumberOfPossibleHands(playerHands, boardHand, discardHand);    		
    	
    	TextView statusView = (TextView)findViewById(R.id.TextViewStatus);
		String msg = ("Combinations: " + GetNumPossibilitiesString(possibleHands));
		if (possibleHands.compareTo(BigInteger.valueOf(maxCombinations)) == 1) {
			msg += String.format("\nMOE: +/- %3.3f%c", cards.CalculateMarginOfError(maxCombinations), '%');
    	}
		else {
			msg += "\nExact odds";
		}
		statusView.setText(msg);	
    	
    	// Rows of players beyond numberOfPlayers are set to GONE so they take no space; with 3
    	// players, indices 3 to 8 are hidden.
    	int[] visibility = new int[MAX_NUMBER_OF_PLAYERS];

    	for ( int i = 0; i < numberOfPlayers; i++ ) {
    		visibility[i] = View.VISIBLE;
    	}
    	for ( int i = numberOfPlayers; i < MAX_NUMBER_OF_PLAYERS; i++ ) {
    		visibility[i] = View.GONE;
    	}

    	for ( int i = 0; i < playerLabelRow.length; i++ ) {
    		((TableRow)findViewById(playerLabelRow[i])).setVisibility(visibility[i]);
    		((TableRow)findViewById(playerCardRow[i])).setVisibility(visibility[i]);
    		((TableRow)findViewById(playerOddsRow[i])).setVisibility(visibility[i]);
    		((TableRow)findViewById(playerOutsRow[i])).setVisibility(visibility[i]);
    	} 
    	
    }
    
    /**
     * Enables or disables all ten board and discard buttons together.
     */
    protected void SetCardButtonStatus(boolean status) {
		for (int i = 0; i < allButtons.length; i++) {
			ImageButton current = ((ImageButton)findViewById(allButtons[i]));
			current.setEnabled(status);
		}
    }
    
    protected void ShowCardSelectPopup(){
    	GetCardsFromGUI();
    	
    	// Every card in play goes into this mask, including the one in the slot being edited, and
    	// UpdateGUICardSelector hides each card it contains.
    	currentUsedCards = boardHand | discardHand;

		for (int i = 0; i < playerHands.length; i++) {
			currentUsedCards |= playerHands[i];
		}
		
		SetView(VIEW_CARD_SELECTOR);
    }
    
    protected void LoadPreferences() {
        // Missing keys fall back to the subclass defaults, and calculateOuts falls back to true.
        SharedPreferences settings = getSharedPreferences(GetPrefsName(), MODE_PRIVATE);
        maxCombinations = settings.getLong("maxCombinations", GetDefaultCombinations());
        numberOfPlayers = settings.getInt("numberOfPlayers", GetDefaultNumberOfPlayers());
        calculateOuts = settings.getBoolean("calculateOuts", true);
    }
    
    protected void SavePreferences() {
		SharedPreferences settings = getSharedPreferences(GetPrefsName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("maxCombinations", maxCombinations);
		editor.putInt("numberOfPlayers", numberOfPlayers);
		editor.putBoolean("calculateOuts", calculateOuts);
		// commit writes synchronously, so the values are stored by the time onDestroy continues.
		editor.commit();
    }
    
    /**
     * Reallocates playerHands at the new count, all zero, and clears the guiCards slots of players
     * beyond that count so their cards do not come back in the masks. With 3 players, 2 cards per
     * hand and a 5-card board, slots 16 through 27 are cleared.
     */
    protected void AdjustNumberOfPlayers() {
		playerHands = new long[numberOfPlayers];
		for ( int i = numberOfPlayers; i < MAX_NUMBER_OF_PLAYERS; i++ ) {
    		int guiindex = i*game.GetNumberOfCardsPerHand() + (game.GetNumberOfCardsPerBoard()+game.GetNumberOfCardsPerBoard());
    		for ( int j = 0; j < game.GetNumberOfCardsPerHand(); j++ ) {
    			guiCards[guiindex + j] = 0;    			
    		}
    	}
    }
    
    // small card size is derived from the card button size
    protected int GetSmallCardWidth() {
    	// At the 87-pixel card width this is (int)34.8 = 34 pixels, and GetSmallCardHeight then
    	// gives (int)(34*1.5) = 51.
    	return (int)(cardLayoutParams.width / 2.5);
    }
    
    protected int GetSmallCardHeight() {    
    	return (int)((GetSmallCardWidth()) * 1.5);
    }
    
    protected Bitmap GenerateSmallCard(int card) {
    	Bitmap source = BitmapFactory.decodeResource(getResources(), resourceHelper.GetCardImage(card));
    	Bitmap result = Bitmap.createScaledBitmap(source, GetSmallCardWidth(), GetSmallCardHeight(), true);
    	// The decoded full-size source is recycled once the scaled copy exists, and only the
    	// scaled copy is returned.
    	source.recycle();
    	return result;
    }
    
    public Bitmap GetSmallCard(int card){
    	// Values outside 1-52, such as 0 for unknown, yield a 1x1 empty bitmap instead of a card
    	// image.
    	return ((card >= 1) && (card <= 52)) ?
    			GenerateSmallCard(card) : Bitmap.createBitmap(1, 1, Config.ARGB_4444);
    }

    /**
     * Returns a new 1x1 bitmap on each call, used wherever a player has no outs.
     */
    protected Bitmap GetBlankOutsBar() {
    	// dummy - no outs
    	Bitmap bar = Bitmap.createBitmap(1,1,Config.ARGB_4444);
    	return bar;
    }
    
    // show the list of outs images
    protected Bitmap GetOutsBar(long playersouts){
    	
    	// The bar is one small card wide per out. If that exceeds 99% of the screen, it is cut to
    	// a whole number of cards and split into rows: at 480 pixels with 34-pixel cards, 15 outs
    	// need 510, so width becomes 14*34 = 476, rows = ceil(15/14) = 2, height 102.
    	int w = GetSmallCardWidth() * cards.GetNumberOfCards(playersouts);
    	int h = GetSmallCardHeight();
    	int card;

		int x = 0;
    	int y = 0;
    	
    	// if we'll run off right side, then draw on multiple lines
    	if (w > (screenWidth - (int)(screenWidth * 0.01))) {
    		w = (screenWidth - (int)(screenWidth * 0.01));
    		w = (w/GetSmallCardWidth()) * GetSmallCardWidth();
    		int cardsPerRow = w/GetSmallCardWidth();
    		int numOfRows = cards.GetNumberOfCards(playersouts) / cardsPerRow;
    		if (cards.GetNumberOfCards(playersouts) % cardsPerRow != 0) {
    			numOfRows++;
    		}
    		h = h * numOfRows;
    	}
    	// An extra third of a card height, 17 pixels when cards are 51 high, is added below the
    	// cards, giving 119 for the two-row example.
    	h += (GetSmallCardHeight()/3);
    	
    	Bitmap bar = Bitmap.createBitmap(w,h,Config.ARGB_4444);
 		Canvas canvas = new Canvas(bar);
 		
		// the box to draw into
		Rect r = new Rect();
		r.top = 0;
		r.bottom = GetSmallCardHeight();
		
    	// Bits are scanned from 0 to 51 and bit c draws card c+1, so cards appear in suit then
    	// rank order; x wraps to a new row once it reaches the bar width.
    	for (long c = 0; c < 52; c++ ){
    		if (((1L << c) & playersouts) != 0) {
    			card = ((int)c + 1);
    			
    			r.top = y;
	    	    r.bottom = GetSmallCardHeight() + y;
	    	    r.left = x;
	    	    r.right = GetSmallCardWidth() + x;
	    	    
	    	    canvas.drawBitmap(GetSmallCard(card), null, r, null);
	    	    x += GetSmallCardWidth();
	    	    if (x >= w) {
	    	    	x = 0;
	    	    	y += GetSmallCardHeight();
	    	    }
    		}    	    
    	}
    	
    	return bar;
    }
    
    protected void SetView(int viewIndex) {
    	// Indices other than 0 and 1 fall back to the board; opening the selector also lays out
    	// its buttons through UpdateGUICardSelector(true).
    	currentView = (viewIndex < 0 || viewIndex > 1) ?  VIEW_BOARD : viewIndex; 
    	vf.setDisplayedChild(currentView);
    	if ( currentView == VIEW_CARD_SELECTOR ) {
    		UpdateGUICardSelector(true);
    	}
    }  
    
    // below deals with the card selector
    
    private int[] cardSelectorButtons = new int[14];
        
    private LayoutParams suitLayoutParams;
    
    /**
     * Suit buttons only change suit, while rank buttons encode suit*13 + rank with ace 1 and king
     * 13, so the king of hearts gives 2*13 + 13 = 39. The unknown button picks 0. The selector is
     * redrawn afterwards in every case, even after a card pick has switched back to the board.
     */
    public void OnClickButton(View v) {
    	switch (v.getId()) {
    	case R.id.buttonSpades:
    		suit = 0;    		
    		break;    		
    	case R.id.buttonClubs:
    		suit = 1;
    		break;
    	case R.id.buttonHearts:
    		suit = 2;
    		break;
    	case R.id.buttonDiamonds:
    		suit = 3;
    		break;
    	case R.id.button2:
    		CardClicked(suit*13 + 2);
    		break;
    	case R.id.button3:
    		CardClicked(suit*13 + 3);
    		break;
    	case R.id.button4:
    		CardClicked(suit*13 + 4);
    		break;
    	case R.id.button5:
    		CardClicked(suit*13 + 5);
    		break;
    	case R.id.button6:
    		CardClicked(suit*13 + 6);
    		break;
    	case R.id.button7:
    		CardClicked(suit*13 + 7);
    		break;
    	case R.id.button8:
    		CardClicked(suit*13 + 8);
    		break;
    	case R.id.button9:
    		CardClicked(suit*13 + 9);
    		break;
    	case R.id.button10:
    		CardClicked(suit*13 + 10);
    		break;
    	case R.id.buttonJack:
    		CardClicked(suit*13 + 11);
    		break;
    	case R.id.buttonQueen:
    		CardClicked(suit*13 + 12);
    		break;
    	case R.id.buttonKing:
    		CardClicked(suit*13 + 13);
    		break;
    	case R.id.buttonAce:
    		CardClicked(suit*13 + 1);
    		break;
    	case R.id.buttonUnknown:
    		CardClicked(0);
    		break;
    	}    	
    	UpdateGUICardSelector(false);
    }
    
    /**
     * Selected suit 0-3 (spades, clubs, hearts, diamonds); it is kept between openings, so the
     * picker reopens on the last suit used.
     */
    private int suit = 0;
    
    /**
     * Stores the pick, returns to the board and redraws it, which also refreshes the masks and the
     * hand count.
     */
    private void CardClicked(int card) {
    	SetCard(card);
    	SetView(VIEW_BOARD);
		UpdateGUI();
    }
    
    /**
     * With init true, sizes and icons are applied to the suit and card buttons. Every call then
     * sets the suit alphas and, for each rank i from 1 to 13, shows the card only when bit suit*13
     * + i - 1 is clear in currentUsedCards; taken cards become INVISIBLE but keep their place in
     * the layout.
     */
    public void UpdateGUICardSelector(boolean init) {   	    	

    	if ( init ) {    	    		
			((ImageButton)findViewById(R.id.buttonHearts)).setLayoutParams(suitLayoutParams);
			((ImageButton)findViewById(R.id.buttonDiamonds)).setLayoutParams(suitLayoutParams);
			((ImageButton)findViewById(R.id.buttonClubs)).setLayoutParams(suitLayoutParams);
			((ImageButton)findViewById(R.id.buttonSpades)).setLayoutParams(suitLayoutParams);			
			
			((ImageButton)findViewById(R.id.buttonHearts)).setImageResource(R.drawable.heart);
			((ImageButton)findViewById(R.id.buttonDiamonds)).setImageResource(R.drawable.diamond);
			((ImageButton)findViewById(R.id.buttonClubs)).setImageResource(R.drawable.club);
			((ImageButton)findViewById(R.id.buttonSpades)).setImageResource(R.drawable.spade);
    	}    	

		((ImageButton)findViewById(R.id.buttonHearts)).setVisibility(View.VISIBLE);
		((ImageButton)findViewById(R.id.buttonDiamonds)).setVisibility(View.VISIBLE);
		((ImageButton)findViewById(R.id.buttonClubs)).setVisibility(View.VISIBLE);
		((ImageButton)findViewById(R.id.buttonSpades)).setVisibility(View.VISIBLE);
		
 		switch ( suit ) {
	 	case 0: // spade
	 		((ImageButton)findViewById(R.id.buttonHearts)).setAlpha(alpha_normal);
    		((ImageButton)findViewById(R.id.buttonDiamonds)).setAlpha(alpha_normal);
    		((ImageButton)findViewById(R.id.buttonClubs)).setAlpha(alpha_normal);
    		((ImageButton)findViewById(R.id.buttonSpades)).setAlpha(alpha_highlight);
    		break;
	 	case 1: // club
	 		((ImageButton)findViewById(R.id.buttonHearts)).setAlpha(alpha_normal);
    		((ImageButton)findViewById(R.id.buttonDiamonds)).setAlpha(alpha_normal);
    		((ImageButton)findViewById(R.id.buttonClubs)).setAlpha(alpha_highlight);
    		((ImageButton)findViewById(R.id.buttonSpades)).setAlpha(alpha_normal);
    		break;
	 	case 2: // hearts
	 		((ImageButton)findViewById(R.id.buttonHearts)).setAlpha(alpha_highlight);
    		((ImageButton)findViewById(R.id.buttonDiamonds)).setAlpha(alpha_normal);
    		((ImageButton)findViewById(R.id.buttonClubs)).setAlpha(alpha_normal);
    		((ImageButton)findViewById(R.id.buttonSpades)).setAlpha(alpha_normal);
    		break;
	 	case 3: // diamonds
	 		((ImageButton)findViewById(R.id.buttonHearts)).setAlpha(alpha_normal);
    		((ImageButton)findViewById(R.id.buttonDiamonds)).setAlpha(alpha_highlight);
    		((ImageButton)findViewById(R.id.buttonClubs)).setAlpha(alpha_normal);
    		((ImageButton)findViewById(R.id.buttonSpades)).setAlpha(alpha_normal);
    		break;
 		}

    	// The unknown button always gets the image for value 0 and is never hidden by the
    	// used-card check below.
    	if ( init ) {
    		((ImageButton)findViewById(cardSelectorButtons[0])).setLayoutParams(cardLayoutParams);
    		((ImageButton)findViewById(cardSelectorButtons[0])).setBackgroundResource(resourceHelper.GetCardImage(0));
		}
      	for ( int i = 1; i < cardSelectorButtons.length; i++ ) {
      		if ( init ) {
      			((ImageButton)findViewById(cardSelectorButtons[i])).setLayoutParams(cardLayoutParams);
      		}
      		((ImageButton)findViewById(cardSelectorButtons[i])).setBackgroundDrawable(null);
    		if ( (currentUsedCards & (1L << ((suit*13) + i-1))) == 0 ) {    			
    			((ImageButton)findViewById(cardSelectorButtons[i])).setBackgroundResource(resourceHelper.GetCardImage(suit*13 + i));
    			((ImageButton)findViewById(cardSelectorButtons[i])).setVisibility(View.VISIBLE);
    		}
    		else {
    			((ImageButton)findViewById(cardSelectorButtons[i])).setVisibility(View.INVISIBLE);
    		}
    	}
    }

    
    @Override
    public void onBackPressed() {
    	// Back on the selector returns to the board instead of leaving the activity.
    	if (currentView == VIEW_CARD_SELECTOR) {
    		SetView(VIEW_BOARD);
		UpdateGUI();	
    	}
    	else {
    		super.onBackPressed();
    	}
    }
    
}
