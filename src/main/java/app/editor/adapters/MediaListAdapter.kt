/*
 * Backs a RecyclerView that shows either an audio list or a video list, chosen by mode: when mode
 * equals REQUEST_CODE_I every accessor reads contentList, otherwise the inherited mediaList.
 * getItemCount and getItemViewType turn the selected list into rows, giving header items a section
 * header row and a missing or empty list a single empty row, and onCreateViewHolder inflates a
 * layout per view type. removeContent and updateRenamedFile find an item by id, change the
 * selected list through removeItem or replaceItem, and send the matching change notification.
 * Setting mode switches which list every later call uses.
 */
package app.editor.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.constants.EditFile
import app.constants.EditorConstants
import app.model.ContentInfo
import media.MediaInfo
import media.MediaItem
import res.LayoutIds
import res.ViewIds
import java.util.ArrayList

abstract class MediaListAdapter : BaseMediaAdapter() {
    /**
     * Items here are cast to ContentInfo when typed or replaced, so this list is expected to hold
     * only ContentInfo items.
     */
    var contentList: ArrayList<MediaItem>? = null

    // The audio mode reads contentList, every other mode the inherited mediaList.
    var mode = 0

    var selectedIndex = -1

    /**
     * View types returned by getItemViewType and mapped to layouts by onCreateViewHolder.
     */
    companion object {
        private const val EMPTY_VIEW_TYPE = 2
        private const val VIDEO_VIEW_TYPE = 3
        private const val AUDIO_VIEW_TYPE = 4
        private const val HEADER_VIEW_TYPE = 5
    }

    /**
     * Child views are looked up once when the holder is created, so rebinding a recycled row needs
     * no further findViewById calls.
     */
    inner class VideoViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val thumbnail: ImageView = itemView.findViewById(ViewIds.img_thumbnail)
        val durationView: TextView = itemView.findViewById(ViewIds.txt_duration)
        val videoNameView: TextView = itemView.findViewById(ViewIds.txt_videoName)
        val detailsView: TextView = itemView.findViewById(ViewIds.txt_details)
    }

    private inner class HeaderViewHolder(mediaListItem: View) : RecyclerView.ViewHolder(mediaListItem) {
        val headerView: TextView = itemView.findViewById(ViewIds.txt_section_header)
    }

    /**
     * Same lookup-once pattern as VideoViewHolder, plus the button for choosing the audio.
     */
    inner class AudioViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val thumbnail: ImageView = itemView.findViewById(ViewIds.img_thumbnail)
        val nameView: TextView = itemView.findViewById(ViewIds.txt_audioName)
        val detailsView: TextView = itemView.findViewById(ViewIds.txt_details)
        val useAudioButton: View = itemView.findViewById(ViewIds.txt_use_audio)
    }

    /**
     * Holds no child views; nothing is bound into the empty row.
     */
    private inner class EmptyViewHolder(listItem: View) : RecyclerView.ViewHolder(listItem)

    /**
     * Returns null only when the selected list is null or empty; any other index outside its
     * bounds throws from the list access.
     */
    fun getItem(index: Int): MediaItem? {
        return if (mode == EditorConstants.REQUEST_CODE_I) {
            if (contentList != null && (contentList?.size ?: 0) > 0) contentList!![index] else null
        } else {
            if (mediaList != null && (mediaList?.size ?: 0) > 0) mediaList!![index] else null
        }
    }

    /**
     * Unlike getItemCount this gives 0 for a missing or empty list, so loops bounded by it run no
     * times.
     */
    fun getContentSize(): Int {
        return if (mode == EditorConstants.REQUEST_CODE_I) {
            if (contentList != null && (contentList?.size ?: 0) > 0) contentList!!.size else 0
        } else {
            if (mediaList != null && (mediaList?.size ?: 0) > 0) mediaList!!.size else 0
        }
    }

    /**
     * Returns false without changing anything when the selected list is null or empty; otherwise
     * removeAt shifts the later items down by one.
     */
    private fun removeItem(index: Int): Boolean {
        return if (mode == EditorConstants.REQUEST_CODE_I) {
            if (contentList != null && (contentList?.size ?: 0) > 0) {
                contentList!!.removeAt(index)
                true
            } else false
        } else {
            if (mediaList != null && (mediaList?.size ?: 0) > 0) {
                mediaList!!.removeAt(index)
                true
            } else false
        }
    }

    /**
     * The item is cast to the selected list's element type, ContentInfo in audio mode and
     * MediaInfo otherwise, so passing the other kind throws ClassCastException.
     */
    private fun replaceItem(index: Int, item: MediaItem): Boolean {
        return if (mode == EditorConstants.REQUEST_CODE_I) {
            if (contentList != null && (contentList?.size ?: 0) > 0) {
                contentList!![index] = item as ContentInfo
                true
            } else false
        } else {
            if (mediaList != null && (mediaList?.size ?: 0) > 0) {
                mediaList!![index] = item as MediaInfo
                true
            } else false
        }
    }

    /**
     * Scans from the end, so when several items share the id only the last of them is removed. The
     * !! on getItem holds because the loop runs only when getContentSize is above 0.
     */
    fun removeContent(galleryContentModel: MediaItem) {
        for (i in getContentSize() - 1 downTo 0) {
            val item = getItem(i)!!
            if (item.id == galleryContentModel.id) {
                removeItem(i)
                // notifyItemRemoved animates the row away, and the range change rebinds the rows
                // that moved up into its place.
                notifyItemRemoved(i)
                notifyItemRangeChanged(i, getContentSize())
                break
            }
        }
    }

    /**
     * Only the first item with a matching id is updated. Its path becomes the absolute path of the
     * renamed file and its title the name without extension.
     */
    fun updateRenamedFile(_galleryContentModel: MediaItem, renamedFilePath: String) {
        var i = 0
        // The size is read once; this is sound because the loop never removes and stops at the
        // first match.
        val contentSize = getContentSize()
        while (i < contentSize) {
            val galleryContentModel = getItem(i)!!
            if (galleryContentModel.id == _galleryContentModel.id) {
                val editFile = EditFile(renamedFilePath)
                galleryContentModel.path = editFile.file.absolutePath
                galleryContentModel.title = editFile.nameWithoutExtension
                // The same object is mutated and written back at its own index, which still passes
                // through replaceItem's cast.
                replaceItem(i, galleryContentModel)
                notifyItemChanged(i)
                break
            }
            i++
        }
    }

    // An empty list still shows one row, the empty view.
    override fun getItemCount(): Int {
        return if (mode == EditorConstants.REQUEST_CODE_I) {
            if (contentList != null && (contentList?.size ?: 0) != 0) contentList!!.size else 1
        } else {
            if (mediaList != null && (mediaList?.size ?: 0) != 0) mediaList!!.size else 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (mode == EditorConstants.REQUEST_CODE_I) {
            // Example: a contentList of header, track, track gives HEADER, AUDIO, AUDIO; a null or
            // empty contentList gives EMPTY for the single row getItemCount reports.
            if (contentList != null && (contentList?.size ?: 0) != 0) if ((contentList!![position] as ContentInfo).isHeader) HEADER_VIEW_TYPE else AUDIO_VIEW_TYPE else EMPTY_VIEW_TYPE
        } else if (mode == EditorConstants.AD_TYPE_BANNER_ALT || mode == EditorConstants.REQUEST_CODE_H || mode == EditorConstants.REQUEST_CODE_K) {
            if (mediaList != null && (mediaList?.size ?: 0) != 0) if ((mediaList!![position] as MediaInfo).isHeader) HEADER_VIEW_TYPE else VIDEO_VIEW_TYPE else EMPTY_VIEW_TYPE
        } else EMPTY_VIEW_TYPE
    }

    /**
     * Only header rows get their text here, taken from the item's title.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            val item = getItem(position)!!
            holder.headerView.text = item.title
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == EMPTY_VIEW_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.list_empty_view, parent, false)
            EmptyViewHolder(view)
        } else if (viewType == AUDIO_VIEW_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.item_audio_gallery, parent, false)
            AudioViewHolder(view)
        } else if (viewType == HEADER_VIEW_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.item_section_header, parent, false)
            HeaderViewHolder(view)
        } else {
            // Any other type, VIDEO_VIEW_TYPE included, falls through to the video layout.
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.video_list_item, parent, false)
            VideoViewHolder(view)
        }
    }
}
