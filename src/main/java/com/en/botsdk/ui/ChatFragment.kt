/*
 * Runs the chat screen: it reads a ChatBotConfig from the host activity's "CHAT_DATA" extra,
 * builds a ChatViewModel, and binds the message list, the horizontal tag strip and the
 * autocomplete input box to the view model's LiveData streams. The mode field buttonState is the
 * hub: setButtonState changes the send icon and which inputs are visible, and SendClickListener
 * branches on it to open the date picker, open the file picker, send a chosen option or send typed
 * text. Outgoing text goes through sendOptionPayload or sendMessageToBot, which call
 * viewModel.sendText and then echo the text into the list through sendTextMessage. The secure flag
 * decides whether updates arrive on one Events stream or on separate LiveData sources. Every
 * carousel path finishes the activity with a ChatResult stored under "RESULT_DATA".
 */
package com.en.botsdk.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.en.botsdk.ButtonClickListener
import com.en.botsdk.Constants
import com.en.botsdk.Constants.SendType
import com.en.botsdk.R
import com.en.botsdk.models.CallToActionsItem
import com.en.botsdk.models.CarouselButton
import com.en.botsdk.models.ChatResult
import com.en.botsdk.models.FileUploadResponse
import com.en.botsdk.ui.models.OptionUIModel
import com.en.botsdk.utils.hideView
import com.en.botsdk.utils.nullToEmpty
import com.en.botsdk.utils.showView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ChatFragment : Fragment() {

	/**
	 * Log tag, also used by UrlClickListener.
	 */
	internal val TAG: String = "ChatActivity"

	/**
	 * Request code that SendClickListener passes to startActivityForResult when it opens the file
	 * picker.
	 */
	internal val RESULT_FILE = 2

	internal lateinit var viewModel: ChatViewModel
	private lateinit var chatRecyclerAdapter: ChatRecyclerAdapter
	private lateinit var tagsAdapter: TagsAdapter
	/**
	 * When true, SendClickListener first looks up typed text in the view model's options map. The
	 * option observer sets it to true when it shows options as autocomplete, and it is cleared
	 * after a match is sent.
	 */
	internal var isAutoSuggestedOption: Boolean = true

	private lateinit var events: Events
	internal lateinit var fileUploadDetailPreference: SharedPreferences


	/**
	 * Set once a carousel button result arrives; from then on SHOW_MENU messages no longer refill
	 * the tag strip.
	 */
	private  var  isCarouselClicked: Boolean = false
	/**
	 * Refreshed from viewModel.getOptionItems on every incoming message, and cleared after a
	 * selected suggestion is sent.
	 */
	internal var options: ArrayList<OptionUIModel>? = null
	/**
	 * Starts in AUTO_COMPLETE, so typing searches at once. The TextWatcher searches only in this
	 * mode, and SendClickListener branches on it.
	 */
	internal var buttonState: SendType = SendType.AUTO_COMPLETE

	/**
	 * Set from the autocomplete item-click handler. Each new suggestion list clears
	 * isItemSelected, so a selection never outlives the list it came from.
	 */
	internal var selected: OptionUIModel? = null
	internal var isItemSelected = false


	/**
	 * Assigned in onViewCreated. UrlClickListener and SendClickListener read it, so they must only
	 * fire after view setup.
	 */
	internal lateinit var chatBotConfig: ChatBotConfig


	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_personal_assistant, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val list = view.findViewById<RecyclerView>(R.id.recyclerview_chat)
		list.layoutManager = LinearLayoutManager(context).apply {

			// Stacking from the end keeps the newest messages pinned to the bottom of the list.
			stackFromEnd = true
		}

		(list.itemAnimator as SimpleItemAnimator).changeDuration = 0


		// Falls back to a default ChatBotConfig when the intent carries no "CHAT_DATA" parcelable.
		chatBotConfig = (activity?.intent?.extras?.getParcelable("CHAT_DATA") as ChatBotConfig?
			?: ChatBotConfig())
			// Needs an attached activity; the !! throws when activity is null.
			viewModel = ChatViewModel(activity?.application!!)

		// SendClickListener reads "transactionId" from this preference file to choose between the
		// upload path and plain text.
		fileUploadDetailPreference = requireContext().getSharedPreferences("FILE_DETAILS", Context.MODE_PRIVATE)

		// An empty userId finishes the host activity, but this method carries on with the rest of
		// the setup in the same call.
		if (chatBotConfig.userId.isEmpty()) {
			activity?.finish()
		}

		chatBotConfig.loadImages?.let { chatBotConfig.loadImages?.let { it1 -> viewModel.setLoadImages(it1) } }
		chatBotConfig.apiPath?.let { viewModel.setApiPath(it) }
		// In secure mode no connection is opened here, and at the observer setup below the
		// separate LiveData sources are watched instead of the Events stream.
		val isSecured = chatBotConfig.secure
		if (!isSecured)
			viewModel.connect()

		chatRecyclerAdapter = ChatRecyclerAdapter(context,viewModel)

		list.adapter = chatRecyclerAdapter

		val tagListView = view.findViewById<RecyclerView>(R.id.recyclerview_tags)
		tagListView.layoutManager = LinearLayoutManager(
			context, LinearLayoutManager.HORIZONTAL,
			false
		)
		tagsAdapter = TagsAdapter(view)
		tagListView.adapter = tagsAdapter

		view.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).hint = chatBotConfig.inputHint
		// Sets how many typed characters the AutoCompleteTextView needs before it shows its
		// dropdown.
		view.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).threshold = chatBotConfig.suggestionThreshold

		// The token is set only when both securityToken and bearerPrefix are present; otherwise
		// initToken is called with no arguments.
		if(chatBotConfig.securityToken != null && chatBotConfig.bearerPrefix != null)  viewModel.initToken(chatBotConfig.securityToken,chatBotConfig.bearerPrefix)  else viewModel.initToken(
			)

		viewModel.onToastMessage().observe(viewLifecycleOwner, Observer {
			Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
		})
		view.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(p0: Editable?) {

			}

			override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

			}

			// Searches only in AUTO_COMPLETE mode. Blank text posts null to the suggestion list,
			// which the suggestion observer treats as clearing the dropdown.
			override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
				if(buttonState == SendType.AUTO_COMPLETE) {
					if (text != null && text.isNotBlank()) {
						viewModel.startSearch(text.toString())
					} else {
						viewModel.onSuggestionListChange().postValue(null)
					}
				}
			}
		})
		// The reconnect button retries by calling viewModel.connect again.
		chatRecyclerAdapter.setOnReconnectClickListener(View.OnClickListener {
			viewModel.connect()
			Toast.makeText(context, "Trying reconnect", Toast.LENGTH_SHORT).show()
		})


		// The adapter and the selection flag are reset first, so a null or empty list leaves no
		// dropdown and no stale selection.
		viewModel.onSuggestionListChange().observe(viewLifecycleOwner, Observer {
			view.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setAdapter(null)
			isItemSelected = false

			if(it != null && it.isNotEmpty() ) {

				// Titles are built in the same order as the items, so the clicked index sr maps
				// straight back into the list: tapping the third row sets selected to it[2].
				val titles = arrayListOf<String>()
				for(item in it) {
					titles.add(item.toString())
				}

				val adapter = ArrayAdapter<String>(
						requireContext(),
						R.layout.autocomplete_item, titles
				)

				adapter.setNotifyOnChange(true)

				view.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setAdapter(adapter)
				view.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setOnItemClickListener {adapterView:AdapterView<*>, view1:View, sr:Int,j:Long ->
					selected = it.get(sr)
					isItemSelected = true
					// Clearing the adapter closes the dropdown. setButtonState() switches to
					// TEXT_SEND, so the next press on send submits the selected option.
					adapter.clear()
					adapter.notifyDataSetChanged()
					setButtonState()
				}
			}
		})


		// Non-empty options choose between the autocomplete box and the tag strip. With payload
		// "##ASK", six options go to autocomplete and five go to the tag strip. Null or empty
		// options hide the tags and show a cleared input, and buttonState is left as it was.
		viewModel.onOptionMessage().observe(viewLifecycleOwner, Observer {
			if(it.options != null && it.options?.isNotEmpty()!!) {
				when (it.showOptionsAs) {
					Keys.SEARCH_ALL -> {
						tagListView.visibility = View.GONE
						view.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).requestFocus()
						isAutoSuggestedOption = true
						setButtonState(SendType.AUTO_COMPLETE)
					}
					else -> {
						if(it.payload == "##ASK" && it.options?.size!! > 5) {
							tagListView.visibility = View.GONE

							view.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).requestFocus()
							isAutoSuggestedOption = true
							setButtonState(SendType.AUTO_COMPLETE)
						} else {
							// Tag-strip mode hides the text box and sets TEXT_SEND, so options are
							// picked from the tags rather than typed.
							tagListView.visibility = View.VISIBLE
							view.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).visibility = View.GONE
							view.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setText("")
							view.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setAdapter(null)
							setButtonState()
						}
					}
				}

			} else {
				tagListView.visibility = View.GONE
				view.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).visibility = View.VISIBLE
				view.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setText("")
				view.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setAdapter(null)
			}
		})

		// The non-secure connection delivers both chat messages and connectivity changes on one
		// Events LiveData.
		if(!isSecured) {
			events = viewModel.zEvents()
			events.e.observe(viewLifecycleOwner, Observer {
				// Each message hides the reconnect button, is appended to the list, refreshes
				// options and scrolls toward the end.
				if (it is ChatMessage) {
					hideView(requireView().findViewById(R.id.button_reconnect))
					chatRecyclerAdapter.addData(it)
					options = viewModel.getOptionItems()
					list.smoothScrollToPosition(chatRecyclerAdapter.itemCount)

					// A SHOW_MENU message fills the tag strip from the view model's web menu,
					// unless a carousel button was already clicked.
					if (it.type.equals(MessageType.SHOW_MENU) && !isCarouselClicked) {
						val menu = viewModel.getWebMenu()
						tagsAdapter.setList(menu?.callToActions as MutableList<CallToActionsItem>)
					}
				} else if(it is Events.ConnectivityState ) {
					// Only a down state is acted on. The reconnect button is hidden again only
					// when a later message arrives.
					if(!it.isUp) {
						requireView().findViewById<FloatingActionButton>(R.id.button_reconnect).visibility = View.VISIBLE
					}
				}
			})
		} else {
			// Secure mode watches separate sources; a null chat message is ignored.
			viewModel.onChatMessageReceive().observe(viewLifecycleOwner, Observer {
				it?.let {

					hideView(requireView().findViewById(R.id.button_reconnect))
					options = viewModel.getOptionItems()
					chatRecyclerAdapter.addData(it)
					list.smoothScrollToPosition(chatRecyclerAdapter.itemCount)
				}
			})
			viewModel.onConnectivityState().observe(viewLifecycleOwner, Observer {
				// Null and true values are ignored, so only a confirmed loss of connection shows
				// the reconnect button.
				if(it != null && !it) {
					requireView().findViewById<FloatingActionButton>(R.id.button_reconnect).visibility = View.VISIBLE
				}
			})

			// The tag strip is filled whenever the view model reports that the menu has loaded.
			viewModel.onMenuLoadedSuccess().observe(viewLifecycleOwner, Observer {
				val menu = viewModel.getWebMenu()
					tagsAdapter.setList(menu?.callToActions as MutableList<CallToActionsItem>)
			})
		}

		// The carousel-click observer and the load-carousel observer share this one ChatResult;
		// each sets exitUrl and finishes the activity with RESULT_OK.
		val result = ChatResult()
		viewModel.onCarouselButtonClick().observe(viewLifecycleOwner, Observer {
			if(it != null) {
				isCarouselClicked = true
				result.exitUrl = it
				val intent = Intent()
				intent.putExtra("RESULT_DATA", result)
				intent.putExtra("RESULT_DATA", result)
				activity?.setResult(Activity.RESULT_OK, intent)
				activity?.finish()
			}
		})

		// Incoming text is lowercased and looked up in the options map, and is sent only when the
		// matched option has a payload. The text argument is null, so sendOptionPayload adds no
		// local echo.
		viewModel.onSendTextOption().observe(viewLifecycleOwner, Observer {
			if(it != null) {
				val map = viewModel.getOptionsMap()

				if(map.containsKey(it.toLowerCase())) {
					val option = map[it.toLowerCase()]

					if(option?.payload != null)
					sendOptionPayload(null,"payload", option.payload)
				}
			}
		})

		// Buttons inside adapter items land here. A non-null carousel button finishes with its
		// url, and payload actions go through the normal send path.
		chatRecyclerAdapter.carouselListener(object : ButtonClickListener {
			override fun onCarouselButtonClick(item: CarouselButton?) {
				if(item != null) {
					val result = ChatResult()
					result.exitUrl = item.url
					val intent = Intent()
					intent.putExtra("RESULT_DATA", result)
					intent.putExtra("RESULT_DATA", result)
					activity?.setResult(Activity.RESULT_OK, intent)
					activity?.finish()
				}
			}

			override fun onPayloadAction(message: String?, type: String?, payload: String?) {
				sendOptionPayload(message, type, payload)
			}

		})


		// A value of 0 means no colour was configured. Status-bar colouring needs Lollipop or
		// later.
		when (chatBotConfig.statusBarColor) {
			0 -> {}
			else -> {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					activity?.window?.statusBarColor = chatBotConfig.statusBarColor
				}
			}
		}

		when (chatBotConfig.headerColor) {
			0 -> {}
			else -> {
				view.findViewById<ViewGroup>(R.id.header_layout).setBackgroundColor(chatBotConfig.headerColor)
			}
		}

		view.findViewById<TextView>(R.id.textViewTitle).text = chatBotConfig.title
		// Constants.RIGHT mirrors the container to right-to-left layout; any other index uses
		// left-to-right.
		if (chatBotConfig.index == Constants.RIGHT)
			view.findViewById<ViewGroup>(R.id.container).layoutDirection = View.LAYOUT_DIRECTION_RTL
		else
			view.findViewById<ViewGroup>(R.id.container).layoutDirection = View.LAYOUT_DIRECTION_LTR

		// A remote logo shows headerLogo while it loads and errorLogo if it fails. Without a URL,
		// the local headerLogo drawable is loaded unless it is -1.
		if (chatBotConfig.headerLogoUrl != null) {
			val logoUrl = chatBotConfig.headerLogoUrl

			val glideListener = object : RequestListener<Drawable> {
				override fun onResourceReady(
					resource: Drawable?,
					model: Any?,
					target: Target<Drawable>?,
					dataSource: DataSource?,
					isFirstResource: Boolean
				): Boolean {

					// When the logo loads, the optional tooltip is shown, and setupToast hides it
					// after five seconds.
					if (chatBotConfig.logoTooltip != null) {
						requireView().findViewById<TextView>(R.id.tv_toast).apply {
							text = chatBotConfig.logoTooltip
							visibility = View.VISIBLE
							setupToast()
						}
					}
					// The first tap hides a visible tooltip and swaps in a listener that can only
					// show it again, so later taps never hide it.
					requireView().findViewById<TextView>(R.id.tv_toast).setOnClickListener {
						val currentVisibility: Int = requireView().findViewById<TextView>(R.id.tv_toast).visibility
						if (currentVisibility == View.VISIBLE) {
							requireView().findViewById<TextView>(R.id.tv_toast).visibility = View.GONE
						}
						requireView().findViewById<TextView>(R.id.tv_toast).setOnClickListener {
							val currentVisibility2: Int = requireView().findViewById<TextView>(R.id.tv_toast).visibility
							if (currentVisibility2 == View.GONE) {
								requireView().findViewById<TextView>(R.id.tv_toast).visibility = View.VISIBLE
							}
						}
					}
					// Returning false lets Glide go on and put the drawable into the target view.
					return false
				}

				override fun onLoadFailed(
					e: GlideException?,
					model: Any?,
					target: Target<Drawable>?,
					isFirstResource: Boolean
				): Boolean {

					// Returning false lets Glide apply the error drawable as usual.
					return false
				}

			}


			Glide.with(view).load(logoUrl)
				.circleCrop()
				.listener(glideListener)
				.apply(
					RequestOptions.placeholderOf(chatBotConfig.headerLogo)
						.error(chatBotConfig.errorLogo)
				).listener(glideListener)
				.into(view.findViewById(R.id.imageViewHeaderLogo))
		} else if (chatBotConfig.headerLogo != -1) {
			(if (chatBotConfig.headerLogo != -1) Glide.with(view).load(
				ContextCompat.getDrawable(
					activity as Context,
					chatBotConfig.headerLogo
				)
			)
				.circleCrop() else null)?.into(view.findViewById<ImageView>(R.id.imageViewHeaderLogo))
		}


		// Tapping the upload label enters UPLOAD_FILE mode, hides the label and shows
		// textview_option labelled with the upload_file string.
		view.findViewById<View>(R.id.textview_upload).setOnClickListener {
			setButtonState(SendType.UPLOAD_FILE)
			it.visibility = View.GONE
			val textview = requireView().findViewById<TextView>(R.id.textview_option)
			textview.visibility = View.VISIBLE
			textview.text = getString(R.string.upload_file)
		}


		view.findViewById<View>(R.id.textview_option).setOnClickListener {
			performNetworkCallBasedOnOptionSize()
		}


		// A tap on the text box while it is blank calls performNetworkCallBasedOnOptionSize.
		view.findViewById<EditText>(R.id.edittext_chatbox)
			.setOnClickListener {
				val text = view.findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).text
				if(text.isBlank()) {
					performNetworkCallBasedOnOptionSize()
					return@setOnClickListener
				}
			}

		// The send button's behaviour depends on buttonState when it is pressed, not when this
		// listener is set.
		view.findViewById<ImageView>(R.id.send_button)
			.setOnClickListener (SendClickListener(this))

		// Without a website URL the logo is made INVISIBLE, so it keeps its layout space but
		// cannot be tapped.
		val url = chatBotConfig.websiteUrl
		if (url != null && url.isNotEmpty()) {
			view.findViewById<View>(R.id.website_logo).setOnClickListener(
				UrlClickListener(this))
		}else {

			view.findViewById<View>(R.id.website_logo).visibility = View.INVISIBLE
		}

		viewModel.onLoadCarouselClick().observe(viewLifecycleOwner, Observer {
			if(it != null) {
				result.exitUrl = it
				val intent = Intent()
				intent.putExtra("RESULT_DATA", result)
				intent.putExtra("RESULT_DATA", result)
				activity?.setResult(Activity.RESULT_OK, intent)
				activity?.finish()
			}
		})
	}


	private fun performNetworkCallBasedOnOptionSize() {
	}

	/**
	 * Called by WebMenuClickListener. The cast needs a list that is mutable at runtime.
	 */
	internal fun setOptionsForWebMenu(menu: List<CallToActionsItem>) {
		tagsAdapter.setList(menu as MutableList<CallToActionsItem>)
	}


	/**
	 * Tapping the tooltip hides it, and a delayed task also hides it after 5000 ms.
	 */
	private fun setupToast() {
		requireView().findViewById<TextView>(R.id.tv_toast).setOnClickListener {
			val currentVisibility: Int = requireView().findViewById<TextView>(R.id.tv_toast).visibility
			if (currentVisibility == View.VISIBLE) {
				requireView().findViewById<TextView>(R.id.tv_toast).visibility = View.GONE
			}
		}

		val duration: Long = 5000

		Handler().postDelayed({
			if (requireView().findViewById<TextView>(R.id.tv_toast).visibility == View.VISIBLE) {
				requireView().findViewById<TextView>(R.id.tv_toast).visibility = View.GONE
			}
		}, duration)
	}


	/**
	 * Each mode sets the send icon and, except UPLOAD_FILE, which inputs are visible.
	 * AUTO_COMPLETE shows no icon.
	 */
	internal fun setButtonState(state: SendType? = SendType.TEXT_SEND) {
		var drawable: Drawable? = null
		when(state) {
			SendType.TEXT_SEND -> {
				drawable = context?.let { ContextCompat.getDrawable(it, R.drawable.ic_send_gray_24dp) }
				hideView(requireView().findViewById(R.id.textview_upload))
				hideView(requireView().findViewById(R.id.textview_option))
				showView(requireView().findViewById(R.id.edittext_chatbox))
				//Default
			}

			SendType.AUTO_COMPLETE -> {
				drawable = null
				//No icon
				hideView(requireView().findViewById(R.id.textview_upload))
				hideView(requireView().findViewById(R.id.textview_option))
				showView(requireView().findViewById(R.id.edittext_chatbox))
			}

			SendType.UPLOAD_FILE -> {
				drawable = context?.let { ContextCompat.getDrawable(requireContext(), R.drawable.ic_attachment_gray_24dp) }
			}

			SendType.DATE -> {

				hideView(requireView().findViewById(R.id.textview_upload))
				hideView(requireView().findViewById(R.id.textview_option))
				showView(requireView().findViewById(R.id.edittext_chatbox))

				drawable = context?.let { ContextCompat.getDrawable(requireContext(), R.drawable.ic_today_black_24dp) }
			}
		}
		// A null state matches no branch, so the drawable stays null, and the mode is stored as
		// TEXT_SEND.
		this.buttonState = state ?: SendType.TEXT_SEND
		// Skipped when the fragment has no view, which avoids requireView throwing.
		view?.let {
			requireView().findViewById<ImageView>(R.id.send_button).setImageDrawable(drawable)
		}
	}


	/**
	 * @param data picker from the date listener
	 *
	 * */

	fun sendDateToBot(data: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
		// DatePicker months are zero-based, hence the +1: March arrives as 2 and becomes "03/".
		var dayOfMonth = dayOfMonth
		var monthOfYear = monthOfYear
		monthOfYear += 1
		val formatted = StringBuilder()
		if (monthOfYear < 10) {
			formatted.append("0$monthOfYear/")
		} else {
			formatted.append("$monthOfYear/")
		}

		if (dayOfMonth < 10) {
			formatted.append("0" + ++dayOfMonth + "/")
		} else {
			formatted.append("" + ++dayOfMonth + "/")
		}

		// The year is appended last, giving two digits, two digits and then the four-digit year.
		formatted.append(year)
		val message = formatted.toString()

		// Dates for which isOneDayBefore returns true are rejected with a toast; all others are
		// sent as text.
		if (isOneDayBefore(message)) {
			Toast.makeText(context, "Invalid date. Please select another", Toast.LENGTH_SHORT).show()
		} else {
			sendDateToBot(message)
		}
	}



	/**
	 * @param date detected from date listener
	 *
	 * @return true if the date is later than today
	 * */

	private fun isOneDayBefore(date: String): Boolean {
		// Today is formatted and parsed again to drop the time of day, so only calendar dates are
		// compared. A parse failure returns false, so that date is accepted and sent.
		val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
		var convertedDate: Date
		var todayDate: Date
		try {
			convertedDate = simpleDateFormat.parse(date)
			todayDate = simpleDateFormat.parse(simpleDateFormat.format(Calendar.getInstance().time))
		} catch (ex: Exception) {
			return false
		}

		// The date equal to today makes result true but fails the second check, so it returns
		// false; only dates strictly after today return true.
		val result = todayDate.compareTo(convertedDate) <= 0
		return result && todayDate.compareTo(convertedDate) != 0
	}


	/**
	 * Dates go out through the same local echo as typed text.
	 */
	private fun sendDateToBot(date: String) {
		sendTextMessage(date)
	}

	/**
	 * Every echo is marked isDateItem, not only dates. It is added only when longer than three
	 * characters: "Yes" is dropped and "Hello" is added.
	 */
	private fun sendTextMessage(response: String?) {

		val messageModel = ChatMessage()
		messageModel.isFileMessage = false
		messageModel.text = response
		messageModel.isDateItem = true
		if (response?.length!! > 3) {
			viewModel.addMessage(messageModel)
		}
	}

	/**
	 * The picker opens on today's date, and its result goes to DateSetListener and then to
	 * sendDateToBot.
	 */
	internal fun showDatePickerDialog() {
		var today: Calendar = Calendar.getInstance()

		val datePickerDailog: DatePickerDialog = DatePickerDialog(
			context as Context, DateSetListener(context as Context,this), today.get(Calendar.YEAR), today.get(
				Calendar.MONTH), today.get(Calendar.DATE)
		)
		datePickerDailog.show()
	}

	/**
	 * The text goes to the bot, the mode is reset to TEXT_SEND, and a local echo is added only
	 * when the text is non-empty.
	 */
	internal fun sendOptionPayload(
		text: String?,
		userMessageType: String?,
		payload: String?
	) {
		viewModel.sendText(text, userMessageType, payload)
		setButtonState(SendType.TEXT_SEND)
		if (!text.isNullOrEmpty()) {
			sendTextMessage(text)
		}
	}

	/**
	 * In secure mode the file is also passed to sendSecureFile before the normal message send
	 * below runs.
	 */
	internal fun sendFileUploadMessageToBot(fileUploadResponse: FileUploadResponse) {
		if (viewModel.isSecured) {
			viewModel.sendSecureFile(fileUploadResponse)
		}

		try {
			// TEXT and UNKNOWN file types are reported as ATTACHMENT. The type string is the
			// lowercased toString of the type, sent with an empty payload.
			if (fileUploadResponse.fileType == MessageType.TEXT ||
				fileUploadResponse.fileType == MessageType.UNKNOWN
			) {
				fileUploadResponse.fileType = MessageType.ATTACHMENT
			}
			val text = fileUploadResponse.messages?.name
			val type = fileUploadResponse.fileType.toString().lowercase(Locale.ROOT)
			val payload = ""


			sendOptionPayload(text, type, payload)
		} catch (ex: java.lang.Exception) {
			Log.e(TAG, "Exception is $ex")
		}
	}

	/**
	 * Free text is sent with type Constants.MESSAGE and no payload, and the mode goes back to
	 * TEXT_SEND.
	 */
	internal fun sendMessageToBot(message: String) {
		viewModel.sendText(message, Constants.MESSAGE, null)
		setButtonState()
		if (message.isNotEmpty()) {
			sendTextMessage(message)
		}
	}

	companion object {
		@JvmStatic
		fun newInstance() =
			ChatFragment().apply {

			}
	}

}

class UrlClickListener(private val fragment: ChatFragment): View.OnClickListener {
	override fun onClick(p0: View?) {
		val url = fragment.chatBotConfig.websiteUrl


		if (url != null && url.isNotEmpty()) {
			try {
				val url1 = if (url.startsWith("http://") || url.startsWith("https://")) {
					url
				} else {
					"http://$url"
				}
				val launchWebsite = Intent(Intent.ACTION_VIEW, Uri.parse(url1))
				fragment.startActivity(launchWebsite)
			} catch (e: Exception) {
				Log.e(fragment.TAG, "Exception $e")
			}
		}
	}
}


/**
 * Decides what a send press does from fragment.buttonState.
 */
class SendClickListener(private val fragment: ChatFragment):View.OnClickListener {


	override fun onClick(p0: View?) {

		when (fragment.buttonState) {
			SendType.DATE -> {

				fragment.showDatePickerDialog()
			}
			// With no item picked, an empty "autocomplete" message with a null payload is sent.
			// Empty text means no local echo.
			SendType.AUTO_COMPLETE -> {
				if(!fragment.isItemSelected) {
					fragment.sendOptionPayload("", "autocomplete", null)
				}
			}
			SendType.UPLOAD_FILE -> {

				val pickFile = Intent(Intent.ACTION_GET_CONTENT)
				pickFile.type = "*/*"
				fragment.startActivityForResult(pickFile, fragment.RESULT_FILE)
			}
			// The order of checks is: a selected suggestion first, then a pending upload marked by
			// "transactionId", then the typed text.
			SendType.TEXT_SEND -> {
				if(fragment.isItemSelected) {
					val buttonText = fragment.selected?.text
					val buttonType = fragment.selected?.type ?: ""
					val payload = fragment.selected?.payload
					fragment.sendOptionPayload(buttonText,buttonType, payload)
					fragment.requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setText("")
					fragment.requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).hint = fragment.chatBotConfig.inputSuggestionText
					fragment.isItemSelected = false
					fragment.setButtonState()
					fragment.options = null
					return
				}

				// A stored "transactionId" switches to upload: the view model's file URI is
				// uploaded, and each result is sent as a file message to the bot.
				val token = fragment.fileUploadDetailPreference.getString("transactionId", null)

				if (token != null) {
					fragment.setButtonState()
					hideView(fragment.requireView().findViewById(R.id.textview_upload))
					hideView(fragment.requireView().findViewById(R.id.textview_option))
					showView(fragment.requireView().findViewById(R.id.edittext_chatbox))
					try {
						var uri:Uri? = null
						uri = fragment.viewModel.getFileUri()
						if (uri != null) {
							fragment.viewModel.uploadFile(uri).observe(fragment, Observer {
								fragment.sendFileUploadMessageToBot(it)
							})
						}
					} catch (e: Exception) {
						e.printStackTrace()
					}

					return
				}

				// Trimming removes spaces and every control character, since all of them compare
				// <= ' '.
				var message = fragment.requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).text.toString().trim { it <= ' ' }

				fragment.setButtonState()
				// The lookup ignores case, so typing "YES" matches the key "yes". After a match
				// the options map is cleared and isAutoSuggestedOption is turned off, so the next
				// typed text goes out as a plain message.
				if(fragment.isAutoSuggestedOption && fragment.viewModel.getOptionsMap().containsKey((message.toLowerCase()))) {
					val options = fragment.viewModel.getOptionsMap()[message.toLowerCase()]
					val buttonText = options?.text
					fragment.sendOptionPayload(buttonText, nullToEmpty(options?.type),nullToEmpty(options?.payload))
					fragment.requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setText("")
					fragment.requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setAdapter(null)
					fragment.isAutoSuggestedOption = false
					fragment.viewModel.getOptionsMap().clear()
				}else {
					fragment.sendMessageToBot(message)
				}
			}
		}
	}
}

/**
 * Forwards the chosen date to the fragment for formatting and checking.
 */
class DateSetListener(context: Context, private val fragment: ChatFragment):
	DatePickerDialog.OnDateSetListener {
	override fun onDateSet(data: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
		fragment.sendDateToBot(data, year, monthOfYear, dayOfMonth)
	}
}

/**
 * Replaces the tag strip with the menu captured when this listener was created.
 */
class WebMenuClickListener(private val menu: List<CallToActionsItem>, private val fragment: ChatFragment): View.OnClickListener {
	override fun onClick(p0: View?) {
		fragment.setOptionsForWebMenu(menu)
	}
}

/**
 * Accepts any value and does nothing with it.
 */
object NoOpObserver : Observer<Any> {
	override fun onChanged(t: Any?) {

	}

}
