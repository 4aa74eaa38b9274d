/*
 * Serializable holder of a url string and a host string, both empty by default.
 */
package cn.obsavan.apps.luyou.ad

import java.io.Serializable

class AdRequestWebsiteItem: Serializable {
    var url = ""

    var host = ""

}
