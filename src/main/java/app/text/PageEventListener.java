package app.text;

/**
 * Page events that TabPagerFragment sends through {@link CommonHelpers#addCallback}: the activity and each of its
 * fragments that implements this hears them. Nothing in the tree listens yet; every event defaults to nothing.
 */
public interface PageEventListener {
    default void page_change() {}

    default void page_detach() {}

    default void page_list_change() {}

    default void onUpdateTab() {}

    default void incognito_quit() {}
}
