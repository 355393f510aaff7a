package com.en.botsdk

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import botstub.StubBotServer
import com.en.botsdk.activity.SocketProvider
import com.en.botsdk.ui.ChatActivity
import com.en.botsdk.ui.ChatBotConfig
import com.en.botsdk.ui.ChatFragment
import com.en.botsdk.ui.models.UserMessage
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** The plain host app of the tests. */
class HostActivity : Activity()

/**
 * Opens the chat the way a host app does, against one stand-in server shared by all tests
 * (SocketProvider keeps one socket per process).
 */
object ChatHarness {
    val server: StubBotServer by lazy { StubBotServer(StubBotServer.freePort()).start() }

    lateinit var host: HostActivity
    var requestCodeAsked: Int? = null

    /** A fresh config, socket and storage, then init + settings + launchBot(); the started chat. */
    fun open(
        botKey: String = "key1", brandingId: String? = null, limit: Int = 20,
        launchImmediately: Boolean = false, keepStorage: Boolean = false, requestCode: Int? = null,
        freshConfig: Boolean = true, before: (ChatBotConfig) -> Unit = {}
    ): ActivityController<ChatActivity> {
        SocketProvider.instance.disconnect()
        // What the last chat's socket already posted runs against the last chat's state.
        ShadowLooper.idleMainLooper()
        // One config per process, as in an app (SocketProvider keeps it): give it a fresh state.
        val fresh = ChatBotConfig::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for (field in ChatBotConfig::class.java.declaredFields.filter { freshConfig && !java.lang.reflect.Modifier.isStatic(it.modifiers) }) {
            field.isAccessible = true
            field.set(ChatBotConfig.getInstance(), field.get(fresh))
        }
        host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val config = ChatBotConfig.getInstance()
        if (!keepStorage) config.clearCache(if (freshConfig) host else ChatBotConfig.getInstance().context)
        config.init(botKey, null, true, brandingId, host, null, limit, launchImmediately,
            Constants.LanguageAlignment.LTR, null, null, 0)
        config.setBaseUrl(server.baseUrl())
        config.setUploadUrl(server.baseUrl() + "/v1.0/customer/attachment")
        before(config)
        server.received.clear()
        server.messageAcks.clear()
        if (requestCode == null) config.launchBot() else config.launchBot(requestCode)
        requestCodeAsked = shadowOf(host).peekNextStartedActivityForResult()?.requestCode
        val started = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(ChatActivity::class.java, started).setup()
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    fun await(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(15)
        }
    }

    /** Lets ms pass, on the main looper's clock too. */
    fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(15, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(15)
        }
    }

    fun messages(chat: Activity): List<UserMessage> {
        val list = chat.findViewById<RecyclerView>(R.id.reyclerview_message_list)
        @Suppress("UNCHECKED_CAST")
        return (list.adapter as MessageListAdapter).let { adapter ->
            MessageListAdapter::class.java.getDeclaredField("mMessageList").apply { isAccessible = true }.get(adapter) as List<UserMessage>
        }
    }

    /** Waits until the last message is a bot text containing the words. */
    fun awaitBotText(chat: Activity, words: String) =
        await("bot text '$words'") { messages(chat).lastOrNull()?.let { it.messageType == "text" && it.message?.contains(words) == true } == true }

    /** Types into the box and presses send. */
    fun type(chat: Activity, text: String) {
        chat.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setText(text)
        chat.findViewById<View>(R.id.button_chatbox_send).performClick()
    }

    /** The row views of a list, laid out on a phone-sized screen. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The row views of the message list. */
    fun rows(chat: Activity): List<View> = rows(chat.findViewById<RecyclerView>(R.id.reyclerview_message_list))

    /** The drawable resource the send button shows (send, mic or date). */
    fun sendIcon(chat: Activity) =
        shadowOf(chat.findViewById<ImageButton>(R.id.button_chatbox_send).drawable).createdFromResId

    /** The message list as the screen shows it: one line per bubble, sender and text. */
    fun transcript(chat: Activity): List<String> {
        return rows(chat).map { row ->
            val name = row.findViewById<TextView>(R.id.text_message_name)?.text
            val body = row.findViewById<TextView>(R.id.text_message_body)?.text
                ?: row.findViewById<TextView>(R.id.sent_text_message_body)?.text
            (if (name != null) "$name: " else "You: ") + body
        }
    }

    fun startedIntent(): Intent? = shadowOf(host).nextStartedActivity

    fun fragment(chat: ChatActivity) = chat.supportFragmentManager.fragments[0] as ChatFragment

    /** The payload of the next event of that name the stand-in got, running the main looper meanwhile. */
    fun next(event: String): Map<*, *> {
        await(event) { server.received.any { it.event == event } }
        return server.next(event).data as Map<*, *>
    }

    /** The next user_msg the stand-in got, and its message part. */
    fun nextUserMessage(): Pair<Map<*, *>, Map<*, *>> {
        val data = next("user_msg")
        return data to data["message"] as Map<*, *>
    }

    /** A bot message of that type with those fields. */
    fun bot(type: String, vararg fields: Pair<String, Any?>): Map<String, Any?> = mapOf("type" to type, *fields)
}
