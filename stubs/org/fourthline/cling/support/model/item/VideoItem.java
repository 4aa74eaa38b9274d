// Stand-in for Cling's VideoItem (Cling is served by no registry here); written from the app's DLNA
// callers: a restricted DIDL-Lite item of class object.item.videoItem.
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;

public class VideoItem extends DIDLObject {
    public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item.videoItem");

    public VideoItem(String id, String parentID, String title, String creator, Res... resource) {
        super(id, parentID, title, creator, true, CLASS, resource);
    }
}
