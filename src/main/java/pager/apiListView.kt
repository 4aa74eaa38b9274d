package pager

import android.view.View

/** One page of a [ViewPagerAdapter]: the view the pager shows for it. */
class apiListView(val view: View)
