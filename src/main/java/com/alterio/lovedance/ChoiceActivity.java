/*
 * Shows a title-less payment choice screen: one button opens PayFace, another opens
 * WebPayActivity, and the close button finishes this activity. Both payment choices start the new
 * activity without finishing this one, so going back returns here.
 */
package com.alterio.lovedance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.id.PayFace;

import id.vtconline.audition.R;

public class ChoiceActivity extends Activity {
	protected void onCreate(android.os.Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choice);

		Button ipa = findViewById(R.id.ipa);
		Button vtc = findViewById(R.id.vtc);
		ImageButton close = findViewById(R.id.close);
		ipa.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				googlePay();
			}
		});
		vtc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				webPay();
			}
		});
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	};

	private void googlePay(){
        Intent mIntent = new Intent(ChoiceActivity.this,PayFace.class);
        startActivity(mIntent);
    }
	
	public void webPay(){

		Intent mIntent = new Intent(ChoiceActivity.this,WebPayActivity.class);
		startActivity(mIntent);

	}
}
