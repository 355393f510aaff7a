package com.en.botsdk

object Constants {
    enum class LanguageAlignment { LTR, RTL }

    /**
     * What the send button does: send typed text, start speech input, pick a date, pick a file to
     * upload, or send the chosen option.
     */
    enum class SendType { SEND_MSG, SEND_VOICE, SEND_DATE, UPLOAD_FILE, SEND_OPTIONS }
}
