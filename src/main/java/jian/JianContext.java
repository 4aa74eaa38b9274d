package jian;

import app.editor.condition.NodeParseAction;

import cn.nr19.jian.token.LeiNode;
import cn.nr19.jian_view.editor.jianr.JianEditViewContext;

import functions.ValueCallback2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 节点编辑环境：编辑器交给节点视图的回调。
 * The older editor views (app.editor) hand this to the newer node views, which take a
 * JianEditViewContext; the defaults below answer those calls with this interface's own methods.
 * Text input goes to pickFile with its last flag true, as in the editors' showTextInput.
 */
public interface JianContext extends JianEditViewContext {

    /**
     * 在 x、y 处选择文件，结果交给 finish
     */
    void pickFile(float x, float y, String msg, ValueCallback2 finish, boolean isReadAttrs);

    /**
     * 交出一段简代码，解析结果由 action 接收
     */
    void sendNode(String code, NodeParseAction action);

    /**
     * 当前编辑文件的路径
     */
    String getFilePath();

    /**
     * 由编辑中的节点生成类节点
     */
    LeiNode buildLeiNode();

    @Override
    default LeiNode getRootData() {
        return buildLeiNode();
    }

    @Override
    default String getTitle() {
        return getFilePath();
    }

    @Override
    default void showTextInput(float x, float y, String text, boolean isSrcCode, Function1<? super String, Unit> callback) {
        ValueCallback2<String, Unit> finish = callback::invoke;
        pickFile(x, y, text, finish, true);
    }

    @Override
    default void showSelectList(String name, Function1<? super String, Unit> callback) {
        showTextInput(0f, 0f, name, true, callback);
    }

    @Override
    default void selectFile(float x, float y, String type, boolean option, Function1<? super String, Unit> callback) {
        ValueCallback2<String, Unit> finish = callback::invoke;
        pickFile(x, y, type, finish, option);
    }
}
