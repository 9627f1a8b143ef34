/*
 * Shows the pause menu's action buttons as rows, each with an icon, a label and an aura that turns
 * active while pressed and inactive on release or cancel. onBindViewHolder hands each
 * MenuPauseButtonObj to ViewHolder.bind, which picks the row background from the row's position
 * and installs a touch listener. Releasing a press reports the item's buttonId through
 * buttonClickListener, which the owner has to assign before any row is released.
 */
package com.norvavex.bronline.game.gui.menupausesettingandmap.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.norvavex.bronline.R
import com.norvavex.bronline.databinding.NewMenuPauseActionButtonItemBinding
import com.norvavex.bronline.game.gui.menupausesettingandmap.data.MenuPauseButtonObj

class MenuPauseButtonAdapter(private val buttonsList: List<MenuPauseButtonObj>) : RecyclerView.Adapter<MenuPauseButtonAdapter.ViewHolder>() {

    /**
     * Receives buttonId, not the adapter position, and is read only on ACTION_UP, so leaving it
     * unset throws on the first release rather than at bind.
     */
    lateinit var buttonClickListener: (Int) -> Unit

    inner class ViewHolder(private val binding: NewMenuPauseActionButtonItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        // The layout's own background, given back to rows between the first and the last.
        private val rowBackground = binding.root.background

        @SuppressLint("ClickableViewAccessibility")
        fun bind(item: MenuPauseButtonObj) {
            // Reset on every bind so that a holder recycled while its aura was active does not
            // show it on another row.
            binding.newMenuPauseActionButtonsAura.background = AppCompatResources.getDrawable(binding.root.context, R.drawable.bg_new_menu_pause_action_button_aura_inactive)
            binding.newMenuPauseActionButtonsIcon.setImageResource(item.buttonIconRes)

            // Branches are tried in order, so a single button matches 0 first and gets the top
            // background. With three buttons, positions 0, 2 and 1 get the top, the bottom and the
            // saved background.
            when(bindingAdapterPosition){
                0 -> binding.root.background = AppCompatResources.getDrawable(binding.root.context, R.drawable.bg_new_menu_pause_action_top_button)
                buttonsList.size-1 -> binding.root.background = AppCompatResources.getDrawable(binding.root.context, R.drawable.bg_rectangle_gray_vgr_crb4)
                // A recycled holder would otherwise keep the top background of the first row.
                else -> binding.root.background = rowBackground
            }
            // Returning true claims every event of the gesture, so this listener decides when the
            // button fires. Moves and other actions pass through the when unchanged.
            binding.root.setOnTouchListener { view, motionEvent ->
                when(motionEvent.action){
                    MotionEvent.ACTION_DOWN -> {
                        binding.newMenuPauseActionButtonsAura.background = AppCompatResources.getDrawable(binding.root.context, R.drawable.bg_new_menu_pause_action_button_aura_active)
                    }
                    MotionEvent.ACTION_UP -> {
                        binding.newMenuPauseActionButtonsAura.background = AppCompatResources.getDrawable(binding.root.context, R.drawable.bg_new_menu_pause_action_button_aura_inactive)
                        buttonClickListener.invoke(item.buttonId)
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        binding.newMenuPauseActionButtonsAura.background = AppCompatResources.getDrawable(binding.root.context, R.drawable.bg_new_menu_pause_action_button_aura_inactive)
                    }
                }
                true
            }

            binding.newMenuPauseActionButtonsText.text = item.buttonName
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = NewMenuPauseActionButtonItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(buttonsList[position])
    }

    override fun getItemCount(): Int {
        return buttonsList.size
    }
}
