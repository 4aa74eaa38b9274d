/*
 * Adapts HomePage static actions to a one-argument callback. The kind fixed at construction picks
 * the action, and invoke passes the page with the argument cast to that action's type. Any kind
 * other than 0, including negatives, takes the default branch.
 */
package app.page.action;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.apps.sql.HomeItemSql;
import cn.obsavan.page.HomePage;

import functions.ValueCallback2;

public final class HomePageArgInvoker implements ValueCallback2<Object> {
    public final HomePage page;
    public final int kind; // 0 -> activityAction, otherwise homeItemAction
    public HomePageArgInvoker(HomePage page, int kind) { this.page = page; this.kind = kind; }

    @Override
    public Object invoke(Object arg) {
        switch (kind) {
            case 0: return HomePage.activityAction(page, (AppCompatActivity) arg);
            default: return HomePage.homeItemAction(page, (HomeItemSql) arg);
        }
    }
}
