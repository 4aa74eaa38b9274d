/*
 * Slides a list item's view sideways with a 200 ms decelerating ValueAnimator. startAnimation
 * records the direction and builds the animator on first use. Each animation frame scrolls
 * itemView to a point between 0 and mAnimDistance, so mAnimDistance must be set before the
 * animation does anything visible. The item-state callbacks do nothing.
 */
package cn.obsavan.toolutils.utils.recycler_adapter_touchhelper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 带侧滑动画的 viewHolder
 * */
class MyItemBaseViewHolder(view: View?) : BaseViewHolder(view!!), SwipeRevealCallback.ItemStateListener {

    var mAnimator: ValueAnimator? = null
    /**
     * Horizontal scroll offset in pixels when fully slid out; it stays 0 unless a caller assigns
     * it.
     */
    var mAnimDistance = 0

    var mDirection = -1

    /**
     * 方向：1 时滑出，其他值时滑回
     * */
    fun startAnimation(direction: Int) {
        mDirection = direction
        // mAnimator is only created in initListener, which runs here on first use.
        if (mAnimator == null) initListener()
        mAnimator!!.start()
    }

    private fun initListener() {
        mAnimator = ValueAnimator.ofFloat(0f, 1f)
        mAnimator!!.interpolator = DecelerateInterpolator()
        mAnimator!!.duration = 200
        mAnimator!!.addUpdateListener { onAnimatorUpdate(it) }
        mAnimator!!.addListener(AnimatorListener())
    }

    /**
     * 动画监听
     * */
    private class AnimatorListener : AnimatorListenerAdapter(){
        override fun onAnimationEnd(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    }

    /**
     * 设置动画滑动
     * */
    private fun onAnimatorUpdate(animation: ValueAnimator){
        // 动画变化百分比
        val percent = animation.animatedFraction
        // 开始执行动画
        if(mDirection == 1)
        {
            // With distance 300 at fraction 0.5, both branches scroll to 150. At fraction 1,
            // sliding out reaches 300 and sliding back returns to 0.
            itemView.scrollTo((mAnimDistance * percent).toInt(), 0)
        }
        else{
            itemView.scrollTo((mAnimDistance * (1 - percent)).toInt(), 0)
        }

    }

    override fun onItemSelect() {

    }

    override fun onItemClear() {
    }
}
