/*
 * Shows a block of text either as plain text in a TextView or parsed into a CodeFormatListView.
 * Visibility is switched so that only one of the two shows. applyFormat is the single switch point
 * and reads the shared code field, so callers set code first (setCODE or setTmp) and then call
 * applyFormat. Type -1 inspects the text with Jsoup and re-enters applyFormat with 1 or 0. setTmp
 * also pulls the text for a sign from UrlRouter and then passes the view to an activity callback.
 */
package cn.obsavan.page.extend;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.browser.DispatchClickListener;
import app.code.TreeHighlighter;
import app.action2.UrlRouter;
import app.text.CallbackDispatcher;
import cn.obsavan.page.local.LocalVueFrame;

import cn.wellalix.widget.CodeFormat.CodeFormatListView;
import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.StringUtilsKt;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jsoup.Jsoup;

public final class CodeFormatView extends LocalVueFrame {
    /**
     * Holds the last type passed to applyFormat. Auto-detect (-1) is overwritten by the recursive
     * call, so after applyFormat returns it holds 0, 1 or 2 unless an unhandled value was passed.
     */
    public int formatType;

    @NotNull
    public LinearLayout btnFormat;

    @NotNull
    public CodeFormatListView codeFormatView;

    @NotNull
    public TextView ttCode;

    @NotNull
    public TextView ttFormat;

    @NotNull
    public String tmpSign = "";

    @NotNull
    public String code = "";

    /**
     * Indexed by type, these labels appear in ttFormat for types 1 and 2, while type 0 shows a
     * string resource instead.
     */
    @NotNull
    public final String[] formatTypeList = {"TEXT", "HTML", "JSON"};

    public CodeFormatView(@NotNull Context context) {
        super(context, null);
        context.getClass();
        View.inflate(context, R.layout.fv_yuanma, this);
        View findViewById = findViewById(R.id.ttFormat);
        findViewById.getClass();
        this.ttFormat = (TextView) findViewById;
        View findViewById2 = findViewById(R.id.btnFormat);
        findViewById2.getClass();
        this.btnFormat = (LinearLayout) findViewById2;
        View findViewById3 = findViewById(R.id.codeformatView);
        findViewById3.getClass();
        this.codeFormatView = (CodeFormatListView) findViewById3;
        View findViewById4 = findViewById(R.id.ttCode);
        findViewById4.getClass();
        this.ttCode = (TextView) findViewById4;
        // The listener is set through a second lookup of the same id, so it lands on the same view
        // stored in btnFormat.
        findViewById(R.id.btnFormat).setOnClickListener(new DispatchClickListener(this, 15));
    }

    /** -1 detects the type, 0 shows plain text, 1 formats as HTML, 2 formats as JSON. */
    public final void applyFormat(int type) {
        this.formatType = type;
        // Empty text always falls back to plain mode, whatever type was asked for: applyFormat(2)
        // with code "" ends as applyFormat(0), and formatType ends as 0.
        if (StringUtilsKt.isNullOrEmpty(this.code) && type != 0) {
            applyFormat(0);
            return;
        }
        // A type outside -1 to 2, such as 3, is stored in formatType but changes nothing on
        // screen.
        if (type != -1) {
            if (type != 0) {
                String[] strArr = this.formatTypeList;
                if (type == 1) {
                    this.ttFormat.setText(strArr[1]);
                    // The list widget numbers its code types differently from this view: HTML is
                    // type 2 to the widget, while JSON below is type 1.
                    this.codeFormatView.setCodeType(2);
                    this.codeFormatView.setVisibility(View.VISIBLE);
                    this.ttCode.setVisibility(View.GONE);
                    this.codeFormatView.setData(
                            TreeHighlighter.parseHtml(this.code));
                    com.chad.library.adapter.base.BaseQuickAdapter nAdapter = this.codeFormatView.getNAdapter();
                    if (nAdapter != null) {
                        // The long-press handler is attached after setData, on whatever adapter
                        // the list holds at that point, and the same handler is used for both
                        // formats.
                        nAdapter.setOnItemLongClickListener(new CallbackDispatcher(this, 20));
                    }
                } else if (type == 2) {
                    this.ttFormat.setText(strArr[2]);
                    this.codeFormatView.setCodeType(1);
                    this.codeFormatView.setVisibility(View.VISIBLE);
                    this.ttCode.setVisibility(View.GONE);
                    this.codeFormatView.setData(
                            TreeHighlighter.parseText(this.code));
                    com.chad.library.adapter.base.BaseQuickAdapter nAdapter = this.codeFormatView.getNAdapter();
                    if (nAdapter != null) {
                        nAdapter.setOnItemLongClickListener(new CallbackDispatcher(this, 20));
                    }
                }
            } else {
                this.ttFormat.setText(App.Companion.getString2(R.string.格式化));
                this.codeFormatView.setVisibility(View.GONE);
                this.ttCode.setVisibility(View.VISIBLE);
                // Plain mode hides the parsed list and puts the raw text, unchanged, into ttCode.
                this.ttCode.setText(this.code);
            }
        } else {
            try {
                // Auto-detect treats the text as HTML when the parsed body has at least one child
                // node, and as plain text otherwise.
                if (Jsoup.parse(this.code).body().childNodeSize() > 0) {
                    applyFormat(1);
                } else {
                    applyFormat(0);
                }
            } catch (Exception e) {
                // Any parse exception also falls back to plain text rather than leaving the view
                // half-updated.
                applyFormat(0);
            }
        }
    }

    @NotNull
    public final LinearLayout getBtnFormat() {
        return this.btnFormat;
    }

    @NotNull
    public final String getCODE() {
        return this.code;
    }

    @NotNull
    public final CodeFormatListView getCodeformatView() {
        return this.codeFormatView;
    }

    public final int getCurFormatType() {
        return this.formatType;
    }

    @NotNull
    public final String[] getFormatTypeList() {
        return this.formatTypeList;
    }

    @NotNull
    public final String getTmpSign() {
        return this.tmpSign;
    }

    @NotNull
    public final TextView getTtCode() {
        return this.ttCode;
    }

    @NotNull
    public final TextView getTtFormat() {
        return this.ttFormat;
    }

    public final void setBtnFormat(@NotNull LinearLayout linearLayout) {
        linearLayout.getClass();
        this.btnFormat = linearLayout;
    }

    /**
     * Only stores the text; the screen changes on the next applyFormat call.
     */
    public final void setCODE(@NotNull String str) {
        str.getClass();
        this.code = str;
    }

    public final void setCodeformatView(@NotNull CodeFormatListView codeFormatListView) {
        codeFormatListView.getClass();
        this.codeFormatView = codeFormatListView;
    }

    /**
     * Stores the type without redrawing, unlike applyFormat.
     */
    public final void setCurFormatType(int type) {
        this.formatType = type;
    }

    public final void setTmp(@NotNull String str) {
        str.getClass();
        this.tmpSign = str;
        HashMap<String, Boolean> hashMap = UrlRouter.tempFiles;
        // Unlike setTmpSign, this also replaces code with the text UrlRouter resolves for the sign
        // before the activity callback in mode 6 runs.
        this.code = UrlRouter.resolveTempText(str);
        App.Companion.withActivity(new FvActionHandler(this, 6));
    }

    public final void setTmpSign(@NotNull String str) {
        str.getClass();
        this.tmpSign = str;
    }

    public final void setTtCode(@NotNull TextView textView) {
        textView.getClass();
        this.ttCode = textView;
    }

    public final void setTtFormat(@NotNull TextView textView) {
        textView.getClass();
        this.ttFormat = textView;
    }
}
