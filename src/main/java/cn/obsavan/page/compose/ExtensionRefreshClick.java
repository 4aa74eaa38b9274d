/*
 * A click callback shared by several buttons, with kind choosing the action: confirm an 安装会话 (0),
 * dismiss a dialog (1), reload the extension popup's page (2), pass false to a Function1 (3), or
 * reset script settings (any other kind). The extra object must be of the type its kind casts to,
 * otherwise invoke throws ClassCastException.
 */
package cn.obsavan.page.compose;

import androidx.activity.ComponentDialog;
import androidx.compose.runtime.MutableState;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.mozilla.geckoview.GeckoSession;

import app.text.ErrorLogger;
import app.settings.ScriptSettings;

public final class ExtensionRefreshClick implements Function0 {

    public final int kind;
    public final Object extra;

    public ExtensionRefreshClick(Object extra, int kind) {
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                ((安装会话) extra).用户确认(true); return Unit.INSTANCE;
            case 1:
                ((ComponentDialog) extra).dismiss();
                return Unit.INSTANCE;

            case 2: {
                ExtensionPopupState popupState = (ExtensionPopupState) extra;
                try {
                    GeckoSession session = popupState.get会话();
                    Unit unit;
                    // With no session there is nothing to reload, so the click does nothing.
                    if (session != null) {
                        session.reload();
                        unit = Unit.INSTANCE;
                    } else {
                        unit = null;
                    }
                } catch (Throwable e) {
                    ErrorLogger.logError(e);
                }
                return Unit.INSTANCE;
            }

            case 3: {
                ((Function1) extra).invoke(Boolean.FALSE);

                return Unit.INSTANCE;
            }
            default: {
                ((MutableState) extra).setValue(Integer.valueOf(1));
                ScriptSettings.scriptStore().remove("\u542f\u7528");
                ScriptSettings.scriptStore().remove("\u68c0\u6d4b\u66f4\u65b0");
                ScriptSettings.scriptStore().remove("install");
                ScriptSettings.scriptStore().putInt(-1, "\u4e0a\u6b21\u9875\u7b7e");
                ScriptSettings.scriptStore().putInt(1, "\u4e0a\u6b21\u9875\u7b7e");
                return Unit.INSTANCE;
            }
        }
    }
}
