/*
 * Builds the editor card for a drawer layout component: a type description of its "界面" variable
 * and the card views used to edit it. buildLeiNode declares a "界面" variable whose type holds up to
 * two child variables, "抽屉视图" and "主视图", parsed from file paths stored under the node's "属性"
 * object. parseFuns adds four cards in a fixed order: an attribute card, a "数据" card, and two
 * event cards named "功能" and "事件". It then fills each card from the matching entry of the given
 * node, and a missing entry leaves that card empty.
 */
package cn.obsavan.extend.studio.mk._layout.drawer;

import app.action4.EditorNodeUtils;
import app.editor.KrListener;
import app.jian.SetupItemBuilder;
import app.task.DeferredAction;
import app.text.CompositeSource;
import app.ui.SwitchConsumer;
import app.ui.card.EventCardView;

import android.content.Context;
import android.widget.LinearLayout;

import cn.obsavan.extend.jian.ActionDispatcher;
import cn.obsavan.extend.studio.mk.StudioCardBase;
import cn.obsavan.extend.studio.mk.card.KrCardData;
import cn.nr19.jian.object.EON;
import cn.nr19.jian.token.ARRNode;
import cn.nr19.jian.token.EONNode;
import cn.nr19.jian.token.LeiNode;
import cn.nr19.jian.token.NVarNode;
import cn.nr19.jian.token.ParTypeNode;

import studio.lantafen.CardItemView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DrawerPanel extends StudioCardBase {
    public DrawerPanel(KrListener editor) {
        super(editor);
    }

    @Override
    @NotNull
    public final LeiNode buildLeiNode() {
        // buildLeiNodeFor(null) supplies the base type, and the "界面" variable is appended to it
        // last.
        LeiNode leiNode = buildLeiNodeFor(null);
        NVarNode var = new NVarNode(null);
        var.setName("界面");
        LeiNode leiNode2 = new LeiNode();
        // If the stored node has no "属性" object, the 界面 type is left with no child variables.
        EONNode attr = toEonNode().getEONObj("属性");
        if (attr!=null){
            String v = attr.getStr("抽屉视图");
            if(v!=null){
                // Each stored path is resolved against the host's file path before parsing. A path
                // that parses to no variable is skipped, so each child variable is added only when
                // present.
                NVarNode varNode = EditorNodeUtils.parseVarNode("抽屉视图",
                        EditorNodeUtils.resolveFilePath(v, getHost().getFilePath()));
                if(varNode!=null) {
                    leiNode2.addVar(varNode);
                }
            }
            v = attr.getStr("主视图");
            if(v!=null){
                NVarNode varNode = EditorNodeUtils.parseVarNode("主视图",
                        EditorNodeUtils.resolveFilePath(v, getHost().getFilePath()));
                if(varNode!=null) {
                    leiNode2.addVar(varNode);
                }
            }
        }
        // The child variables reach the outer variable through a ParTypeNode that is also named
        // "界面".
        ParTypeNode parType = new ParTypeNode("界面");
        parType.setClassData(leiNode2);
        var.setType(parType);
        leiNode.addVar(var);
        return leiNode;
    }

    @Override
    @NotNull
    public final ArrayList parseFuns(@Nullable final EONNode eonNode) {
        // The SwitchConsumer becomes the attribute card's owner. The loop below calls it once with
        // that card's factory and then clears it.
        final SwitchConsumer switchConsumer = new SwitchConsumer(this, 10);

        final CardItemView cardItemView = createAttrView();
        // The cards are appended to the list from getViews and that same list is returned, so any
        // views already in it are also visited by the loop below.
        ArrayList arrayList = getViews();
        arrayList.add(cardItemView);
        final KrListener krListener = getHost();
        // These getClass() calls act as null checks: a null host, context, frame or listener
        // throws NullPointerException here instead of later.
        krListener.getClass();
        cardItemView.setListener(krListener);
        cardItemView.owner = switchConsumer;

        Context context1 = getContext();
        context1.getClass();
        CompositeSource compositeSource = new CompositeSource(this);
        final KrCardData krCardData = new KrCardData(context1, compositeSource);
        arrayList.add(krCardData);
        krCardData.setName("数据");

        context1 = getContext();
        context1.getClass();
        compositeSource = new CompositeSource(this);
        final EventCardView eventCardView = new EventCardView(context1, compositeSource);
        eventCardView.setCardName("功能");
        arrayList.add(eventCardView);

        context1 = getContext();
        context1.getClass();
        compositeSource = new CompositeSource(this);
        final EventCardView eventCardView2 = new EventCardView(context1, compositeSource);
        eventCardView2.setCardName("事件");
        arrayList.add(eventCardView2);

        // Load the stored node data into each card view
        for (Object obj : arrayList) {
            if ((obj instanceof CardItemView)) {
                final CardItemView cardItemView2 = (CardItemView) obj;
                EONNode msgConfig = null;
                if(eonNode!=null){
                    // Each card reads its own sub-node by getKEY. A null eonNode or a missing key
                    // gives a new empty EONNode, so the card starts with no stored values.
                    msgConfig = eonNode.getEONObj(cardItemView2.getKEY());
                }
                if(msgConfig==null){
                    msgConfig = new EONNode();
                }
                EON eon = new EON(msgConfig);
                final ActionDispatcher actionDispatcher = new ActionDispatcher(1);
                cardItemView2.setEon(eon);
                Context context = cardItemView2.getContext();
                context.getClass();
                LinearLayout frameAttr = cardItemView2.getFrameAttr();
                KrListener krListener2 = cardItemView2.getListener();
                // The DeferredAction wraps a new ActionDispatcher and this card. It becomes the
                // builder's uplistener.
                DeferredAction upListener = new DeferredAction(actionDispatcher,cardItemView2,21);
                frameAttr.getClass();
                krListener2.getClass();
                SetupItemBuilder builder = new SetupItemBuilder();
                builder.context = context;
                builder.parent = frameAttr;
                builder.listener = krListener2;
                builder.eon = eon;
                builder.uplistener = (kotlin.jvm.functions.Function0) upListener;
                // The factory has to be set before the owner is invoked, because the owner
                // receives getFactory().
                cardItemView2.setFactory(builder);
                SwitchConsumer switchConsumer2 = cardItemView2.owner;
                if (switchConsumer2!=null) {
                    switchConsumer2.invoke(cardItemView2.getFactory());
                }
                // Clearing owner means a later pass over the same card does not run the switch
                // consumer again.
                cardItemView2.owner = null;
            } else if ((obj instanceof KrCardData)) {
                final KrCardData krCardData2 = (KrCardData) obj;
                ARRNode arrayObj = null;
                if(eonNode!=null)
                    arrayObj = eonNode.getArrayObj(krCardData2.getKEY());
                if(arrayObj == null){
                    arrayObj = new ARRNode();
                }
                // An absent array loads as an empty ARRNode, and reorderTree runs after the nodes
                // are loaded.
                krCardData2.loadNodes(arrayObj);
                krCardData2.reorderTree();
            } else {
                if ((obj instanceof EventCardView)) {
                    // Event cards get nodes only when both eonNode and their array exist.
                    // Otherwise they stay as created.
                    if (eonNode != null) {
                        ARRNode arrObj = eonNode.getArrayObj(((EventCardView) obj).getKEY());
                        if (arrObj != null) {
                            ((EventCardView) obj).addNodes(arrObj.getDatas());
                        }
                    }
                } else {
                    // Any other view in the list is left untouched.
                    continue;
                }
            }
        }

        return arrayList;
    }

}
