/*
 * Shows the text overlays of a shared TextFilterList as RecyclerView rows, each drawn with its own
 * text, color, alpha and font. In video edit mode with a positive base media duration, each row
 * also gets a range seekbar over that entry's time window. Seekbar drags write the new start and
 * end into the entry's timeRange and report through TextFilterListener, and row clicks report the
 * tapped entry. The mutator methods find an entry by id, scanning from the end, change the shared
 * list in place and then notify only the affected rows. Rows and seekbars carry their adapter
 * position in view tags, so the tags must stay in step with the list order.
 */
package app.adapter

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.constants.EditorConstants
import fonts.FontLoader
import app.listeners.OnRangeSeekbarChangeListener
import app.overlay.OverlayItem
import text.TextStyle
import app.project.model.TextFilterList
import app.util.AppUtils
import app.util.AppUtils2
import com.briderio.videoandimageeditor.R
import com.briderio.videoandimageeditor.components.RangeSeekbar

/**
 * The adapter edits textFilterStore.textFilters directly, so any other holder of the same
 * TextFilterList sees every add, remove and style change. listener may be null, and then events
 * are dropped.
 */
class TextFilterAdapter(private val textFilterStore: TextFilterList,
                        private val editMode: Int,
                        private val listener: TextFilterListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Looks up the text view and seekbar once per inflated row so rebinding does not search the
     * view tree again.
     */
    private class TextFilterViewHolder(val rowView: View) : RecyclerView.ViewHolder(rowView) {
        var textView: TextView
        var seekbar: RangeSeekbar

        init {
            textView = rowView.findViewById(R.id.txt_text)
            seekbar = rowView.findViewById(R.id.rsb_text)
        }
    }

    /**
     * onEndTimeChanged receives the value of the handle that moved, which is the start for a left
     * drag and the end for a right drag.
     */
    interface TextFilterListener {
        fun onItemClicked(textFilter: OverlayItem)

        fun onRangeChanged(textFilter: OverlayItem, rangeLow: Long, rangeHigh: Long)

        fun onEndTimeChanged(textFilter: OverlayItem, outPoint: Long)
    }

    /**
     * Scans backwards, so with duplicate ids the last matching index wins. Returns -1 when no
     * entry matches.
     */
    fun indexOfComponent(textFilterComponent: OverlayItem): Int {
        for (i in textFilterStore.textFilters.indices.reversed()) {
            if (textFilterStore.textFilters[i].id == textFilterComponent.id) {
                return i
            }
        }
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_text_filter, parent, false)
        return TextFilterViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TextFilterViewHolder) {
            val textFilter = textFilterStore.textFilters[position]
            val textFilterHolder = holder as TextFilterViewHolder

            textFilterHolder.textView.text = textFilter.getText()
            if (textFilter.getStyle() != null) {
                // Color.parseColor throws IllegalArgumentException if the stored hex string is
                // malformed.
                textFilterHolder.textView.setTextColor(Color.parseColor(textFilter.getStyle().getColorHex()))
                // Alpha is stored on a 0 to 255 scale and mapped to the view's 0 to 1 range, so
                // 128 becomes about 0.502.
                textFilterHolder.textView.alpha = textFilter.getStyle().getAlpha().toFloat() / 255
            }

            // An empty font name, or a null typeface from FontLoader, keeps whatever typeface the
            // row already had.
            if (textFilter.getStyle() != null && textFilter.getStyle().getFontName().isNotEmpty()) {
                val typeface = FontLoader.getTypeface(textFilterHolder.textView.context,
                        textFilter.getStyle().getFontName())
                if (typeface != null) {
                    textFilterHolder.textView.typeface = typeface
                }
            }
            // onItemClick reads this tag at click time, so a stale tag would report the wrong
            // entry.
            textFilterHolder.rowView.tag = position
            textFilterHolder.rowView.setOnClickListener { view -> onItemClick(view) }

            // The time range seekbar is only shown in this mode when the base media has a duration
            if (editMode == EditorConstants.EDIT_MODE_VIDEO && textFilterStore.baseMediaDuration > 0) {
                textFilterHolder.seekbar.setMinValue(0f)
                textFilterHolder.seekbar.setMaxValue(textFilterStore.baseMediaDuration.toFloat())
                // The gap is capped at 200 and falls back to the whole duration when that is
                // shorter. For example, a duration of 5000 gives a gap of 200, and a duration of
                // 150 gives 150.
                if (textFilterStore.baseMediaDuration > 200L) {
                    textFilterHolder.seekbar.setGap(200f)
                } else {
                    textFilterHolder.seekbar.setGap(textFilterStore.baseMediaDuration.toFloat())
                }

                textFilterHolder.seekbar.setMinStartValue(textFilter.timeRange.start.toFloat())
                textFilterHolder.seekbar.setMaxStartValue(textFilter.timeRange.end.toFloat())
                textFilterHolder.seekbar.setDataType(0)
                textFilterHolder.seekbar.tag = position
                // apply() may throw IllegalStateException for the values set above. The handler
                // logs the duration and range and shows a toast instead of crashing, and the
                // listener is still attached afterwards.
                try {
                    textFilterHolder.seekbar.apply()
                } catch (ex: IllegalStateException) {
                    AppUtils2.logMessage("mTextFilter.Duration:" + textFilterStore.baseMediaDuration)
                    AppUtils2.logMessage("textFilter.StartTime:" + textFilter.timeRange.start)
                    AppUtils2.logMessage("textFilter.EndTime:" + textFilter.timeRange.end)
                    AppUtils2.logException(ex)
                    AppUtils.showToast(holder.itemView.context.getString(R.string.error_generic), Toast.LENGTH_LONG)
                }

                // A new listener is created on each bind. It resolves its entry from the seekbar
                // tag when the event fires, not from the position captured here.
                val listener2 = object : OnRangeSeekbarChangeListener {

                    override fun onLeftValueChanged(seekbarView: View, leftValue: Number, rightValue: Number) {
                        val positionTmp = seekbarView.tag as Int
                        // Skips positions that are past the end of the list, which can happen if
                        // the list shrank after this row was bound.
                        if (positionTmp < textFilterStore.textFilters.size) {
                            val mTextFilter2 = textFilterStore.textFilters[positionTmp]
                            // Both bounds are written, so the entry's timeRange always matches the
                            // two handles, whichever one moved.
                            mTextFilter2.timeRange.end = rightValue.toLong()
                            mTextFilter2.timeRange.start = leftValue.toLong()
                            listener?.onEndTimeChanged(mTextFilter2,
                                    leftValue.toLong())
                        }
                    }

                    // This callback receives rightValue before leftValue, the reverse of
                    // onLeftValueChanged.
                    override fun onRightValueChanged(seekbarView: View, rightValue: Number, leftValue: Number) {
                        val positionTmp = seekbarView.tag as Int
                        if (positionTmp < textFilterStore.textFilters.size) {
                            val mTextFilter2 = textFilterStore.textFilters[positionTmp]
                            mTextFilter2.timeRange.end = rightValue.toLong()
                            mTextFilter2.timeRange.start = leftValue.toLong()
                            listener?.onEndTimeChanged(mTextFilter2,
                                    rightValue.toLong())
                        }
                    }

                    // Unlike the two drag callbacks, this one changes no timeRange and only
                    // reports the selected range to the host. It shows a generic error toast when
                    // the tagged position is out of range.
                    override fun onRangeSelected(seekbarView: View, minValue: Number, maxValue: Number) {
                        val positionTmp = seekbarView.tag as Int
                        val textFilterTmp0 = textFilterStore.textFilters
                        if (textFilterTmp0 != null && textFilterTmp0.size > positionTmp) {
                            val textFilter =
                                textFilterTmp0[positionTmp]
                            listener?.onRangeChanged(textFilter, minValue.toLong(),
                                    maxValue.toLong())
                        }
                        else {
                            AppUtils.showToast(seekbarView.context.getString(R.string.error_generic), Toast.LENGTH_LONG)
                        }
                    }
                }
                textFilterHolder.seekbar.setOnRangeSeekbarChangeListener(listener2)
            }
            else {
                // Without a duration or outside video mode there is no range to edit, so the
                // seekbar is removed from layout and the text is centered.
                textFilterHolder.seekbar.visibility = View.GONE
                textFilterHolder.textView.gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }

    override fun getItemCount(): Int {
        return textFilterStore.textFilters.size
    }

    private fun onItemClick(view: View) {
        val position = view.tag as Int
        listener?.onItemClicked(textFilterStore.textFilters[position])
    }

    /**
     * New entries always go at the end, so the inserted position is the last index after the add.
     */
    fun addComponent(textFilterComponent: OverlayItem) {
        textFilterStore.textFilters.add(textFilterComponent)
        notifyItemInserted(textFilterStore.textFilters.size - 1)
    }

    /**
     * Creates a default TextStyle when the entry has none, so a color can be set on an unstyled
     * entry. parseColor throws on an invalid hex code before anything is notified.
     */
    fun setColor(textFilterComponent: OverlayItem, colorHexCode: String) {
        for (i in textFilterStore.textFilters.indices.reversed()) {
            val textFilterTmp = textFilterStore.textFilters[i]
            if (textFilterTmp.id == textFilterComponent.id) {
                if (textFilterTmp.getStyle() == null) {
                    textFilterTmp.setStyle(TextStyle())
                }
                textFilterTmp.getStyle().setTextColor(Color.parseColor(colorHexCode))
                textFilterStore.textFilters[i] = textFilterTmp
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Follows the same lookup-and-notify pattern as setColor, storing the font name that
     * onBindViewHolder later resolves through FontLoader.
     */
    fun setFont(textFilterComponent: OverlayItem, fontName: String) {
        for (i in textFilterStore.textFilters.indices.reversed()) {
            val textFilterTmp = textFilterStore.textFilters[i]
            if (textFilterTmp.id == textFilterComponent.id) {
                if (textFilterTmp.getStyle() == null) {
                    textFilterTmp.setStyle(TextStyle())
                }
                val textBuilder = textFilterTmp.getStyle()
                textBuilder.setFontName(fontName)
                textFilterStore.textFilters[i] = textFilterTmp
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * After the removal, rows from index i onward shift up by one. notifyItemRangeChanged rebinds
     * them so their position tags are rewritten to the new indices.
     */
    fun removeComponent(textFilterComponent: OverlayItem) {
        for (i in textFilterStore.textFilters.indices.reversed()) {
            if (textFilterStore.textFilters[i].id == textFilterComponent.id) {
                textFilterStore.textFilters.removeAt(i)
                notifyItemRemoved(i)
                notifyItemRangeChanged(i, textFilterStore.textFilters.size)
                break
            }
        }
    }

    /**
     * Replaces the entry's text and rebinds only that row. If no id matches, nothing changes.
     */
    fun setText2(textFilterComponent: OverlayItem, str: String) {
        for (i in textFilterStore.textFilters.indices.reversed()) {
            val textFilterTmp = textFilterStore.textFilters[i]
            if (textFilterTmp.id == textFilterComponent.id) {
                textFilterTmp.setText(str)
                textFilterStore.textFilters[i] = textFilterTmp
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Takes alpha on the same 0 to 255 scale that onBindViewHolder divides by 255.
     */
    fun setAlpha2(textFilterComponent: OverlayItem, alpha: Int) {
        for (i in textFilterStore.textFilters.indices.reversed()) {
            val textFilterTmp = textFilterStore.textFilters[i]
            if (textFilterTmp.id == textFilterComponent.id) {
                if (textFilterTmp.getStyle() == null) {
                    textFilterTmp.setStyle(TextStyle())
                }
                val textBuilder = textFilterTmp.getStyle()
                textBuilder.setAlpha(alpha)
                textFilterStore.textFilters[i] = textFilterTmp
                notifyItemChanged(i)
                break
            }
        }
    }
}
