/*
 * Checks the two ways the chat opens web pages. A WEB_VIEW bot message starts ChatWebViewActivity
 * with the page URL, and does so again when its underlined bubble is tapped. Items of the header's
 * web menu either send a postback or open a page. Robolectric records started activities instead
 * of showing them, so each test reads the intent from the chat's shadow.
 */
package com.en.botsdk

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.text.Spanned
import android.text.style.UnderlineSpan
import com.en.botsdk.ChatHarness.await
import com.en.botsdk.ChatHarness.bot
import com.en.botsdk.ChatHarness.awaitBotText
import com.en.botsdk.ChatHarness.messages
import com.en.botsdk.ChatHarness.nextUserMessage
import com.en.botsdk.ChatHarness.open
import com.en.botsdk.ChatHarness.rows
import com.en.botsdk.ChatHarness.server
import com.en.botsdk.ChatHarness.type
import com.en.botsdk.ui.ChatWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/** Web view messages and the web menu. */
@RunWith(RobolectricTestRunner::class)
class WebViewTest {

    @Test
    fun aWebViewMessageOpensThePageAndItsBubbleOpensItAgain() {
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        type(chat, "web view about lakes")
        await("web view bubble") { messages(chat).last().messageType == "WEB_VIEW" }
        // The page name is the last word typed, so "about lakes" gives lakes.html.
        val url = server.baseUrl() + "/media/page/lakes.html"
        // nextStartedActivity removes the intent it returns, so the later read gets only the one
        // started by the bubble tap.
        val opened = shadowOf(chat).nextStartedActivity
        assertEquals(ChatWebViewActivity::class.java.name, opened.component!!.className)
        assertEquals(url, opened.getStringExtra("URL"))
        // The page activity is built from the same intent, to check that its WebView loads the URL
        // it was given.
        val page = Robolectric.buildActivity(ChatWebViewActivity::class.java, opened).setup().get()
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        val bubble = rows(chat).last().findViewById<TextView>(R.id.text_message_body_web_view)
        assertEquals("Open the page about lakes", bubble.text.toString())
        // Exactly one underline span marks the bubble as a link.
        assertEquals(1, (bubble.text as Spanned).getSpans(0, bubble.text.length, UnderlineSpan::class.java).size)
        bubble.performClick()
        assertEquals(url, shadowOf(chat).nextStartedActivity.getStringExtra("URL"))
        // A web view message whose data does not read as one is still acknowledged.
        server.messageAcks.clear()
        // The data here is a plain string rather than a map with a url, and the chat must still
        // acknowledge ack "w1".
        server.sendBotMessage(bot("WEB_VIEW", "data" to "lakes"), "w1")
        await("ack") { server.messageAcks.any { it["ack"] == "w1" } }
        rows(chat)
    }

    @Test
    fun theWebMenuListsItsItemsAndRunsThem() {
        // The "menu" branding shows a web menu button once the branding has loaded, so the test
        // waits for it to become visible.
        val chat = open("menu").get()
        val button = chat.findViewById<View>(R.id.iv_web_menu)
        await("menu button") { button.visibility == View.VISIBLE }
        button.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(listOf("Our site", "Opening hours"), (0 until popup.menu.size()).map { popup.menu.getItem(it).title.toString() })
        awaitBotText(chat, "How can I help?")
        server.received.clear()
        // The click listener is called directly with item 1, "Opening hours", which sends its
        // postback rather than opening a page.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(1))
        assertEquals(mapOf("postback" to "HOURS", "type" to "postback", "text" to "Opening hours"), nextUserMessage().second.filterValues { it != null })
        // Item 0 has a page, so it starts the web view activity with that URL instead of sending a
        // message.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        assertEquals(server.baseUrl() + "/media/page/site.html", shadowOf(chat).nextStartedActivity.getStringExtra("URL"))
    }
}
