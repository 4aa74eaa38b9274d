package model;

/** Holds one text; MultiActionFunction kind 28 reads its length. */
public final class TextHolder {
    public String text = "";
}
