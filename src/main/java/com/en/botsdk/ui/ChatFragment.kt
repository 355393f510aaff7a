/*
 * The chat screen. It binds the message list, the input box and the toolbar to ChatViewModel's
 * LiveData streams and styles them from the branding in ChatBotConfig. The mode field buttonState
 * is the hub: setButtonState changes the send icon, and SendClickListener branches on it to open
 * the date picker, start speech input, open the file picker, send a chosen option or send typed
 * text. A carousel button that closes the chat finishes the activity with a ChatResult stored
 * under "RESULT_DATA".
 */
package com.en.botsdk.ui

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.speech.RecognizerIntent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.en.botsdk.ButtonClickListener
import com.en.botsdk.Constants.LanguageAlignment
import com.en.botsdk.Constants.SendType
import com.en.botsdk.MessageListAdapter
import com.en.botsdk.R
import com.en.botsdk.models.BotResponseOptionsModel
import com.en.botsdk.models.CallToActionsItem
import com.en.botsdk.models.CarouselButton
import com.en.botsdk.models.ChatResult
import com.en.botsdk.models.FileUploadResponse
import com.en.botsdk.models.UserMsgMessageModel
import com.en.botsdk.models.UserMsgModel
import com.en.botsdk.ui.models.OptionUIModel
import com.en.botsdk.ui.models.User
import com.en.botsdk.ui.models.UserMessage
import com.en.botsdk.utils.CustomTypefaceSpan
import com.en.botsdk.utils.TextChangeWatcher
import com.en.botsdk.utils.UiUtils
import com.en.botsdk.utils.hideView
import com.en.botsdk.utils.loadImageUrl
import com.en.botsdk.utils.nullToEmpty
import com.en.botsdk.utils.showView
import com.en.botsdk.viewmodel.ChatViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ChatFragment : Fragment() {
    internal val TAG = ChatActivity::class.java.simpleName
    internal val chatBotConfig = ChatBotConfig.getInstance()
    private val customer: User = User("User")
    private val mainThreadHandler = Handler()
    private var startTimer: Long = 0
    private var stopTimer: Long = 0
    internal var options: BotResponseOptionsModel? = null
    internal var isItemSelected: Boolean = false
    internal var isAutoSuggestedOption = false
    internal var selected: OptionUIModel? = null
    internal var buttonState = SendType.SEND_MSG
        private set

    private var shouldInputDate = false
    private var reconnectCount: Int = 0


    /**
     * Request code that SendClickListener passes to startActivityForResult when it opens the file
     * picker.
     */
    internal val RESULT_FILE = 2

    private lateinit var chatHistoryPreference: SharedPreferences
    internal lateinit var fileUploadDetailPreference: SharedPreferences
    private lateinit var mMessageAdapter: MessageListAdapter
    internal lateinit var viewModel: ChatViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.engati_bot_activity_chat, container, false)
    }

    /**
     * The order matters. The view model and preferences come first, then views, because
     * initViews() builds the adapter that populate() and performApiRequest() use. Observers are
     * attached last, so history is in the list before live responses arrive.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        val config: Configuration = resources.configuration
        if (chatBotConfig.languageAlignment == LanguageAlignment.RTL){
            val arabicLocale = Locale.Builder().setLanguageTag("ar-SA-u-nu-arab").build()
            config.setLayoutDirection(arabicLocale)
            this@ChatFragment.activity?.createConfigurationContext(config)
        }

        val locale = Locale.getDefault()
        Log.e(TAG, locale.displayLanguage)
        startTimer = SystemClock.uptimeMillis()
        Log.d(TAG, "*********onCreate: $startTimer ********")
        initViewModel()
        initSharedPreferences()
        activity?.window?.setSoftInputMode(528)
        initReadExternalPermission()
        checkConfig()
        initViews()
        val messages = viewModel.loadChatHistory()
        if (messages != null) {
            populate(messages)
        }

        performApiRequest()
        setSocketEmitterListener()
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(ChatViewModel::class.java)
    }

    /**
     * Branding styling is applied only when brandingLiveData emits. The focus state is restored
     * right away from whatever history populate() loaded.
     */
    private fun performApiRequest() {
        viewModel.brandingLiveData.observe(this, Observer {
            configureBotOnBrandingResponse()
        })

        //in case option is the last message in the list
        if (viewModel.messageList.isNotEmpty()) {
            // The adapter wraps viewModel.messageList, so its item count is the list size and this
            // reads the last message. It depends on initViews() having created mMessageAdapter
            // earlier in onViewCreated().
            val userMessage = viewModel.messageList[(mMessageAdapter.itemCount) - 1]
            setViewFocusable(userMessage.messageType)
        }
    }

    private fun configureBotOnBrandingResponse() {
        val config = chatBotConfig
        initActionBar()
        setBrandingText()
        handleCallbackVisibility()
        // The refresh icon is shown only when refresh is enabled and voice is off.
        // handleCallbackVisibility() hides it again in voice mode.
        if(chatBotConfig.isRefreshChat && !(ChatBotConfig.getInstance().isVoiceEnabled)) showView(requireView().findViewById(R.id.iv_refresh))
        val backgroundOptions = config.backgroundOption
        if (backgroundOptions.url.isNotEmpty()) {
            loadImageUrl(requireView().findViewById(R.id.iv_bg), backgroundOptions.url)
        } else if (backgroundOptions.gradient != null) {
            requireView().findViewById<ImageView>(R.id.iv_bg)
                .setImageDrawable(backgroundOptions.gradient)
        }
        requireView().findViewById<ImageView>(R.id.iv_bg)
            .setAlpha(chatBotConfig.backgroundTransparency)
        var header_color = config.headerColor
        // An empty header colour falls back to themeColor.
        if (header_color.isNullOrEmpty()) header_color = config.themeColor
        requireView().findViewById<Toolbar>(R.id.engati_chatactivity_toolbar)
            .setBackgroundColor(UiUtils.parseColorSafe(header_color))
        if (!chatBotConfig.chatHeaderIconUrl.isNullOrBlank()) {
            showView(requireView().findViewById(R.id.iv_toolbar))
            loadImageUrl(requireView().findViewById(R.id.iv_toolbar), chatBotConfig.chatHeaderIconUrl)
        }
        // Only "left", in any case, moves the title next to the back button. Other values keep the
        // layout's constraints.
        val alignment = config.headerAlignment?.lowercase()
        if ("left" == alignment) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.cl_root))
            constraintSet.connect(R.id.layout_title,ConstraintSet.START,R.id.iv_back,ConstraintSet.END)
            constraintSet.setHorizontalBias(R.id.layout_title, 0.0f)
            constraintSet.setMargin(
                R.id.layout_title,
                ConstraintSet.START,
                UiUtils.dpToPx(context,5)
            )
            constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.cl_root))

        }
        val bot_name =requireView().findViewById<TextView>(R.id.tv_bot_name)
        bot_name.text =chatBotConfig.botName
        // Bot name text uses headerTextColor only when non-empty. Otherwise it gets a colour
        // contrasting with themeColor.
        if (config.headerTextColor != null && config.headerTextColor!!.isNotEmpty()){
          bot_name.setTextColor(UiUtils.parseColorSafe(config.headerTextColor))
        }else{
            bot_name.setTextColor(UiUtils.getContrastingTextColor(chatBotConfig.themeColor))
        }
        val primaryTypeface = if (chatBotConfig.primaryTypeface == null) {
            UiUtils.loadFont(
                activity,
                chatBotConfig.themeFont,
                chatBotConfig.fontWeight
            )
        } else {
            chatBotConfig.primaryTypeface
        }
        bot_name.typeface = primaryTypeface
        val headerText =requireView().findViewById<TextView>(R.id.tv_header_text)
        // A null description leaves the header text view as the layout has it. A blank one hides
        // it.
        if(config.headerDescription!=null){
            if (config.headerDescription.isBlank()){
                hideView(headerText) }
            else{
                showView(headerText)
              // Here any non-null headerTextColor is used, even an empty one.
              val headerTextColor = if(config.headerTextColor!=null) UiUtils.parseColorSafe(config.headerTextColor) else
                        UiUtils.getContrastingTextColor(config.themeColor)
                headerText.setTextColor(headerTextColor)
                headerText.setText(chatBotConfig.headerDescription)

                    val headerTypeface = if (chatBotConfig.secondaryTypeface==null) UiUtils.loadFont(activity,chatBotConfig.themeFont,chatBotConfig.fontWeight) else chatBotConfig.secondaryTypeface
                    headerText.typeface= headerTypeface

            }
        }

        var chat_box_color = config.textAreaColor
        requireView().findViewById<LinearLayout>(R.id.layout_chatbox).setBackgroundColor(UiUtils.parseColorSafe(chat_box_color))
        requireView().findViewById<TextView>(R.id.brandedtextView).setBackgroundColor(UiUtils.parseColorSafe(chat_box_color))

        val webMenuOptions = config.callToActions
        if (webMenuOptions != null && webMenuOptions.size > 0) {
            showView(requireView().findViewById<ImageButton>(R.id.iv_web_menu))
            requireView().findViewById<ImageButton>(R.id.iv_web_menu).setOnClickListener(WebMenuClickListener(webMenuOptions,this))
        } else {
            hideView(requireView().findViewById<ImageButton>(R.id.iv_web_menu))
        }
    }

    private fun handleCallbackVisibility() {
        if(!ChatBotConfig.getInstance().isVoiceEnabled)
         hideView(requireView().findViewById<TextView>(R.id.tv_callback_done))
        else{
            showView(requireView().findViewById<TextView>(R.id.tv_callback_done))
            applyFontToTextView(requireView().findViewById<TextView>(R.id.tv_callback_done),chatBotConfig.themeFont,chatBotConfig.fontWeight,UiUtils.getContrastingTextColor(chatBotConfig.themeColor))
            hideView(requireView().findViewById<ImageView>(R.id.iv_refresh))
        }
        requireView().findViewById<ImageView>(R.id.iv_refresh).setOnClickListener{refresh()}
        // The "done" action returns RESULT_OK with no data and saves history before finishing.
        requireView().findViewById<TextView>(R.id.tv_callback_done).setOnClickListener{
            this@ChatFragment.activity?.setResult(Activity.RESULT_OK,null)
            viewModel.saveChatHistory()
            this@ChatFragment.activity?.finish()
        }
    }

    private fun setBrandingText() {
        if (chatBotConfig.isRemoveBranding) {
            hideView(requireView().findViewById<TextView>(R.id.brandedtextView))
        } else {
            if (!TextUtils.isEmpty(chatBotConfig.platformName)) {
                val powered_by = "${resources.getString(R.string.powered_by_text)} ${chatBotConfig.platformName}"
                requireView().findViewById<TextView>(R.id.brandedtextView).text = powered_by
            }
        }
    }

    internal fun setOptionsForWebMenu(callToActions: List<CallToActionsItem>) {
        val popupMenu =
            PopupMenu(activity,requireView().findViewById(R.id.iv_web_menu))
        for (item in callToActions) {
            popupMenu.getMenu().add(item.title)
        }

        val menuItemColor = Color.BLACK
        for (i in 0 until popupMenu.getMenu().size()) {
            val mi = popupMenu.getMenu().getItem(i)
            applyFontToMenuItem(mi, chatBotConfig.themeFont, chatBotConfig.fontWeight, menuItemColor)
        }
        // Items are matched by title, so each call-to-action sharing a clicked title is triggered.
        // Returning false leaves the click unconsumed.
        popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
            for (callToAction in callToActions) {
                if (item.title.toString() == callToAction.title) {
                    // "web_url" entries open in ChatWebViewActivity. Any other type is sent to the
                    // bot as a postback with its payload.
                    if (callToAction.type == "web_url") {
                        val intent = Intent(context, ChatWebViewActivity::class.java)
                        intent.putExtra("URL", callToAction.url)
                        startActivity(intent)
                    } else {
                        triggerWebMenuPath(callToAction)
                    }
                }
            }
            false
        })
        popupMenu.show()
    }

    private fun triggerWebMenuPath(callToAction: CallToActionsItem) {
        // Unlike sendOptionPayload(), this path sends no extra data, skips the connection check
        // and does not record a pending ack.
        val msg = UserMsgMessageModel(callToAction.payload, callToAction.type, callToAction.title)
        val userMsgModel = UserMsgModel(
            viewModel.sentCount,
            msg,
            chatBotConfig.botKey,
            chatBotConfig.userId,
            null
        )
        viewModel.sendUserMessage(userMsgModel)
    }

    private fun applyFontToMenuItem(mi: MenuItem?, themeFont: String?, fontWeight: String?, fontColor: Int) {
        val typeface = UiUtils.loadFont(activity, themeFont, fontWeight)
        if (mi != null) {
            val mNewTitle = SpannableString(mi.title)
            mNewTitle.setSpan(
                CustomTypefaceSpan("", typeface, fontColor), 0, mNewTitle.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            mi.title=mNewTitle
        }
    }

    private fun applyFontToTextView(
        v: TextView,
        themeFont: String?,
        fontWeight: String?,
        fontcolor: Int
    ) {

        val typeface: Typeface? = UiUtils.loadFont(activity, themeFont, fontWeight)
        val mNewTitle = SpannableString(v.text)
        mNewTitle.setSpan(
            CustomTypefaceSpan("", typeface, fontcolor), 0, mNewTitle.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        v.text = mNewTitle
    }


    private fun setSocketEmitterListener() {

        viewModel.botResponseLiveData.observe(this, Observer {it ->
            if (this::mMessageAdapter.isInitialized) mMessageAdapter.isEnabled = true
            if (it != null) {
                val userMessageModel = it as UserMessage
                setViewFocusable(userMessageModel.botResponseMessageModel.type)
                when (userMessageModel.botResponseMessageModel.type) {
                    "options" -> {
                        setButtonState()
                        options = userMessageModel.botResponseOptionsModel
                        // Option lists marked both auto-fill and search swap the text box for the
                        // "select an option" view. Otherwise the options stay only in `options`.
                        if (userMessageModel.botResponseOptionsModel.isAutoFill && userMessageModel.botResponseOptionsModel.isSearch) {
                            modifyAutoCompleteText(null)
                        }
                    }
                    "audio" -> {}
                    "video" -> {}
                    "image" -> {}
                    "text" -> {
                        val inputType = userMessageModel.botResponseMessageModel.inputType

                        if ("file" == inputType) {
                            modifyAutoCompleteText(inputType)
                        }
                        // A "date" input type opens a picker that cannot be dismissed.
                        // shouldInputDate stays true until a date is sent or the chat is
                        // refreshed.
                        if (!TextUtils.isEmpty(inputType)) {
                            if ("date" == inputType) {
                                showDatePickerDialog()
                                shouldInputDate = true
                            }
                        }
                    }
                    "autocomplete" -> {
                        // Autocomplete responses return early and are not added through the shared
                        // updateView() at the end. Only the suggestion list changes.
                        setButtonState()
                        if (!requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).isShown) {
                            rechangeTextViewToAutoComplete()
                        }
                        val autoCompleteResponse = userMessageModel.botResponseAutoComplete

                        val optionList = ArrayList<OptionUIModel>()
                        if (autoCompleteResponse != null && autoCompleteResponse!!.data != null) {
                            optionList.addAll(autoCompleteResponse!!.data!!.options)
                        }
                        // Lists of 1 to 250 options are filtered locally by the adapter. Empty or
                        // larger lists are left to the server-side autocomplete path in the text
                        // watcher.
                        if (optionList.size != 0&& optionList.size<=250) {
                            val optionText = viewModel.getOptionTextsFor(optionList)
                            setOptionsForAutoCompleteTextView(optionText, optionList)

                        }
                        return@Observer
                    }
                    "WEB_VIEW" -> {
                        val webViewResponse = userMessageModel.botResponseWebView

                        webViewResponse?.let {
                            val intent =
                                Intent(context, ChatWebViewActivity::class.java)
                            intent.putExtra(getString(R.string.url),webViewResponse.data?.url)
                            startActivity(intent)
                        }

                    }
                    "identity" -> {
                        val identityResponse = userMessageModel.identityServerMessage
                        if ((identityResponse?.data?.attributes?.size ?: 0) > 0) {
                            val attrList = identityResponse?.data?.attributes
                            val identityIntent =
                                Intent(context, IdentityActivity::class.java)
                            identityIntent.putParcelableArrayListExtra(
                                "Attributes",
                                attrList
                            )
                            identityIntent.putExtra("Title", identityResponse?.data?.title)
                            identityIntent.putExtra("SkipLogin", identityResponse?.data?.isSkipLogin)
                            startActivityForResult(identityIntent, 1)
                        }
                        // Identity requests are not shown in the message list. They open
                        // IdentityActivity under request code 1, which onActivityResult handles.
                        return@Observer
                    }
                    "typing_indicator" -> {
                    }
                    "CAROUSEL" -> {
                        // Carousels reset the input to the plain text box before being added to
                        // the list.
                        setButtonState()
                        hideView(requireView().findViewById<TextView>(R.id.textview_option))
                        showView(requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox))
                        updateView(userMessageModel)
                        return@Observer
                    }
                }

                // Any type not returned above, including unknown ones, is appended to the list
                // here.
                updateView(userMessageModel)
            }
        })

        handleWelcomeResponse()
        handleOnConnectResponse()
        handleOnConnectionErrorResponse()

    }



    private fun handleWelcomeResponse() {
        val welcomeMessageModelLiveData = viewModel.welcomeMessageLiveData
        if (welcomeMessageModelLiveData != null) {
            welcomeMessageModelLiveData.observe(this, NoOpObserver)
        }
    }

    private fun handleOnConnectResponse() {
        viewModel.connectingLiveData.observe(this, Observer {
            if (this::mMessageAdapter.isInitialized) {
                mMessageAdapter.isEnabled = true
                requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).isEnabled = true
            }
            // A successful connect cancels any pending back-off step and resets the count, so the
            // next error starts again at the 2 s step.
            mainThreadHandler.removeCallbacksAndMessages(null)
            reconnectCount = 0
            hideView(requireView().findViewById<Button>(R.id.btn_block_reconnect))
        })
    }

    private fun handleOnConnectionErrorResponse() {
        viewModel.connectionLiveData.observe(this, Observer {
            if (this::mMessageAdapter.isInitialized) {
                mMessageAdapter.isEnabled = false
                requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).isEnabled = false
            }
            // Only an error seen while the count is 0 and the button is hidden starts a chain.
            // Errors repeated during a running back-off do not stack extra delayed calls.
            if (reconnectCount == 0 && requireView().findViewById<Button>(R.id.btn_block_reconnect).visibility != View.VISIBLE) {
                handleReconnectButton()
            }
        })
    }

    /**
     * Each call moves one step along a fixed back-off. Call 1 waits 2 s, call 2 waits 5 s and call
     * 3 waits 10 s, each then calling this method again. Call 4 stops retrying and shows the
     * reconnect button, about 17 s after the first error. Counts above 4 do nothing.
     */
    private fun handleReconnectButton() {
        reconnectCount++
        when (reconnectCount) {
            1 -> {
                Toast.makeText(
                    context,
                    "Oops! Problem connecting to Bot, please wait for Two seconds",
                    Toast.LENGTH_SHORT
                ).show()
                mainThreadHandler.postDelayed({ handleReconnectButton() }, 2000L)
            }
            2 -> {
                Toast.makeText(
                    context,
                    "Oops! Problem connecting to Bot, please wait for Five seconds",
                    Toast.LENGTH_SHORT
                ).show()
                mainThreadHandler.postDelayed({ handleReconnectButton() }, 5000L)
            }
            3 -> {
                Toast.makeText(
                    context,
                    "Oops! Problem connecting to Bot, please wait for Ten seconds",
                    Toast.LENGTH_SHORT
                ).show()
                mainThreadHandler.postDelayed({ handleReconnectButton() }, 10000L)
            }
            4 -> {
                Toast.makeText(
                    context,
                    "Oops! Problem connecting to Bot, click reconnect",
                    Toast.LENGTH_SHORT
                ).show()
                showView(requireView().findViewById<Button>(R.id.btn_block_reconnect))
            }
        }
    }

    /**
     * arraySize is read after hideTypingIndicatorView() has already added the message, so it
     * counts the new item.
     */
    private fun updateView(userMessage: UserMessage) {
        hideTypingIndicatorView(userMessage)
        val arraySize = viewModel.messageList.size
        Log.d(TAG, "onBotResponse")
        mMessageAdapter.notifyDataSetChanged()
        if (arraySize > 0) {
            requireView().findViewById<RecyclerView>(R.id.reyclerview_message_list).smoothScrollToPosition(arraySize)
        }
    }

    private fun initSharedPreferences() {
        chatHistoryPreference = context?.getSharedPreferences("ChatHistory", Context.MODE_PRIVATE)!!
        fileUploadDetailPreference = context?.getSharedPreferences("user_id", Context.MODE_PRIVATE)!!
    }

    /**
     * The shared list is cleared and refilled in place rather than replaced, so the adapter keeps
     * its reference.
     */
    private fun populate(userMessages: List<UserMessage>) {
        val messageList: MutableList<UserMessage> = viewModel.messageList
        messageList.clear()
        messageList.addAll(userMessages)
        mMessageAdapter.notifyDataSetChanged()
    }

    private fun initReadExternalPermission() {
        if (!checkPermissionForReadExternalStorage()) {
            try {
                requestPermissionForReadExternalStorage()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Below API 23 this always reports false, so a request is still attempted on those versions.
     */
    private fun checkPermissionForReadExternalStorage(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val result = context?.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            return result != null && result == PackageManager.PERMISSION_GRANTED
        }
        return false
    }

    private fun requestPermissionForReadExternalStorage() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(
                    activity as Activity, arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), 3
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A missing config or an empty botKey finishes the host activity. A null botKey passes this
     * check.
     */
    private fun checkConfig() {
        if (chatBotConfig == null) {
            Toast.makeText(
                context,
                "Please initialize Chat SDK",
                Toast.LENGTH_SHORT
            ).show()
            this@ChatFragment.activity?.finish()
        }
        val botKey = chatBotConfig?.botKey
        if (null != botKey && botKey.isEmpty()) {
            Toast.makeText(
                context,
                "Please provide all the configuration param",
                Toast.LENGTH_SHORT
            ).show()
            this@ChatFragment.activity?.finish()
        }
    }

    /**
     * This function set the autoSuggest options for auto-completion.
     */
    private fun setOptionsForAutoCompleteTextView(
        optionsList: List<String>,
        optionsModel: ArrayList<OptionUIModel>
    ) {
        Log.d(TAG, "Adding options")
        val context = context ?: return
        val adapter = ArrayAdapter(
            context,
            android.R.layout.simple_list_item_1, optionsList
        )
        requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setAdapter(adapter)
        isAutoSuggestedOption = true
        val editText = requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox)
        if (optionsList.isNotEmpty()) {
            // The dropdown height is capped at 500 px. Otherwise it grows 100 px per option, so 3
            // options give 300 and 6 or more give 500.
            if(optionsList.size > 5){
                editText.dropDownHeight = 500
                editText.showDropDown()
            }else{
                editText.dropDownHeight = optionsList.size * 100
                editText.showDropDown()
            }}
        // The click listener gets both the display strings and the models so a chosen text can be
        // mapped back to its option.
        requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).onItemClickListener = AutoCompleteItemClickListener(adapter, this, optionsList, optionsModel)
    }

    /**
     * The adapter shares viewModel.messageList by reference, so changes made to that list are
     * shown after a notify call. stackFromEnd keeps new messages at the bottom.
     */
    private fun initViews() {
        requireView().findViewById<Button>(R.id.btn_block_reconnect)
            .setOnClickListener(ReconnectClickListener(this))
        setButtonState(buttonState)
        mMessageAdapter = MessageListAdapter(
            context,
            viewModel.messageList,
            MessageItemListener(this@ChatFragment)
        )
        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.stackFromEnd = true
        requireView().findViewById<RecyclerView>(R.id.reyclerview_message_list).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.reyclerview_message_list).adapter = mMessageAdapter
        setTextChangeListenerToAutoCompleteTv()
        requireView().findViewById<TextView>(R.id.brandedtextView).setOnClickListener(UrlClickListener(this))
        requireView().findViewById<TextView>(R.id.textview_upload).setOnClickListener(UploadClickListener(this))
        requireView().findViewById<TextView>(R.id.textview_option).setOnClickListener(OptionClickListener(this))
        requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setOnClickListener(EditTextClickListener(this))
        requireView().findViewById<ImageButton>(R.id.button_chatbox_send).setOnClickListener(SendClickListener(this))
    }

    private fun initActionBar() {
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.engati_chatactivity_toolbar))
        val ivBack = requireView().findViewById<ImageView>(R.id.iv_back)
        if (ivBack != null) {
            ivBack.setOnClickListener { this@ChatFragment.activity?.onBackPressed() }
        }
        val themeColor = chatBotConfig.themeColor
        val context = context
        if (context != null) {
            val contrastingTextColor = UiUtils.getContrastingTextColor(themeColor)
            // The back arrow is white only when white is the contrasting colour for themeColor,
            // and black otherwise.
            if (contrastingTextColor == Color.WHITE) {
                requireView().findViewById<ImageView>(R.id.iv_back).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp))
            } else {
                requireView().findViewById<ImageView>(R.id.iv_back).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_black_24dp))
            }
        }
        val toolbar = requireView().findViewById<Toolbar>(R.id.engati_chatactivity_toolbar)
        toolbar?.title = chatBotConfig.botName
    }

    private fun setTextChangeListenerToAutoCompleteTv() {
        requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).addTextChangedListener(TextChangeWatcher(
            { s ->
                if (isItemSelected) {
                    buttonState = SendType.SEND_MSG
                }
            },
            {
                val editText = requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox)
                when {
                     (editText.text.length > 0 && options?.data?.message.equals(getString(R.string.end_of_flow), ignoreCase = false)) ->
                        setButtonState()
                    options?.data?.message == getString(R.string.start_typing_to_search) ->
                         setButtonState(
                            SendType.SEND_OPTIONS)
                }
                val optionList = options?.data?.options
                // When the server list is too large to filter locally (over 250) or is empty, each
                // edit shorter than 4 characters is sent as an "autocomplete" request instead.
                // Typing "ab" with 300 options sends "ab".
                if (optionList != null && it.toString().length < 4 && buttonState === SendType.SEND_OPTIONS&& (optionList.size>250||optionList.size==0)) {
                    sendOptionPayload(it.toString(), "autocomplete", null)
                }
            }
        ))
    }

    /**
     * This function shows option textView and sets the button type to [SendType.SEND_OPTIONS]
     * or [SendType.UPLOAD_FILE]. WHile hiding auto-complete text view
     *
     * @param fileType Pass null if it is not a file to be uploaded.
     */
    private fun modifyAutoCompleteText(fileType: String?) {
        hideView(requireView().findViewById(R.id.edittext_chatbox))
        showView(requireView().findViewById(R.id.textview_option))

        if (fileType == null) {
            setButtonState(SendType.SEND_OPTIONS)
            requireView().findViewById<TextView>(R.id.textview_option).text = getString(R.string.select_an_option)
        } else {
            setButtonState(SendType.UPLOAD_FILE)
            requireView().findViewById<TextView>(R.id.textview_option).text = getString(R.string.upload_file)
        }
    }

    private fun rechangeTextViewToAutoComplete() {
        showView(requireView().findViewById(R.id.edittext_chatbox))
        requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).hint = getString(R.string.start_typing_to_search)
        hideView(requireView().findViewById<TextView>(R.id.textview_option))
    }



    internal fun sendFileUploadMessageToBot(fileResponse: FileUploadResponse?) {
        val body = fileResponse?.responseObject
        if (body != null) {
            // The first character of the returned name is dropped and a leading space added. A
            // name shorter than one character would make substring throw.
            val message = " ${body.name.substring(1)}"
            val spannableString = UiUtils.buildFileSpannable(context, message)
            addFile(spannableString)
            viewModel.sendFileMessage(body)
        } else {
            // A null response or null body is reported through sendFileError() instead of adding a
            // bubble.
            viewModel.sendFileError()
        }
    }


    /**
     * Sets the type and state for the SEND_MSG button
     *
     * @param state:SendType enum sent from the view.
     */
    internal fun setButtonState(state: SendType = SendType.SEND_MSG) {
        // SEND_VOICE falls back to SEND_MSG when voice is off, so callers may always ask for
        // voice. SEND_OPTIONS reaches the else branch and keeps the current icon. The state is
        // still stored.
        var currentState = state
        // A themeId of 0 means no custom send icon, so the bundled one is used.
        val resId = if(chatBotConfig.themeId == 0) R.drawable.ic_send_message else chatBotConfig.themeId
        if (!chatBotConfig.checkVoiceEnabled() && SendType.SEND_VOICE == currentState) {
            currentState = SendType.SEND_MSG
        }
        buttonState = currentState
        when (currentState) {
            SendType.SEND_MSG -> {
                requireView().findViewById<ImageButton>(R.id.button_chatbox_send).setImageResource(resId)
            }
            SendType.SEND_VOICE -> {
                requireView().findViewById<ImageButton>(R.id.button_chatbox_send).setImageResource(R.drawable.ic_mic_black_36dp)
            }
            SendType.SEND_DATE -> {
                requireView().findViewById<ImageButton>(R.id.button_chatbox_send).setImageResource(R.drawable.ic_date_range_black_36dp)
            }
            SendType.UPLOAD_FILE -> {
                requireView().findViewById<ImageButton>(R.id.button_chatbox_send).setImageResource(R.drawable.ic_attach_file)
            }
            else -> {}
        }
    }

    internal fun performNetworkCallBasedOnOptionSize() {
        // && binds tighter than ||. A list of size 0 therefore triggers the request whatever
        // buttonState is, while the over-250 case needs SEND_OPTIONS. A null list gives size null,
        // which is not 0.
        if (buttonState === SendType.SEND_OPTIONS && (options?.data?.options?.size
                ?: 0) > 250||options?.data?.options?.size==0
        ) {
            sendOptionPayload("","autocomplete",null)
        }
    }

    internal fun sendOptionPayload(text:String?, type: String, payload: String?) {
        // Nothing is queued while offline. The message is dropped after the toast.
        if (!viewModel.isSocketConnected) {
            Toast.makeText(
                context,
                "Please check your internet connectivity",
                Toast.LENGTH_SHORT
            ).show()
            Log.e(TAG, "Socket not connected. Not sending data")
            return
        }
        val msg = UserMsgMessageModel(payload, type, text)
        val userMsgModel = UserMsgModel(
            viewModel.sentCount,
            msg,
            chatBotConfig.botKey,
            chatBotConfig.userId,
            chatBotConfig.extraData
        )
        // Autocomplete lookups go to the bot without being echoed as a chat bubble. A null text is
        // never echoed either.
        if(text!=null&& type!= "autocomplete"){
            addMessageToChat(text)
        }
        // The message is recorded by its ack before sending, so a reply or ack arriving during the
        // send can find it.
        viewModel.pendingMessages[userMsgModel.ack] = userMsgModel
        viewModel.sendUserMessage(userMsgModel)
    }

    /**
     * Adds a message to the list, replacing a trailing typing indicator unless
     * the new message is itself a typing indicator.
     *
     * @param userMessage the message to add
     */
    private fun hideTypingIndicatorView(userMessage: UserMessage) {
        // The existing doc comment states the rule. If both the last item and the new one are
        // typing indicators, nothing is added, so at most one indicator trails the list.
        val arraySize = viewModel.messageList.size
        if (arraySize > 0) {
            val lastUserMessage = viewModel.messageList[arraySize - 1]
            if (lastUserMessage.messageType == "typing_indicator") {
                if (userMessage.messageType != "typing_indicator") {
                    viewModel.messageList.removeAt(arraySize - 1)
                    viewModel.messageList.add(userMessage)
                }
                return
            }
        }
        viewModel.messageList.add(userMessage)
    }

    private fun showFileNameInBot(fileName: String?) {
        val callToActions = chatBotConfig.callToActions
        if (callToActions?.size ?: 0 > 0) {
            showView(requireView().findViewById<TextView>(R.id.textview_upload))
            requireView().findViewById<TextView>(R.id.textview_option).text = ""
            requireView().findViewById<TextView>(R.id.textview_upload).text = fileName
        }
    }

    /**
     * With blocking enabled, an "options" message disables typing and sending, clears any typed
     * text and dims the send icon to alpha 75. Any other type restores alpha 200. Without blocking
     * only the hint changes.
     */
    private fun setViewFocusable(messageType: String) {
        if (chatBotConfig.isBlockInputWithOptions) {
            val editTextMessage = requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox)
            editTextMessage.isEnabled = "options" != messageType
            requireView().findViewById<ImageButton>(R.id.button_chatbox_send).isEnabled = "options" != messageType

            when (messageType) {
                "options" -> {
                    editTextMessage.setEnabled(false)
                    showView(editTextMessage)
                    hideView(requireView().findViewById<TextView>(R.id.textview_option))
                    if (editTextMessage.text.length > 0) {
                        editTextMessage.setText("")
                    }
                    editTextMessage.hint = getString(R.string.select_option_from_above)
                    requireView().findViewById<ImageButton>(R.id.button_chatbox_send).setEnabled(false)
                    setButtonState()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        requireView().findViewById<ImageButton>(R.id.button_chatbox_send).imageAlpha = 75
                    }
                }
                else -> {
                    requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).hint = chatBotConfig.inputSuggestionText
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        requireView().findViewById<ImageButton>(R.id.button_chatbox_send).imageAlpha = 200
                    }
                }
            }
        } else {
            requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).hint = chatBotConfig.inputSuggestionText
        }
    }

    private fun modifyTextViewWithFileName(data: Intent?) {
        setButtonState()
        val fileName = viewModel.getFileName(data)
        showFileNameInBot(fileName)
    }

    internal fun showDatePickerDialog() {
        val context = context ?: return
        setButtonState(SendType.SEND_DATE)
        // Free text is blocked while the date is pending and is re-enabled in sendDateToBot().
        requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setEnabled(false)
        val calendar = Calendar.getInstance()
        val datePicker = DatePickerDialog(
            context,
            DateSetListener(context, this@ChatFragment),
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // The dialog cannot be cancelled, so the only way out is choosing a date.
        datePicker.setCanceledOnTouchOutside(false)
        datePicker.setCancelable(false)
        datePicker.show()
    }

    /**
     * The dialog reports a zero-based month. Calendar takes the same range, so month 0 is
     * formatted as "01" in dd/MM/yyyy.
     */
    internal fun sendDateToBot(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The date is sent only while the picker view is still on screen.
        if (view != null && view.isShown) {
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
            val calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = year
            calendar[Calendar.MONTH] = monthOfYear
            calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val formattedDate = simpleDateFormat.format(calendar.time)
            sendMessageToBot(formattedDate)
            shouldInputDate = false
            requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setEnabled(true)
            setButtonState()
        }
    }

    internal fun sendMessageToBot(message: String) {
        if (!viewModel.isSocketConnected) {
            Toast.makeText(
                context,
                "Please check your internet connectivity",
                Toast.LENGTH_SHORT
            ).show()
            Log.e(TAG, "Socket not connected. Not sending data")
            return
        }
        // An empty message only refocuses the box and is never sent.
        if (message.isEmpty()) {
            requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).requestFocus()
            return
        }
        // The box, its suggestions and the options map are cleared after a free-text send, so old
        // suggestions do not apply to the next reply.
        requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setText("")
        addMessageToChat(message)
        requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setAdapter(null)
        isAutoSuggestedOption = false
        viewModel.getOptionsMap().clear()

        val msg = UserMsgMessageModel(null, "text", message)
        val userMsgModel = UserMsgModel(
            viewModel.sentCount,
            msg,
            chatBotConfig.botKey,
            chatBotConfig.userId,
            chatBotConfig.extraData
        )
        viewModel.pendingMessages[userMsgModel.ack] = userMsgModel
        viewModel.sendUserMessage(userMsgModel)
    }

    private fun addMessageToChat(message: String) {
        updateView(
            UserMessage(
                customer,
                System.currentTimeMillis(),
                message,
                "SENDER_TEXT"
            )
        )
    }

    private fun addFile(message: SpannableString) {
      updateView(
            UserMessage(
                customer,
                System.currentTimeMillis(),
                message,
                "SENDER_SPANNABLE_TEXT"
            )
        )
    }


    /**
     * Refresh drops pending acks and all messages and turns local history on. It then resets input
     * state and asks for voice mode, which setButtonState() turns into SEND_MSG when voice is off.
     * The socket is reset last.
     */
    private fun refresh() {
        viewModel.pendingMessages.clear()
        viewModel.messageList.clear()
        mMessageAdapter.notifyDataSetChanged()
        chatBotConfig.setLocalHistoryEnabled(true)
        shouldInputDate = false
        requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setAdapter(null)
        viewModel.getOptionsMap().clear()
        isAutoSuggestedOption = false
        requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).setEnabled(true)
        setButtonState(SendType.SEND_VOICE)
        viewModel.resetSocket()
    }

    /**
     * History is saved on every stop. Pending back-off callbacks are dropped so no reconnect
     * toasts or button changes fire while the fragment is stopped.
     */
    override fun onStop() {
        viewModel.saveChatHistory()
        reconnectCount = 0
        mainThreadHandler.removeCallbacksAndMessages(null)
        super.onStop()
    }

    /**
     * Request codes: 1 is IdentityActivity, 0 is speech recognition and 2 is the file chooser. Any
     * result other than RESULT_OK is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    if(data != null){
                        if (data.getBooleanExtra("SkipLogin", false)) {
                            viewModel.sendSkipIdentity(data.getBooleanExtra("SkipLogin", false))
                        }
                        if (data.getBooleanExtra("IS_SOCKET_RECONNECT", false)) {
                            // The old socket is disconnected at once, and startSocket() is posted
                            // to run 300 ms later on the main thread.
                            viewModel.disconnectSocket()
                            mainThreadHandler.postDelayed(
                                { viewModel.startSocket() },
                                300
                            )
                        }
                    }
                }
                0 -> {
                    val result = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    // Only the first recognition result is sent as a message.
                    if ((result?.size ?: 0) > 0) {
                        result?.get(0)?.let { sendMessageToBot(it) }
                    }
                }
                RESULT_FILE -> modifyTextViewWithFileName(data)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        stopTimer = SystemClock.uptimeMillis()
        Log.d(TAG, "*************onResume: ${stopTimer - startTimer}*****************")
    }

    override fun onDestroy() {
        viewModel.disconnectSocket()
        super.onDestroy()
    }
 override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            ChatFragment().apply {

            }
    }
}

class UrlClickListener(private val fragment: ChatFragment): View.OnClickListener {
	override fun onClick(view: View?) {
		val url = fragment.chatBotConfig.websiteUrl


		if (url != null && url.isNotEmpty()) {
			try {
				val fullUrl = if (url.startsWith("http://") || url.startsWith("https://")) {
					url
				} else {
					"http://$url"
				}
				val launchWebsite = Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl))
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


	override fun onClick(view: View?) {

		when (fragment.buttonState) {
			SendType.SEND_DATE -> {

				fragment.showDatePickerDialog()
			}
			// With no item picked, an empty "autocomplete" message with a null payload is sent.
			// Empty text means no local echo.
			SendType.SEND_OPTIONS -> {
				if(!fragment.isItemSelected) {
					fragment.sendOptionPayload("", "autocomplete", null)
				}
			}
			// The mic state: speech recognition answers to onActivityResult under request 0.
			SendType.SEND_VOICE -> {
				val speech = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
				speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
				fragment.startActivityForResult(speech, 0)
			}
			SendType.UPLOAD_FILE -> {

				val pickFile = Intent(Intent.ACTION_GET_CONTENT)
				pickFile.type = "*/*"
				fragment.startActivityForResult(pickFile, fragment.RESULT_FILE)
			}
			// The order of checks is: a selected suggestion first, then a pending upload marked by
			// "transactionId", then the typed text.
			SendType.SEND_MSG -> {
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
						val uri = fragment.viewModel.getFileUri()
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
	override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
		fragment.sendDateToBot(view, year, monthOfYear, dayOfMonth)
	}
}

/**
 * Replaces the tag strip with the menu captured when this listener was created.
 */
class WebMenuClickListener(private val menu: List<CallToActionsItem>, private val fragment: ChatFragment): View.OnClickListener {
	override fun onClick(view: View?) {
		fragment.setOptionsForWebMenu(menu)
	}
}

/**
 * Accepts any value and does nothing with it.
 */
object NoOpObserver : Observer<Any?> {
	override fun onChanged(t: Any?) {

	}

}

/**
 * Taps on message buttons: a carousel button whose URL closes the chat finishes it with a
 * ChatResult, and payload actions go through the normal send path.
 */
class MessageItemListener(private val fragment: ChatFragment) : ButtonClickListener {
	override fun onCarouselButtonClick(item: CarouselButton?) {
		if(item != null) {
			val result = ChatResult()
			result.exitUrl = item.url
			val intent = Intent()
			intent.putExtra("RESULT_DATA", result)
			fragment.activity?.setResult(Activity.RESULT_OK, intent)
			fragment.activity?.finish()
		}
	}

	override fun onPayloadAction(message: String?, type: String?, payload: String?) {
		fragment.sendOptionPayload(message, nullToEmpty(type), payload)
	}
}

/**
 * Tapping the upload label enters UPLOAD_FILE mode, hides the label and shows textview_option
 * labelled with the upload_file string.
 */
class UploadClickListener(private val fragment: ChatFragment) : View.OnClickListener {
	override fun onClick(view: View) {
		fragment.setButtonState(SendType.UPLOAD_FILE)
		view.visibility = View.GONE
		val textview = fragment.requireView().findViewById<TextView>(R.id.textview_option)
		textview.visibility = View.VISIBLE
		textview.text = fragment.getString(R.string.upload_file)
	}
}

class OptionClickListener(private val fragment: ChatFragment) : View.OnClickListener {
	override fun onClick(view: View) {
		fragment.performNetworkCallBasedOnOptionSize()
	}
}

/**
 * A tap on the text box while it is blank calls performNetworkCallBasedOnOptionSize.
 */
class EditTextClickListener(private val fragment: ChatFragment) : View.OnClickListener {
	override fun onClick(view: View) {
		val text = fragment.requireView().findViewById<AutoCompleteTextView>(R.id.edittext_chatbox).text
		if(text.isBlank()) {
			fragment.performNetworkCallBasedOnOptionSize()
		}
	}
}

/**
 * The reconnect button retries by starting the socket again.
 */
class ReconnectClickListener(private val fragment: ChatFragment) : View.OnClickListener {
	override fun onClick(view: View) {
		fragment.viewModel.startSocket()
		Toast.makeText(fragment.context, "Trying reconnect", Toast.LENGTH_SHORT).show()
	}
}

/**
 * The dropdown filters what it shows, so the picked row's text, not its position, names the
 * option: it is looked up in optionsList, whose order is that of optionsModel. Clearing the
 * adapter closes the dropdown, and setButtonState() switches to SEND_MSG, so the next press on
 * send submits the selected option.
 */
class AutoCompleteItemClickListener(
	private val adapter: ArrayAdapter<String>,
	private val fragment: ChatFragment,
	private val optionsList: List<String>,
	private val optionsModel: ArrayList<OptionUIModel>
) : AdapterView.OnItemClickListener {
	override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
		fragment.selected = optionsModel.getOrNull(optionsList.indexOf(adapter.getItem(position)))
		fragment.isItemSelected = true
		adapter.clear()
		adapter.notifyDataSetChanged()
		fragment.setButtonState()
	}
}
