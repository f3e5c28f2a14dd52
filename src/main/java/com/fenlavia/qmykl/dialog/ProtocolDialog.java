/*
 * Two-button dialog with three modes chosen by type. Type 0 shows the consent text with clickable
 * agreement and privacy links, type 1 asks the user to confirm logging out, and any other value
 * shows a caller-supplied title, content and button labels. Both buttons report to the callback
 * inherited from BaseDialog, with 1 for continue and 2 for close.
 */
package com.fenlavia.qmykl.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlavia.qmykl.ActXHJ;
import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.ShapeDrawables;

public class ProtocolDialog extends BaseDialog {

    TextView tvContent;
    TextView tvTitle;
    ScrollView scrollView;
    TextView btnGoon, btnClose;

    /**
     * Set to 0 by the one- and two-argument constructors; the four-string constructor sets 11,
     * which falls into the custom branch.
     */
    int type;
    String title,content,confirmText,cancelText;
    public ProtocolDialog(Context context) {
        this(context, R.style.MyDialogStyleMiddle);
    }

    public ProtocolDialog(Context context, int themeResId) {
        this(context, themeResId,0);
    }

    public ProtocolDialog(Context context, int themeResId, int type) {
        super(context, themeResId);
        this.type = type;
        setContentLayout(R.layout.dialog_protocal);
    }

    public ProtocolDialog(Context context,String title,String content,String confirm,String cancel){
        super(context, R.style.MyDialogStyleMiddle);
        this.type = 11;
        this.title = title;
        this.content = content;
        this.confirmText = confirm;
        this.cancelText = cancel;
        setContentLayout(R.layout.dialog_protocal);
    }

    @Override
    protected void bindViews(View view) {

        btnClose = findViewById(R.id.tv_close);
        btnGoon = findViewById(R.id.tv_goon);

        tvTitle = findViewById(R.id.tv_title);

        tvContent = findViewById(R.id.tv_content);
        scrollView = findViewById(R.id.scroll);

        btnClose.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(context,
                25,0Xfff0f7ff,1,0Xff86c1fb));

        btnGoon.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(context,
                25,0Xff1a89fa,0,0Xff86c1fb));

        // The consent text is built from plain strings plus two link spans. LinkMovementMethod
        // makes the spans clickable, and the transparent highlight color removes the highlight
        // normally shown on tap.
        if(type == 0){
            tvContent.setText("      欢迎使用全民养龙APP。在你使用时，我们非常重视你的个人隐私和信息保护，在你使用全民养龙APP服务前，请认真阅读");
            SpannableString span1 = new SpannableString("《用户服务协议》");
            // LinkSpan(0) opens the service agreement page and LinkSpan(1) opens the privacy
            // policy page.
            span1.setSpan(new LinkSpan(0),0,span1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_137EE8)),0,span1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContent.append(span1);
            tvContent.append("和");

            SpannableString span2 = new SpannableString("《隐私政策》");
            span2.setSpan(new LinkSpan(1),0,span2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_137EE8)),0,span2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContent.append(span2);
            tvContent.append("全部条款，我们将通过上述协议向您说明我们为您提供服务并保障您的用户权益，" +
                    "如何收集、使用、保存、共享和保护您的相关信息，你点击“同意并继续”视为您已同意上述协议的全部内容，" +
                    "并开始使用我们提供的产品服务。\n" +
                    "更多详细信息，请阅读上述隐私政策，服务协议的完整条款，使用本服务需要连接数据网络或WLAN网络，产生流量费用请咨询当地运营商。");
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setHighlightColor(Color.TRANSPARENT);

            btnClose.setText("不同意");
            btnGoon.setText("同意并继续");

        }else if(type ==1){
            tvContent.setText("您确定要退出登录吗？");

            btnClose.setText("取消");
            btnGoon.setText("确定");


        }else {
            // Custom mode starts with the close button and its separator hidden and lets the
            // content grow to fit. Both reappear only when a cancel label is given, and empty
            // content hides the text view.
            scrollView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            btnClose.setVisibility(View.GONE);
            View view_jg = findViewById(R.id.view_jg);
            view_jg.setVisibility(View.GONE);
            // A missing title leaves the title view as the layout set it.
            if(!AppUtil.isNullOrNullText(title)){
                tvTitle.setText(title);
            }
            if(!AppUtil.isNullOrNullText(content)){
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(content);
            }else {
                tvContent.setVisibility(View.GONE);
            }

            if(!AppUtil.isNullOrNullText(cancelText)){
                btnClose.setText(cancelText);
                btnClose.setVisibility(View.VISIBLE);
                view_jg.setVisibility(View.VISIBLE);
            }
            if(!AppUtil.isNullOrNullText(confirmText)){
                btnGoon.setText(confirmText);
            }
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });
        btnGoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoOnClick();
            }
        });
    }

    /**
     * In consent mode the dialog stays open after a refusal; in every other mode it closes first.
     * Either way the callback, when set, receives 2.
     */
    public void onCloseClick(){
        if(type != 0) {
            dismiss();
        }

        if(this.callback != null){
            this.callback.onResult(2,null);
        }

    }

    /*
    * 0 1 2
    * 1 确定  2取消
    * */
    public void onGoOnClick(){
        // Dismisses before reporting 1, so the callback runs after the dialog is already closed.
        dismiss();
        if(this.callback != null){
            this.callback.onResult(1,null);
        }
    }

    /**
     * Click handler for one link in the consent text; its own type field hides the dialog's type
     * field and selects which page to open.
     */
    private class LinkSpan extends ClickableSpan {

        int type = 0;

        LinkSpan(int type){
            this.type = type;
        }


        @Override
        public void onClick(View widget) {

            String title = "《用户协议》";
            // The current time in milliseconds is appended as a query value, so each opening uses
            // a different URL.
            String url = "http://cdn.app-server.example/app_yhfwxy.html?t=" + System.currentTimeMillis();
            if(type == 1){
                title = "《隐私政策》";
                 url = "http://cdn.app-server.example/app_yszc.html?t=" + System.currentTimeMillis();
            }

            if(!AppUtil.isNullOrNullText(url)){
                // Hands the chosen url and title to ActXHJ.startWithTitle.
                ActXHJ.startWithTitle(context,url,title);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Uses the paint's link color and turns off the underline that ClickableSpan draws by
            // default.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

}
