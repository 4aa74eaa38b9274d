/*
 * Binds a HomePage and an EON to a no-argument action. Each invoke calls one of two static
 * HomePage methods with both values, and the kind given at construction picks which one.
 */
package app.page.action;

import cn.obsavan.page.HomePage;
import cn.nr19.jian.object.EON;

import functions.Action;

public final class HomePageEonInvoker implements Action<Object> {
    public final int kind; // 0 -> eonPrimaryAction, otherwise eonSecondaryAction
    public final HomePage page;
    public final EON eon;
    public HomePageEonInvoker(HomePage page, EON eon, int kind) { this.kind = kind; this.page = page; this.eon = eon;}

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return HomePage.eonPrimaryAction(page, eon);
            default: return HomePage.eonSecondaryAction(page, eon);
        }
    }
}
