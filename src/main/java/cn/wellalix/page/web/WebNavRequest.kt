/*
 * Pairs two read-only navigation flags, hasGesture and isRedirect, fixed at construction.
 */
package cn.wellalix.page.web

class WebNavRequest(val hasGesture:Boolean,val isRedirect:Boolean)
