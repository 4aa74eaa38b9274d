/*
 * Popup states, each a subclass of an abstract base. LoadingState, OpenedState and NoDialogState
 * each expose a shared INSTANCE and treat any object of their own class as equal. They return a
 * fixed hash code and a fixed display string from toString. IdleState overrides none of these, so
 * it keeps Object's identity equality and has no shared instance.
 */
package cn.obsavan.page.compose;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PopupStatus {

    public static final class LoadingState extends PopupStatus {
        @NotNull
        public static final LoadingState INSTANCE = new LoadingState();

        @Override
        public final boolean equals(@Nullable Object obj) {
            // This is an identity shortcut. The instanceof test below makes every LoadingState
            // equal, including one created apart from INSTANCE through the implicit public
            // constructor.
            if (this  == obj)  {
                return true;
            }
            if (!(obj instanceof LoadingState)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Returning a constant keeps hashCode consistent with equals, since all LoadingState
            // objects compare equal.
            return -1338472512;
        }

        @Override
        @NotNull
        public final String toString() {
            return "加载中";
        }
    }

    /**
     * Two separately created IdleState objects are not equal, unlike instances of the other three
     * states.
     */
    public static final class IdleState extends PopupStatus {
    }

    public static final class OpenedState extends PopupStatus {
        @NotNull
        public static final OpenedState INSTANCE = new OpenedState();

        @Override
        public final boolean equals(@Nullable Object obj) {
            if (this  == obj)  {
                return true;
            }
            if (!(obj instanceof OpenedState)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // A constant for the same reason as in LoadingState: every OpenedState is equal to
            // every other.
            return -1336041649;
        }

        @Override
        @NotNull
        public final String toString() {
            return "已打开";
        }
    }

    public static final class NoDialogState extends PopupStatus {
        @NotNull
        public static final NoDialogState INSTANCE = new NoDialogState();

        @Override
        public final boolean equals(@Nullable Object obj) {
            if (this  == obj)  {
                return true;
            }
            if (!(obj instanceof NoDialogState)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // A constant, which matches equals treating all NoDialogState objects as one value.
            return -1334108370;
        }

        @Override
        @NotNull
        public final String toString() {
            return "无弹窗";
        }
    }
}
