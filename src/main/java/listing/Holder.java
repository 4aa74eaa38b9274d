package listing;

import java.util.function.Consumer;

/** Holds the callback that PairClickListener's default kind hands the clicked Item to. */
public class Holder {
    public Consumer<Item> callback;
}
