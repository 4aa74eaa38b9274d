/*
 * MarginBase subclass that adds no members of its own.
 */
package app.model2;

public final class Margins extends MarginBase {
}
