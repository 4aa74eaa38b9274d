/*
 * Switches a fragment's tab manager to a fixed tab: invoke shows the index captured at
 * construction on whichever BaseTabFragment it receives, and does nothing when that fragment has
 * no tab manager.
 */
package app.ui;

import app.fragment2.BaseTabFragment;
import functions.ValueCallback2;
import app.page.fragment.TabPagerFragment;

import kotlin.Unit;

/**
 * Passes the captured index to the receiving fragment's tab manager.
 */
public final class ValueApplier implements ValueCallback2 {

    public final int value;

    public ValueApplier(int value) {
        this.value = value;
    }

    @Override
    public final Object invoke(Object receiver) {
        BaseTabFragment self = (BaseTabFragment) receiver;
        self.getClass();
        TabPagerFragment tabPagerFragment = self.getTabManager();
        if (tabPagerFragment != null) {
            tabPagerFragment.showFragment(value);
        }
        return Unit.INSTANCE;
    }
}
