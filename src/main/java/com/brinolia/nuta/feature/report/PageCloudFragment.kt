/*
 * Fragment that shows one page with a title, a subtitle and an image. It inflates a fixed layout
 * and fills in the views once they exist.
 */
package com.brinolia.nuta.feature.report

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.brinolia.nuta.R

class PageCloudFragment(
    val title: String,
    val subtitle: String,
    val img: Drawable?
) : Fragment() {

    /**
     * A fragment built through this constructor shows empty texts and no image.
     */
    constructor() : this("", "", null)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_page_cloud, container, false)
    }


    /**
     * Runs after inflation, so the views can be found here; a null img leaves the image view
     * without a drawable.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTitle).text = title
        requireView().findViewById<TextView>(R.id.tvSubTitle).text = subtitle
        requireView().findViewById<ImageView>(R.id.ivImage).setImageDrawable(img)
    }

}
