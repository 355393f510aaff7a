package com.en.botsdk.example

import botstub.StubBotServer
import com.en.botsdk.ChatHarness
import com.en.botsdk.Constants
import com.en.botsdk.HostActivity
import com.en.botsdk.ui.ChatActivity
import com.en.botsdk.ui.ChatBotConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The example start (not a test): a host app opens the chat against the stand-in, says
 * hello and prints the chat as the screen shows it. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostRun {
    @Test
    fun run() {
        StubBotServer(StubBotServer.freePort()).start().use { server ->
            val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
            val config = ChatBotConfig.getInstance()
            config.init("example", "Example bot", true, null, host, null, 50, false,
                Constants.LanguageAlignment.LTR, null, null, 0)
            config.setBaseUrl(server.baseUrl())
            config.setUploadUrl(server.baseUrl() + "/v1.0/customer/attachment")
            config.launchBot()
            val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            ChatHarness.awaitBotText(chat, "How can I help?")
            ChatHarness.type(chat, "Hello from the example host")
            ChatHarness.awaitBotText(chat, "You said: Hello from the example host")
            println("---- chat ----")
            ChatHarness.transcript(chat).forEach(::println)
        }
    }
}
