/*
 * Runs the shared app actions for a given Context: sharing a store link, showing the about dialog,
 * and opening store pages to rate the app or list the publisher's apps. The two store actions
 * first try a market-scheme URI and check that some activity can handle it. If none can, they
 * switch the same intent to a web URL and check again. If neither has a handler, they do nothing.
 */
package com.lanneren.pokerodds;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class MenuBar
{
	private Context incomingContext;

	MenuBar(Context context)
	{
		incomingContext = context;
	}

	public void ShareApp()
	{
		// Sends a plain-text share with the app name in the subject and the store link as the
		// body, through a chooser titled "Share via".
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		String shareTitle = "Download " + incomingContext.getString(R.string.app_name);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);

		String appLink = "http://play.google.com/store/apps/details?id=" + incomingContext.getPackageName();
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, appLink);

		String shareVia = "Share via";
		incomingContext.startActivity(Intent.createChooser(sharingIntent, shareVia));
	}

	public void ShowAboutScreen()
	{
		try
		{
			String app_ver;
			// If the package cannot be found, the stack trace is printed and no dialog is shown.
			app_ver = incomingContext.getPackageManager().getPackageInfo(incomingContext.getPackageName(), 0).versionName;

			AboutApp dlg = new AboutApp(incomingContext, app_ver, incomingContext.getPackageName());
			dlg.show();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	public void RateApp()
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://details?id=" + incomingContext.getPackageName()));

		final PackageManager packageManager = incomingContext.getPackageManager();
		// Checking for handlers first means startActivity is called only when some activity can
		// resolve the intent.
		List<ResolveInfo> handlers = packageManager.queryIntentActivities(i, 0);
		
		// If market app is installed on device launch it
		if (!handlers.isEmpty())
		{
			incomingContext.startActivity(i);
		}
		// Otherwise launch in browser interface
		else
		{
			String webpageUrl = "https://market.android.com/details?id=" + incomingContext.getPackageName();
			// The same intent is reused with only its data replaced by the web address.
			i.setData(Uri.parse(webpageUrl));
			handlers = packageManager.queryIntentActivities(i, 0);
			if (!handlers.isEmpty())
			{
				incomingContext.startActivity(i);
			}
		}
	}

	public void MoreApps()
	{
		// The publisher id is used in both the market URI and the web fallback below.
		String publisher = "sampleapps";

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://developer?pub=" + publisher));
		final PackageManager packageManager = incomingContext.getPackageManager();
		List<ResolveInfo> handlers = packageManager.queryIntentActivities(i, 0);
		
		// If market app is installed on device launch it
		if (!handlers.isEmpty())
		{
			incomingContext.startActivity(i);
		}
		// Otherwise launch in browser interface
		else
		{
			String webpageUrl = "https://market.android.com/developer?pub=" + publisher;
			i.setData(Uri.parse(webpageUrl));
			handlers = packageManager.queryIntentActivities(i, 0);
			if (!handlers.isEmpty())
			{
				incomingContext.startActivity(i);
			}
		}
	}
}
