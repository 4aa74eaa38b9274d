/*
 * Toggles a JianTagGroup open or closed each time it is invoked, for example as a click handler
 * that receives the clicked View.
 */
package app.editor.condition;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Both cases call toggleOpen on the group. The View argument is only cast, and caseId has no
 * effect on behaviour.
 */
public final class ViewClickCallback implements Function1 {
    public final int caseId;
    /**
     * The group toggled on every call; the argument never selects a different group.
     */
    public final JianTagGroup tagGroup;

    public ViewClickCallback(JianTagGroup jianTagGroup, int i) {
        this.caseId = i;
        this.tagGroup = jianTagGroup;
    }

    @Override
    public final Object invoke(Object obj) {
        int i;
        switch (this.caseId) {
            case 0: {
                JianTagGroup jianTagGroup = this.tagGroup;
                // A non-View argument throws ClassCastException here, so toggleOpen is not
                // reached.
                View view = (View) obj;
                i = JianTagGroup.NO_STATE;
                jianTagGroup.toggleOpen();
                break;
            }
            default: {
                JianTagGroup jianTagGroup = this.tagGroup;
                View view = (View) obj;
                i = JianTagGroup.NO_STATE;
                // Toggling flips the current state, so two invocations in a row return the group
                // to where it started.
                jianTagGroup.toggleOpen();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
