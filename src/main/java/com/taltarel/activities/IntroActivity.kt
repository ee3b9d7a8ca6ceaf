/*
 * Runs a five-page full-screen intro slider with a row of dots, a skip control and a next control.
 * IntroPagerAdapter inflates the layout id stored for each position in layouts, and updateDots
 * rebuilds the dots for a given page. updateDots and the public view fields can be reached by the
 * page change listener and the click listeners, which are handed this activity. finishIntro stores
 * "is_intro" as "Y", opens SignInActivity and closes this screen. layouts must be set before
 * updateDots runs or the adapter is used, and onCreate keeps that order.
 */
package com.taltarel.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.listeners.IntroPageChangeListener
import app.util.savePreference
import com.taltarel.R
import unnamed.IntroPagerClickListener

class IntroActivity : AppCompatActivity () {

    companion object {

        private const val DEFAULT_VALUE = 0

        /**
         * Gives the inner adapter and outside code the page layout ids; its size sets the page
         * count.
         */
        @JvmStatic
        fun getLayouts(introActivity: IntroActivity): IntArray {
            return introActivity.layouts
        }

        @JvmStatic
        fun finishIntro(activity: IntroActivity) {
            savePreference(activity, "is_intro", "Y")
            activity.startActivity(Intent(activity, SignInActivity::class.java))
            activity.finish()
        }
    }

    lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: IntroPagerAdapter
    lateinit var dots: Array <AppCompatTextView>
    private lateinit var dotsLayout: LinearLayoutCompat
    lateinit var tvSkip: AppCompatTextView
    lateinit var tvNext: AppCompatTextView
    lateinit var layouts: IntArray

    override fun onCreate (savedInstanceState: Bundle?) {
        super.onCreate (savedInstanceState)

        val window = window
        // The fullscreen flag is added before the content view is set.
        if (window != null)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView (R.layout.activity_intro_main)
        viewPager = this.findViewById(R.id.view_pager)
        dotsLayout = this.findViewById(R.id.layoutDots)
        tvSkip = this.findViewById(R.id.tv_skip)
        tvNext = this.findViewById(R.id.tv_next)
        // layouts of all welcome sliders
        // add few more layouts if you want
        layouts = intArrayOf(
            R.layout.activity_intro_1,
            R.layout.activity_intro_2,
            R.layout.activity_intro_3,
            R.layout.activity_intro_4,
            R.layout.activity_intro_5
        )

        // Dots are first drawn with page 0 active, before the adapter is attached.
        updateDots (DEFAULT_VALUE)
        pagerAdapter = IntroPagerAdapter ()
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(IntroPageChangeListener(this@IntroActivity))
        // Skip and next share one listener class, told apart by the first argument, 0 or 1.
        tvSkip.setOnClickListener(IntroPagerClickListener(0, this@IntroActivity))
        tvNext.setOnClickListener(IntroPagerClickListener(1, this@IntroActivity))
    }

     /**
      * Builds new dot views on every call and replaces the old ones; currentPage must be a valid
      * index into the dots and both color arrays. For page 2, every dot gets inactiveColors[2] and
      * dot 2 then gets activeColors[2].
      */
     fun updateDots (currentPage: Int) {
        dots = Array (layouts.size, {
            AppCompatTextView (this)
        })

        val activeColors = resources.getIntArray (R.array.array_dot_active)
        val inactiveColors = resources.getIntArray (R.array.array_dot_inactive)

        dotsLayout.removeAllViews()
        for (i in dots.indices) {
            val spanned: Spanned
            // The flagged fromHtml overload exists from API 24; older versions use the
            // single-argument form to render the bullet entity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY)
            } else {
                spanned = Html.fromHtml("&#8226;")
            }
            dots[i].text = spanned
            dots[i].textSize = 35f
            dots[i].setTextColor(inactiveColors[currentPage])
            dotsLayout.addView (dots[i])
        }

        // Guards the active-dot lookup when layouts is empty.
        if (dots.isNotEmpty ()) {
            dots[currentPage].setTextColor (activeColors[currentPage])
        }
    }

    /**
     * Declared inner so it can pass this activity to getLayouts.
     */
    inner class IntroPagerAdapter : PagerAdapter () {

        private lateinit var inflater: LayoutInflater

        override fun instantiateItem (container: ViewGroup, position: Int): Any {
            // Get the layout inflater service
            inflater = this@IntroActivity.getSystemService (
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            // Inflated without attaching, then added by hand; the returned view is the page key
            // that isViewFromObject compares.
            val view = inflater.inflate (getLayouts(this@IntroActivity)[position], container, false)
            container.addView (view)

            return view
        }

        override fun getCount (): Int {
            return getLayouts(this@IntroActivity).size
        }

        override fun isViewFromObject (view: View, obj: Any): Boolean {
            // Identity check: the key returned by instantiateItem is the page view itself.
            return view === obj
        }

        override fun destroyItem (container: ViewGroup, position: Int, obj: Any) {
            val view = obj as View
            // Removes the page view that ViewPager no longer keeps.
            container.removeView (view)
        }
    }
}
