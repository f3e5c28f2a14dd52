/*
 * Shows the update notice as a small dialog-style activity and reports the choice to its caller:
 * result 1 for confirm, 2 for cancel. The window has no title, a blank background and 80% of the
 * saved screen_width (1080 px gives 864). Keys and touches are swallowed, so only the two buttons
 * close it.
 */
package com.fenlavia.qmykl;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlavia.qmykl.util.DialogViews;

public class ActUpdate extends ActBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable());
		setContentView(DialogViews.buildUpdateDialog(this));
		int width=(int) (app.appContext.getInt("screen_width")*0.8f);

			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = width;
			getWindow().setAttributes(params);

		Intent intent = getIntent();
        String msg = intent.getStringExtra("updateMsg");

        // The message, confirm and cancel views are looked up by ids 1, 2 and 3 in the layout
        // built by DialogViews.
        TextView updateMessage = findViewById(1);
        updateMessage.setText(msg);

		confirmButton = findViewById(2);
        confirmButton.setOnClickListener(this::onConfirmClicked);
		findViewById(3).setOnClickListener(this::onCancelClicked);

	}

    private void onConfirmClicked(View view) {
		// Disabled first so a second tap can't act before finish takes effect.
		confirmButton.setEnabled(false);
		setResult(1);
		finish();
	}

	private void onCancelClicked(View view) {
		setResult(2);
		finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	View confirmButton;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, back included.
		return true;
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
