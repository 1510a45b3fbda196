/*
 * Shows answer options as colored rows in a RecyclerView and reports a tap as the option's
 * position and text. updateItems replaces the whole list and redraws every row, so each bind
 * recomputes the row's color from isSelected and isCorrect.
 */
package com.torrerix.component.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torrerix.component.R
import com.torrerix.component.view.JourneyWestQueView.OptionItem

class JourneyWestQueAdapter(
    private var options: List<OptionItem>,
    private val onClick: (Int, String) -> Unit
) : RecyclerView.Adapter<JourneyWestQueAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.component_journey_west_item, parent, false) as TextView
    )

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = options[position]
        holder.text.text = item.option
        // The checks run in order: selected and correct first, then any other selected option,
        // then an unselected correct one. isCorrect null counts as not correct, so a selected
        // option with null gets west_chosen_wrong.
        val color = when {
            item.isSelected && item.isCorrect == true -> R.color.west_chosen_right
            item.isSelected -> R.color.west_chosen_wrong
            item.isCorrect == true -> R.color.west_option_right
            else -> R.color.west_option
        }
        holder.text.setBackgroundColor(ContextCompat.getColor(holder.text.context, color))
        holder.text.setOnClickListener { onClick(position, item.option) }
    }

    fun updateItems(list: List<OptionItem>) {
        options = list
        notifyDataSetChanged()
    }
}
