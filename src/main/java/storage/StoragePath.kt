package storage

/** Where the app keeps its private data; set when the app data paths are worked out (cn.obsavan.apps.data.AppData). */
object StoragePath {
    var dataPath = ""
}
