/*
 * Covers date input. Typing "book a date" makes the bot ask for a date, which opens a
 * non-cancelable DatePickerDialog, disables the text box and switches the send icon to a calendar.
 * askDate brings the chat to that state and returns it with the picker. One test picks a date, and
 * the other taps send again.
 */
package com.en.botsdk

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.AutoCompleteTextView
import com.en.botsdk.ChatHarness.await
import com.en.botsdk.ChatHarness.awaitBotText
import com.en.botsdk.ChatHarness.messages
import com.en.botsdk.ChatHarness.nextUserMessage
import com.en.botsdk.ChatHarness.open
import com.en.botsdk.ChatHarness.sendIcon
import com.en.botsdk.ChatHarness.server
import com.en.botsdk.ChatHarness.type
import com.en.botsdk.ui.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Date input: the picker, the date sent and the send button's date state. */
@RunWith(RobolectricTestRunner::class)
class DateTest {

    /**
     * Shared setup that asserts the whole date state before either test acts.
     */
    private fun askDate(): Pair<ChatActivity, DatePickerDialog> {
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        type(chat, "book a date")
        awaitBotText(chat, "Which date suits you?")
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        assertTrue(picker.isShowing)
        assertFalse(shadowOf(picker).isCancelable)
        assertFalse(chat.findViewById<View>(R.id.edittext_chatbox).isEnabled)
        assertEquals(R.drawable.ic_date_range_black_36dp, sendIcon(chat))
        return chat to picker
    }

    @Test
    fun aPickedDateIsSentAsDayMonthYear() {
        val (chat, picker) = askDate()
        server.received.clear()
        // DatePicker months are zero-based, so (2027, 2, 5) is 5 March 2027. It is sent as
        // "05/03/2027": day and month zero-padded, then the year.
        picker.updateDate(2027, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("05/03/2027", nextUserMessage().second["text"])
        await("sent bubble") { messages(chat).any { it.messageType == "SENDER_TEXT" && it.message == "05/03/2027" } }
        // After the date is sent, the box is enabled again and the send icon returns to the normal
        // send drawable.
        assertTrue(chat.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).isEnabled)
        assertEquals(R.drawable.ic_send_message, sendIcon(chat))
    }

    @Test
    fun sendInDateModeOpensThePickerAgain() {
        val (chat, picker) = askDate()
        // In date mode send sends no text; it opens a new picker dialog, a different object from
        // the first.
        chat.findViewById<View>(R.id.button_chatbox_send).performClick()
        val again = ShadowDialog.getLatestDialog()
        assertNotSame(picker, again)
        assertTrue(again is DatePickerDialog && again.isShowing)
    }
}
