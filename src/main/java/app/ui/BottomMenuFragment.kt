/*
 * Builds the reader's bottom menu sheet from a layout that holds a pager, an indicator strip and
 * an exit button, and starts a background task for the fragment the first time the sheet starts.
 * onCreateView wires the views, and onStart launches the task. The started flag links the two:
 * onCreateView clears it, and onStart sets it, so the task runs once per created view. The page
 * listener highlights the indicator at the selected position and greys the rest, which needs
 * mIndicatorList to hold one view per page.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import app.reader.sheet.ReaderBottomSheet
import app.task.TaskLambda
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.viewpager.MViewPager
import pager.ViewPagerAdapter

class BottomMenuFragment: ReaderBottomSheet(){
    /**
     * Cleared in onCreateView and set in onStart, so a later onStart for the same view (for
     * example after returning from the background) does not start the task again.
     */
    var started = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        started = false
        // With a null parent, the layout_ attributes on the root of the XML are not applied to the
        // inflated FrameLayout.
        mRoot=inflater.inflate(R.layout.def_bottom_menu,null) as FrameLayout
        mViewPager=mRoot.findViewById(R.id.viewPager)
        nAdapter=ViewPagerAdapter()
        mViewPager.adapter=nAdapter

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Every indicator is reset first and then only the selected one is highlighted.
                // With four pages and page 2 selected, indices 0, 1 and 3 get the msg colour and
                // index 2 gets the select colour.
                mIndicatorList.forEach {
                    it.setBackgroundColor(App.getColor(R.color.msg))
                }
                // Throws IndexOutOfBoundsException if the list has fewer entries than the pager
                // has pages.
                mIndicatorList[position].setBackgroundColor(App.getColor(R.color.select))
            }

        })

        indicatorFrame=mRoot.findViewById(R.id.indicatorFrame)
        // Starts empty each time the view is created, so indicators from an earlier view are not
        // kept.
        mIndicatorList=ArrayList<View>()

        mRoot.findViewById<View>(R.id.exit).setOnClickListener {
            dismiss()
        }

        nAdapter.notifyDataSetChanged()

        return mRoot
    }

    override fun onStart() {
        super.onStart()
        if(started) return
        started = true
        // Runs TaskLambda with this fragment and kind 1 off the main thread, so the work does not
        // block view setup.
        App.runOnSecondaryThread { TaskLambda(this, 1)() }
    }

    var posX=0f
    var posY=0f

    /**
     * All of these lateinit fields are assigned only in onCreateView, and reading them before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var nAdapter: ViewPagerAdapter
    lateinit var mRoot: FrameLayout
    lateinit var mViewPager: MViewPager
    lateinit var indicatorFrame: LinearLayout
    lateinit var mIndicatorList: ArrayList<View>
}
