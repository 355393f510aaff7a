/*
 * Runs the chat screen through ChatHarness against a local bot server under Robolectric. It covers
 * an unreachable server, voice input and the done button. Each test opens a chat and then polls
 * with await or awaitBotText, because socket events arrive off the main thread. Timed behaviour is
 * moved forward with ShadowLooper.idleMainLooper instead of real waiting, and toasts and view
 * state are what the tests check.
 */
package com.en.botsdk

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import botstub.StubBotServer
import com.en.botsdk.ChatHarness.await
import com.en.botsdk.ChatHarness.awaitBotText
import com.en.botsdk.ChatHarness.nextUserMessage
import com.en.botsdk.ChatHarness.open
import com.en.botsdk.ChatHarness.sendIcon
import com.en.botsdk.ChatHarness.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Connection loss and reconnect, voice input and the done button. */
@RunWith(RobolectricTestRunner::class)
class ConnectionTest {

    @Test
    fun aLostServerBacksOffThenTheReconnectButtonConnects() {
        // Nothing listens on this free port yet, so the first connection fails and the back-off
        // toasts begin.
        val port = StubBotServer.freePort()
        val chat = open(before = { it.setBaseUrl("http://127.0.0.1:$port") }).get()
        val box = chat.findViewById<View>(R.id.edittext_chatbox)
        val button = chat.findViewById<View>(R.id.btn_block_reconnect)
        // The first failure announces a two-second wait, and the chat box stays disabled while
        // offline.
        await("connection error") { ShadowToast.getTextOfLatestToast()?.contains("Two seconds") == true }
        assertFalse(box.isEnabled)
        // Each pair is the delay idled on the main looper and the ending of the next toast. After
        // 2000 ms the next wait is five seconds, after 5000 ms it is ten, and after 10000 ms the
        // user is told to click reconnect. The reconnect button stays hidden until that last step.
        for ((wait, next) in listOf(2000L to "Five seconds", 5000L to "Ten seconds", 10000L to "click reconnect")) {
            assertEquals(View.GONE, button.visibility)
            ShadowLooper.idleMainLooper(wait, TimeUnit.MILLISECONDS)
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(next))
        }
        assertEquals(View.VISIBLE, button.visibility)
        // The server now listens on the same port, so the click's reconnect can succeed; use
        // closes the server when the block ends.
        StubBotServer(port).start().use {
            button.performClick()
            assertEquals("Trying reconnect", ShadowToast.getTextOfLatestToast())
            await("connected") { button.visibility == View.GONE && box.isEnabled }
        }
    }

    @Test
    fun withVoiceTheMicStartsSpeechAndSendsWhatWasHeard() {
        val chat = open("voice").get()
        val refresh = chat.findViewById<View>(R.id.iv_refresh)
        await("refresh icon") { refresh.visibility == View.VISIBLE }
        awaitBotText(chat, "How can I help?")
        // After a refresh with voice, the send button shows the microphone icon, and the welcome
        // arrives again before the tap.
        refresh.performClick()
        assertEquals(R.drawable.ic_mic_black_36dp, sendIcon(chat))
        awaitBotText(chat, "How can I help?")
        chat.findViewById<View>(R.id.button_chatbox_send).performClick()
        // In voice mode the send tap starts a speech recognizer for a result instead of sending
        // text.
        val speech = shadowOf(chat).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.action)
        // Cleared so that nextUserMessage returns the message produced by the speech result.
        server.received.clear()
        shadowOf(chat).receiveResult(speech.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("hello", "yellow")))
        // Of the two candidates returned, only the first is sent as the user's text.
        assertEquals("hello", nextUserMessage().second["text"])
    }

    @Test
    fun launchedImmediatelyTheDoneButtonSavesAndFinishes() {
        // launchImmediately shows the done button and hides refresh. Tapping done finishes with
        // RESULT_OK and stores the conversation under chatList in the ChatHistory preferences.
        val chat = open(launchImmediately = true).get()
        val done = chat.findViewById<View>(R.id.tv_callback_done)
        await("done button") { done.visibility == View.VISIBLE }
        assertEquals(View.GONE, chat.findViewById<View>(R.id.iv_refresh).visibility)
        awaitBotText(chat, "How can I help?")
        done.performClick()
        assertTrue(chat.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(chat).resultCode)
        assertTrue(chat.getSharedPreferences("ChatHistory", 0).getString("chatList", "")!!.contains("How can I help?"))
    }
}
