/*
 * Builds a LazyLayoutItemProvider and a Composer from java.lang.reflect.Proxy handlers, so no real
 * composition is set up. The provider's handler appends the first two arguments of each Item call
 * to the shared composed list, and the assertion compares that list in the same order.
 */
package androidx.compose.foundation;

import static org.junit.Assert.assertEquals;

import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider;
import androidx.compose.runtime.Composer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FTest {

    /** The lazy-layout lambda composes the provider's item at its index with its key. */
    @Test
    public void lazyLayoutLambdaComposesTheProvidersItem() {
        List<Object> composed = new ArrayList<>();
        LazyLayoutItemProvider provider = (LazyLayoutItemProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LazyLayoutItemProvider.class}, (p, m, args) -> {
                    if (m.getName().equals("Item")) { composed.add(args[0]); composed.add(args[1]); }
                    return null;
                });
        Composer composer = (Composer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Composer.class}, (p, m, args) -> m.getName().equals("shouldExecute") ? true : null);

        new f(provider, "key", 3).invoke(composer, 0);

        assertEquals(List.of(3, "key"), composed);
    }
}
