package cn.nr19.jian.token

/**
 * 简 词法单元类型
 */
enum class EToken {
    NONE,
    KEY,
    PN,
    TRUE,   // 真
    FALSE,  // 假
    NULL,   // 空
    INT,    // 整数 -0-9
    DOUBLE, // 浮点数 有小数点情况
    Str,    // 字符串"哇哈哈"

    douhao,      // ,
    maohao,      // : ->
    dengyu,      // =
    jia,         // +
    jian,        // -
    ysf,         // * / %
    ysf2,        // += -= *= /=
    sspd,        // == != === !== >= <= !
    dayu,        // >
    shaoyu,      // <
    qie,         // && 且
    huo,         // || 或
    IS,          // 是
    NIS,         // 不是
    zy,          // \
    zkh,         // (
    ykh,         // )
    zzkh,        // [
    yzkh,        // ]
    start,       // { 则
    end,         // } 完毕
    xiaoshudian, // .
    FOR1,        // ..
    FOR2,        // .< 到
    zhushi,      // 注释

    j2,          // <简></简> '...'
    e2,          // <e2></e2>
    js,          // <js></js>
    layout,      // <布局></布局>
    ex,          // <ex></ex>

    VAR,
    RETURN,
    BREAK,
    CONTINUE,
    IF,
    ELSE,
    ElseIf,
    FOR,
    WHEN,
    FUN,
    EVENT,
    IN,
    IMPORT
}
