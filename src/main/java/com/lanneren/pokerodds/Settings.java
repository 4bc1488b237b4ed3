/*
 * A settings dialog lets the user pick a sample-size threshold and a player count on two sliders,
 * then writes both back to the host activity. The context passed in must be a PokerOddsActivity,
 * since every step casts to it. The constructor reads the bounds and current values from that
 * activity and sets each slider's progress and label. Confirm converts progress back to values,
 * stores them, then asks the activity to adjust, save and redraw. Default only moves the sliders
 * to the activity's defaults, and nothing is stored until Confirm is pressed.
 */
package com.lanneren.pokerodds;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class Settings extends Dialog implements View.OnClickListener {
	/**
	 * These bounds are static, so they are shared by every instance and overwritten each time a
	 * dialog is built.
	 */
	private static int min_threshold = 1;
	private static int max_threshold = 5;
	private static int steps = 1000;
	private Context incomingContext;

	private SeekBar sliderThreshold;
	private SeekBar sliderPlayers;

	public Settings(Context context) {
		super(context);
		incomingContext = context;
		min_threshold = (int) ((PokerOddsActivity) incomingContext)
				.GetDefaultMinCombinations();
		max_threshold = (int) ((PokerOddsActivity) incomingContext)
				.GetDefaultMaxCombinations();
		steps = (int) ((PokerOddsActivity) incomingContext).GetStepSize();

		setContentView(R.layout.settings);
		setTitle(((PokerOddsActivity) incomingContext)
				.GetGameTitleStringId());
		setCancelable(true);
		// Stretch the dialog to the full window width
		getWindow().getAttributes().width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		((TextView) findViewById(R.id.textViewMinThreshold))
				.setText(String.valueOf(min_threshold));
		((TextView) findViewById(R.id.textViewMaxThreshold))
				.setText(String.valueOf(max_threshold));
		((Button) findViewById(R.id.buttonConfirmSettings))
				.setOnClickListener(this);
		((Button) findViewById(R.id.buttonDefaultSettings))
				.setOnClickListener(this);

		sliderThreshold = (SeekBar) findViewById(R.id.seekBar1);
		// Slider positions count whole steps above the minimum; for example min 1000, max 101000
		// and steps 1000 give a maximum progress of 100, and integer division drops any remainder.
		sliderThreshold.setMax((max_threshold - min_threshold) / steps);
		sliderThreshold
				.setProgress(((int) ((PokerOddsActivity) incomingContext).maxCombinations - min_threshold)
						/ steps);
		// The label is set by hand because the change listener is only attached below, so
		// setProgress cannot fill it yet.
		setThreshold((int) (((PokerOddsActivity) incomingContext).maxCombinations - min_threshold)
				/ steps);
		sliderThreshold
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						setThreshold(progress);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

				});

		((TextView) findViewById(R.id.textViewMinNumberOfPlayers))
				.setText("2");
		((TextView) findViewById(R.id.textViewMaxNumberOfPlayers))
				.setText(String.valueOf(((PokerOddsActivity) incomingContext).MAX_NUMBER_OF_PLAYERS));
		sliderPlayers = (SeekBar) findViewById(R.id.seekBarPlayers);
		// Progress 0 stands for 2 players, so the range is offset by 2.
		sliderPlayers.setMax(((PokerOddsActivity) incomingContext).MAX_NUMBER_OF_PLAYERS - 2);
		sliderPlayers
				.setProgress(((PokerOddsActivity) incomingContext).numberOfPlayers - 2);
		// As with the threshold, the listener is not attached yet, so the label is filled
		// directly.
		setNumberOfPlayers(((PokerOddsActivity) incomingContext).numberOfPlayers - 2);
		sliderPlayers
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						setNumberOfPlayers(progress);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

				});
	}

	/**
	 * The label shows min_threshold + steps*progress. The %c with '%' prints a
	 * literal percent sign after the margin of error.
	 */
	private void setThreshold(int progress) {
		TextView t = (TextView) findViewById(R.id.textViewThreshold);
		// The label shows the sample size followed by its margin of error, both computed from the
		// same slider position.
		t.setText(String.valueOf(min_threshold + (steps * progress))
				+ " ("
				+ String.format("MOE: +/- %3.3f%c",
						cards.CalculateMarginOfError(min_threshold + (steps * progress)), '%') + ")");
	}

	private void setNumberOfPlayers(int progress) {
		TextView t = (TextView) findViewById(R.id.textViewNumberOfPlayers);
		t.setText(String.valueOf(progress + 2));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The activity's fields are written before AdjustNumberOfPlayers, SavePreferences and
		// UpdateGUI run, so those calls see the new values.
		case (R.id.buttonConfirmSettings):
			((PokerOddsActivity) incomingContext).maxCombinations = sliderThreshold
					.getProgress()
					* steps + min_threshold;
			((PokerOddsActivity) incomingContext).numberOfPlayers = sliderPlayers
					.getProgress() + 2;
			((PokerOddsActivity) incomingContext)
					.AdjustNumberOfPlayers();
			((PokerOddsActivity) incomingContext)
					.SavePreferences();
			((PokerOddsActivity) incomingContext).UpdateGUI();
			dismiss();
			break;
		case (R.id.buttonDefaultSettings):
			sliderThreshold
					.setProgress(((int) ((PokerOddsActivity) incomingContext)
							.GetDefaultCombinations() - min_threshold)
							/ steps);
			// The explicit call keeps the label right even when the progress does not change and
			// no listener event fires.
			setThreshold((int) (((PokerOddsActivity) incomingContext)
					.GetDefaultCombinations() - min_threshold)
					/ steps);
			sliderPlayers
					.setProgress(((PokerOddsActivity) incomingContext)
							.GetDefaultNumberOfPlayers() - 2);
			setNumberOfPlayers(((PokerOddsActivity) incomingContext)
					.GetDefaultNumberOfPlayers() - 2);
			break;
		}
	}
}
