package jian;

import app.editor.condition.NodeParseAction;

import cn.nr19.jian.token.LeiNode;

import functions.ValueCallback2;

/**
 * 节点编辑环境：编辑器交给节点视图的回调
 */
public interface JianContext {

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
}
