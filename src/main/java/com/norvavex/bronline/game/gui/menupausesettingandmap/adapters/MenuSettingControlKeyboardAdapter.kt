/*
 * Shows only the control labels that belong to the current stack and maps each visible row back to
 * its index in controlList. visibleIndexes turns adapter positions into array indexes, and
 * getItemCount follows its size. updateStack swaps that mapping and redraws every row.
 */
package com.norvavex.bronline.game.gui.menupausesettingandmap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norvavex.bronline.databinding.ItemNewMenuSettingControlBinding

class MenuSettingControlKeyboardAdapter(
    private val controlList: Array<String>,
    currentStack: Int
) : RecyclerView.Adapter<MenuSettingControlKeyboardAdapter.ViewHolder>() {

    /**
     * Starts as a no-op, so taps made before a listener is assigned are ignored.
     */
    var onItemClickListener: (Int) -> Unit = {}
    private var currentStack: Int = currentStack
    private var visibleIndexes: List<Int> = calculateVisibleIndexes(currentStack)

    inner class ViewHolder(private val binding: ItemNewMenuSettingControlBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: String, realPosition: Int) {
            binding.root.text = item
            binding.root.setOnClickListener {
                // Reports the controlList index, not the adapter position. For example, the second
                // row of stack 1 reports 3.
                onItemClickListener.invoke(realPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemNewMenuSettingControlBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // For stack 1, adapter position 0 becomes index 2, so controlList needs at least four
        // entries.
        val realPosition = visibleIndexes[position]
        holder.bind(controlList[realPosition], realPosition)
    }

    override fun getItemCount(): Int {
        return visibleIndexes.size
    }

    fun updateStack(newStack: Int){
        // An unchanged stack skips the full redraw. Any other value, including one outside 0 and
        // 1, refills or empties the list.
        if(currentStack == newStack) return

        currentStack = newStack
        visibleIndexes = calculateVisibleIndexes(newStack)
        notifyDataSetChanged()
    }

    // Indexes into controlList shown for the given stack
    private fun calculateVisibleIndexes(stack: Int): List<Int> = when(stack){
        0 -> listOf(0,1)
        1 -> listOf(2,3)
        else -> emptyList()
    }
}
