/*
 * Click listener that opens a list popup at the clicked view with two option labels, and builds
 * the popup's handler from owner, position and node.
 */
package app.editor.condition;

import android.view.View;

import cn.obsavan.toolutils.utils.DialogUtils;
import cn.nr19.jian.token.Node;

public final class AddConditionClick implements View.OnClickListener {
    public final ExIfView owner;
    public final int position;
    public final Node node;

    public AddConditionClick(ExIfView owner, int position, Node node) {
        this.owner = owner;
        this.position = position;
        this.node = node;
    }

    @Override
    public final void onClick(View view) {
        // Throws NullPointerException when the click arrives with no view.
        view.getClass();
        DialogUtils.showListPopupAt(view, new androidx.compose.runtime.q(owner, position, node, 7), "\u589e\u52a0\u6761\u4ef6", "\u53bb\u9664\u672c\u9879");
    }
}
