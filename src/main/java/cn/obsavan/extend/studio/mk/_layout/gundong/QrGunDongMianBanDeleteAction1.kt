/*
 * Confirmation callback: only answer 0 removes row position from the host's mChildView list, and
 * any other answer leaves the row in place.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

class QrGunDongMianBanDeleteAction1(
    private val host: ScrollLayoutEditor,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        if (i == 0) host.mChildView.listView.removeAt(position)
    }
}
