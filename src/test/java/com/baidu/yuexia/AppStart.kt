/*
 * Launches the app from its own launcher intent and records its first screen. backend() runs first
 * so the app's base URL points at the local server. The activity class is then loaded by name and
 * built through setup(). waitUntil polls the home ViewPager2's adapter, settle lets late replies
 * land, and then the texts and a bitmap are written. The feed result is recorded, not asserted, so
 * the files are written even when the wait times out.
 */
package com.baidu.yuexia

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start (not part of the test suite: its name matches no test pattern): runs the backend
 * stand-in and the app under Robolectric, the application and the manifest's launcher activity
 * as Android creates them, waits for the home feed from the stand-in, and writes what the first
 * screen shows to target/start/: first-screen.png (drawn with native graphics, a dialog on top
 * drawn over the screen) and first-screen.txt (the visible texts).
 *
 *     mvn -o -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val url = AppTestSupport.backend()
        val app = RuntimeEnvironment.getApplication()
        // A missing launcher entry ends the run with a NullPointerException.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        val decor = activity.window.decorView
        // Waits up to 10 s of wall time; a missing ViewPager2 or adapter counts as zero items.
        val loaded = AppTestSupport.waitUntil(10000) {
            (decor.findViewById<ViewPager2>(R.id.viewPagerHome)?.adapter?.itemCount ?: 0) > 0
        }
        AppTestSupport.settle(1000)
        // Only a dialog that is still showing is listed and drawn; a dismissed latest dialog gives
        // null.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val out = File("target/start").apply { mkdirs() }
        val texts = StringBuilder()
        texts.append("backend stand-in: ").append(url).append('\n')
        texts.append("activity: ").append(cls.name).append('\n')
        texts.append("home feed loaded: ").append(loaded).append('\n')
        texts.append("screen: ").append(AppTestSupport.shownTexts(decor).joinToString(" | ")).append('\n')
        if (dialog != null) {
            texts.append("dialog: ").append(AppTestSupport.shownTexts(dialog.window!!.decorView).joinToString(" | ")).append('\n')
        }
        File(out, "first-screen.txt").writeText(texts.toString())
        File(out, "first-screen.png").outputStream().use { draw(decor, dialog).compress(Bitmap.CompressFormat.PNG, 100, it) }
        print(texts)
        println("written: " + File(out, "first-screen.png").absolutePath)
    }

    private fun draw(decor: View, dialog: Dialog?): Bitmap {
        // The bitmap takes the decor view's laid-out size, so setup() must have run a layout
        // first; a zero width makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        val top = dialog?.window?.decorView ?: return bitmap
        // a dialog window sits centred over a dimmed screen
        canvas.drawColor(Color.argb(0x99, 0, 0, 0))
        canvas.save()
        // For example, a 1080x1920 screen and an 800x600 dialog shift the canvas by (140, 660).
        canvas.translate((decor.width - top.width) / 2f, (decor.height - top.height) / 2f)
        top.draw(canvas)
        // Undoes the translation saved above before the bitmap is returned.
        canvas.restore()
        return bitmap
    }
}
