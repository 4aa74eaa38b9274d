package listing;

/** The entry PairClickListener's default kind passes to a Holder's callback. */
public class Item {
}
