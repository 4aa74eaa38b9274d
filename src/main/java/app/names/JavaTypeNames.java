/*
 * Builds, once when the class loads, a set holding the results of passing six constants from q
 * through b_2.j. A LinkedHashSet keeps the results in the listed order and drops duplicate
 * results.
 */
package app.names;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import kotlin.reflect.jvm.internal.impl.load.java.q;
import kotlin.reflect.jvm.internal.impl.name.b_2;
import kotlin.reflect.jvm.internal.impl.name.c_2;

import org.jetbrains.annotations.NotNull;
import kotlin.collections.CollectionsKt;

public final class JavaTypeNames {
    @NotNull
    public static final LinkedHashSet javaTypeNames;

    static {
        Iterable names = CollectionsKt.listOf(new c_2[]{q.a, q.h, q.i, q.c, q.d, q.f_2});
        Collection destination = new LinkedHashSet();

        c_2 it;
        b_2 classId;
        // add runs in the loop's update clause, after the body has assigned classId, so each
        // converted constant is added exactly once per iteration.
        for (Iterator iterator = names.iterator(); iterator.hasNext(); destination.add(classId)) {
            it = (c_2) iterator.next();
            classId = b_2.j(it);
        }

        javaTypeNames = (LinkedHashSet) destination;
    }
}
