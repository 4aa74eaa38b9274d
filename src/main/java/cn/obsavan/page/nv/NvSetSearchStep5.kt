/*
 * The initial load shares refresh's loadSearchEngines call.
 */
package cn.obsavan.page.nv

suspend fun SearchEngineLoader.loadInitialList() = loadSearchEngines()
