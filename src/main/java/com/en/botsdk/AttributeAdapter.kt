/*
 * Shows a list of Attribute entries as one editable text field per row and reports each edit to
 * mListener with that row's EditText and position. onCreateViewHolder inflates a row layout, and
 * onBindViewHolder passes the entry at the position to the holder's bind. bind sets the hint,
 * input type, font, text watcher and text direction, so a recycled row takes on everything from
 * the new entry. A null list counts as empty.
 */
package com.en.botsdk

import android.content.Context
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.en.botsdk.ui.ChatBotConfig
import com.en.botsdk.ui.models.Attribute
import com.en.botsdk.utils.TextChangeWatcher
import com.en.botsdk.utils.UiUtils
import com.en.botsdk.utils.inflateView
import kotlinx.android.extensions.LayoutContainer

class AttributeAdapter(var context: Context, private var attributes: List<Attribute>?, var mListener: EditTextCallback) : androidx.recyclerview.widget.RecyclerView.Adapter<AttributeAdapter.AttributeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttributeViewHolder {
        val view = parent.inflateView(R.layout.attribute_list_items_constraint)
        return AttributeViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null attributes list gives zero rows, so onBindViewHolder is never asked for a
        // position.
        return attributes?.size ?: 0
    }

    override fun onBindViewHolder(holder: AttributeViewHolder, position: Int) {
        val attribute = attributes?.get(position)

        holder.bind(attribute)
    }

    inner class AttributeViewHolder(override val containerView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Each holder has one watcher, and afterChange looks up the field again when it fires
         * instead of keeping the EditText from bind.
         */
        private val watcher = TextChangeWatcher(beforeChange = { }, afterChange = { mListener.onEditTextUpdated(containerView.findViewById(R.id.til_attribute_field), adapterPosition) })
        fun bind(attribute: Attribute?) {

            val editText = containerView.findViewById<EditText>(R.id.til_attribute_field)

            // A null attribute sets a null hint, which clears the hint left by the row's previous
            // entry.
            editText.hint = attribute?.displayName

            // Types not listed get plain text, so an earlier row's type does not carry over.
            if (attribute?.attributeType == "text" || attribute?.attributeType == "email") {
                editText.inputType = InputType.TYPE_CLASS_TEXT
            } else if (attribute?.attributeType == "number" || attribute?.attributeType == "mobile") {
                editText.inputType = InputType.TYPE_CLASS_NUMBER
            } else {
                editText.inputType = InputType.TYPE_CLASS_TEXT
            }
            val chatBotConfig = ChatBotConfig.getInstance()
            // The font is loaded on every bind; a null config passes null font and weight to
            // UiUtils.loadFont.
            applyTypeface(context,chatBotConfig?.themeFont,chatBotConfig?.fontWeight)
            // The holder's one watcher is re-added on each bind, never stacked. The callback reads
            // adapterPosition when it fires, not at bind time.
            editText.removeTextChangedListener(watcher)
            editText.addTextChangedListener(watcher)
            val isRightToLeft = context.resources.getBoolean(R.bool.is_right_to_left)
            // Either the config alignment or the is_right_to_left resource is enough to force
            // right-to-left.
            if (chatBotConfig?.languageAlignment == Constants.LanguageAlignment.RTL || isRightToLeft) {
                UiUtils.setTextDirectionForAlignment(editText, Constants.LanguageAlignment.RTL)
            }
        }

        private fun applyTypeface(context: Context,font: String?,weight: String?){
            val editText = containerView.findViewById<EditText>(R.id.til_attribute_field)
            editText.setTypeface(UiUtils.loadFont(context,font,weight))

        }
    }
}
