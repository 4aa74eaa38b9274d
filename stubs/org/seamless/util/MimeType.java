// Stand-in for Seamless' MimeType (the Seamless/Cling libraries are served by no registry here);
// written from the app's DLNA callers: a type/subtype pair, printed as "type/subtype".
package org.seamless.util;

public class MimeType {
    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
