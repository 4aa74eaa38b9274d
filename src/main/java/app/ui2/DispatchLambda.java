/*
 * A callback whose kind decides what to do with the invoked value and the stored payload. Kind 0
 * appends text to a web debug view. Kind 1 opens a string picker on an event card for a tapped
 * TextView. Kind 2 writes the picked string back into that TextView, and kind 3 does nothing. Kind
 * 4 opens a page in a tab pager; any other kind stores an edited value in an editor list item and
 * refreshes that row. Kinds 1 and 2 chain, since kind 1 gives the picker a kind 2 instance that
 * holds the tapped view. Each branch casts the payload and argument to fixed types, so a
 * mismatched pair throws ClassCastException.
 */
package app.ui2;

import android.widget.TextView;

import app.fragment2.BaseTabFragment;
import app.page.fragment.TabPagerFragment;
import app.ui.card.EventCardView;
import cn.obsavan.apps.utils.TaskLambda;
import cn.obsavan.extend.studio.mk._list.LieBiao.CardEditor;
import cn.obsavan.theme.app.Page;
import cn.nr19.u.view.list.list_ed.EdListView;
import cn.obsavan.toolutils.utils.DisplayUtils;
import cn.nr19.jian.token.ENode;
import cn.nr19.u.view.list.list_ed.EdListItem;

import kotlin.Unit;

import functions.ValueCallback2;

public class DispatchLambda implements ValueCallback2 {
    public final Object payload;
    public final int kind;

    public DispatchLambda(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public Object invoke(Object o) {
        switch (kind) {
            case 0:
            {
                final String it = (String)o;
                final WebDebugView self = (WebDebugView)this.payload;
                self.appendData(it);
                return Unit.INSTANCE;
            }
            case 1:
            {
                final EventCardView card = (EventCardView)this.payload;

                final TextView view =(TextView)o;

                // The picker is placed at the tapped view's screen coordinates and starts from the
                // view's current text.
                card.showStringSelector(DisplayUtils.getScreenX(view), DisplayUtils.getScreenY(view),view.getText().toString(),new DispatchLambda(view, 2));
                return Unit.INSTANCE;
            }

            case 2:{
                final String it = (String)o;
                final TextView view = (TextView)this.payload;
                view.setText(it);
                return Unit.INSTANCE;
            }

            case 3:
                // kind 3: nothing constructs it; Page.onTabFragment isn't in the tree
                return Unit.INSTANCE;
            case 4:{
                final TabPagerFragment self = (TabPagerFragment)this.payload;
                final Page it = (Page)o;
                self.openPage(it,true,false);
                return Unit.INSTANCE;
            }

            // Kind 5 was a serialization library lambda (descriptor annotations) calling members
            // no release has; it is mended out.
            default:
                final String it = (String)o;
                // type is c_jian here, so the switch below sets lastType to 5. c_js would give 6,
                // c_e2 would give 12, and any other value 0.
                ENode type = ENode.c_jian;
                final TaskLambda tag = (TaskLambda)this.payload;
                // The payload must be a TaskLambda whose target is an EdListItem and whose extra
                // is a CardEditor.
                final EdListItem item = (EdListItem)tag.target;
                final CardEditor cardEditor = (CardEditor)tag.extra;
                // index is the adapter position of the row that is refreshed at the end.
                final int index = tag.index;
                // The value and its type are both set before notifyItemChanged, so the row is
                // rebound with the new data.
                item.setValue(it);
                int lastType = 0;
                switch (type) {
                    case c_jian:{
                        lastType = 5;
                    }break;
                    case c_js:{
                        lastType = 6;
                    }break;
                    case c_e2:{
                        lastType = 12;
                    }break;
                    default:
                        break;
                }

                item.setValueType(lastType);
                EdListView lv = cardEditor.getMAttr().getListView();
                lv.getNAdapter().notifyItemChanged(index);
                return Unit.INSTANCE;
        }
    }
}
