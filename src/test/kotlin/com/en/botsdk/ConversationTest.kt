/*
 * Checks the socket conversation between the chat screen and the bot server. It covers the
 * ask_userid and welcome_msg handshake, user_msg sends with rising ack numbers, resending of
 * unacknowledged messages, refusal of blank or offline input, and how bot messages are shown and
 * acknowledged. What the server got is read through ChatHarness.next or server.received, and what
 * the screen shows through messages(chat). Every arrival check goes through await or awaitBotText
 * because delivery is asynchronous.
 */
package com.en.botsdk

import android.view.View
import com.en.botsdk.ChatHarness.await
import com.en.botsdk.ChatHarness.awaitBotText
import com.en.botsdk.ChatHarness.bot
import com.en.botsdk.ChatHarness.messages
import com.en.botsdk.ChatHarness.open
import com.en.botsdk.ChatHarness.server
import com.en.botsdk.ChatHarness.type
import com.en.botsdk.activity.SocketProvider
import com.en.botsdk.models.UserMsgMessageModel
import com.en.botsdk.models.UserMsgModel
import com.en.botsdk.ui.ChatBotConfig
import com.en.botsdk.ui.ChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The handshake on connect, sending typed text and receiving bot messages. */
@RunWith(RobolectricTestRunner::class)
class ConversationTest {

    @Test
    fun handshakeSendsIdsAndTheWelcomeWithKeyAndAttributes() {
        // setDataAttributes runs before launch, and the map must come back unchanged as the
        // welcome's attributes.
        val chat = open(before = { it.setDataAttributes(mapOf("plan" to "gold")) }).get()
        val userId = ChatBotConfig.getInstance().userId
        val asked = ChatHarness.next("ask_userid")
        // ask_userid carries exactly two entries: the configured user id and the bot key.
        assertEquals(mapOf("user_id" to userId, "bot_key" to "key1"), asked)
        val welcome = ChatHarness.next("welcome_msg")
        val key = welcome["key"] as String
        // The key is "k", then eight hex digits or hyphens, then the package name and the bot key.
        // For example, "k1a2b3c4dcom.en.botsdkkey1" matches.
        assertTrue(key, key.matches(Regex("k[0-9a-f-]{8}com\\.en\\.botsdkkey1")))
        assertEquals(true, welcome["first_time"])
        assertEquals(true, welcome["launch_flow"])
        assertEquals(userId, welcome["user_id"])
        assertEquals(mapOf("plan" to "gold"), welcome["attributes"])
        // The greeting names the same user id that the handshake sent.
        awaitBotText(chat, "Hello, $userId")
    }

    @Test
    fun typedTextIsSentAckedAndShown() {
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        // The size before typing lets the later checks skip the welcome bubbles.
        val before = messages(chat).size
        type(chat, "first")
        type(chat, "second")
        val sent = listOf(ChatHarness.next("user_msg"), ChatHarness.next("user_msg"))
        // The first two typed messages carry acks 0 and 1, in send order, each inside a message
        // map with its text.
        assertEquals(listOf(0, 1), sent.map { it["ack"] })
        assertEquals(listOf("first", "second"), sent.map { (it["message"] as Map<*, *>)["text"] })
        // Sent text shows locally as SENDER_TEXT bubbles in the order it was typed.
        val bubbles = messages(chat).drop(before).filter { it.messageType == "SENDER_TEXT" }
        assertEquals(listOf("first", "second"), bubbles.map { it.message })
        val fragment = chat.supportFragmentManager.fragments[0] as ChatFragment
        // pendingMessages holds sent messages by ack number and empties once the server has
        // acknowledged both.
        await("acks") { fragment.viewModel.pendingMessages.isEmpty() }
    }

    @Test
    fun unackedMessagesGoAgainAfterTheWelcomeOneEveryHalfSecond() {
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        // Refresh reruns the handshake; entries planted in pendingMessages now are resent after
        // the welcome.
        chat.findViewById<View>(R.id.iv_refresh).performClick()
        for ((ack, text) in listOf(7 to "again one", 8 to "again two"))
            // Acks 7 and 8 are placed directly, as if sent earlier and never acknowledged.
            ChatHarness.fragment(chat).viewModel.pendingMessages[ack] = UserMsgModel(ack, UserMsgMessageModel(type = "text", text = text), "key1", ChatBotConfig.getInstance().userId)
        fun sent(text: String) = server.received.any { it.event == "user_msg" && ((it.data as Map<*, *>)["message"] as Map<*, *>)["text"] == text }
        await("first again") { sent("again one") }
        // Only the first resend goes out at once; the second waits for 500 ms of main-looper time.
        assertFalse(sent("again two"))
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        await("second again") { sent("again two") }
    }

    @Test
    fun blankOrOfflineSendsNothing() {
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        val before = messages(chat).size
        // Whitespace-only text adds no bubble.
        type(chat, "   ")
        assertEquals(before, messages(chat).size)
        // Once the shared socket is disconnected, typing shows a connectivity toast and adds
        // neither a bubble nor a user_msg.
        SocketProvider.instance.socket!!.disconnect()
        await("offline") { !SocketProvider.instance.socket!!.connected() }
        type(chat, "lost")
        assertEquals("Please check your internet connectivity", ShadowToast.getTextOfLatestToast())
        assertEquals(before, messages(chat).size)
        assertTrue(server.received.none { it.event == "user_msg" })
    }

    @Test
    fun botMessagesAreShownOnceAndAcknowledged() {
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        // Cleared so that only the acks for t1, t2 and t3 are compared.
        server.messageAcks.clear()
        server.sendBotMessage(bot("typing_indicator"), "t1")
        await("typing indicator") { messages(chat).last().messageType == "typing_indicator" }
        val count = messages(chat).size
        // The text replaces the typing indicator in place, so the count stays the same. Its sender
        // nickname is the configured bot name.
        server.sendBotMessage(bot("text", "text" to "<html><b>Hi</b> there</html>"), "t2")
        await("text replacing the indicator") { messages(chat).last().messageType == "text" }
        assertEquals(count, messages(chat).size)
        assertEquals(ChatBotConfig.getInstance().botName, messages(chat).last().sender.nickname)
        // "again" reuses ack id t2 and is not shown. The unsupported sticker type shows a fallback
        // text, so the count grows by one only. All three ids are still acked.
        server.sendBotMessage(bot("text", "text" to "again"), "t2")
        server.sendBotMessage(bot("sticker", "data" to mapOf("id" to 1)), "t3")
        awaitBotText(chat, "This message type is not supported")
        assertEquals(count + 1, messages(chat).size)
        await("acks") { server.messageAcks.map { it["ack"] }.toSet() == setOf("t1", "t2", "t3") }
    }

    @Test
    fun botMessagesArrivingTogetherAllShowInOrderAndAreAcked() {
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        val before = messages(chat).size
        server.sendBotMessage(bot("text", "text" to "Buoy one is green."), "x1")
        server.sendBotMessage(bot("text", "text" to "Buoy two is red."), "x2")
        // Both arrive while the main thread is busy.
        Thread.sleep(500)
        awaitBotText(chat, "Buoy two is red.")
        // Both messages show after the welcome, in the order they were sent.
        assertEquals(listOf("Buoy one is green.", "Buoy two is red."), messages(chat).drop(before).map { it.message })
        // Acks come back in arrival order; acks for other messages are filtered out.
        await("acks") { server.messageAcks.map { it["ack"] }.filter { it in setOf("x1", "x2") } == listOf("x1", "x2") }
    }
}
