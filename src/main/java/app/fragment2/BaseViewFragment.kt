package app.fragment2

/**
 * App callback run on the current tab fragment (BaseTabFragment); [kind] picks the action.
 * Kind 3: the page animation setting changed, so every page fragment reloads and takes the new
 * animation (BaseTabFragment.refreshTabs, as AppConfigUtils.pageAnim does).
 */
class BaseViewFragment(val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            3 -> (p1 as BaseTabFragment).refreshTabs()
        }
    }
}
