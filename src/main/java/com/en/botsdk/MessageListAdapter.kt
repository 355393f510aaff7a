package com.en.botsdk

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.en.botsdk.ui.models.UserMessage
import com.en.botsdk.utils.hideView
import com.en.botsdk.utils.showView

class MessageListAdapter {

    class AudioViewHolder(private val adapter: MessageListAdapter) {

        class PlayAudioClickListener(private val url: String, private val viewHolder: AudioViewHolder): View.OnClickListener {
            override fun onClick(view: View) {
                // Clicks are ignored while the adapter is disabled; the context call is null safe,
                // so no activity starts without a context.
                if (viewHolder.adapter.isEnabled) {
                    // The player activity reads the audio address from the "url" extra.
                    val intent = Intent(viewHolder.adapter.context, PlayAudioActivity::class.java).putExtra("url", url)
                    viewHolder.adapter.context?.startActivity(intent)
                }
            }
        }
    }

    class CarouselViewHolder(private val botMessageListAdapter: MessageListAdapter) {
        private var scrollPosition: Int =  RecyclerView.NO_POSITION
        private var pageIndex: Int = RecyclerView.NO_POSITION
        private var scrollOffset: Int =  RecyclerView.NO_POSITION

        class GridScrollListener (private val manager: GridLayoutManager,
                                  private val viewHolder: CarouselViewHolder,
                                  carouselAdapter: CarouselAdapter,
                                  message: UserMessage): RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                viewHolder.pageIndex = manager.itemCount
                viewHolder.scrollPosition = RecyclerView.NO_POSITION
                viewHolder.scrollOffset = RecyclerView.NO_POSITION
                viewHolder.scrollPosition = manager.findFirstCompletelyVisibleItemPosition()
                viewHolder.scrollOffset = manager.findLastCompletelyVisibleItemPosition()
                // Both ends must be fully visible before the arrows change; during a partial
                // scroll either lookup can return NO_POSITION, and the arrows then keep their last
                // state.
                if ((viewHolder.scrollOffset != RecyclerView.NO_POSITION) && (viewHolder.scrollPosition != RecyclerView.NO_POSITION)) {
                    // itemCount is stored in pageIndex, so the last index is pageIndex - 1; with 5
                    // cards the right arrow hides once card 4 is fully visible.
                    if(viewHolder.scrollOffset == viewHolder.pageIndex - 1)
                        viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_right_arrow).hideView()
                    else
                        viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_right_arrow).showView()
                    // Only the first card (index 0) fully visible hides the left arrow; any later
                    // first index shows it.
                    if(viewHolder.scrollPosition != 0)
                        viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_left_arrow).showView()
                    else
                        viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_left_arrow).hideView()
                }

                super.onScrolled(recyclerView, dx, dy)
            }
        }

        class GridNextClickListener (private val recyclerView: RecyclerView,
                                     private val manager: GridLayoutManager,
                                     private val viewHolder: CarouselViewHolder,
                                     carouselAdapter: CarouselAdapter,
                                     private val message: UserMessage
        ): View.OnClickListener {
            override fun onClick(view: View) {
                viewHolder.scrollPosition = RecyclerView.NO_POSITION
                viewHolder.scrollOffset = RecyclerView.NO_POSITION
                viewHolder.pageIndex = manager.itemCount
                viewHolder.scrollOffset = manager.findLastCompletelyVisibleItemPosition()
                if (viewHolder.scrollOffset != RecyclerView.NO_POSITION) {
                    // Card count is compared, not count - 1, so when the last card is fully
                    // visible the call still asks for one position past the end.
                    if(viewHolder.scrollOffset != message.carouselData.carousalCardModel.size)
                        // Scrolls one card past the last fully visible one, e.g. last visible 2
                        // moves to 3.
                        recyclerView.smoothScrollToPosition(viewHolder.scrollOffset + 1)
                }
            }
        }

        class GridPrevClickListener (private val recyclerView: RecyclerView,
                                     private val manager: GridLayoutManager,
                                     private val viewHolder: CarouselViewHolder,
                                     carouselAdapter: CarouselAdapter,
                                     message: UserMessage): View.OnClickListener {
            override fun onClick(view: View) {
                viewHolder.scrollPosition = RecyclerView.NO_POSITION
                viewHolder.scrollOffset = RecyclerView.NO_POSITION
                viewHolder.pageIndex = manager.itemCount
                viewHolder.scrollPosition = manager.findFirstCompletelyVisibleItemPosition()
                // Nothing happens when no card is fully visible, and none when card 0 already is.
                if (viewHolder.scrollPosition != RecyclerView.NO_POSITION)
                    if(viewHolder.scrollPosition != 0)
                        recyclerView.smoothScrollToPosition(viewHolder.scrollPosition - 1)
            }
        }
    }

     class SingleCarouselViewHolder(private val botMessageListAdapter: MessageListAdapter) {
        private var scrollPosition: Int =  RecyclerView.NO_POSITION
        private var scrollOffset: Int = RecyclerView.NO_POSITION

       var snapHelper: SnapHelper? = null

        class SnapScrollListener (private val manager: GridLayoutManager,
                                  private val viewHolder: SingleCarouselViewHolder,
                                  params: ViewGroup.LayoutParams,
                                  message: UserMessage
        ): RecyclerView.OnScrollListener (){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // scrollOffset holds itemCount here, so the right arrow test below uses
                // scrollOffset - 1 as the last index.
                viewHolder.scrollOffset = manager.itemCount
                viewHolder.onScrollStateChanged(RecyclerView.NO_POSITION)
                viewHolder.onScrollEnded(RecyclerView.NO_POSITION)
                viewHolder.scrollPosition = RecyclerView.NO_POSITION
                // These calls pass a position to onScrollStateChanged and onScrollEnded on the
                // holder rather than writing the fields directly; each is first called with
                // NO_POSITION, then with the visible index.
                viewHolder.onScrollStateChanged(manager.findFirstCompletelyVisibleItemPosition())
                viewHolder.onScrollEnded(manager.findLastCompletelyVisibleItemPosition())
                // Position follows the snapped view, not the fully visible range; without a snap
                // helper or a snapped view it stays NO_POSITION and the arrows are left unchanged.
                viewHolder.scrollPosition = if(viewHolder.snapHelper != null) {
                    val view = viewHolder.snapHelper?.findSnapView(manager)
                    if (view != null) {
                        manager.getPosition(view)
                    }
                    else
                        RecyclerView.NO_POSITION
                } else
                    RecyclerView.NO_POSITION
                if(viewHolder.scrollPosition != RecyclerView.NO_POSITION) {
                    if(viewHolder.scrollPosition == viewHolder.scrollOffset-1) // below function returns an index and it starts with '0' so thats why the '-1' was used
                        viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_right_arrow).visibility = View.GONE
                    else
                        viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_right_arrow).showView()
                    if(viewHolder.scrollPosition != 0) // below function returns an index and it starts with '0' so thats why the '0' was used
                        viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_left_arrow).showView()
                    else
                        viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_left_arrow).hideView()
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        }

        class SnapPrevClickListener (private val recyclerView: RecyclerView,
                                     private val manager: GridLayoutManager,
                                     private val viewHolder: SingleCarouselViewHolder,
                                     params: ViewGroup.LayoutParams,
                                     message: UserMessage): View.OnClickListener{
            override fun onClick(view: View) {
                val carouselRecyclerView: RecyclerView = viewHolder.containerView.findViewById(R.id.bot_response_carousel_recycler_view)
                // Acts only when the list has a fling listener installed, as a snap helper sets
                // one on attach; otherwise clicks do nothing.
                if(carouselRecyclerView.onFlingListener != null)
                {
                    // A missing snap helper or snapped view falls back to 0, which the check below
                    // treats the same as being at the first card, so no scroll happens.
                    val position = if(viewHolder.snapHelper != null) {
                        val view = viewHolder.snapHelper?.findSnapView(manager)
                        if (view != null)
                            manager.getPosition(view)
                        else
                            0
                    }
                    else
                        0
                    if(position != 0)
                        recyclerView.let { recyclerView.smoothScrollToPosition(position - 1) }
                }
            }
        }

        class SnapNextClickListener (private val recyclerView: RecyclerView,
                                        private val manager: GridLayoutManager,
                                        private val viewHolder: SingleCarouselViewHolder,
                                        params: ViewGroup.LayoutParams,
                                        private val message: UserMessage,
        ): View.OnClickListener{
            override fun onClick(view: View) {
                val carouselRecyclerView: RecyclerView = viewHolder.containerView.findViewById(R.id.bot_response_carousel_recycler_view)
                if(carouselRecyclerView.onFlingListener != null)
                {
                    // Unlike the previous button, a missing snap view gives null rather than 0, so
                    // the next button does nothing instead of scrolling to card 1.
                    val position = if(viewHolder.snapHelper != null){
                            val view = viewHolder.snapHelper?.findSnapView(manager)
                            if (view != null)
                                manager.getPosition(view)
                            else
                                null
                        }
                        else
                            null
                    // Compares with the card count, so when the last card is snapped this still
                    // asks for the position after it.
                    if(position != null && position != message.carouselData.carousalCardModel.size)
                        recyclerView.let { recyclerView.smoothScrollToPosition(position + 1) }
                }
            }
        }
    }

}
