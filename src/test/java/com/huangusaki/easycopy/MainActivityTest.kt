/*
 * Exercises the window and directory channels of MainActivity, plus the view test of
 * PluginCallHandler kind 9. Each test sends method calls through the activity's messenger. A
 * Recorder captures the answers as ["success", value], ["error", code, message] or
 * "notImplemented". Picker tests feed the started picker's result back through Robolectric, which
 * reaches onActivityResult as the system would.
 */
package com.huangusaki.easycopy

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.provider.DocumentsContract
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.widget.TextView
import app.channel.PluginCallHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * One success answer whose value is null.
     */
    private val done = listOf(listOf("success", null))

    private fun window(method: String, arguments: Any?) = call(activity, MainActivity.WINDOW_CHANNEL, method, arguments).answers

    @Test
    fun keepScreenOnIsSetAndClearedByAMissingArgument() {
        assertEquals(done, window("setKeepScreenOn", true))
        assertTrue(activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0)
        // A null argument is expected to clear the flag, just as false would.
        window("setKeepScreenOn", null)
        assertEquals(0, activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON)
    }

    @Test
    fun volumeKeysPageOnlyWhileVolumePagingIsEnabled() {
        val volumeDown = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)
        window("setVolumePagingEnabled", true)
        // dispatchKeyEvent reaches onKeyDown, which consumes a volume key only while
        // volumePagingEnabled is true.
        assertTrue(activity.dispatchKeyEvent(volumeDown))
        window("setVolumePagingEnabled", false)
        // With paging off, the key falls through to Activity.onKeyDown, which is expected not to
        // consume it here.
        assertFalse(activity.dispatchKeyEvent(volumeDown))
        // An unknown method on the window channel is expected to answer notImplemented.
        assertEquals(listOf("notImplemented"), window("setBrightness", 1.0))
    }

    /** Asks for a directory, then answers the picker that it started as the system would. */
    private fun pick(resultCode: Int, data: Intent?): Recorder {
        val recorder = call(activity, MainActivity.DIRECTORY_CHANNEL, "pickDirectory", null)
        // DirectoryPicker starts the tree picker with startActivityForResult, so the shadow
        // records it as the next started activity.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, resultCode, data)
        return recorder
    }

    @Test
    fun pickedDirectoryIsPersistedAndAnsweredOnce() {
        // The document id is "primary:Download/Manga". If the content query yields no name,
        // getDisplayName takes the text after ':' to get "Download/Manga", then the text after '/'
        // to get "Manga".
        val tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Download/Manga")
        val data = Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val recorder = pick(RESULT_OK, data)
        val picked = mapOf("treeUri" to tree.toString(), "displayName" to "Manga")
        assertEquals(listOf(listOf("success", picked)), recorder.answers)
        assertEquals(tree, activity.contentResolver.persistedUriPermissions.single().uri)
        // A second result must not answer again, because the pending result is expected to be
        // spent after the first.
        shadowOf(activity).receiveResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), RESULT_OK, data)
        assertEquals(1, recorder.answers.size)
    }

    @Test
    fun cancelledPickIsAnsweredWithNull() {
        // Cancelling is expected to answer success with null rather than an error.
        assertEquals(done, pick(RESULT_CANCELED, null).answers)
    }

    @Test
    fun viewTestMatchesListedClassesOnly() {
        // TextView is a View subclass, so it matches a list that holds View; the empty list
        // matches nothing.
        assertTrue(PluginCallHandler(9, arrayOf(View::class.java)).run(TextView(activity)))
        assertFalse(PluginCallHandler(9, arrayOf<Class<View>>()).run(TextView(activity)))
    }
}
