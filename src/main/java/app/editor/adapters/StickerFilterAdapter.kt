/*
 * Lists the entries of a VisualFilterList, each as a row with a small sticker thumbnail and, when
 * editing video, a range seekbar for that entry's time range. The visualFilters list in state is
 * shared and changed in place. addItem, removeItem, updateItem and updateOverlayTimes edit it and
 * send the matching RecyclerView notifications. Seekbar callbacks write start and end back into
 * entries and report them to the listener. Id lookups scan from the last entry down and cast each
 * visited entry to ImageStickerModel, so a different entry type throws ClassCastException.
 */
package app.editor.adapters

import app.sticker.ImageStickerModel
import app.sticker.StickerModel
import model.ResumableRequest
import app.listeners.OnRangeSeekbarChangeListener
import app.R
import app.constants.EditorConstants
import app.project.model.VisualFilterList
import app.util.AppUtils
import app.util.AppUtils2
import app.util.BitmapUtils
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.briderio.videoandimageeditor.components.RangeSeekbar
import java.io.File
import java.io.IOException
import java.io.InputStream

class StickerFilterAdapter(private val context: Context, private val state: VisualFilterList?,
                           private val mediaType: Int,
                           private val listener: StickerEventListener?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // A null state or null visualFilters gives zero rows.
        return state?.visualFilters?.size?:0
    }
    /**
     * Opens the asset, decodes it downsampled toward 50x50, and wraps it using the adapter
     * context's resources. Any exception yields null. The stream is closed in finally on both
     * paths.
     */
    private fun loadAssetDrawable(context: Context, path: String) : Drawable? {
        var inputStream: InputStream? = null
        try {
            val img_drawable : Drawable
            inputStream = context.assets.open(path)
            var bitmap :Bitmap? = decodeSampledBitmap(inputStream, 50, 50)

            img_drawable = BitmapDrawable(this.context.resources,bitmap)
            return img_drawable

        } catch (ex: Exception) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (ex: Exception) {
                }
            }
        }
        return null
    }

    /**
     * Decodes the file through BitmapUtils, scaled toward 50x50. Any exception yields null.
     */
    private fun loadFileDrawable(path: String) : Drawable? {
        try {
            val uri = Uri.fromFile(File(path))
            val bitmap = BitmapUtils.decodeUriScaled(uri, context, 50, 50, 0)
            val iconDrawable = BitmapDrawable(context.resources,bitmap)
            return iconDrawable
        } catch (ex: Exception) {

        }
        return  null
    }
    /**
     * Decodes in two passes over one stream. The first pass reads only the bounds. The second
     * depends on reset rewinding the stream, and an IOException from reset returns null.
     */
    fun decodeSampledBitmap(inputStream: InputStream?, reqWidth: Int, reqHeight: Int): Bitmap? {
        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(inputStream, null, options)
        try {
            inputStream?.reset()
        } catch (e: IOException) {
            return null
        }

        // Calculate inSampleSize
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        var bitmap = BitmapFactory.decodeStream(inputStream, null, options)
        return bitmap
    }

    /**
     * i is decremented inside the index expression, so after the read it is one below the entry
     * just checked, hence i+1. For example, with 3 entries it reads index 2, i becomes 1, and a
     * match returns 2. An empty list or no match returns -1.
     */
    fun indexOfItem(stickerFilterComponent: StickerModel) : Int{

        val len = state!!.visualFilters.size - 1
        var i = len
        if (i >= 0) {
            do {
                var current_sticker_filter = state.visualFilters[i--] as ImageStickerModel
                if(stickerFilterComponent.id == current_sticker_filter.id)
                {
                    return i+1
                }
            } while (i >= 0)
        }

        return -1
    }

    /**
     * Copies start, end and opacity onto the highest-indexed entry with the same id and rebinds
     * that row. If no entry matches, nothing changes.
     */
    fun updateItem(overlayFilterModel: StickerModel){
        val len = state!!.visualFilters.size - 1
        var i = len
        if (i >= 0) {
            do {
                var current_sticker_filter = state.visualFilters[i--] as ImageStickerModel
                if (overlayFilterModel.id == current_sticker_filter.id) {
                    current_sticker_filter.timeRange.start = overlayFilterModel.timeRange.start
                    current_sticker_filter.timeRange.end = overlayFilterModel.timeRange.end
                    current_sticker_filter.opacity = overlayFilterModel.opacity
                    notifyItemChanged(i + 1)
                    break
                }
            } while (i >= 0)
        }

    }

    fun addItem(stickerFilterComponent: ImageStickerModel){
        state!!.visualFilters.add(stickerFilterComponent)
        // The new entry is last, so its index is size-1.
        notifyItemInserted(state.visualFilters.size-1)
    }

    /**
     * Removes the highest-indexed entry with the same id. notifyItemRangeChanged rebinds the rows
     * from that index onward, so their position tags, which the click and seekbar handlers read,
     * match the shifted list.
     */
    fun removeItem(stickerFilterComponent: StickerModel){

        val len = state!!.visualFilters.size - 1
        var i = len
        if (i >= 0) {
            do {
                var current_sticker_filter = state.visualFilters[i--] as ImageStickerModel
                if(stickerFilterComponent.id == current_sticker_filter.id)
                {
                    state.visualFilters.removeAt(i+1)
                    notifyItemRemoved(i+1)
                    notifyItemRangeChanged(i+1, state.visualFilters.size)
                    break
                }
            } while (i >= 0)
        }
    }
    /**
     * Both the argument and the matched entry are cast to ResumableRequest. Only the trim
     * start and trim end are copied.
     */
    fun updateOverlayTimes(stickerFilterComponent: StickerModel){

        val len = state!!.visualFilters.size - 1
        var i = len
        if (i >= 0) {
            do {
                var current_sticker_filter = state.visualFilters[i--] as ImageStickerModel
                if(stickerFilterComponent.id == current_sticker_filter.id)
                {
                    val sourceOverlay = stickerFilterComponent as ResumableRequest
                    val targetOverlay = current_sticker_filter as ResumableRequest
                    targetOverlay.trimStart = sourceOverlay.trimStart
                    targetOverlay.trimEnd = sourceOverlay.trimEnd
                    // Rebinding recomputes the seekbar's fixed gap from the new trim values.
                    notifyItemChanged(i+1)
                    break
                }
            } while (i >= 0)
        }
    }

    /**
     * Holds the thumbnail and range seekbar from the sticker_list_item layout.
     */
    private inner class StickerViewHolder(val rowView: View) : RecyclerView.ViewHolder(rowView) {
        val thumbnail: ImageView
        val seekbar: RangeSeekbar

        init {
            thumbnail = rowView.findViewById<View>(R.id.img_sticker) as ImageView
            seekbar = rowView.findViewById<View>(R.id.rsb_sticker) as RangeSeekbar
        }
    }

    /**
     * Only StickerViewHolder is bound, and onCreateViewHolder always produces one.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is StickerViewHolder) {
            val stickerFilter = state!!.visualFilters[position] as ImageStickerModel
            // fromAssets entries load from an asset or a marked file path. Other entries decode
            // straight from their media path.
            if (stickerFilter.fromAssets) {
                val path = stickerFilter.media.path
                // A leading '|' marks a file path, which is stripped before loading. Any other
                // path is read from the "stickers/" asset folder. The path must be non-empty,
                // because path[0] is read.
                if (path[0] == '|') {
                    val file_path_in_offline = path.substring(1); //Remove | character from prefix
                    val stickerDrawable = loadFileDrawable(file_path_in_offline)
                    holder.thumbnail.setImageDrawable(stickerDrawable)
                } else {
                    val stickerDrawable = loadAssetDrawable(context, "stickers/" + stickerFilter.media.path)
                    holder.thumbnail.setImageDrawable(stickerDrawable)
                }
            } else {
                // Video media get a micro frame thumbnail. Any other media is decoded from its
                // file, scaled toward 50x50.
                if (stickerFilter.media.mediaType == EditorConstants.AD_TYPE_BANNER_ALT) {
                    val thumbnail = ThumbnailUtils.createVideoThumbnail(stickerFilter.media.path,
                            MediaStore.Video.Thumbnails.MICRO_KIND)
                    holder.thumbnail.setImageBitmap(thumbnail)
                } else {
                    val uri = Uri.fromFile(File(stickerFilter.media.path))
                    val thumbnail = BitmapUtils.decodeUriScaled(uri, context, 50, 50, 0)
                    holder.thumbnail.setImageBitmap(thumbnail)
                }
            }
            // The click handler reads the position from the tag when clicked, not the position
            // captured at bind time.
            holder.rowView.tag = position
            holder.rowView.setOnClickListener { v ->
                val updated_filter_position = v.tag as Int
                val filter = state.visualFilters[updated_filter_position] as ImageStickerModel
                listener?.onItemClicked(filter)
            }

            // This checks the entry's own type, not its media's mediaType, and needs a
            // positive overlay duration.
            val hasDuration = stickerFilter.type == EditorConstants.AD_TYPE_BANNER_ALT && stickerFilter.media.duration > 0
            // && binds tighter than ||. The seekbar shows only for video editing, and then only
            // when the base has a positive duration and the entry is not that type, or when
            // hasDuration is true. For example, a base duration of 0 with a non-video entry hides
            // it.
            if (mediaType == EditorConstants.AD_TYPE_BANNER_ALT &&
                    (state.baseMediaDuration > 0 && stickerFilter.type != EditorConstants.AD_TYPE_BANNER_ALT || hasDuration)) {
                holder.seekbar.visibility = View.VISIBLE
                holder.seekbar.setMinValue(0f);
                holder.seekbar.setMaxValue(state.baseMediaDuration);
                // Caps the step count at 200. A duration of 5000 gives 200 steps, and 150 gives
                // 150.
                if (state.baseMediaDuration > 200) {
                    holder.seekbar.setSteps(200f);
                } else {
                    holder.seekbar.setSteps(state.baseMediaDuration);
                }
                holder.seekbar.setMinStartValue(stickerFilter.timeRange.start);
                holder.seekbar.setMaxStartValue(stickerFilter.timeRange.end);
                holder.seekbar.setDataType(0);
                // Opacity on a 0–255 scale becomes an alpha, so 128 gives about 0.502. Zero or
                // negative opacity leaves the thumbnail's alpha as it was.
                if (stickerFilter.opacity > 0) {
                    val alpha = (stickerFilter.opacity / 255.0).toFloat()
                    holder.thumbnail.setAlpha(alpha);
                }
                if (hasDuration) {
                    val videoOverlay = stickerFilter as ResumableRequest
                    // When both trims are 0 the gap is the full media duration. Otherwise it is
                    // the trimmed length, so trims of 1000 and 4000 give 3000.
                    if (videoOverlay.trimStart == 0L && videoOverlay.trimEnd == 0L) {
                        holder.seekbar.setFixGap(stickerFilter.media.duration);
                    } else {
                        holder.seekbar.setFixGap(videoOverlay.trimEnd - videoOverlay.trimStart);
                    }
                } else {
                    holder.seekbar.setFixGap(-1f);
                }
                // The seekbar carries the position so its callbacks find the entry through the
                // tag.
                holder.seekbar.tag = position
                // If apply throws IllegalStateException, the duration and range are logged and a
                // toast is shown. Binding continues, and the change listener is still attached.
                try {
                    holder.seekbar.apply();
                } catch(ex: IllegalStateException) {
                    AppUtils2.logMessage("mStickerFilter.Duration:" + state.baseMediaDuration)
                    AppUtils2.logMessage("textFilter.StartTime:" + stickerFilter.timeRange.start)
                    AppUtils2.logMessage("textFilter.EndTime:" + stickerFilter.timeRange.end)
                    AppUtils2.logException(ex)
                    AppUtils.showToast(holder.itemView.getContext().getString(R.string.error_generic), Toast.LENGTH_LONG);
                }

                holder.seekbar.setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener {
                    override fun onRightValueChanged(seekbarView: View, rightProgress: Number, leftProgress: Number) {
                        val updated_filter_position = seekbarView.tag as Int

                        // The size check skips positions that no longer exist in the list. Both
                        // ends are written, and the right handle's value is reported as the
                        // dragged time.
                        if (updated_filter_position < state.visualFilters.size) {
                            val filterTime = state.visualFilters[updated_filter_position] as ImageStickerModel
                            filterTime.timeRange.end = (rightProgress.toLong())
                            filterTime.timeRange.start = (leftProgress.toLong())
                            listener?.onRangeDragged(filterTime, rightProgress.toLong())
                        }
                    }

                    override fun onLeftValueChanged(seekbarView: View, leftProgress: Number, rightProgress: Number) {
                        val updated_filter_position = seekbarView.tag as Int

                        if (updated_filter_position < state.visualFilters.size) {
                            val filterTime = state.visualFilters[updated_filter_position] as ImageStickerModel
                            filterTime.timeRange.end = rightProgress.toLong()
                            filterTime.timeRange.start = leftProgress.toLong()
                            // The left callback reports the left handle's value as the dragged
                            // time.
                            listener?.onRangeDragged(filterTime, leftProgress.toLong())
                        }

                    }

                    override fun onRangeSelected(seekbarView: View, minValue: Number, maxValue: Number) {
                        val updated_filter_position = seekbarView.tag as Int
                        // An out-of-range position shows an error toast instead of notifying the
                        // listener.
                        if (state.visualFilters == null || state.visualFilters.size <= updated_filter_position) {
                            AppUtils.showToast(seekbarView.context.getString(R.string.error_generic), Toast.LENGTH_LONG);
                            return
                        }

                        val stickerFilter = state.visualFilters[updated_filter_position] as ImageStickerModel
                        listener?.onRangeSelected(stickerFilter, minValue.toLong(), maxValue.toLong())
                    }

                })
            } else {
                holder.seekbar.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row uses the same layout. viewType is not read.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.sticker_list_item, parent, false)
        return StickerViewHolder(itemView)
    }

    /**
     * Receives row clicks, in-progress handle drags with the moved value, and the final selected
     * range in the seekbar's units.
     */
    interface StickerEventListener {
        fun onRangeSelected(item: StickerModel, minValue: Long, maxValue: Long)
        fun onItemClicked(item: StickerModel)
        fun onRangeDragged(item: StickerModel, time: Long)
    }
}
