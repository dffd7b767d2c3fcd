/*
 * Builds the ffmpeg audio arguments for music clips placed on a video's timeline. buildMixArgs
 * works on the clip list, which is the same list object as the MusicFilterList's, and writes one
 * command that loops, delays, trims and fades clips as needed and mixes them into final_music.mp3
 * in the garbage directory. markFinalized points outputPath at that file. After that,
 * buildFilterGraph skips per-clip trim and fade and only blends the music with the video's own
 * audio, applying the two volumes and any mute ranges.
 */
package app.ffmpeg;

import app.project.model.MusicFilter;
import app.project.model.MusicFilterList;
import app.util.AppUtils;
import app.util.MediaMetadataReader;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AudioMixer implements Serializable {
    /**
     * Label of the video's own audio, read by buildFilterGraph when fromMixArgs is false.
     */
    public String inputLabel = "[0:a]";
    public String outputPath;
    public boolean fadeEnabled = false;
    /**
     * Input index of the music in the final command, used as [1:a] by buildFilterGraph.
     */
    String audioInputIndex = "1";
    String filterLabel;
    /**
     * primaryVolume comes from audioVolume and scales the music; secondaryVolume comes from
     * videoVolume and scales the video's own audio.
     */
    private float primaryVolume;
    private float secondaryVolume;
    private ArrayList clips;
    private boolean finalized = false;

    public AudioMixer(MusicFilterList filterList) {
        this.primaryVolume = filterList.audioVolume;
        this.secondaryVolume = filterList.videoVolume;
        this.clips = filterList.musicFilters;
    }

    /**
     * Emits a volume=0 step for every clip marked muteVideo, enabled only between that clip's
     * start and end so the video's audio is silent under it. Times go from milliseconds to seconds
     * with six fractional digits, so 1500 ms becomes 1.500000. If no clip mutes, the result is an
     * empty string.
     */
    private String buildVolumeFilter() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.clips.size(); i++) {
            MusicFilter musicFilter = (MusicFilter) this.clips.get(i);
            if (musicFilter.muteVideo) {
                long seconds = TimeUnit.MILLISECONDS.toSeconds(musicFilter.startPosition);
                long micros = TimeUnit.MILLISECONDS.toMicros(musicFilter.startPosition - TimeUnit.SECONDS.toMillis(seconds));
                long endSeconds = TimeUnit.MILLISECONDS.toSeconds(musicFilter.endPosition);
                long endMicros = TimeUnit.MILLISECONDS.toMicros(musicFilter.endPosition - TimeUnit.SECONDS.toMillis(endSeconds));
                builder.append("volume=");
                builder.append("enable='between(t,");
                builder.append(String.format(AppUtils.getUsLocale(), "%d.%06d", seconds, micros));
                builder.append(",");
                builder.append(String.format(AppUtils.getUsLocale(), "%d.%06d", endSeconds, endMicros));
                builder.append(")'");
                builder.append(":volume=0");
                // A comma is added only when a later clip also mutes, so the chain never ends in a
                // comma.
                if (this.clips.subList(i + 1, this.clips.size()).stream().anyMatch(clip -> ((MusicFilter) clip).muteVideo)) {
                    builder.append(",");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Resource clips are stereo except the five named titles. Other clips read their channel
     * layout from the file's metadata, and an exception during that read leaves the default of
     * true.
     */
    private boolean isStereo(Context context, MusicFilter musicFilter) {
        if (musicFilter.isResource) {
            return (musicFilter.title.equals("Crickets") || musicFilter.title.equals("Chicken 2") || musicFilter.title.equals("Punch Kick") || musicFilter.title.equals("Weapons Sword 3") || musicFilter.title.equals("Whistle")) ? false : true;
        } else {
            boolean stereo = true;
            try {
                stereo = MediaMetadataReader.readMetadata(musicFilter.contentPath).audioChannel.toLowerCase().equals("stereo");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stereo;
        }
    }

    /**
     * Returns true when either volume is above zero. buildFilterGraph also needs the volume to
     * differ from 1 before it adds a volume step.
     */
    private boolean hasVolumeChange() {
        return this.primaryVolume > 0.0f || this.secondaryVolume > 0.0f;
    }

    /**
     * Adds one -i per clip in list order, so each original clip's inputStreamIndex is its input's
     * position. Copies are collected separately and appended after the loop, so the loop visits
     * only the original clips. The method also changes the clips themselves: endPosition, trim
     * flag, stereo flag and stream identifiers.
     */
    public ArrayList buildMixArgs(Context context, long videoDuration) {
        ArrayList args = new ArrayList();
        ArrayList mCreatedClips = new ArrayList();
        int streamIdx = 0;
        for (int i = 0; i < this.clips.size(); i++) {
            MusicFilter filter = (MusicFilter) this.clips.get(i);
            filter.isStereo = isStereo(context, filter);
            args.add("-i");
            args.add(filter.contentPath);
            filter.inputStreamIndex = streamIdx;
            streamIdx++;
            // A clip that runs past the video or its own end position is cut at the earlier of
            // the two. fitToVideo is considered only when the clip fits.
            if (filter.startPosition + filter.sourceDuration > Math.min(videoDuration, filter.endPosition)) {
                filter.endPosition = Math.min(videoDuration, filter.endPosition);
                filter.trimToEndPosition = true;
            } else if (filter.fitToVideo) {
                // Extra copies of the clip needed to cover the whole video
                int repeatCount = (int) ((videoDuration / filter.sourceDuration) + ((videoDuration % filter.sourceDuration == 0 ? 0 : 1))) - 1;
                if (repeatCount >= 1) {
                    for (int rep = 0; rep < repeatCount; rep++) {
                        // A copy takes the current index and gets its own -i of the same file only
                        // when kept, so its index matches its input. A copy of 500 ms or less adds
                        // no input, and its index is reused.
                        MusicFilter clone = new MusicFilter(filter.id + this.clips.size());
                        clone.inputStreamIndex = streamIdx;
                        clone.sourceDuration = filter.sourceDuration;
                        clone.contentPath = filter.contentPath;
                        clone.startPosition = filter.startPosition + (filter.sourceDuration * (rep + 1));
                        clone.isStereo = filter.isStereo;
                        if (clone.startPosition + clone.sourceDuration > videoDuration) {
                            clone.trimToEndPosition = true;
                            clone.endPosition = videoDuration;
                        } else {
                            clone.endPosition = clone.startPosition + clone.sourceDuration;
                        }
                        if (clone.getDuration() > 500) {
                            args.add("-i");
                            args.add(filter.contentPath);
                            streamIdx++;
                            mCreatedClips.add(clone);
                        }
                    }
                }
            }
        }
        boolean hasCopies = mCreatedClips.size() > 0;
        if (hasCopies) {
            this.clips.addAll(mCreatedClips);
        }
        args.add("-y");
        args.add("-filter_complex");
        StringBuilder builder0 = new StringBuilder();
        for (int i2 = 0; i2 < this.clips.size(); i2++) {
            MusicFilter filter2 = (MusicFilter) this.clips.get(i2);
            long clipStart = filter2.startPosition;
            // A clip starting within 100 ms that needs no trim or fade goes into amix directly by
            // its input index. Every other clip gets a labeled chain.
            if (clipStart <= 100 && !filter2.trimToEndPosition && (!this.fadeEnabled || filter2.getDuration() <= 3000)) {
                filter2.streamIdentifier = String.valueOf(filter2.inputStreamIndex);
            } else {
                builder0.append("[");
                builder0.append(filter2.inputStreamIndex);
                builder0.append("]");
                boolean dirty = false;
                if (clipStart > 100) {
                    dirty = true;
                    // adelay takes one delay per channel, so a stereo clip starting at 2500 gets
                    // adelay=2500|2500.
                    builder0.append("adelay=");
                    if (filter2.isStereo) {
                        builder0.append(clipStart);
                        builder0.append("|");
                        builder0.append(clipStart);
                    } else {
                        builder0.append(clipStart);
                    }
                }
                if (filter2.trimToEndPosition) {
                    builder0.append(dirty ? "," : "");
                    dirty = true;
                    // endPosition is on the video's timeline, which matches the stream here
                    // because adelay has already shifted the clip to its start.
                    builder0.append("atrim=end=");
                    builder0.append(String.format(AppUtils.getUsLocale(), "%.2f", Float.valueOf(((float) filter2.endPosition) / 1000.0f)));
                }
                // Example: start 2000 and end 12000 give a 3 s fade in at 2.00 and a 3 s fade out
                // at 9.00.
                if (this.fadeEnabled && filter2.getDuration() > 3000) {
                    String fadeStartSec = String.format(AppUtils.getUsLocale(), "%.2f", Float.valueOf(((float) clipStart) / 1000.0f));
                    String fadeOutSec = String.format(AppUtils.getUsLocale(), "%.2f", Float.valueOf((((float) filter2.endPosition) / 1000.0f) - 3.0f));
                    builder0.append(dirty ? "," : "");
                    builder0.append("afade=t=in:st=");
                    builder0.append(fadeStartSec);
                    builder0.append(":d=3");
                    builder0.append(",afade=t=out:st=");
                    builder0.append(fadeOutSec);
                    builder0.append(":d=3");
                }
                filter2.streamIdentifier = AppUtils.getColumnName(filter2.inputStreamIndex);
                builder0.append("[");
                builder0.append(filter2.streamIdentifier);
                builder0.append("];");
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i3 = 0; i3 < this.clips.size(); i3++) {
            sb.append("[");
            sb.append(((MusicFilter) this.clips.get(i3)).streamIdentifier);
            sb.append("]");
        }
        // amix runs until its longest input ends, and dynaudnorm evens out the level of the mix
        // into [finala], which is mapped to the output file.
        StringBuilder amixBuilder = sb.append("amix=inputs=").append(this.clips.size()).append(":duration=longest:dropout_transition=0,dynaudnorm[finala]");
        File stereoTemp = new File(AppUtils.getGarbageDirectory(), "final_music.mp3");
        args.add(builder0.append(amixBuilder.toString()).toString());
        args.add("-map");
        args.add("[finala]");
        args.add(stereoTemp.getAbsolutePath());
        return args;
    }

    /**
     * Returns a graph ending in [af]. With hasNoVideo or a non-stereo output, only the music chain
     * is built. Otherwise the music goes to [ca] and the video's audio to [da], both as 44.1 kHz
     * stereo float in 8192-sample frames, and the two are mixed. fromMixArgs takes the video audio
     * from [a], the label SpeedFilter's tempo chain writes, instead of inputLabel.
     */
    String buildFilterGraph(boolean isStereoOutput, boolean hasNoVideo, boolean fromMixArgs) {
        StringBuilder builder1 = new StringBuilder();
        if (!this.finalized) {
            // When not finalized, the method needs at least one clip, since get(0) supplies the
            // trim and fade.
            MusicFilter musicFilter0 = (MusicFilter) this.clips.get(0);
            // Before finalizing, only clip 0 is trimmed and faded here. After markFinalized, the
            // mixed file already carries each clip's trim and fade.
            if (musicFilter0.trimToEndPosition) {
                builder1.append("atrim=end=");
                builder1.append(String.format(AppUtils.getUsLocale(), "%.2f", Float.valueOf(((float) musicFilter0.endPosition) / 1000.0f)));
                builder1.append(",");
            }
            if (this.fadeEnabled && musicFilter0.getDuration() > 3000) {
                String fadeStartSec = String.format(AppUtils.getUsLocale(), "%.2f", Float.valueOf(((float) musicFilter0.startPosition) / 1000.0f));
                String fadeOutSec = String.format(AppUtils.getUsLocale(), "%.2f", Float.valueOf((((float) musicFilter0.endPosition) / 1000.0f) - 3.0f));
                builder1.append("afade=t=in:st=").append(fadeStartSec).append(":d=3").append(",");
                builder1.append("afade=t=out:st=").append(fadeOutSec).append(":d=3").append(",");
            }
        }
        String primaryString = "";
        StringBuilder filter = new StringBuilder();
        if (hasVolumeChange() && this.primaryVolume != 1.0f) {
            // The US locale keeps a dot as the decimal sign, so 0.5 becomes volume=0.50.
            primaryString = "volume=" + String.format(AppUtils.getUsLocale(), "%.2f,", Float.valueOf(this.primaryVolume));
        }
        if (hasNoVideo || !isStereoOutput) {
            filter.append("[").append(this.audioInputIndex).append(":a]").append(builder1).append(primaryString).append("aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo[af]");
        } else {
            filter.append("[").append(this.audioInputIndex).append(":a]").append(builder1).append(primaryString).append("aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,asetnsamples=8192[ca];");
            String secondaryString = "";
            if (hasVolumeChange() && this.secondaryVolume != 1.0f) {
                secondaryString = "volume=" + String.format(AppUtils.getUsLocale(), "%.2f,", Float.valueOf(this.secondaryVolume));
            }
            String muteFilter = buildVolumeFilter();
            if (!fromMixArgs) {
                filter.append(this.inputLabel).append(secondaryString).append("aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,asetnsamples=8192").append(muteFilter.length() > 0 ? "," + muteFilter : "").append("[da];[ca][da]amix=inputs=2").append(":duration=longest:dropout_transition=0,dynaudnorm").append("[af]");
            } else {
                filter.append("[a]").append(secondaryString).append("aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,asetnsamples=8192").append(muteFilter.length() > 0 ? "," + muteFilter : "").append("[da];[ca][da]amix=inputs=2").append(":duration=longest:dropout_transition=0,dynaudnorm").append("[af]");
            }
        }
        this.filterLabel = "[af]";
        return filter.toString();
    }

    ArrayList getClips() {
        return this.clips;
    }

    /**
     * Returns the span from the earliest start to the latest end, or 0 for a null or empty list.
     * For example, clips at 2000–5000 and 1000–4000 give 5000 - 1000 = 4000.
     */
    public long getTotalDuration() {
        ArrayList arrayList = this.clips;
        long total = 0L;
        if (arrayList != null && !arrayList.isEmpty()) {
            long minStart = Long.MAX_VALUE;
            for (Object obj : arrayList) {
                MusicFilter clip = (MusicFilter) obj;
                if (clip.startPosition < minStart) {
                    minStart = clip.startPosition;
                }
                if (clip.endPosition > total) {
                    total = clip.endPosition;
                }
            }
            total -= minStart;
        }
        return total;
    }

    public boolean isFinalized() {
        return this.finalized;
    }

    /**
     * outputPath becomes the file buildMixArgs writes, and later buildFilterGraph calls then skip
     * per-clip trim and fade.
     */
    public void markFinalized() {
        this.finalized = true;
        this.outputPath = new File(AppUtils.getGarbageDirectory(), "final_music.mp3").getAbsolutePath();
    }
}
