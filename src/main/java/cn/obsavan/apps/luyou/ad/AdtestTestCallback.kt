/*
 * Function object that passes each AdReg to the wrapped AdFile's addRule.
 */
package cn.obsavan.apps.luyou.ad

internal class AdtestTestCallback(private val files: AdFile) :(AdReg) -> Unit{
    override fun invoke(ad: AdReg) {
        files.addRule(ad)
    }
}
