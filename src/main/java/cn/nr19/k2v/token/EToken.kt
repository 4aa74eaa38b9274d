package cn.nr19.k2v.token

/**
 * Reordering these entries changes each one's ordinal and compareTo result.
 */
enum class EToken {
    NONE,
    KEY,
    PN,
    TRUE,   // boolean true
    FALSE,  // boolean false
    INT,    // 整数 -0-9
    DOUBLE,    // 浮点数 有小数点情况
    STR,    // 字符串"哇哈哈"

    douhao,         // di0 ,
    maohao,         // di 1 :

    zy,
    zzkh,
    yzkh,
    zdkh,       // 正左大括号 {
    ydkh,       // 正右大括号 }
    xiaoshudian // banjin .
}
