/*
 * Full-height dialog that shows a screenshot bitmap. One second after its view is created, it
 * flies the image container toward a target view while shrinking and fading it, and then dismisses
 * itself. Both providers have to be set before the view is created, because they are read only
 * while the view is set up.
 */
package com.calrovel.live.view

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

import com.calrovel.live.R
import com.galmeto.base.dialog.lifecycledialog.BaseDialogFragment
import com.galmeto.base.dialog.lifecycledialog.gravity.GravityEnum

import kotlinx.android.synthetic.main.dialog_shot_room.*

class ShotRoomDialog: BaseDialogFragment() {

    //截图动画飞向的目标 view
    var viewProvider: ((Unit) -> View)? = null

    //弹出后显示的bitmap
    var bitmapProvider: ((Unit) -> Bitmap)? = null

    // The dialog is made non-cancelable, so the user cannot close it and it is closed by the
    // dismiss at the end of the animation.
    init {
        applyGravityStyle(GravityEnum.HeightFullScreen)
        applyCancelable(false)
    }

    override fun getViewLayoutId(): Int {
        return R.layout.dialog_shot_room
    }

    override fun init() {
        // Does nothing if no bitmap provider was set; the returned bitmap goes straight into
        // ivShowImg.
        bitmapProvider?.let {
            it.invoke(Unit)?.apply {
                ivShowImg.setImageBitmap(this)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewProvider?.let {
            //延迟1秒
            it.invoke(Unit)?.let {
                // Posted on ivShowImg, so the target's screen position is measured after the 1000
                // ms wait rather than at view creation.
                ivShowImg.postDelayed({
                    playFlyAnimation(it)
                }, 1000)
            }
        }
    }

    private fun playFlyAnimation(view: View){
        val location = IntArray(2)
        view.getLocationOnScreen(location)

        val position = IntArray(2)
        flIvContent.getLocationOnScreen(position)

        // Offset from the content's top-left corner to the target's top-left corner in screen
        // pixels; for example, a target at (900, 100) and content at (0, 400) give (900, -300).
        val xDistance = (location[0] - position[0])
        val yDistance = (location[1] - position[1])

        val translateAnimation = TranslateAnimation(
                0F,
                xDistance.toFloat(),
                0F,
                yDistance.toFloat())

        // No pivot is given, so the view scales from full size to one tenth about its own top-left
        // corner.
        val scaleAnimation = ScaleAnimation(
                1f,
                0.1f,
                1f,
                0.1f
        )

        val alphaAnimation = AlphaAnimation(
                1f,
                0f
        )

        // true makes the three children share the set's interpolator; all of them run together
        // over the same 1000 ms.
        val animationSet = AnimationSet(true)

        translateAnimation.duration = 1000L
        scaleAnimation.duration = 1000L
        alphaAnimation.duration = 1000L

        animationSet.apply{
            addAnimation(scaleAnimation)
            addAnimation(translateAnimation)
            addAnimation(alphaAnimation)
            duration = 1000L
        }

        flIvContent.startAnimation(animationSet)

        // When the fly-out finishes, the dialog dismisses itself.
        animationSet.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                dismiss()
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
