/*
 * Plain mutable holder that pairs an enabled flag with an index and has no logic.
 */
package app.model;

public final class ItemState {
   public boolean enabled;
   public int index;
}
