package com.norvavex.bronline.game

import com.norvavex.bronline.game.common.BaseISAMPGUIFragment
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.JNILib
import com.norvavex.bronline.launcher.fragments.UpdateManagerFragment
import org.json.JSONObject

/**
 * Shows GUIs by id: those written as fragments go into the activity's GUI container, the others
 * are drawn by the engine.
 */
class GUIManager private constructor() {

    private val shown = mutableMapOf<Int, BaseISAMPGUIFragment<*>>()

    fun showGUI(id: Int, json: JSONObject) {
        val fragment: BaseISAMPGUIFragment<*> = when (id) {
            86 -> UpdateManagerFragment()
            else -> {
                JNILib.showGUI(id, json.toString())
                return
            }
        }
        val activity = JNIActivity.getContext()
        activity.supportFragmentManager.beginTransaction()
            .replace(activity.guiContainer.id, fragment, id.toString())
            .commit()
        shown[id] = fragment
    }

    fun closeGUI(json: JSONObject?, id: Int) {
        val fragment = shown.remove(id) ?: return
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commit()
    }

    fun onPacketIncoming(id: Int, json: JSONObject) {
        shown[id]?.onPacketIncoming(json)
    }

    companion object {
        private val instance = GUIManager()

        @JvmStatic
        fun getInstance(): GUIManager = instance
    }
}
