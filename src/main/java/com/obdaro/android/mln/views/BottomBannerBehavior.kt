/*
 * Moves a scrolling view up past its content end to reveal the banner beneath it, and slides the
 * banner itself out while a tagged dodge view is visible. Drags are handled in the pre-scroll and
 * scroll callbacks. Flings are mirrored in a Scroller whose position drives a posted loop that
 * applies the translation. onStartNestedScroll must run first: it stores the child and target,
 * cancels the previous listener and loop, and supplies the context the lazy Scroller and tag need.
 * The banner show/hide state and one scratch Rect are shared by all of these paths.
 */
package com.obdaro.android.mln.views

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.support.design.widget.CoordinatorLayout
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Scroller

import com.obdaro.android.mln.R
import com.obdaro.android.mln.kotlin.WeakRef
import com.obdaro.android.mln.kotlin.postLoop

import timber.log.Timber

/**
 * Responsible for hiding and showing a banner view in tandem with the scroll of a NestedScrollView or RecyclerView.
 * The banner is hidden while a view tagged with R.string.bottom_banner_behavior_dodge_me inside the scrolling
 * target is visible on screen.
 */
class BottomBannerBehavior @JvmOverloads constructor(context: Context? = null, attrSet: AttributeSet? = null)
    : CoordinatorLayout.Behavior<View>(context, attrSet), ViewTreeObserver.OnScrollChangedListener {

    /**
     * Held weakly and may start as null; onStartNestedScroll refreshes it from the child before
     * the scroller is first touched.
     */
    private var contextRef by WeakRef(context)
    /**
     * Built on first access, so it throws if no context has been set by then.
     */
    private val scroller by lazy {
        Scroller(contextRef ?: throw IllegalStateException("Unable to construct scroller without a valid context"))
    }
    /**
     * Resolved once from the first available context and then reused for every tag lookup.
     */
    private val dodgeTag by lazy {
        this.contextRef?.getString(R.string.bottom_banner_behavior_dodge_me)
                ?: throw IllegalStateException("Unable to get the dodge tag without a valid context")
    }

    /**
     * The current scrolling view and banner, replaced on each nested scroll start.
     */
    private var targetRef by WeakRef<View?>(null)
    private var childRef by WeakRef<View?>(null)

    private var scrollRunnerRef by WeakRef<Runnable?>(null)
    private var hideRunnerRef by WeakRef<Runnable?>(null)

    /**
     * Starts true, so the first check that finds the dodge view visible animates the banner out.
     */
    private var bannerVisible = true
    private var hideAnimator: ObjectAnimator? = null
    /**
     * Scratch rect shared by visibility checks and the fling loop; each getGlobalVisibleRect call
     * overwrites it.
     */
    private var visRect = Rect()

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout?, child: View?, directTargetChild: View?,
                                     target: View?, nestedScrollAxes: Int): Boolean {
        super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes)
        targetRef?.let {
            it.viewTreeObserver.removeOnScrollChangedListener(this)
            scrollRunnerRef?.let { loop -> it.removeCallbacks(loop) }
        }

        childRef?.let {
            hideRunnerRef?.let {
                    runner -> it.removeCallbacks(runner)
            }
        }

        // since this binds to the container view (childRef) and we know for sure that we have a valid context
        // here we can just grab the context out of the child
        contextRef = child!!.context
        // Safe only after contextRef is assigned above, since this is the first access of the lazy
        // scroller.
        scroller.forceFinished(true)

        childRef = child
        targetRef = target

        // Every nested scroll is accepted regardless of axis.
        return true
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout?, child: View?, target: View?, dx: Int,
                                   dy: Int, consumed: IntArray?) {
        target!!
        updateBannerVisible(target)

        // Acts only when scrolling back (dy negative) while the target is still shifted up,
        // pulling it down before the content scrolls.
        if (!bannerVisible || target.translationY < 0 == false || dy < 0 == false) return

        // Both values are negative, so this takes the smaller magnitude, e.g. translationY -30 and
        // dy -50 give -30, resetting translation to 0 and consuming 30px.
        val consumedY = Math.max(target.translationY.toInt(), dy)
        target.translationY -= consumedY
        consumed!![1] += consumedY
    }

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout?, child: View?, target: View?, dxConsumed: Int,
                                dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed)
        // Only downward scroll the content could not absorb, which means the end was reached,
        // shifts the target.
        if (child == null || target == null || bannerVisible == false || dyUnconsumed > 0 == false) return

        // Adds the leftover to the existing shift, capped at the banner height, e.g. -20 plus 15
        // with height 50 gives -35.
        target.translationY = -1f * Math.min(child.measuredHeight.toFloat(),
                Math.abs(target.translationY - dyUnconsumed))
    }

    override fun onNestedPreFling(coordinatorLayout: CoordinatorLayout?, child: View?, target: View?, velocityX: Float,
                                  velocityY: Float): Boolean {
        // A fling that starts while the target is already shifted is consumed here and animated
        // directly.
        val hiding = bannerVisible && target!!.translationY != 0f

        if (hiding) {
            startFling(target!!, velocityY)
            animateEndFling(target!!)
        }

        return hiding
    }

    override fun onNestedFling(coordinatorLayout: CoordinatorLayout?, child: View?, target: View?, velocityX: Float,
                               velocityY: Float, consumed: Boolean): Boolean {
        target!!
        startFling(target, velocityY)
        // Lets onScrollChanged follow the fling and detect when the content end is hit.
        target.viewTreeObserver.addOnScrollChangedListener(this)
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed)
    }

    override fun onScrollChanged() {
        scroller.computeScrollOffset()

        // The end is reached when the visible extent plus the offset equals the full scroll range.
        targetRef?.let { target ->
            val endReached = when (target) {
                is NestedScrollView ->
                    (target.computeVerticalScrollExtent() + target.computeVerticalScrollOffset()) ==
                            target.computeVerticalScrollRange()

                is RecyclerView ->
                    (target.computeVerticalScrollExtent() + target.computeVerticalScrollOffset()) ==
                            target.computeVerticalScrollRange()

                else -> false.apply {
                    Timber.w("End won't be accurate: target view isn't a known scrollable type %s", target)
                }
            }

            updateBannerVisible(target)

            if (endReached && bannerVisible) {
                animateEndFling(target)
            }
        }
    }

    fun startFling(target: View, velocityY: Float) {
        scroller.forceFinished(true)
        // The start includes the current shift so the scroller's Y continues past scrollY; Y is
        // unbounded so it can overshoot the content.
        scroller.fling(target.scrollX, (target.scrollY + Math.abs(target.translationY)).toInt(),
                0, velocityY.toInt(), 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE)
    }

    fun animateEndFling(view: View) {
        scrollRunnerRef?.let { view.removeCallbacks(it) }
        // The previous loop is cancelled first so only one loop drives the translation; its
        // runnable is kept for later cancelling.
        scrollRunnerRef = view.postLoop(0) {
            scroller.computeScrollOffset()

            // How far the simulated fling has gone past the real scroll position, e.g. currY 1300
            // and scrollY 1200 give 100.
            val overscroll = scroller.currY - view.scrollY
            val child = childRef!!
            child.getGlobalVisibleRect(visRect)
            val max = visRect.height()
            // Clamped to the banner's on-screen height; with 100 and a visible height of 80 the
            // shift is 80.
            val translate = Math.max(0, Math.min(max, overscroll))

            view.translationY = -1.0f * translate

            // Returned to postLoop: true while the scroller still runs and the banner is not fully
            // revealed.
            !scroller.isFinished && translate != max
        }
    }

    fun updateBannerVisible(view: View) {
        val dodgeView = view.findViewWithTag<View?>(dodgeTag)
        // Any visible part of the tagged view counts; with no tagged view the banner stays shown.
        val shouldDodge = dodgeView?.getGlobalVisibleRect(visRect) ?: false
        val visible = !shouldDodge

        if (bannerVisible xor visible) {
            val child = childRef ?: throw IllegalStateException("Unable to find the banner when attempting to hide it")
            // Showing slides from the banner height down to 0, and hiding slides the other way.
            val start = if (visible) child.measuredHeight.toFloat() else 0f
            val end = if (!visible) child.measuredHeight.toFloat() else 0f

            val animator = hideAnimator?.takeIf { it.isRunning }
                    ?: ObjectAnimator.ofFloat(child, "translationY", start, end).setDuration(250)
                            .also { hideAnimator = it }

            // A running animator is reversed rather than replaced, so a quick toggle turns back
            // from its current position.
            if (animator.isRunning) {
                animator.reverse()
            } else {
                animator.start()
            }

            bannerVisible = visible
        }
    }
}
