/*
 * Plays a one-shot animation that carries a bitmap snapshot of an item view toward a receipt
 * target. performAnimasi captures the item view, wraps the snapshot in a transparent
 * RelativeLayout added to the given parent at the item's screen position, and picks an end point
 * from the receipt view, the header or the footer according to the direction code. The snapshot
 * fades and shrinks while its container runs a path animation. When that path animation ends, the
 * container is removed and AnimasiEndListener.end receives the master item and receipt index. The
 * listener is read only at that moment, so it must be set by then.
 */
package com.brinolia.nuta.customeview

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout

import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.MasterItem

/**
 * All settings are copied once from the dependencies object in init, so later changes to that
 * object have no effect here.
 */
class AnimasiItemMasuk(
    parent: ViewGroup,
    context: Activity?,
    viewItem: View?,
    dp: AnimasiItemMasukDependencies,
    masterItem: MasterItem
) {
    private var mActivity: Activity?
    private var mViewItem: View?
    private var mViewStruk: View?
    private var mViewHeader: View?
    private var mViewFooter: View?
    private var durationAnimation: Int
    private var durationAnimation2: Int
    /**
     * Optional: when no listener is set, the end of the animation is silent apart from the log.
     */
    private var animasiEndListener: AnimasiEndListener? = null
    private var arahAnimasi: Int?
    private var position: Int?
    private var mMasterItem: MasterItem

    /**
     * Header and footer anchor points (horizontal centre, top edge) are filled by performAnimasi
     * only when those views exist; otherwise they stay 0.
     */
    var KoordinatHeaderX = 0f
    var KoordinatHeaderY = 0f
    var KoordinatFooterX = 0f
    var KoordinatFooterY = 0f

    var TAG = "RAKA DEBUG"


    /**
     * Tag put on the snapshot ImageView so performAnimasi can find it again inside its container;
     * the lookup compares the boxed Int by value.
     */
    internal var idImageTmp = 8745

    /**
     * Layout that receives the temporary container; removal at the end goes through the same
     * parent.
     */
    internal var theParent: ViewGroup? = null

    init {
        this.mActivity = context
        this.mViewItem = viewItem
        this.mViewStruk = dp.viewItemStruk
        this.mViewHeader = dp.viewHeader
        this.mViewFooter = dp.viewFooter
        this.durationAnimation = dp.duration
        this.arahAnimasi = dp.arahAnimasi
        this.position = dp.indexPositioItemStruk
        this.mMasterItem = masterItem
        this.durationAnimation2 = dp.duration2
        this.theParent = parent

    }

    fun setAnimasiEndListener(listener: AnimasiEndListener) {
        this.animasiEndListener = listener
    }

    fun performAnimasi() {
        Log.e("AnimasiItemMasuk","Perform Animasi");

        // Each capture enables the view's drawing cache and returns it. A null view gives a null
        // bitmap, and the ImageView then shows nothing.
        val imageTmp: Bitmap? = captureImage(mViewItem);
        val imageTmpStruk: Bitmap? = captureImage(mViewStruk);
        val container: RelativeLayout = createNewImageViewAndAddToParent(mViewItem, imageTmp);
        // Found by the tag set in createNewImageViewAndAddToParent; the cast throws if the lookup
        // returns null.
        val imgv: ImageView = container.findViewWithTag(idImageTmp) as ImageView

        mViewItem?.run {
            this.setPivotX(0f);
            this.setPivotY(0f)
        }

        // The start point is the item's position on the whole screen, while the receipt target is
        // taken in window coordinates.
        val mViewItemCoordinat: Koordinat = getKoordinatScreenView(mViewItem)
        val mViewStrukCoordinat: Koordinat = getKoordinatView(mViewStruk)

        val wm = mActivity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay



        val size = Point()
        if (Build.VERSION.SDK_INT >= 19) {
            // API 19 +
            display.getRealSize(size)
        } else {
            // below API 19
            display.getSize(size)
        }
        val width: Int
        val height: Int
        if (size.y > size.x) {
            width = size.x
            height = size.y
        } else {
            width = size.y
            height = size.x

        }

        var vX = 0f
        var vY = 0f

        // Header target is its horizontal centre and top edge in window coordinates; for example,
        // left 100 and width 300 give x = 100 + 150 = 250.
        mViewHeader?.run {
            vX = getKoordinatView(this).x.plus((this.width / 2)).toFloat();
            vY = getKoordinatView(this).y.toFloat();
            KoordinatHeaderX = vX;
            KoordinatHeaderY = vY;
        }

        // Footer target uses the window x centre but the on-screen y. Because it runs after the
        // header block, it overwrites vX and vY when both views exist.
        mViewFooter?.run {

            val displayMetrics = DisplayMetrics()
            mActivity?.getWindowManager()?.getDefaultDisplay()
                ?.getMetrics(displayMetrics)

            val displayMetrics2 = Resources.getSystem().displayMetrics
            val height2 = displayMetrics2.heightPixels
            vX = getKoordinatView(this).x.plus((this.width / 2)).toFloat();
            vY = getKoordinatScreenView(this).y.toFloat();
            KoordinatFooterX = vX;
            KoordinatFooterY = vY;
        }


        // Selects the end point. If the code matches none of the three constants, vX and vY keep
        // the footer values, else the header values, else (0, 0).
        when (this.arahAnimasi) {
            Contants.ANIMASI_STRUK_KEARAH_X_Y -> {
                // A missing receipt view falls back to width 100 at origin (0, 0), giving the
                // point (50, 0).
                vX =
                    mViewStrukCoordinat.x.plus((mViewStruk?.width ?: 100) / 2).toFloat()
                vY =
                    mViewStrukCoordinat.y.toFloat()
            }
            Contants.ANIMASI_STRUK_KEARAH_HEADER -> {
                vX = KoordinatHeaderX;
                vY = KoordinatHeaderY;
            }
            Contants.ANIMASI_STRUK_KEARAH_FOOTER -> {

                vX = KoordinatFooterX;
                vY = KoordinatFooterY;

            }
        }

        // Built from the item's start position and the chosen target. It runs on the whole
        // container, so the snapshot inside moves with it.
        val anim1 = LineFromTwoPointsAnimation(
            mViewItemCoordinat.x.toFloat(), mViewItemCoordinat.y.toFloat(),
            vX, vY
        )

        val anim2 = AlphaAnimation(1.0f, 0.3f)
        anim2.interpolator = DecelerateInterpolator()
        anim2.duration = durationAnimation.toLong()

        val anim3 = AlphaAnimation(0f, 1f)
        anim3.interpolator = AccelerateInterpolator()
        anim3.duration = (durationAnimation / 2).toLong();

        val anim4 =
            ScaleAnimation(1f, 0.3f, 1f, 0.3f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
        anim4.duration = durationAnimation.toLong()

        val rot = RotateAnimation(40f, 0f)
        rot.duration = durationAnimation.toLong()

        // Not shared, so each child keeps its own interpolator and duration. Children's alpha
        // values multiply: the copy fades in over the first half while the other alpha falls
        // toward 0.3. Meanwhile it scales to 30% toward its top-left corner.
        val animSet = AnimationSet(false)
        animSet.addAnimation(anim2);
        animSet.addAnimation(anim3)
        animSet.addAnimation(anim4)

        // Only the path animation carries the end listener, so cleanup and the callback follow
        // durationAnimation2, not the length of the fade and scale.
        anim1.duration = durationAnimation2.toLong()

        anim1.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
                animation.repeatCount
            }

            // Removes the temporary container, then reports the item and receipt index to the
            // listener, if one is set.
            override fun onAnimationEnd(animation: Animation) {
                removeViewToParrent(mViewItem, container)
                position?.let { animasiEndListener?.end(mMasterItem, it) }
                Log.e("AnimasiItemMasuk","Animasi End");

            }

            override fun onAnimationStart(animation: Animation) {
            }

        })
        // The set on the inner ImageView and the path on its container start together and combine
        // on screen.
        imgv.startAnimation(animSet)

        container.startAnimation(anim1)


        Log.e("AnimasiItemMasuk","Selesai Perform Animasi");

    }


    /**
     * Leaves the drawing cache enabled on the captured view after returning it.
     */
    private fun captureImage(view: View?): Bitmap? {
        view?.isDrawingCacheEnabled = true;
        return view?.drawingCache;
    }

    /**
     * The container is added to theParent first, then placed at the item's screen coordinates.
     */
    private fun createNewImageViewAndAddToParent(view: View?, bm: Bitmap?): RelativeLayout {
        val newImageView = ImageView(mActivity);
        newImageView.setTag(idImageTmp);
        val container = RelativeLayout(mActivity);
        container.setBackgroundColor(Color.TRANSPARENT);
        container.addView(newImageView);
        newImageView.setImageBitmap(bm);
        addViewToParrent(view, container);
        val xy = getKoordinatScreenView(mViewItem);
        container.x = xy.x.toFloat()
        container.y = xy.y.toFloat()

        return container;

    }

    /**
     * Adds only to theParent; with a null parent nothing is added.
     */
    private fun addViewToParrent(viewCurrent: View?, viewToAdd: View) {
        theParent?.addView(viewToAdd);
    }

    private fun removeViewToParrent(viewCurrent: View?, viewToAdd: View) {
        // Throws if no parent was set. The ended animation is cleared first: removed with it still
        // attached, the copy would stay among the parent's disappearing children, drawn on.
        viewToAdd.clearAnimation()
        theParent!!.removeView(viewToAdd);
    }

    private class Koordinat(val x: Int, val y: Int)

    /**
     * Location inside the window; a null view yields (0, 0).
     */
    private fun getKoordinatView(v: View?): Koordinat {
        val loc = IntArray(2)
        if (v != null) {
            v.getLocationInWindow(loc)
        }
        return Koordinat(loc[0], loc[1])
    }

    /**
     * Same as getKoordinatView but measured on the whole screen. The two differ when the window is
     * offset, for example by a status bar.
     */
    private fun getKoordinatScreenView(v: View?): Koordinat {
        val loc = IntArray(2)
        if (v != null) {
            v.getLocationOnScreen(loc)
        }
        return Koordinat(loc[0], loc[1])
    }

    /**
     * Called from the path animation's end callback on the UI thread, after the temporary
     * container has been removed.
     */
    interface AnimasiEndListener {
        fun end(masterItem: MasterItem, position: Int)
    }
}
