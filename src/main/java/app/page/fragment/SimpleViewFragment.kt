/*
 * Abstract fragment whose final onCreateView returns the view built by the subclass's getView from
 * the inflater's context, leaving page binding and refreshing to subclasses.
 */
package app.page.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.obsavan.theme.app.Page

import app.fragment2.BaseFragment

abstract class SimpleViewFragment : BaseFragment() {
    abstract fun setPage(page: Page?)

    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val ctx = inflater.context
        return getView(ctx)
    }

    abstract fun getView(content: Context): View

    abstract fun refresh()
}
