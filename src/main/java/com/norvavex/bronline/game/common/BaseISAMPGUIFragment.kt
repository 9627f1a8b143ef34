package com.norvavex.bronline.game.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import org.json.JSONObject

/**
 * A GUI shown by GUIManager under its id, with its view binding.
 */
abstract class BaseISAMPGUIFragment<VB : ViewBinding> : Fragment() {

    private var _binding: VB? = null
    val binding: VB
        get() = _binding!!

    private var isClickAnimating = false

    abstract fun getViewBinding(): VB

    abstract fun getGuiId(): Int

    abstract fun onPacketIncoming(json: JSONObject?)

    abstract fun newBackPress()

    /** Called once the view exists. */
    open fun initViews() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = getViewBinding()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { newBackPress() }
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /** Plays a press animation, then runs the action; clicks during the animation are ignored. */
    fun View.setOnClickListenerWithAnimAndDelay(action: () -> Unit) {
        setOnClickListener { view ->
            if (isClickAnimating) return@setOnClickListener
            isClickAnimating = true
            view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(CLICK_ANIM_MS).withEndAction {
                view.animate().scaleX(1f).scaleY(1f).setDuration(CLICK_ANIM_MS).withEndAction {
                    isClickAnimating = false
                    action()
                }
            }
        }
    }

    private companion object {
        const val CLICK_ANIM_MS = 100L
    }
}
