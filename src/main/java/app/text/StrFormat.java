package app.text;

import java.util.Iterator;
import java.util.List;

import org.litepal.FluentQuery;

/**
 * Small shared helpers: iterating the rows a query finds, joining strings and reading a list from
 * its end.
 */
public final class StrFormat {

    /** The rows of the given class that the query finds, in order. */
    public static <T> Iterator<T> findIterator(FluentQuery query, Class<T> modelClass) {
        return query.find(modelClass).iterator();
    }

    /** The n-th element counted from the end: 1 is the last. */
    public static Object getFromEnd(List list, int n) {
        return list.get(list.size() - n);
    }
}
