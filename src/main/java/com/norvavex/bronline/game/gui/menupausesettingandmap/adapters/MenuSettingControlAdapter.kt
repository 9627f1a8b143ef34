/*
 * Lists setting control labels from a string array, one text row each. Taps are reported through
 * onItemClickListener as the row's adapter position, which is also the label's index in
 * controlList.
 */
package com.norvavex.bronline.game.gui.menupausesettingandmap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norvavex.bronline.databinding.ItemNewMenuSettingControlBinding

class MenuSettingControlAdapter(private val controlList: Array<String>) : RecyclerView.Adapter<MenuSettingControlAdapter.ViewHolder>() {

    /**
     * Must be assigned before the first tap, because it is read only inside the click handler.
     */
    lateinit var onItemClickListener: (Int) -> Unit

    inner class ViewHolder(private val binding: ItemNewMenuSettingControlBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: String){
            binding.root.text = item
            binding.root.setOnClickListener {
                // The position is read when the tap happens, not captured at bind, so a reused
                // holder reports its current row.
                onItemClickListener.invoke(bindingAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemNewMenuSettingControlBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(controlList[position])
    }

    override fun getItemCount(): Int {
        return controlList.size
    }
}
