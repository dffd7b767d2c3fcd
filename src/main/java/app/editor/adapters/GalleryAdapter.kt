/*
 * Binds gallery rows on top of MediaListAdapter, whose inherited fields context, mediaList,
 * contentList and mode are set from the constructor in init. getItemViewType reports a separate
 * view type for a marker id and otherwise defers to the base class. onBindViewHolder fills video
 * rows with duration, name, details and a MediaStore thumbnail, fills audio rows with title and
 * duration, and passes any other holder to the base class. Clicks go to the optional
 * GalleryEventListener.
 */
package app.editor.adapters

import media.MediaItem
import media.MediaInfo
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.constants.EditorConstants
import app.util.AppUtils
import app.util.AppUtils2
import java.sql.Date
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A RecyclerView adapter for displaying images & videos in a gallery
 */
class GalleryAdapter(mContext: Context,
                     mGalleryItems: java.util.ArrayList<MediaItem>,
                     private val listener: GalleryEventListener?,
                     mode: Int)
    : MediaListAdapter() {

    /**
     * Formats the modified date in video row details with the pattern "dd/MM/yyyy" in the device
     * locale.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * View type returned for any item whose id equals -312L.
     */
    private val videoViewType = 7

    init {
        context = mContext
        // mediaList and contentList are assigned the same list reference, so they start as one
        // object.
        mediaList = mGalleryItems
        contentList = mGalleryItems
        this.mode = mode
    }

    /**
     * Returns a micro thumbnail chosen by mode: from the video table for AD_TYPE_BANNER_ALT, or
     * from the image table for REQUEST_CODE_H, K or I. Any other mode, or a logged exception,
     * yields null, and onBindViewHolder passes that null to setImageBitmap.
     */
    private fun loadThumbnail(id: Long, context: Context) : Bitmap? {
        try {
            if (this.mode == EditorConstants.AD_TYPE_BANNER_ALT) {
                val options = BitmapFactory.Options()
                // A sample size of 1 decodes the thumbnail without downsampling.
                options.inSampleSize = 1
                return MediaStore.Video.Thumbnails.getThumbnail(context.contentResolver, id,
                        MediaStore.Video.Thumbnails.MICRO_KIND, options)
            } else if (this.mode == EditorConstants.REQUEST_CODE_H  || this.mode == EditorConstants.REQUEST_CODE_K ) {
                val options = BitmapFactory.Options()
                options.inSampleSize = 1
                return MediaStore.Images.Thumbnails.getThumbnail(context.contentResolver, id,
                        MediaStore.Images.Thumbnails.MICRO_KIND, options)
            } else if (this.mode == EditorConstants.REQUEST_CODE_I) {
                val options = BitmapFactory.Options()
                options.inSampleSize = 1
                return MediaStore.Images.Thumbnails.getThumbnail(context.contentResolver, id,
                        MediaStore.Images.Thumbnails.MICRO_KIND, options)
            }
        } catch(ex: Exception) {
            AppUtils2.logException(ex)
        }
        return null
    }

    override fun getItemViewType(position: Int): Int {

        // The size check avoids indexing an empty list; a non-empty list still needs position to
        // be in range.
        if (mediaList.size > 0) {
            if (mediaList[position].id == -312L) {
                return videoViewType
            }
        }

        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VideoViewHolder) {
            val mediaInfo = getItem(position) as MediaInfo
            holder.durationView.setText(AppUtils.formatTimeShort(mediaInfo.duration))
            // Removes the fixed prefix from the title. A null title falls back to the
            // not-available string.
            val filename = if (mediaInfo.title != null) mediaInfo.title!!.replace("com.briderio.videoandimageeditor_", "") else context.getString(R.string.all_not_available)
            holder.videoNameView.setText(filename)
            val details = String.format(context.getString(R.string.gallery_list_item_info_text), mediaInfo.fileSize,
                    mediaInfo.resolutionText, dateFormat.format(Date(mediaInfo.dateModified * 1000L)))
            holder.detailsView.setText(details)

            val thumbnail = loadThumbnail(mediaInfo.id, context)
            holder.thumbnail.setImageBitmap(thumbnail)
            // The row's position is stored as its tag so each click handler looks up the item when
            // clicked.
            holder.rootView.setTag(position)
            holder.rootView.setOnClickListener { v ->
                val item = getItem(v.getTag() as Int)!!
                listener?.onItemClick(item)
            }
            holder.rootView.setOnLongClickListener { v ->
                val item = getItem(v.getTag() as Int)!!
                listener?.onItemLongClick(item)
                // The long click counts as handled only when a listener exists. Otherwise false
                // lets the event continue.
                listener != null
            }

        } else if (holder is AudioViewHolder) {
            val item = getItem(position)!!
            holder.nameView.setText(item.title)
            holder.detailsView.setText(AppUtils.formatTimeShort(item.duration))
            // Audio rows capture the item at bind time. The row and its use button both call
            // onItemClick.
            holder.rootView.setOnClickListener { listener?.onItemClick(item) }
            holder.useAudioButton.setOnClickListener { listener?.onItemClick(item) }
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    interface GalleryEventListener {
        fun onItemLongClick(item: MediaItem)
        fun onItemClick(item: MediaItem)
    }
}
