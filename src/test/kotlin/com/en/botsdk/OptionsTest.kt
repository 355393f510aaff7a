/*
 * Drives a chat screen under Robolectric through the option replies the server sends, and checks
 * what taps and typing send back. Each test waits for the welcome text, types a trigger phrase and
 * waits for the reply to show in the message list or the views. It then clears the server's record
 * of received events, so the next user message it reads is the one its own action caused. The
 * tests cover option chips, branding that blocks the chat box, searchable options that replace the
 * box, and an autocomplete dropdown filtered on the device in one test and searched on the server
 * in another.
 */
package com.en.botsdk

import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.TextView
import com.en.botsdk.ChatHarness.await
import com.en.botsdk.ChatHarness.awaitBotText
import com.en.botsdk.ChatHarness.messages
import com.en.botsdk.ChatHarness.nextUserMessage
import com.en.botsdk.ChatHarness.open
import com.en.botsdk.ChatHarness.rows
import com.en.botsdk.ChatHarness.server
import com.en.botsdk.ChatHarness.type
import com.google.android.flexbox.FlexboxLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.view.View

/** Option chips, searchable options and the autocomplete dropdown. */
@RunWith(RobolectricTestRunner::class)
class OptionsTest {

    @Test
    fun tappingAnOptionChipSendsItsPayload() {
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        type(chat, "options apple")
        await("options bubble") { messages(chat).last().messageType == "options" }
        // Cleared only after the bubble shows, so events from typing the trigger phrase are not
        // mistaken for the one the chip click sends.
        server.received.clear()
        val chips = rows(chat).last().findViewById<FlexboxLayout>(R.id.bot_rsp_options_holder)
        // The chips follow catalogue order, where Red, Green and Blue come first, and a plain
        // options reply holds at most three matches.
        assertEquals(listOf("Red apple", "Green apple", "Blue apple"), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })
        chips.getChildAt(1).performClick()
        val message = nextUserMessage().second
        // Null-valued fields are dropped, so only the postback, its type and the chip's label are
        // compared.
        assertEquals(mapOf("postback" to "PICK_GREEN_APPLE", "type" to "postback", "text" to "Green apple"), message.filterValues { it != null })
        await("sent bubble") { messages(chat).any { it.messageType == "SENDER_TEXT" && it.message == "Green apple" } }
    }

    @Test
    fun optionsBlockTheBoxWhenBrandingSaysSo() {
        // The "blocking" branding makes an options reply disable typing until a chip is tapped.
        val chat = open("blocking").get()
        awaitBotText(chat, "How can I help?")
        val box = chat.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox)
        type(chat, "options apple")
        await("options") { messages(chat).last().messageType == "options" }
        assertFalse(box.isEnabled)
        assertFalse(chat.findViewById<ImageButton>(R.id.button_chatbox_send).isEnabled)
        assertEquals("Select an option from above", box.hint.toString())
        // Tapping the first chip sends "Red apple", which the bot echoes back.
        rows(chat).last().findViewById<FlexboxLayout>(R.id.bot_rsp_options_holder).getChildAt(0).performClick()
        awaitBotText(chat, "You said: Red apple")
        // The box is enabled again only after the reply to the chip has arrived.
        assertTrue(box.isEnabled)
    }

    @Test
    fun searchableOptionsSwapTheBoxAndSendAsksTheServer() {
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        type(chat, "search options apple")
        val option = chat.findViewById<TextView>(R.id.textview_option)
        // A searchable reply hides the chat box and shows this tappable option view in its place,
        // so the test waits for the view rather than for the bubble.
        await("select an option view") { option.visibility == View.VISIBLE }
        assertEquals("Select an option", option.text.toString())
        assertEquals(View.GONE, chat.findViewById<View>(R.id.edittext_chatbox).visibility)
        server.received.clear()
        chat.findViewById<View>(R.id.button_chatbox_send).performClick()
        // Pressing send while the option view shows asks the server to search, rather than sending
        // text.
        assertEquals("autocomplete", nextUserMessage().second["type"])
    }

    @Test
    fun pickingFromAFilteredDropdownSendsThatOption() {
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        val box = chat.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox)
        type(chat, "autocomplete apple")
        // Fifteen is every catalogue entry that contains "apple", one for each colour.
        await("dropdown") { box.adapter != null && box.adapter.count == 15 }
        box.setText("Gre")
        // No server event is waited for here, so the filtering happens on the device, and "Gre"
        // leaves the two apples whose colour contains it.
        await("filtered") { box.adapter.count == 2 }
        assertEquals(listOf("Green apple", "Grey apple"), (0 until 2).map { box.adapter.getItem(it) })
        box.setListSelection(1)
        // Completing from row 1 picks "Grey apple", so send uses that option's label and postback
        // instead of the typed "Gre".
        box.performCompletion()
        server.received.clear()
        chat.findViewById<View>(R.id.button_chatbox_send).performClick()
        val message = nextUserMessage().second
        assertEquals("Grey apple", message["text"])
        assertEquals("PICK_GREY_APPLE", message["postback"])
        // After sending, the box is emptied.
        assertEquals("", box.text.toString())
    }

    @Test
    fun aLargeListIsSearchedOnTheServer() {
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        val box = chat.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox)
        type(chat, "big list")
        await("big list") { messages(chat).last().messageType == "options" }
        server.received.clear()
        // For the 300-entry list, typing sends the text to the server as an autocomplete request
        // instead of filtering on the device.
        box.setText("kiw")
        val (_, message) = nextUserMessage()
        assertEquals(mapOf("type" to "autocomplete", "text" to "kiw"), message.filterValues { it != null })
        // The server answers "kiw" with the fifteen kiwi entries, and these fill the dropdown.
        await("server's answer in the dropdown") { box.adapter != null && box.adapter.count == 15 }
    }
}
