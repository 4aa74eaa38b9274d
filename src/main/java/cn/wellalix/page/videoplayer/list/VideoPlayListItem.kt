/*
 * A serializable play-list entry holding a name, a URL (both default to empty) and a selection
 * flag.
 */
package cn.wellalix.page.videoplayer.list

import java.io.Serializable

class VideoPlayListItem : Serializable {
    constructor()
    constructor(name:String, url:String){ this.name = name;this.url=url }
    constructor(name:String){ this.name = name; }
    var name:String=""
    var url:String=""
    var isSelect:Boolean = false
}
