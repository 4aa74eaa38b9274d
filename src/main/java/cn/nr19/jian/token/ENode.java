package cn.nr19.jian.token;

/**
 * Reordering or inserting constants changes their ordinal() values.
 */
public enum ENode {
    nvar, nevent, nfun, nimport,//var event
    nin, nfor, nwhen, nif,
    gfun,
    fuzhi,j2,// = +=
    RETURN, BREAK, CONTINUE,
    obj1,obj2,
    suan,//suan word "+-*/"
    par,partype,or,
    ifx,ifxIS,ifxOR,varself,
    value,//word、num、str
    /**
     * boolean_ has a trailing underscore because boolean is a reserved word in Java.
     */
    layout,gvar,str, num, boolean_, notes, pn,
    /** jian 抽象代码 */
    c_jian,
    /** jscript 声明 */
    c_js,
    /** layout 视图层声明 */
    c_layout,
    /** express */
    c_ex,
    /** 第二级配置节点 */
    c_e2,
    /** 数组 */
    arr,
    eon,
    c_jian2
}
