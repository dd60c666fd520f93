/*
 * Builds the fixed consent sentence as a SpannableString with two tappable, colored,
 * non-underlined spans and installs it on a TextView.
 */
package com.melvilia.gamesdk.c.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.melvilia.gamesdk.c.webview.WebViewActivity;

/**
 * 控件工具类
 */
public class ViewUtils {

    /**
     * 协议文字："我已阅读并同意《用户协议》和《隐私协议》"，两个协议可点击打开协议页面
     */
    public static void setProtocolHtmlText(TextView textView) {
        String content = "我已阅读并同意《用户协议》和《隐私协议》";
        SpannableString spannableString = new SpannableString(content);
        // Both spans open the same URL, the one returned by
        // GlobalConfigManager.getUserPrivateProtocol.
        setProtocolSpan(spannableString, content, "《用户协议》");
        setProtocolSpan(spannableString, content, "《隐私协议》");
        textView.setText(spannableString);
        // LinkMovementMethod routes taps to ClickableSpan.onClick; without it the spans draw but
        // do not respond. The transparent highlight avoids a colored flash on press.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    private static void setProtocolSpan(SpannableString spannableString, String content, String protocol) {
        // indexOf finds the first occurrence, which always exists in the fixed sentence. The first
        // marker spans 7 to 13 and the second 14 to 20, with exclusive ends.
        int start = content.indexOf(protocol);
        int end = start + protocol.length();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so the default link color and underline are not applied;
                // the ForegroundColorSpan below supplies the color.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                WebViewActivity.launch(widget.getContext(), GlobalConfigManager.getInstance().getUserPrivateProtocol());
            }
        };
        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#31D6F7")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
