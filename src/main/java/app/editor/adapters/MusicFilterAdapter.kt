/*
 * Lists the music clips of a MusicFilterList, one row per entry of its musicFilters, each with a
 * title, a time range label and a seek bar spanning the base media duration. The adapter edits
 * that list in place: addComponent appends, updateComponent replaces by id, the remove button
 * deletes, and dragging a seek bar moves a clip's start and recomputes its end. Each row's
 * position is stored in its views' tags at bind time and read back by the handlers, and
 * MusicFilterListener is told of each play, remove and seek.
 */
package app.editor.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.project.model.MusicFilter
import app.project.model.MusicFilterList
import res.LayoutIds
import res.ViewIds
import app.util.AppUtils

/**
 * Changes go to the passed list object itself, so whoever holds musicFilter sees every add,
 * update, removal and drag.
 */
class MusicFilterAdapter(private val musicFilter: MusicFilterList, private val listener: MusicFilterListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    fun addComponent(musicFilterComponent: MusicFilter) {
        musicFilter.musicFilters.add(musicFilterComponent)
        notifyItemInserted(musicFilter.musicFilters.size - 1)
    }

    override fun getItemCount(): Int {
        return musicFilter.musicFilters.size
    }

    /**
     * onRemove fires before the item leaves the list, and onSeek fires on each user drag step with
     * the new start.
     */
    interface MusicFilterListener {
        fun onRemove(musicFilterComponent: MusicFilter)
        fun onSeek(seekPosition: Long, musicFilterComponent: MusicFilter)
        fun onPlay(musicFilterComponent: MusicFilter)
    }

    fun updateComponent(musicFilterComponent: MusicFilter) {
        for (i in musicFilter.musicFilters.indices) {
            // Only the first entry with a matching id is replaced; with no match nothing changes
            // and no notification is sent.
            if (musicFilter.musicFilters[i].id == musicFilterComponent.id) {
                musicFilter.musicFilters[i] = musicFilterComponent
                notifyItemChanged(i)
                break
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MusicViewHolder) {
            val musicFilterComponent = musicFilter.musicFilters[position]
            holder.titleView.text = musicFilterComponent.title
            holder.durationView.text = String.format("%s %s", AppUtils.formatTimeShort(musicFilterComponent.musicStartPosition), AppUtils.formatTimeShort(musicFilterComponent.musicEndPosition))
            // Click and seek handlers read the row position back from the view tag.
            holder.editButton.tag = position
            holder.editButton.setOnClickListener { v: View ->
                val index = v.tag as Int
                listener?.onPlay(musicFilter.musicFilters[index])
            }
            holder.removeButton.tag = position
            holder.removeButton.setOnClickListener { v: View ->
                val index = v.tag as Int
                // The listener is called before removeAt, so it receives the item while it is
                // still in the list.
                listener?.onRemove(musicFilter.musicFilters[index])
                musicFilter.musicFilters.removeAt(index)
                notifyItemRemoved(index)
                // Rebinding the rows from index onward rewrites their tags; without it, after
                // removing row 1 of 4, the rows now at 1 and 2 would still carry tags 2 and 3 and
                // act on the wrong item or index past the end.
                notifyItemRangeChanged(index, musicFilter.musicFilters.size)
            }
            holder.rootView.tag = position
            // The bar spans the whole base media: progress marks the clip start and
            // secondaryProgress its end.
            holder.seekBar.max = musicFilter.baseMediaDuration.toInt()
            holder.seekBar.progress = musicFilterComponent.startPosition.toInt()
            holder.seekBar.secondaryProgress = musicFilterComponent.endPosition.toInt()
            holder.titleView.text = musicFilterComponent.title
            // End label: baseMediaDuration when fitToVideo, otherwise startPosition plus duration
            // if startPosition plus sourceDuration exceeds 1000, else 1000; for example start 2000
            // with duration 5000 shows 7000, and start 0 with sourceDuration 500 shows 1000.
            holder.durationView.text = String.format("%s-%s", AppUtils.formatTimeShort(musicFilterComponent.startPosition.toInt().toLong()), AppUtils.formatTimeShort((if (musicFilterComponent.fitToVideo) musicFilter.baseMediaDuration else if (musicFilterComponent.startPosition + musicFilterComponent.sourceDuration > 1000) musicFilterComponent.startPosition + musicFilterComponent.duration else 1000).toInt().toLong()))
            holder.seekBar.tag = position
            holder.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Progress set from code, such as during binding, is ignored here.
                    if (fromUser) {
                        val index = seekBar.tag as Int
                        val musicFilterComponent = musicFilter.musicFilters[index]
                        musicFilterComponent.startPosition = progress.toLong()
                        // The end is clamped to the base media. With base 10000 and sourceDuration
                        // 4000, dragging to 8000 gives end 10000 and musicEndPosition 2000, while
                        // dragging to 3000 gives end 7000 and musicEndPosition 4000.
                        if (musicFilterComponent.startPosition + musicFilterComponent.sourceDuration > musicFilter.baseMediaDuration) {
                            musicFilterComponent.endPosition = musicFilter.baseMediaDuration
                            musicFilterComponent.musicEndPosition = musicFilter.baseMediaDuration - musicFilterComponent.startPosition
                        } else {
                            musicFilterComponent.endPosition = musicFilterComponent.startPosition + musicFilterComponent.sourceDuration
                            musicFilterComponent.musicEndPosition = musicFilterComponent.sourceDuration
                        }
                        seekBar.secondaryProgress = musicFilterComponent.endPosition.toInt()
                        listener?.onSeek(progress.toLong(), musicFilterComponent)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // The label is not updated during the drag, so rebinding the row when the
                    // touch ends refreshes it with the new positions.
                    notifyItemChanged(seekBar.tag as Int)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.music_filter_list_item, parent, false)
        return MusicViewHolder(view)
    }

    private inner class MusicViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val seekBar: SeekBar = itemView.findViewById(ViewIds.rsb_music)

        val durationView: TextView = itemView.findViewById(ViewIds.txt_music_duration)

        val titleView: TextView = itemView.findViewById(ViewIds.txt_music_title)

        val removeButton: ImageButton = itemView.findViewById(ViewIds.btn_remove_music)

        val editButton: ImageButton = itemView.findViewById(ViewIds.btn_edit_music)
    }
}
