/*
 * One method hands back the editing context; NodeDialogHelper returns its ctx.
 */
package app.jian.dialog

import jian.JianContext

/**
 * 提供当前编辑文档（编辑环境）的对象，引用类据其文件路径解析
 */
interface Completable {
    fun document(): JianContext
}
