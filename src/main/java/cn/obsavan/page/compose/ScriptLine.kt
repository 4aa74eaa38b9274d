/*
 * Immutable value holding one script's identity, text, enabled flag and menu settings.
 */
package cn.obsavan.page.compose

/** 脚本行数据。 */
data class ScriptLine(
    val key: String,
    val id: Long,
    val name: String,
    val description: String,
    val enabled: Boolean,
    val menu: Boolean,
    val menuUnid: String,
) {
    /**
     * Replaces the generated toString with Chinese labels for all seven fields.
     */
    override fun toString(): String =
        "脚本行(键=$key, id=$id, 名称=$name, 说明=$description, 已启用=$enabled, 是菜单=$menu, 菜单unid=$menuUnid)"
}
