package com.fensarex.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.fensarex.opencv.panorama.R;
import com.fensarex.panorama.utils.PanoramaSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	private final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

	@Test
	public void startScreenShowsItsThreeButtons() {
		assertEquals("Take a panorama", ((Button) activity.findViewById(R.id.create_by_take)).getText().toString());
		assertEquals("Signature", ((Button) activity.findViewById(R.id.setting)).getText().toString());
		assertEquals("Copyright", ((Button) activity.findViewById(R.id.copyRight)).getText().toString());
	}

	@Test
	public void signatureIsPrefilledStoredOnOkAndKeptOnCancel() {
		PanoramaSharedPref pref = new PanoramaSharedPref(activity);
		// A stored value lets the test check that the prompt opens prefilled with it.
		pref.save(SignatureDialogs.SIG, "Alice");

		// The negative button is the one that stores the typed text.
		assertEquals("Alice", typeSignature("Bob", DialogInterface.BUTTON_NEGATIVE));
		assertEquals("Bob", pref.get(SignatureDialogs.SIG, ""));

		// The positive button leaves the stored value as it was, and the prompt still opens with
		// the last stored text.
		assertEquals("Bob", typeSignature("Carol", DialogInterface.BUTTON_POSITIVE));
		assertEquals("Bob", pref.get(SignatureDialogs.SIG, ""));
	}

	/** Opens the signature prompt, types text and presses a button; returns the prefilled text. */
	private String typeSignature(String text, int button) {
		activity.findViewById(R.id.setting).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = (EditText) shadowOf(dialog).getView();
		String prefilled = edit.getText().toString();
		edit.setText(text);
		dialog.getButton(button).performClick();
		// Idling the main looper runs any work the button posted before the preference is read
		// back.
		shadowOf(Looper.getMainLooper()).idle();
		return prefilled;
	}

	@Test
	public void copyrightPageLoadsTheShippedLicence() throws Exception {
		activity.findViewById(R.id.copyRight).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		CopyRight page = Robolectric.buildActivity(CopyRight.class, next).setup().get();

		ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
		// The page's content view holds the WebView as its first child.
		WebView web = (WebView) content.getChildAt(0);
		assertEquals("file:///android_asset/license.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream in = page.getAssets().open("license.html")) {
			// A start-of-input delimiter makes the whole stream a single token, so the check sees
			// the complete file.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("</html>"));
		}
	}
}
