package cn.nr19.mbrowser.view.main.pageview.web

// The WebUtils object that stood here is joined with WebUtils.kt (one class, both files' members).
