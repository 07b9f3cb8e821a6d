/*
 * Lets the user view and edit a signature string kept in shared preferences under the "signature"
 * key. The field starts with the stored value, or is empty when none is stored.
 */
package com.fensarex.panorama;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fensarex.opencv.panorama.R;
import com.fensarex.panorama.utils.PanoramaSharedPref;

public class SignatureDialogs {

	public static final String SIG = "signature";
	/**
	 * The dialog cannot be cancelled or closed by an outside touch, so only its buttons end it.
	 */
	public static void enterName(Activity activity) {
		EnterNameDialogBuilder builder = new EnterNameDialogBuilder(activity);
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static class EnterNameDialogBuilder extends AlertDialog.Builder {
		EditText edit;

		public EnterNameDialogBuilder(Context context) {
			super(context);
			edit = new EditText(context);
			edit.setSingleLine(true);
			// Final so the OK listener can capture it and write the edited text back to the same
			// preferences.
			final PanoramaSharedPref share = new PanoramaSharedPref(context);
			edit.setText(share.get(SIG, ""));
			setTitle(R.string.enter_signature);
			setView(edit);
			setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Any text in the field is stored under SIG, an empty one included, replacing
					// the earlier signature.
					if (edit != null && edit.getText().toString().length() >= 0) {
						String name = edit.getText().toString();
						share.save(SIG, name);
					}
				}
			});
			setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
	}

}
