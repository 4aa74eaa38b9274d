/*
 * Carries the List<WebResItem> type so that Gson in reload can parse the array.
 */
package cn.obsavan.page.fv

import cn.wellalix.page.web.c.WebResItem
import com.google.gson.reflect.TypeToken

class ResItemListToken : TypeToken<List<WebResItem>>()
