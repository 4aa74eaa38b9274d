package cn.nr19.jian.object;

import app.renroto.JianEval;
import app.renroto.ScriptLogger;

import cn.nr19.jian.object.function.JianSystemFunctionObject;
import cn.nr19.jian.token.J2Node;
import cn.nr19.jian.token.NFunNode;
import cn.nr19.jian.token.Node;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简 运行环境（类）接口：变量、功能、事件与配置
 */
public interface JianLeiApi {

    /**
     * 添加 import 信息
     */
    void addImport(String name, String path);

    void createVar(String name, Object value);

    void addFun(NFunNode f);

    /**
     * 注册事件，事件触发时运行 j2
     */
    void addListener(String name, J2Node j2);

    /**
     * 可见的全部变量
     */
    Map<String, Object> vars();

    /**
     * 本对象自身的变量
     */
    HashMap<String, Object> curLeiVars();

    Map<String, J2Node> events();

    List<NFunNode> funs();

    void setVar(String name, Object value);

    Object getVar(String key);

    NFunNode getFun(String name, List<Object> pars);

    Object getConf(String key);

    void setConf(String key, Object value);

    J2Node getEvent(String name, int parsSize);

    /**
     * 解析监听器，储存在配置 parser_listener 中
     */
    default ScriptLogger getParserListener() {
        Object listener = getConf("parser_listener");
        return listener instanceof ScriptLogger ? (ScriptLogger) listener : null;
    }

    default void setParserListener(ScriptLogger listener) {
        setConf("parser_listener", listener);
    }

    /**
     * 取文件的绝对路径
     */
    default String getFileAbsPath(String path) {
        return path;
    }

    /**
     * 补全相对地址
     */
    default String getBaseUrl(String url) {
        return url;
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onKill() {
    }

    /**
     * 执行系统功能，系统功能对象为 JianEval.systemFunction，首次使用时创建
     */
    default Object pJianSystemFun(String name, Object... pars) {
        JianSystemFunctionObject systemFunction = JianEval.INSTANCE.getSystemFunction();
        if (systemFunction == null) {
            systemFunction = new JianSystemFunctionObject();
            JianEval.INSTANCE.setSystemFunction(systemFunction);
        }
        return systemFunction.pFun(this, name, Arrays.asList(pars));
    }

    /**
     * 将运行中的错误交给解析监听器，有节点时附加其所在行
     */
    default void error(Exception e, String title, Node node) {
        e.printStackTrace();
        ScriptLogger listener = getParserListener();
        if (listener == null) return;
        String msg = title + " " + e;
        if (node != null) {
            msg = JianEval.INSTANCE.positionError(node.getPosition(), JianEval.INSTANCE.toText(getConf("code")), msg);
        }
        listener.onError(msg);
    }
}
