package com.fensarex.panorama;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fensarex.opencv.panorama.R;

/**
 * Launcher screen: take a panorama, set the signature, or read the licence.
 */
public class StartActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		findViewById(R.id.create_by_take).setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);
		findViewById(R.id.copyRight).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The capture screen starts a new StartActivity on back, so this one finishes.
		case R.id.create_by_take: {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		}
		case R.id.setting: {
			SignatureDialogs.enterName(this);
			break;
		}
		case R.id.copyRight: {
			startActivity(new Intent(this, CopyRight.class));
			break;
		}
		default:
			break;
		}
	}
}
