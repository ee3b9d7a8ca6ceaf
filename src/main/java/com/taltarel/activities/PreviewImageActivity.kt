/*
 * Shows one image from the "image" extra in a full preview screen. onCreate reads the URL,
 * treating a missing, empty or "null" value as "". It loads the image with Glide and then attaches
 * an ImageTouchListener to the image view. The Up button hides the keyboard and finishes the
 * activity.
 */
package com.taltarel.activities

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar

import com.taltarel.R

import app.image.correction.ImageTouchListener

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class PreviewImageActivity : AppCompatActivity() {

    lateinit var imgPreview: AppCompatImageView

    var imageUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar!!
        actionBar.setDisplayShowTitleEnabled(false)
        actionBar.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""

        intent.extras?.let {

            imageUrl = it.getString("image")
                ?.takeIf {it.isNotEmpty() && !it.equals("null", true) } ?: ""
        }

        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = getString(R.string.preview)

        imgPreview = findViewById(R.id.img_preview)

        // fitCenter scales the whole image to fit inside the view and keeps its aspect ratio. The
        // default drawable shows while loading and again if the load fails. DiskCacheStrategy.ALL
        // keeps both the fetched data and the resized result on disk.
        val requestOptions = RequestOptions()
            .fitCenter()
            .placeholder(R.drawable.ic_default_mingle)
            .error(R.drawable.ic_default_mingle)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)

        Glide.with(this)
            .load(imageUrl)
            .apply(requestOptions)
            .into(imgPreview)

        imgPreview.setOnTouchListener(ImageTouchListener(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // Returns true to mark Up as handled. Every other item goes to the superclass.
            android.R.id.home -> {
                val view = currentFocus

                if (view != null) {
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }

                finish()

                return true
            }

        }

        return super.onOptionsItemSelected(item)
    }

}
