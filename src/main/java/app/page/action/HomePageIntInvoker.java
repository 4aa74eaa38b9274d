/*
 * Wraps a HomePage in a no-argument action. Its invoke calls one of two static HomePage methods on
 * the page, chosen by the kind given at construction.
 */
package app.page.action;

import cn.obsavan.page.HomePage;

import functions.Action;

public final class HomePageIntInvoker implements Action<Object> {
    public final int kind; // 0 -> primaryAction, otherwise secondaryAction
    public final HomePage page;
    public HomePageIntInvoker(HomePage page, int kind) { this.kind = kind; this.page = page; }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return HomePage.primaryAction(page);
            default: return HomePage.secondaryAction(page);
        }
    }
}
