/*
 * Inflates the question view layout with no parent and looks up its ten child views once, at
 * construction. The private constructor makes inflate the only way to build one.
 */
package com.torrerix.component.databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torrerix.component.R

class ComponentJourneyWestViewBinding private constructor(val root: LinearLayout) {
    @JvmField val westQueContainer: LinearLayout = root.findViewById(R.id.westQueContainer)
    @JvmField val westQueNumberImg: ImageView = root.findViewById(R.id.westQueNumberImg)
    @JvmField val westQueText: TextView = root.findViewById(R.id.westQueText)
    @JvmField val westQueNumber: TextView = root.findViewById(R.id.westQueNumber)
    @JvmField val westTrueNumber: TextView = root.findViewById(R.id.westTrueNumber)
    @JvmField val westQuestion: TextView = root.findViewById(R.id.westQuestion)
    @JvmField val westDocImg1: ImageView = root.findViewById(R.id.westDocImg1)
    @JvmField val westDocImg2: ImageView = root.findViewById(R.id.westDocImg2)
    @JvmField val westRecycler: RecyclerView = root.findViewById(R.id.westRecycler)
    @JvmField val westProgressBar: ProgressBar = root.findViewById(R.id.westProgressBar)

    companion object {
        // The layout root must be a LinearLayout or the cast throws. With a null parent, the
        // root's layout_ attributes are ignored.
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ComponentJourneyWestViewBinding(inflater.inflate(R.layout.component_journey_west_view, null) as LinearLayout)
    }
}
