/*
 * Drives both screens under Robolectric against a local HongBaoServer. Each test instance starts
 * its own server on a free port and points hongbao.server at it before any HttpNetModel reads that
 * property. Replies arrive on other threads, so waitFor sleeps briefly and drains the main looper
 * until the condition holds, and fails after five seconds.
 */
package com.ralreza.prototype

import android.app.Activity
import android.widget.ListView
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.*
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowToast.*
import stubs.HongBaoServer
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class HongBaoTest {
    private val server = HongBaoServer(0).also { System.setProperty("hongbao.server", "http://localhost:${it.port}/") }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(9)
            idleMainLooper()
        }
    }

    private val Activity.list get() = findViewById<ListView>(android.R.id.list)!!

    private fun Activity.rows() = List(list.count - list.footerViewsCount) { list.getItemAtPosition(it).toString() }

    private fun Activity.tap(position: Int): String? {
        val toasts = shownToastCount()
        // Clicking twice checks that the duplicate sent while the first is in flight adds no toast
        // or activity.
        repeat(2) { list.performItemClick(null, position, 0) }
        waitFor { shownToastCount() > toasts || shadowOf(this).peekNextStartedActivity() != null }
        return getTextOfLatestToast()
    }

    private fun openGroups() = setupActivity(HongBaoGroupActivity::class.java).also { waitFor { it.rows().size == 3 } }

    /**
     * Tapping group 1 grabs its wenHao, and the started intent then builds the list screen, which
     * shows the first 10 of its 15 packets.
     */
    private fun openGroup1() = buildActivity(HongBaoListActivity::class.java, shadowOf(openGroups().apply { tap(0) }).nextStartedActivity)
            .setup().get().also { waitFor { it.rows().size == 10 } }

    @Test
    fun groupListShowsSecondsLeft() {
        // The groups expire 600, 1200 and -60 seconds after server start, so the pattern allows
        // one second to pass.
        assertTrue(openGroups().rows().toString().matches(Regex("\\[1群  剩(599|600)秒, .+, 3群  剩-6[01]秒]")))
    }

    @Test
    fun tapOnGroupGrabsWenHaoOrShowsError() {
        assertEquals("1群  文号1", openGroup1().title)
        val groups = openGroups()
        assertEquals("已过期", groups.tap(2))
        assertNull(shadowOf(groups).nextStartedActivity)
    }

    @Test
    fun listShowsNewestPageThenLoadsMore() {
        val activity = openGroup1()
        // The last adapter item is the footer button, so this loads packets 5 down to 1 below the
        // first page.
        activity.list.run { adapter.getView(count - 1, null, this).performClick() }
        waitFor { activity.rows().size == 15 && activity.rows()[14].startsWith("#1  ") }
    }

    @Test
    fun tapGrabsUntilEmptyAndDropsRepeatsInFlight() {
        // A packet holds 1 to 5 shares, so the sixth tap always finds it empty. Exactly six toasts
        // show that the doubled clicks were dropped.
        val toasts = openGroup1().run { List(6) { tap(0) } }
        assertTrue(toasts[0]!!.matches(Regex("抢到[.\\d]+元")))
        assertEquals("红包已抢完", toasts[5])
        Thread.sleep(200)
        idleMainLooper()
        assertEquals(6, shownToastCount())
    }

    @Test
    fun pollPutsNewPacketOnTop() {
        val activity = openGroup1()
        server.add(1)
        // Moves the clock past the 5-second poll; the added packet gets id 46, after the 45
        // created at startup.
        idleMainLooper(5, SECONDS)
        waitFor { activity.rows()[0].startsWith("#46  ") }
    }
}
