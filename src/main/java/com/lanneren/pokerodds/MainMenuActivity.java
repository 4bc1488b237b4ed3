/*
 * Shows the start menu, which opens the Hold'em or Omaha screens and gives access to about, rate,
 * share and more-apps actions through MenuBar. On create, the stored version code is compared with
 * the installed one, and the about dialog opens whenever they differ; the new code is then saved.
 * Layout sizes for the title and buttons are computed once from the screen width in onCreate.
 * onResume applies those sizes and reloads the images, and onPause clears the images again. The
 * same loading dialog is shown when a game screen is launched and cancelled when this menu
 * resumes.
 */
package com.lanneren.pokerodds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

public class MainMenuActivity extends Activity
{
	private static final String TAG = "MainMenuActivity";

	public static final String PREFS_NAME = "PokerPrefsFile";

	/**
	 * The field is static, so every instance shares one dialog, and each onCreate replaces it with
	 * a new one bound to that instance.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * This is 0 when nothing is stored yet, so on a first install any nonzero version code counts
	 * as a change.
	 */
	protected int prevVersion = 0;
	protected int currentVersion = 0;
	protected MenuBar menubar = null;

	protected int screenWidth = 0;
	protected TableRow.LayoutParams titleLayout = null;
	protected TableRow.LayoutParams bigButtonLayout = null;
	protected TableRow.LayoutParams smallButtonLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The stored version must be loaded before the comparison below, and it is overwritten
		// only afterwards by SavePreferences.
		LoadPreferences();

		try
		{
			currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			if(BuildConfig.DEBUG)
			{
				e.printStackTrace();
			}
			currentVersion = prevVersion; // In case we cannot find the current
											// version
		}

		setContentView(R.layout.mainmenu);
		menubar = new MenuBar(this);

		// Present the about page after a new install or update
		if (prevVersion != currentVersion)
		{
			menubar.ShowAboutScreen();
		}

		// Saving the current code now means the about dialog will not open again on the next
		// launch of the same version.
		SavePreferences();

		// Display the current version
		try
		{
			String app_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			TextView textViewVersion = (TextView)findViewById(R.id.TextMainMenuVersion);
			textViewVersion.setText("Version " + app_ver);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			if(BuildConfig.DEBUG)
			{
				e.printStackTrace();
			}
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));

		Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = d.getWidth();

		// Scale each gui element to the screen width
		bigButtonLayout = new TableRow.LayoutParams();
		// For example, a width of 480 gives a big button of 408 by (int) 91.12 = 91 pixels, with a
		// bottom margin of 45.
		bigButtonLayout.width = (int)((double)screenWidth*0.85);
		bigButtonLayout.height = (int)(((double)bigButtonLayout.width)*0.22333333333333333);
		bigButtonLayout.gravity = Gravity.CENTER_HORIZONTAL; 
		bigButtonLayout.bottomMargin = (int)(((double)bigButtonLayout.height)*0.5);

		smallButtonLayout = new TableRow.LayoutParams();
		// Each small button takes a third of the big width, minus 5% that is split into left and
		// right margins. For 408 this gives smallwidth 136.03, a margin of 6, width 130, height
		// (int) 64.52 = 64, and 3 pixels on each side, so three buttons fill 3 × 136 = 408.
		double smallwidth = ((double)bigButtonLayout.width)*0.3334;
		int smallmargin = (int)(smallwidth*0.05);
		smallButtonLayout.width = (int)(smallwidth-smallmargin);
		smallButtonLayout.height = (int)((double)smallButtonLayout.width*0.4962962962962963);
		smallButtonLayout.gravity = Gravity.CENTER_HORIZONTAL; 
		smallButtonLayout.leftMargin = smallmargin/2;
		smallButtonLayout.rightMargin = smallmargin/2;

		titleLayout = new TableRow.LayoutParams();
		// For a width of 480 the title is 384 by (int) 49.92 = 49 pixels, with 24 pixels above and
		// below.
		titleLayout.width = (int)((double)screenWidth*0.8);
		titleLayout.height = (int)(((double)titleLayout.width)*0.13);
		titleLayout.gravity = Gravity.CENTER_HORIZONTAL; 
		titleLayout.bottomMargin = (int)((double)titleLayout.height*0.5);
		titleLayout.topMargin = (int)((double)titleLayout.height*0.5);
	}

	@Override
	public void onDestroy()
	{
		// The current version code is written again before the activity is destroyed.
		SavePreferences();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// The images on the title and all five buttons are cleared while the menu is not visible;
		// onResume sets them again.
		super.onPause();

		((ImageView)findViewById(R.id.mainMenuTitle)).setImageBitmap(null);
		((ImageButton)findViewById(R.id.buttonMainMenuHoldem)).setImageBitmap(null);
		((ImageButton)findViewById(R.id.buttonMainMenuOmaha)).setImageBitmap(null);
		((ImageButton)findViewById(R.id.buttonMainMenuAbout)).setImageBitmap(null);
		((ImageButton)findViewById(R.id.buttonMainMenuRate)).setImageBitmap(null);
		((ImageButton)findViewById(R.id.buttonMainMenuShare)).setImageBitmap(null);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// This closes the loading dialog that the game click handlers showed, once the user comes
		// back to this menu.
		progressDialog.cancel();

		((ImageView)findViewById(R.id.mainMenuTitle)).setLayoutParams(titleLayout);
		((ImageButton)findViewById(R.id.buttonMainMenuHoldem)).setLayoutParams(bigButtonLayout);
		((ImageButton)findViewById(R.id.buttonMainMenuOmaha)).setLayoutParams(bigButtonLayout);
		((ImageButton)findViewById(R.id.buttonMainMenuAbout)).setLayoutParams(smallButtonLayout);
		((ImageButton)findViewById(R.id.buttonMainMenuRate)).setLayoutParams(smallButtonLayout);
		((ImageButton)findViewById(R.id.buttonMainMenuShare)).setLayoutParams(smallButtonLayout);

		((ImageView)findViewById(R.id.mainMenuTitle)).setImageResource(R.drawable.title);
		((ImageButton)findViewById(R.id.buttonMainMenuHoldem)).setImageResource(R.layout.button_style_holdem);
		((ImageButton)findViewById(R.id.buttonMainMenuOmaha)).setImageResource(R.layout.button_style_omaha);
		((ImageButton)findViewById(R.id.buttonMainMenuAbout)).setImageResource(R.layout.button_style_about);
		((ImageButton)findViewById(R.id.buttonMainMenuRate)).setImageResource(R.layout.button_style_rate);
		((ImageButton)findViewById(R.id.buttonMainMenuShare)).setImageResource(R.layout.button_style_share);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	public void OnClickHoldemPoker(View v)
	{
		// The loading dialog stays up while the game activity starts, and onResume cancels it
		// later.
		progressDialog.show();
		startActivity(new Intent(this, HoldemActivity.class));
	}

	public void OnClickOmahaPoker(View v)
	{
		progressDialog.show();
		startActivity(new Intent(this, OmahaActivity.class));
	}

	public void OnClickOmahaHiLoPoker(View v)
	{
	}

	public void OnClickAbout(View v)
	{
		menubar.ShowAboutScreen();
	}

	public void OnClickRate(View v)
	{
		menubar.RateApp();
	}

	public void OnClickMoreApps(View v)
	{
		menubar.MoreApps();
	}

	public void OnClickShare(View v)
	{
		menubar.ShareApp();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu_mainscreen, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// Handled items return true; any other id is passed on to the superclass.
		switch (item.getItemId())
		{
		case R.id.menu_about:
			menubar.ShowAboutScreen();
			break;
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
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	protected void LoadPreferences()
	{
		// The file is private to this app. The key "prevVersion" is shared by LoadPreferences and
		// SavePreferences.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		prevVersion = settings.getInt("prevVersion", 0);
	}

	protected void SavePreferences()
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("prevVersion", currentVersion);
		// commit writes the value synchronously before returning.
		editor.commit();
	}
}
