/*
 * Non-cancelable consent dialog whose body text holds three tappable phrases, plus two buttons.
 * All five report to one OnBtnClickListener as an int code. initView finds each phrase inside the
 * complete_service string, then colors, underlines and links that range. The owner must call
 * setOnBtnClickListener before the user taps, because every handler calls the listener directly
 * and the dialog never closes itself.
 */
package com.cocos.game.PrivacyDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cocos.game.R;

public class PrivacyDialog extends AlertDialog {
    /** 协议全屏显示点击 */
    public static final int ARGEEMENT_TEXT_CLICK = 1;
    /** 隐私政策全屏显示点击 */
    public static final int SECRET_TEXT_CLICK = 2;

    /**
     * Code for the child-privacy phrase. Codes 1 to 3 are the text links, and 101 and 102 are the
     * buttons.
     */
    public static final int CHILD_TEXT_CLICK = 3;
    /** "同意"按钮点击 */
    public static final int ARGEE_BTN_CLICK = 101;
    /** "不同意"按钮点击 */
    public static final int NOT_ARGEE_BTN_CLICK = 102;

    /**
     * Start (inclusive) and end (exclusive) offsets of the three phrases within the full text.
     * They are static, so all instances share them and each initView rewrites them.
     */
    private static int START_AG;
    private static int END_AG;
    private static int START_SECRET;
    private static int END_SECRET;
    private static int START_CH_SECRET;
    private static int END_CH_SECRET;

    private Context context;
    private OnBtnClickListener listener;
    private TextView agreeTv;


    /**
     * The context is kept for reading strings and colors in initView, which runs from onCreate
     * when the dialog is first shown.
     */
    public PrivacyDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_laout);
        initView();
    }

    private void initView() {
        /** 获取文本标签 */
        agreeTv = findViewById(R.id.tv_agree);

        /** 需要点击和高亮的文字，提前声明 */
        String fullTx = context.getResources().getString(R.string.complete_service);
        String serverTx = context.getResources().getString(R.string.server);
        String secretTx = context.getResources().getString(R.string.secret);
        String childSecretTx = context.getResources().getString(R.string.child_secret);

        // Each phrase must occur in the full text for its spans to be placed. Only its first
        // occurrence is linked.
        START_AG = fullTx.indexOf(serverTx);
        END_AG = START_AG + serverTx.length();

        START_SECRET = fullTx.indexOf(secretTx);
        END_SECRET = START_SECRET + secretTx.length();

        START_CH_SECRET = fullTx.indexOf(childSecretTx);
        END_CH_SECRET = START_CH_SECRET + childSecretTx.length();



        SpannableString spanText = new SpannableString(fullTx);
        // Each phrase gets its own span objects, because setting the same span object again moves
        // it rather than adding a second copy.
        ForegroundColorSpan color1 = new ForegroundColorSpan(context.getResources().getColor(R.color.color_link));
        ForegroundColorSpan color2 = new ForegroundColorSpan(context.getResources().getColor(R.color.color_link));
        ForegroundColorSpan color3 = new ForegroundColorSpan(context.getResources().getColor(R.color.color_link));
        UnderlineSpan underlineSpan1 = new UnderlineSpan();
        UnderlineSpan underlineSpan2 = new UnderlineSpan();
        UnderlineSpan underlineSpan3 = new UnderlineSpan();
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                listener.onClick(ARGEEMENT_TEXT_CLICK);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Replaces the default link look: keeps the link color, turns off the link
                // underline and clears any shadow.
                ds.setColor(context.getResources().getColor(R.color.color_link));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                listener.onClick(SECRET_TEXT_CLICK);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.color_link));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                listener.onClick(CHILD_TEXT_CLICK);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.color_link));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };


        // Both buttons only forward codes 101 and 102 to the listener; closing is left to it.
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(ARGEE_BTN_CLICK);
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(NOT_ARGEE_BTN_CLICK);
            }
        });

        /** 设置文本高亮样式 */
        spanText.setSpan(color1, START_AG, END_AG, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        /** 设置下划线，需要预留一位 */
        spanText.setSpan(underlineSpan1, START_AG + 1, END_AG -1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        /** 设置特定文本点击 */
        spanText.setSpan(clickableSpan1, START_AG, END_AG, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spanText.setSpan(color2, START_SECRET, END_SECRET, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The underline skips one character at each end of the phrase. For a phrase at offsets 10
        // to 16, the color and click spans cover 10 to 16 and the underline covers 11 to 15.
        spanText.setSpan(underlineSpan2, START_SECRET + 1, END_SECRET - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanText.setSpan(clickableSpan2, START_SECRET, END_SECRET, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spanText.setSpan(color3, START_CH_SECRET, END_CH_SECRET, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanText.setSpan(underlineSpan3, START_CH_SECRET + 1, END_CH_SECRET - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanText.setSpan(clickableSpan3, START_CH_SECRET, END_CH_SECRET, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        /** 设置文本可点击 */
        agreeTv.setMovementMethod(LinkMovementMethod.getInstance());
        /** 设置点击高亮为透明色 */
        agreeTv.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        /** 设置文本 */
        agreeTv.setText(spanText);

        /** 禁止点击外部或返回键关闭 */
        setCanceledOnTouchOutside(false);
        // With cancelling disabled, the dialog stays up until the listener's handler hides or
        // dismisses it.
        setCancelable(false);
    }

    /**
     * 设置点击监听
     * @param listener 点击监听器
     */
    public void setOnBtnClickListener(OnBtnClickListener listener) {
        // Replaces any earlier listener; it must be set before the first tap.
        this.listener = listener;
    }

    /**
     * 按钮点击监听接口
     */
    public interface OnBtnClickListener {
        /**
         * Receives one of the five public codes of PrivacyDialog.
         */
        void onClick(int buttonId);
    }
}
