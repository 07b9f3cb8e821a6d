/*
 * Asks the user to name a finished panorama, prefilled with a time-based ".jpeg" name, and reports
 * the outcome through an OnSaveResult callback.
 */
package com.fensarex.panorama;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.fensarex.opencv.panorama.R;
import com.fensarex.panorama.jni.Native;
import com.fensarex.panorama.utils.FileUtils;

import java.io.File;

public class Dialogs {

	/**
	 * Any exception while building or showing the dialog is caught and ignored, so the caller then
	 * gets no callback. Back and outside touches cannot close the dialog, so only its buttons can.
	 */
	public static void enterName(Activity activity, ICallback.OnSaveResult onSave) {
		try {
			EnterNameDialogBuilder builder = new EnterNameDialogBuilder(activity);
			builder.setOnResult(onSave);
			AlertDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
		}
	}

	public static class EnterNameDialogBuilder extends AlertDialog.Builder {
		EditText edit;
		ICallback.OnSaveResult onSave;

		public EnterNameDialogBuilder(final Context context) {
			super(context);
			edit = new EditText(context);
			edit.setSingleLine(true);
			edit.setText(FileUtils.generateFileNameByTime(".jpeg"));
			setTitle(R.string.enter_name_title);
			setView(edit);
			// The button labelled OK. A blank name calls neither callback. A name whose file
			// already exists under Native.resultPath shows a toast and calls onExitedFile instead
			// of onSave.
			setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (edit != null && edit.getText().toString().length() > 0) {
						String name = edit.getText().toString();
						// A plain string join, so the typed name is used as a file name relative
						// to the result path.
						String savePath = Native.resultPath + name;
						if (!new File(savePath).exists()) {
							onSave.onSave(name);
							dialog.dismiss();
						} else {
							Toast.makeText(context, "File name existed", Toast.LENGTH_LONG).show();
							onSave.onExitedFile();
						}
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

		/**
		 * Must be called before OK is pressed, because the OK handler calls onSave directly.
		 */
		public void setOnResult(ICallback.OnSaveResult _onSave) {
			this.onSave = _onSave;
		}
	}

}
