/*
 * The README's start command: IQ News launched under Robolectric, which stands for Android, on the
 * news sites' stand-in. It does the host's part (launching MainActivity, running ReportsService when
 * the activity starts it, running the main looper), waits until the list shows reports, prints what
 * the screen shows and writes a PNG of it to target/iqnews-screen.png.
 */
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import me.altedor.iqnews.MainActivity
import me.altedor.iqnews.R
import me.altedor.iqnews.ReportsService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        NewsSites.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val service = Robolectric.buildService(ReportsService::class.java, shadowOf(activity).nextStartedService).create()
        service.startCommand(0, 1)
        val decor = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        val list = { activity.findViewById<RecyclerView>(R.id.listview) }
        val deadline = System.currentTimeMillis() + 60000
        while ((list().childCount == 0 || shadowOf(service.get()).isStoppedBySelf.not()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        }
        if (shadowOf(service.get()).isStoppedBySelf) service.destroy()
        val tabs = activity.findViewById<TabLayout>(R.id.taps)
        println("Tab: " + tabs.getTabAt(tabs.selectedTabPosition)!!.text)
        for (i in 0 until list().childCount) {
            val row = list().getChildAt(i)
            println(listOf(R.id.name, R.id.title, R.id.date).joinToString(" | ") { row.findViewById<TextView>(it).text })
        }
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/iqnews-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: " + png.absolutePath)
    }
}
