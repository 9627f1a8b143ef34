/*
 * Robolectric tests for three pause-menu list adapters, all laid out in one shared RecyclerView
 * inside a bare activity. rows() attaches an adapter when it is given one. It then lays the list
 * out 1080 px wide and returns the children that were bound, so later calls with no adapter
 * re-read the same list after a scroll or an update. Backgrounds and icons are checked by the
 * drawable resource id that Robolectric's shadows record, and clicks are caught through each
 * adapter's listener lambda.
 */
package com.norvavex.bronline.game.gui.menupausesettingandmap

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvavex.bronline.R
import com.norvavex.bronline.game.gui.menupausesettingandmap.adapters.MenuPauseButtonAdapter
import com.norvavex.bronline.game.gui.menupausesettingandmap.adapters.MenuSettingControlAdapter
import com.norvavex.bronline.game.gui.menupausesettingandmap.adapters.MenuSettingControlKeyboardAdapter
import com.norvavex.bronline.game.gui.menupausesettingandmap.data.MenuPauseButtonObj
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PauseMenuListsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
    /**
     * top and bottom are the expected backgrounds of the first and last pause rows; bottom is also
     * the middle icon in the first test, so a wrong icon cannot match by chance.
     */
    private val top = R.drawable.bg_new_menu_pause_action_top_button
    private val bottom = R.drawable.bg_rectangle_gray_vgr_crb4
    private val icon = R.drawable.img_logo_br_small

    /** Lays the list out in the activity, [height] pixels high, and returns its rows. */
    private fun rows(adapter: RecyclerView.Adapter<*>? = null, height: Int = 1920): List<View> {
        if (adapter != null) list.adapter = adapter.also { activity.setContentView(list) }
        // Only rows that fit in height are laid out, so at 200 px rows() returns just the few
        // visible children, not all 30.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(height, EXACTLY))
        list.layout(0, 0, 1080, height)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Resource id the view's background was created from, read through its Robolectric shadow.
     */
    private fun View.resId() = shadowOf(background).createdFromResId
    private fun View.text() = (this as TextView).text.toString()
    private fun View.touch(action: Int) =
        dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1f, 1f, 0))

    /**
     * Ids start at 10, so row i reports 10 + i when clicked; the middle of three rows reports 11.
     */
    private fun pauseButtons(count: Int, icons: List<Int> = List(count) { icon }) =
        MenuPauseButtonAdapter(icons.mapIndexed { i, icon -> MenuPauseButtonObj(10 + i, "Button $i", icon) })

    @Test
    fun pauseButtonsShowIconAndTextWithEndBackgroundsAndClickOnRelease() {
        val icons = listOf(icon, bottom, icon)
        val adapter = pauseButtons(3, icons)
        val clicked = mutableListOf<Int>()
        adapter.buttonClickListener = { clicked += it }
        val rows = rows(adapter)

        assertEquals(3, rows.size)
        rows.forEachIndexed { i, row ->
            assertEquals("Button $i", row.findViewById<TextView>(R.id.new_menu_pause_action_buttons_text).text)
            val shown = row.findViewById<ImageView>(R.id.new_menu_pause_action_buttons_icon).drawable
            assertEquals(icons[i], shadowOf(shown).createdFromResId)
        }
        assertEquals(listOf(top, bottom), listOf(rows[0].resId(), rows[2].resId()))

        val aura = rows[1].findViewById<View>(R.id.new_menu_pause_action_buttons_aura)
        // Pressing lights the aura and cancelling dims it; a full press and release dims it again
        // and fires exactly one click.
        rows[1].touch(MotionEvent.ACTION_DOWN)
        assertEquals(R.drawable.bg_new_menu_pause_action_button_aura_active, aura.resId())
        rows[1].touch(MotionEvent.ACTION_CANCEL)
        assertEquals(R.drawable.bg_new_menu_pause_action_button_aura_inactive, aura.resId())
        rows[1].touch(MotionEvent.ACTION_DOWN)
        rows[1].touch(MotionEvent.ACTION_UP)
        assertEquals(R.drawable.bg_new_menu_pause_action_button_aura_inactive, aura.resId())
        assertEquals(listOf(11), clicked)
    }

    @Test
    fun scrolledPauseButtonsGiveTheTopBackgroundToTheFirstRowOnly() {
        val withTop = mutableSetOf<Int>()
        rows(pauseButtons(30), height = 200).filter { it.resId() == top }.forEach { withTop += list.getChildAdapterPosition(it) }
        // Twelve scrolls of 150 px move 1800 px through 30 rows, so views are recycled and
        // rebound; any rebound row that kept the top background would add a position other than 0.
        repeat(12) {
            list.scrollBy(0, 150)
            rows(height = 200).filter { it.resId() == top }.forEach { withTop += list.getChildAdapterPosition(it) }
        }
        assertEquals(setOf(0), withTop)
    }

    @Test
    fun controlListReportsTheClickedRow() {
        val adapter = MenuSettingControlAdapter(arrayOf("Joystick", "Buttons", "Wheel"))
        val clicked = mutableListOf<Int>()
        adapter.onItemClickListener = { clicked += it }
        val rows = rows(adapter)

        // Each row is itself a TextView, which text() casts to.
        assertEquals(listOf("Joystick", "Buttons", "Wheel"), rows.map { it.text() })
        rows[2].performClick()
        rows[0].performClick()
        assertEquals(listOf(2, 0), clicked)
    }

    @Test
    fun keyboardControlsShowTheirStacksEntriesAndReportTheirRealIndex() {
        // The trailing 0 selects the first stack, which shows A0 and A1.
        val adapter = MenuSettingControlKeyboardAdapter(arrayOf("A0", "A1", "B2", "B3", "C4"), 0)
        val clicked = mutableListOf<Int>()
        adapter.onItemClickListener = { clicked += it }
        assertEquals(listOf("A0", "A1"), rows(adapter).map { it.text() })

        // rows() without an adapter lays the same list out again so the rebound rows appear.
        adapter.updateStack(1)
        val rows = rows()
        assertEquals(listOf("B2", "B3"), rows.map { it.text() })
        rows[1].performClick()
        // The second row of stack 1 reports 3, its index in the whole array, not its position 1.
        assertEquals(listOf(3), clicked)
    }
}
