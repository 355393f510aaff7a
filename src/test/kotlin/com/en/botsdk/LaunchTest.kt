package com.en.botsdk

import android.app.Activity
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.en.botsdk.ui.ChatActivity
import com.en.botsdk.ui.ChatBotConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class HostActivity : Activity()

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launchBotOpensTheChatScreen() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val config = ChatBotConfig.getInstance()
        config.clearCache(host)
        config.init("key1", "Helper", true, null, host, null, 20, false, Constants.LanguageAlignment.LTR, null, null, 0)
        config.setBaseUrl("http://127.0.0.1:9")
        config.launchBot()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, intent.component!!.className)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        assertNotNull(chat.findViewById<RecyclerView>(R.id.reyclerview_message_list).adapter)
        assertNotNull(chat.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox))
        assertNotNull(chat.findViewById<ImageButton>(R.id.button_chatbox_send))
        assertTrue(config.userId, config.userId.matches(Regex("key1_[0-9a-f-]{36}")))
    }
}
