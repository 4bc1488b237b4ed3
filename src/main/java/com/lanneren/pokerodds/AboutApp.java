/*
 * Builds a dialog that shows the app version, then the about text and the changelog as one block
 * of text. The layout is set in the constructor before any view is looked up. The dialog can be
 * cancelled with back, and the OK button dismisses it.
 */
package com.lanneren.pokerodds;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutApp extends Dialog implements android.view.View.OnClickListener
{
	private Context incomingContext;
	private String packageName;
	
	public AboutApp(Context context, String app_ver, String _packageName)
	{
		super(context); 

		incomingContext = context;
		packageName = _packageName;
		
		setContentView(R.layout.aboutapp);
		setTitle(R.string.menu_about);
		setCancelable(true);
        getWindow().getAttributes().width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        getWindow().getAttributes().height = android.view.ViewGroup.LayoutParams.FILL_PARENT;

        TextView textViewAppVersion = (TextView)findViewById(R.id.textViewAppVersion);
        textViewAppVersion.setText("Version " + app_ver);
		
        Button button = (Button)findViewById(R.id.buttonOK);
		button.setOnClickListener(this);
				
		// The about text and the changelog are joined with a single newline, so the changelog
		// starts on its own line.
		String abouttext = context.getResources().getString(R.string.abouttext);
		abouttext += "\n";
		abouttext += context.getResources().getString(R.string.changelog);
		
		TextView textView = (TextView)findViewById(R.id.textViewChangelog);
		textView.setText(abouttext);
	}
	
    @Override
	public void onClick(View v)
	{
		// Only the OK button's id is handled; clicks from any other view are ignored.
		switch (v.getId())
		{
		case R.id.buttonOK:
			  dismiss();
			  break;
		}
	}
}
