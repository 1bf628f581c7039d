/*
 * Shows a one-button informational dialog when this settings entry is tapped. A tap goes through
 * onClick to showDialog, which inflates and builds a fresh dialog on every call, then fills in the
 * title and a three-line introduction and hides the cancel button, so only the confirm button is
 * left. Both buttons only dismiss the dialog. The context kept from the constructor supplies the
 * inflater, the resources and the dialog's owner.
 */
package com.sytenia.powerclean2020.view.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;

public class SettingsWidgetDialogPreference extends Preference implements
		DialogInterface.OnDismissListener {
	/**
	 * Context passed to the constructor; it is used for inflation, string lookup and as the
	 * dialog's owner.
	 */
	Context context;

	public SettingsWidgetDialogPreference(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		context = ctx;
	}

	public SettingsWidgetDialogPreference(Context ctx) {
		super(ctx);
		context = ctx;
	}

	LayoutInflater inflater;
	boolean dialogReady = true;

	Dialog dialog;
	TextView titleView;
	TextView introView;
	ButtonFillet cancelButton, createButton;
	LinearLayout buttonLayout;

	private void createDialog() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_create_widget, null);

		// The dialog is styled with the app's dialog style, and its window's default background is
		// replaced with a transparent one just below.
		dialog = new Dialog(context, R.style.ProcessCleanDialog);
		dialog.setContentView(dialogView);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		cancelButton = (ButtonFillet) dialogView
				.findViewById(R.id.btnCancelCreateWidget);
		createButton = (ButtonFillet) dialogView
				.findViewById(R.id.btnCreateWidget);
		buttonLayout = (LinearLayout) dialogView.findViewById(R.id.btnLayout1);
		titleView = (TextView) dialogView.findViewById(R.id.txtShortCutTitle);
		introView = (TextView) dialogView.findViewById(R.id.txtBoostIntro);

		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Order matters: createDialog must run first so that the view fields bindDialogText writes to
	 * point at the new dialog's views. A second tap builds a new dialog instead of reusing the old
	 * one.
	 */
	private void showDialog() {
		createDialog();
		dialogReady = true;
		bindDialogText();
		dialog.show();
	}

	private void bindDialogText() {
		titleView.setText(context.getResources().getString(
				R.string.create_widget_title));
		String str1 = context.getResources().getString(
				R.string.create_widget_introduction1);
		String str2 = context.getResources().getString(
				R.string.create_widget_introduction2);
		String str3 = context.getResources().getString(
				R.string.create_widget_introduction3);

		// The three introduction strings are joined with newlines, so they show as three lines in
		// one text view.
		introView.setText(str1 + "\n" + str2 + "\n" + str3);
		createButton.setText(context.getResources().getString(
				R.string.create_widget_done));
		// Hiding cancel leaves a single button, the one relabelled just above.
		cancelButton.setVisibility(View.GONE);
	}

	@Override
	protected void onClick() {
		super.onClick();
		showDialog();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismisses the dialog held in the field, not the one passed in, because the parameter
		// name shadows the field.
		this.dialog.dismiss();
	}

}
