/*
 * A VideoView that sizes itself to the video's aspect ratio inside the space its parent offers.
 * setVideoURI reads the frame size and rotation from the file's metadata before passing the URI
 * on, so the size is known by the next measure; setVideoSize can set it directly. onMeasure
 * shrinks one side to match the ratio once both sizes are positive, and otherwise keeps the size
 * the parent offers.
 */
package com.briderio.videoandimageeditor.components;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

/**
 * A {@link VideoView} that sizes itself to the aspect ratio of the loaded video.
 */
public class FullScreenVideoView extends VideoView {

    private int videoWidth;
    private int videoHeight;
    /**
     * Rotation in degrees as read from the metadata.
     */
    private int rotation = 0;

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        Log.i("@@@av", "setVideoSize" + width + "x" + height);
    }
    public boolean hasVideoSize() {
        return videoWidth > 0 && videoHeight > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i("@@@av", "onMeasure widthMeasureSpec:" + widthMeasureSpec +  ",heightMeasureSpec:" + heightMeasureSpec);

        // With an UNSPECIFIED spec this takes the video size; with AT_MOST or EXACTLY it takes the
        // size from the spec.
        int width =  View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);

        int xpad = getPaddingLeft() + getPaddingRight();
        int ypad = getPaddingTop() + getPaddingBottom();

        width -= xpad;
        height -= ypad;


        // Without a known video size the measured size is simply the offered space minus padding.
        if (videoWidth > 0 && videoHeight > 0) {

            // Cross-multiplying compares the two ratios without dividing. For a 1080 by 1920 area
            // and a 1920 by 1080 video, 1920*1920 is more than 1080*1080, so the height becomes
            // 1080*1080/1920 = 607.
            if ( videoWidth * height  > width * videoHeight ) {
                Log.i("@@@av", "image too tall, correcting");
                height = width * videoHeight / videoWidth;
            } else if ( videoWidth * height  < width * videoHeight ) {
                Log.i("@@@av", "image too wide, correcting");
                width = height * videoWidth / videoHeight;
            } else {
                Log.i("@@@av", "aspect ratio is correct: " + width + "/" + height + "=" + videoWidth + "/" + videoHeight);
            }
        }

        Log.i("@@@av", "setting size: " + width + 'x' + height);
        // The measured size is the content size, with no padding added back.
        setMeasuredDimension(width, height);
    }
    @Override
    public void setVideoURI(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            // parseInt throws when a metadata key is missing; the catch below then leaves the
            // sizes as they were.
            rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            if (rotation == 0) {
                videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoHeight =   Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } else if ((rotation % 90 == 0)) {
                videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                videoHeight =   Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            }
        } catch (Exception ex) {
        } finally {
            try {
                // Releases the retriever even after a failure; errors from release are ignored
                // too.
                retriever.release();
            } catch (Exception ex) {}
        }

        super.setVideoURI(uri);
    }
}
