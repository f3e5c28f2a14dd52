/*
 * Builds a bottom-styled notice dialog from the text passed to the constructor and fills its views
 * once the layout is bound. The mode chosen at construction picks both the layout and which branch
 * of bindViews wires the buttons, so the two must stay in step. Confirm and acknowledge taps close
 * the dialog and report result code 1 to the callback; cancel only closes it.
 */
package com.fenlavia.qmykl.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlavia.qmykl.R;

public class MessageDialog2 extends BaseDialog{
	public MessageDialog2(Context context, String title, String message, String okButton, String cancelButton, int dialogMode) {
		super(context, R.style.MyDialogStyleBottom);
		setCancelable(true);
		// Back press still closes the dialog, but a tap outside it does not.
		setCanceledOnTouchOutside(false);
		this.context = context;
		this.title = title;
		this.message = message;
		this.confirmText = okButton;
		this.cancelText = cancelButton;
		this.type = dialogMode;
		// mode 1: single confirm button, otherwise confirm and cancel buttons
		if(type == 1) {
			setContentLayout(R.layout.notitledialog);
		}else {
			setContentLayout(R.layout.notitledialog2);
		}

	}


	String title;
	String message;
	String confirmText;
	String cancelText;
	int type;
	SpannableString amountText;
	String imageUrl;

	@Override
	protected void bindViews(View view) {
		TextView tv_title = findViewById(R.id.txt_dialogTitle);
		TextView tv_msg = findViewById(R.id.txt_Dialogmsg);


		// A non-empty message wins; the amount text is shown only when the message is empty and
		// the amount is set, and if neither holds the message view keeps its layout text.
		if(!TextUtils.isEmpty(message)){
			tv_msg.setText(message);
		}else if(amountText != null){
			tv_msg.setText(amountText);
			// The currency suffix is appended after the span, so any styling in the span stays in
			// place.
			tv_msg.append("元");
			tv_msg.setTextColor(getContext().getResources().getColor(R.color.green_1_1));
			tv_msg.setGravity(Gravity.CENTER);
			tv_msg.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Medium.otf"));
		}
		// An empty or null title hides the title view entirely, so no blank row takes up space.
		if (!TextUtils.isEmpty(title)) {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		} else {
			tv_title.setVisibility(View.GONE);
		}

		if(type == 1) {
			if(!TextUtils.isEmpty(confirmText)) {
				TextView iV_know = findViewById(R.id.txt_iKnow);
				iV_know.setText(confirmText);
			}
			findViewById(R.id.ll_dialogKnow).setOnClickListener(this::onKnowClick);

			// The header image stays hidden unless a URL is set, and it exists only in the
			// one-button layout.
			if (!TextUtils.isEmpty(imageUrl)){
				ImageView imageView = findViewById(R.id.imgHeader);
				imageView.setVisibility(View.VISIBLE);
				Glide.with(getContext()).load(imageUrl).into(imageView);
			}

		}else {
			TextView btnCancel = findViewById(R.id.btnNoTitleDialogCencel);
			if (!TextUtils.isEmpty(cancelText)) {
				btnCancel.setText(cancelText);
			}
			btnCancel.setOnClickListener(this::onCancelClick);

			TextView btnOk = findViewById(R.id.btnNoTitleDialogOk);
			if(!TextUtils.isEmpty(confirmText)) {
				btnOk.setText(confirmText);
			}
			btnOk.setOnClickListener(this::onOkClick);

		}


	}

	private void onKnowClick(View v){
		dismiss();
		if(callback != null) {
			callback.onResult(1, null);
		}
	}

	/**
	 * Cancel only dismisses; the callback is not told, so callers see no result for it.
	 */
	private void onCancelClick(View v){
		dismiss();
	}



	/**
	 * Same outcome as the one-button acknowledge: the dialog closes first, then result code 1 is
	 * sent with no data.
	 */
	private void onOkClick(View v){
		dismiss();
		if(callback != null) {
			callback.onResult(1, null);
		}
	}
}
