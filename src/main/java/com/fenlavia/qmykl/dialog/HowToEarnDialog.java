/*
 * Full-width popup showing an image and a back icon, with the image height derived from the dialog
 * width. Tapping outside, pressing the back key or tapping the back icon closes it.
 */
package com.fenlavia.qmykl.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.util.DisplayUtil;

public class HowToEarnDialog extends BaseDialog {


    public HowToEarnDialog(Context context){
        super(context,R.style.MyDialogStyleMiddle);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.context = context;
        setContentLayout(R.layout.dialog_howplay);
    }

    @Override
    protected void onWindowReady(Window window) {

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;

        dialogWidth = (int) (270 * getContext().getResources().getDisplayMetrics().widthPixels / 375f);
        // The last assignment wins, so the window spans the full screen width as reported by
        // DisplayUtil.
        dialogWidth = DisplayUtil.getScreenWidth(context);

        attributes.width = dialogWidth;
        window.setAttributes(attributes);

    }

    @Override
    protected void bindViews(View view) {
        ImageView img_content = findViewById(R.id.img_content);

        // Keeps a 75:320 width-to-height ratio based on whatever dialogWidth holds when this runs;
        // for example, 1080 gives 4608 px.
        img_content.getLayoutParams().height = (int) (dialogWidth * 320f/75 );

        TextView txt_title = findViewById(R.id.txt_title);
        txt_title.setText("怎么赚钱");

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
