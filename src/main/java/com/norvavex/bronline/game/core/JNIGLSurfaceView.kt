/*
 * Sets up an OpenGL ES 3 surface with a custom config chooser and renderer, and forwards touch and
 * lifecycle events to native code. Every JNILib call goes through queueEvent, so it runs on the GL
 * thread rather than the UI thread. The EGL context is kept across pauses, and rendering switches
 * between continuous and on-demand mode on resume and pause.
 */
package com.norvavex.bronline.game.core

import android.annotation.SuppressLint
import android.app.Activity
import android.opengl.GLSurfaceView
import android.view.MotionEvent
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel

@SuppressLint("ViewConstructor")
class JNIGLSurfaceView(
    activity: Activity?,
    mainActivityViewModel: MainActivityViewModel?
) : GLSurfaceView(activity) {

    init {
        setEGLContextClientVersion(3)
        // With a null activity, the chooser argument is null and no renderer is set.
        setEGLConfigChooser(
            activity?.run {
                JNIConfigChooser(this)
            }
        )
        activity?.run {
            setRenderer(
                JNIRenderer(
                    mainActivityViewModel,
                    this
                )
            )
        }
        preserveEGLContextOnPause = true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only pointer ids 0, 1 and 2 are tracked. Any of those slots not present in this event is
        // sent as 0,0.
        var touch0x = 0
        var touch0y = 0
        var touch1x = 0
        var touch1y = 0
        var touch2x = 0
        var touch2y = 0
        for (i in 0 until event.pointerCount) {
            when (event.getPointerId(i)) {
                0 -> {
                    touch0x = event.getX(i).toInt()
                    touch0y = event.getY(i).toInt()
                }
                1 -> {
                    touch1x = event.getX(i).toInt()
                    touch1y = event.getY(i).toInt()
                }
                2 -> {
                    touch2x = event.getX(i).toInt()
                    touch2y = event.getY(i).toInt()
                }
            }
        }
        // actionIndex points at the pointer that went down or up, so native code receives that
        // pointer's id together with the masked action.
        val newIndex = event.actionIndex
        val newID = event.getPointerId(newIndex)
        val newAction = event.actionMasked

        // Values are captured as plain ints first, so the lambda never reads the event later on
        // the GL thread.
        queueEvent {
            JNILib.multiTouchEvent(
                newAction, newID, touch0x, touch0y, touch1x, touch1y, touch2x, touch2y
            )
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Continuous mode is restored after super.onResume, so frames keep driving JNILib.step.
        renderMode = RENDERMODE_CONTINUOUSLY
        queueEvent { JNILib.resumeEvent() }
    }

    override fun onPause() {
        // The pause event is queued before rendering drops to on-demand mode.
        queueEvent { JNILib.pauseEvent() }
        renderMode = RENDERMODE_WHEN_DIRTY
    }
}
