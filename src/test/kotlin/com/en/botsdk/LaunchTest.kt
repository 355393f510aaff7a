/*
 * Checks the first launch. The chat screen resumes with its list, input box and send button, the
 * toolbar title is set after launch, and a user id made of the bot key and a UUID is generated and
 * saved. It also checks that recreation keeps a single fragment and that the short init saves the
 * user id it is given.
 */
package com.en.botsdk

import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.en.botsdk.ui.ChatBotConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launchBotOpensTheChatScreen() {
        val chat = ChatHarness.open().get()
        assertTrue(chat.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
        assertNotNull(chat.findViewById<RecyclerView>(R.id.reyclerview_message_list).adapter)
        assertNotNull(chat.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox))
        assertNotNull(chat.findViewById<ImageButton>(R.id.button_chatbox_send))
        val toolbar = chat.findViewById<Toolbar>(R.id.engati_chatactivity_toolbar)
        // The title is set after launch, so it is polled.
        ChatHarness.await("toolbar title") { toolbar.title == "Stand-in bot" }
        val userId = ChatBotConfig.getInstance().userId
        // The id is "key1_" plus a 36-character UUID string, for example
        // "key1_123e4567-e89b-12d3-a456-426614174000".
        assertTrue(userId, userId.matches(Regex("key1_[0-9a-f-]{36}")))
        assertEquals(userId, chat.getSharedPreferences("user_id", 0).getString("userId", null))
    }

    @Test
    fun aRecreatedChatKeepsOneScreenAndTheShortInitSavesTheUser() {
        val controller = ChatHarness.open()
        controller.recreate()
        // Recreating the activity must not add a second fragment.
        assertEquals(1, controller.get().supportFragmentManager.fragments.size)
        // The short init, before any full init has opened the user id file.
        ChatBotConfig::class.java.getDeclaredField("userPrefs").apply { isAccessible = true }.set(ChatBotConfig.getInstance(), null)
        ChatBotConfig.getInstance().init("key2", null, false, null, ChatHarness.host, "u7")
        // Even then, the short init writes "u7" to the user id preferences file.
        assertEquals("u7", ChatHarness.host.getSharedPreferences("user_id", 0).getString("userId", null))
    }
}
