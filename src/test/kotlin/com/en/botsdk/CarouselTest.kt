/*
 * Robolectric tests that ask the bot for a carousel by typing a request, then drive the card list:
 * counting cards, pressing buttons by title and reading what the chat sends, starts or returns.
 * carousel() waits for the CAROUSEL message and then empties server.received, so a later
 * nextUserMessage sees only what a button produced. The tests cover both data formats, the Parcel
 * round trip of CarouselData, view recycling, the closing button and the arrow on a show-one
 * carousel.
 */
package com.en.botsdk

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.en.botsdk.ChatHarness.await
import com.en.botsdk.ChatHarness.awaitBotText
import com.en.botsdk.ChatHarness.idle
import com.en.botsdk.ChatHarness.messages
import com.en.botsdk.ChatHarness.nextUserMessage
import com.en.botsdk.ChatHarness.open
import com.en.botsdk.ChatHarness.rows
import com.en.botsdk.ChatHarness.server
import com.en.botsdk.ChatHarness.type
import com.en.botsdk.models.CarouselData
import com.en.botsdk.models.ChatResult
import com.en.botsdk.ui.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Carousels, new and old format: cards, their buttons and arrows. */
@RunWith(RobolectricTestRunner::class)
class CarouselTest {

    /**
     * Waits for the greeting first, so the CAROUSEL message that follows is the answer to this
     * request. The returned list is the card RecyclerView inside the last message row.
     */
    private fun carousel(request: String, requestCode: Int? = null): Pair<ChatActivity, RecyclerView> {
        val chat = open(requestCode = requestCode).get()
        awaitBotText(chat, "How can I help?")
        type(chat, request)
        await("carousel") { messages(chat).last().messageType == "CAROUSEL" }
        // Clearing here drops the greeting traffic and the typed request, so the next user_msg a
        // test reads is the one its button sends.
        server.received.clear()
        return chat to rows(chat).last().findViewById(R.id.bot_response_carousel_recycler_view)
    }

    /**
     * Finds the button in the card's button layout by its label. first throws
     * NoSuchElementException when no button has that title.
     */
    private fun button(cards: RecyclerView, card: Int, title: String): View {
        val buttons = cards.getChildAt(card).findViewById<LinearLayout>(R.id.carousel_item_button_layout)
        return (0 until buttons.childCount).map { buttons.getChildAt(it) }.first { (it as TextView).text == title }
    }

    @Test
    fun aCarouselShowsItsCardsAndAPostbackButtonSendsItsPayload() {
        val (chat, cards) = carousel("carousel of fruit")
        assertEquals(3, cards.adapter!!.itemCount)
        assertEquals("Card 2", cards.getChildAt(1).findViewById<TextView>(R.id.carousel_item_title).text.toString())
        button(cards, 1, "Choose 2").performClick()
        val message = nextUserMessage().second
        assertEquals("CARD_2", message["postback"])
        assertEquals("postback", message["type"])
        // Writes the carousel data into a Parcel and reads it back, which checks that the nested
        // cards and their buttons survive the trip.
        val parcel = Parcel.obtain()
        parcel.writeParcelable(messages(chat).last { it.messageType == "CAROUSEL" }.carouselData, 0)
        parcel.setDataPosition(0)
        val copy = parcel.readParcelable<CarouselData>(CarouselData::class.java.classLoader)!!
        assertEquals("Choose 2", copy.carouselCards[1].buttons[0].title)
    }

    @Test
    fun aCardWithoutAnImageShowsNoneOnARecycledView() {
        val (chat, cards) = carousel("carousel of fruit")
        val image = cards.getChildAt(0).findViewById<ImageView>(R.id.carousel_item_image)
        await("card image") { image.drawable != null }
        // Clears card 0's image URL and rebinds that card. The item animator is removed so
        // notifyItemChanged rebinds the same view instead of a separate change-animation copy,
        // which the assertSame below relies on.
        messages(chat).last().carouselData.carouselCards[0].imageUrl = null
        cards.itemAnimator = null
        cards.adapter!!.notifyItemChanged(0)
        // Measuring and laying out the list again runs the pending rebind.
        rows(chat)
        assertSame(image, cards.getChildAt(0).findViewById<ImageView>(R.id.carousel_item_image))
        assertNull(image.drawable)
    }

    @Test
    fun theOldFormatShowsItsCardsToo() {
        val (chat, cards) = carousel("old carousel of fruit")
        // In the old format data is just the card list, so the parsed data has no style config.
        assertEquals(null, messages(chat).last().carouselData.carouselStyleConfig)
        assertEquals(3, cards.adapter!!.itemCount)
    }

    @Test
    fun theCloseMarkerFinishesTheChatWithTheUrl() {
        // The request code given to launchBot must reach startActivityForResult, where the harness
        // records it.
        val (chat, cards) = carousel("carousel", requestCode = 5)
        assertEquals(5, ChatHarness.requestCodeAsked)
        // This button's URL carries the close marker. The click therefore finishes the chat with
        // RESULT_OK and a ChatResult under RESULT_DATA instead of opening a page.
        button(cards, 0, "Close 1").performClick()
        assertTrue(chat.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(chat).resultCode)
        val result = shadowOf(chat).resultIntent.getParcelableExtra<ChatResult>("RESULT_DATA")!!
        assertEquals(server.baseUrl() + "/done/sdk.engati.close?card=1", result.exitUrl)
    }

    @Test
    fun urlAndPhoneButtonsOpenTheirIntents() {
        val (chat, cards) = carousel("carousel")
        button(cards, 0, "Site 1").performClick()
        val site = shadowOf(chat).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, site.action)
        assertEquals(server.baseUrl() + "/media/page/card1.html", site.dataString)
        // A second URL button on the same card leads to the same address.
        button(cards, 0, "Full site 1").performClick()
        assertEquals(server.baseUrl() + "/media/page/card1.html", shadowOf(chat).nextStartedActivity.dataString)
        // A phone button builds a tel: URI from its payload and only opens the dialer, through
        // ACTION_DIAL.
        button(cards, 2, "Call 3").performClick()
        val dial = shadowOf(chat).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+15550103", dial.dataString)
    }

    @Test
    fun theRightArrowMovesOneCard() {
        val (chat, cards) = carousel("show one carousel")
        // The snap helper is installed as the list's fling listener, and its snap view is the card
        // currently in place.
        val snap = cards.onFlingListener as SnapHelper
        assertEquals(0, cards.layoutManager!!.getPosition(snap.findSnapView(cards.layoutManager)!!))
        rows(chat).last().findViewById<View>(R.id.carousel_view_right_arrow).performClick()
        // The arrow scrolls smoothly, so time has to pass on the looper's clock before the new
        // position is reported.
        idle(1000)
        rows(chat)
        assertEquals(1, cards.layoutManager!!.getPosition(snap.findSnapView(cards.layoutManager)!!))
    }
}
