/*
 * Applies the host option whose index in optionList equals the picked position.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

internal class LieBiaoOptionSelected(
    private val host: QrPuTongLieBiao,
) : (Int) -> Unit {
    override fun invoke(pos: Int) {
        host.applyOption(host.optionList[pos])
    }
}
