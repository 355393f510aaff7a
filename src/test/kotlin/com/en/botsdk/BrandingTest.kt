/*
 * Robolectric tests that open the chat through ChatHarness and check what the branding answer does
 * to the screen: toolbar, name, description, background and input-box colours, the powered-by
 * label and its link, and the avatar on bot rows. The second test opens the chat several times in
 * a row, with and without keepStorage. This shows saved elements surviving a reopen, an unknown
 * branding id falling back to the default label, and an icon element being taken on its own.
 */
package com.en.botsdk

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.en.botsdk.ChatHarness.await
import com.en.botsdk.ChatHarness.awaitBotText
import com.en.botsdk.ChatHarness.open
import com.en.botsdk.ChatHarness.rows
import com.en.botsdk.ui.ChatActivity
import com.en.botsdk.ui.ChatBotConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Branding: colours, name and images on the screen, saved elements and powered-by. */
@RunWith(RobolectricTestRunner::class)
class BrandingTest {

    /**
     * The label is filled only after the branding answer arrives, so this polls instead of
     * asserting once. await runs the main looper until the text matches or 10 s pass.
     */
    private fun poweredBy(chat: ChatActivity, text: String) {
        val label = chat.findViewById<TextView>(R.id.brandedtextView)
        await(text) { label.text.toString() == text }
    }

    @Test
    fun theScreenTakesTheBrandingColoursNameAndImages() {
        val chat = open().get()
        val name = chat.findViewById<TextView>(R.id.tv_bot_name)
        // Once the bot name shows, branding has been applied, so the checks below read the views
        // directly without waiting.
        await("branding") { name.text.toString() == "Stand-in bot" }
        assertEquals(Color.parseColor("#0D47A1"), (chat.findViewById<Toolbar>(R.id.engati_chatactivity_toolbar).background as ColorDrawable).color)
        assertEquals(Color.WHITE, name.currentTextColor)
        assertEquals(Typeface.BOLD, name.typeface.style)
        val description = chat.findViewById<TextView>(R.id.tv_header_text)
        assertEquals(View.VISIBLE, description.visibility)
        assertEquals("Answers from the stand-in platform", description.text.toString())
        // The title's start is constrained to the back icon's end, so the title is laid out after
        // that icon.
        assertEquals(R.id.iv_back, (chat.findViewById<View>(R.id.layout_title).layoutParams as ConstraintLayout.LayoutParams).startToEnd)
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.iv_toolbar).visibility)
        val background = chat.findViewById<ImageView>(R.id.iv_bg)
        assertTrue(background.drawable is GradientDrawable)
        assertEquals(0.8f, background.alpha)
        assertEquals(Color.parseColor("#ECEFF1"), (chat.findViewById<View>(R.id.layout_chatbox).background as ColorDrawable).color)
        assertEquals("Powered by Blueharbor", chat.findViewById<TextView>(R.id.brandedtextView).text.toString())
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.iv_refresh).visibility)
        assertEquals(View.GONE, chat.findViewById<View>(R.id.iv_web_menu).visibility)
        awaitBotText(chat, "How can I help?")
        // The avatar is visible at once but its image loads later, so only the drawable is
        // awaited.
        val avatar = rows(chat).last().findViewById<ImageView>(R.id.iv_profile_image_message)
        assertEquals(View.VISIBLE, avatar.visibility)
        await("avatar") { avatar.drawable != null }
    }

    @Test
    fun elementsAreSavedAndRestoredButABadStatusFallsBack() {
        // The first open clears storage and fetches branding brand1. The second keeps storage, so
        // the name and theme colour it shows must come from what the first open saved.
        poweredBy(open(brandingId = "brand1").get(), "Powered by Harbor Stand-in")
        open(keepStorage = true).get().let { chat ->
            assertEquals("Harbor Stand-in", ChatBotConfig.getInstance().platformName)
            assertEquals("#1565C0", ChatBotConfig.getInstance().themeColor)
            poweredBy(chat, "Powered by Harbor Stand-in")
        }
        // The saved element is still in storage here, yet the default label shows, so an answer
        // that fails does not reuse the stored values.
        poweredBy(open(brandingId = "unknown", keepStorage = true).get(), "Powered by Blueharbor")
        // An icon element without a website element is still taken.
        poweredBy(open(brandingId = "icononly").get(), "Powered by Harbor Stand-in")
        assertEquals(ChatHarness.server.baseUrl() + "/media/image/brand1.png", ChatBotConfig.getInstance().iconUrl)
    }

    @Test
    fun poweredByOpensTheWebsite() {
        val chat = open().get()
        poweredBy(chat, "Powered by Blueharbor")
        // Robolectric records the started intent instead of opening anything, and
        // nextStartedActivity takes it off that record.
        chat.findViewById<View>(R.id.brandedtextView).performClick()
        val site = shadowOf(chat).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, site.action)
        assertEquals("http://stand-in.example/home", site.dataString)
    }
}
