/*
 * Exception raised when no downloader supports the given download type.
 */
package cn.nr19.browser.core.download

class 未找到下载器异常(类型: 下载类型) :
    IllegalStateException("未找到支持 $类型 的下载器")
