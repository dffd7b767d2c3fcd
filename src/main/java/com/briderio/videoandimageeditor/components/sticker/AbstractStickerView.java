/*
 * Implements the common behaviour of a sticker overlay: a FrameLayout holding a subclass-supplied
 * sticker view, the corner buttons around it and a border drawn from bounds. Touches on the move
 * button resize the sticker, touches delivered from the sticker view drag it, and a two-finger
 * gesture changes targetRotation, which onDraw then applies to the view and the buttons.
 * updateControls builds, shows, hides or removes the buttons as the active state changes, and each
 * new button is placed by a one-shot layout listener once its size is known. setStickerX and
 * setStickerY move the view and, for animated stickers, record the position in the model's
 * Animation. updateForTime drives scroll animations from playback time, and updateModel writes the
 * final geometry back into the StickerModel.
 */
package com.briderio.videoandimageeditor.components.sticker;

import static app.constants.EditorConstants.AD_TYPE_BANNER_ALT;
import static app.constants.EditorConstants.REQUEST_CODE_A;
import static app.constants.EditorConstants.REQUEST_CODE_I;
import static app.constants.EditorConstants.REQUEST_CODE_L;

import app.constants.EditorConstants.ScrollModes;
import app.constants.IntSize;

import app.dialog.EditTimeDialog;
import app.dialog.VideoTrimDialog;

import app.editor.fragments.StickerOverlayFragment;

import app.util.PointMath;

import model.Animation;
import app.sticker.ImageStickerModel;
import app.sticker.StickerModel;

import media.MediaInfo;
import media.MediaItem;

import listeners.OnTimeConfirmedListener;
import app.listeners.StickerListener;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.briderio.videoandimageeditor.R;

import gesture.RotationGestureDetector;

/**
 * Base class for sticker views placed over the editor preview. Draws the selection border and
 * manages the move, remove, edit and settings buttons around the sticker content.
 */
public abstract class AbstractStickerView extends FrameLayout implements View.OnTouchListener, OnTimeConfirmedListener
{
    protected Context context;
    protected boolean allowOutside = true; //sticker can move outside frame bounds
    /**
     * Blocks rotation gestures and the rotated button layout in onDraw; initGestures also reads it
     * while the constructor runs.
     */
    protected boolean locked = false;
    public boolean selectable = true;
    public StickerModel stickerModel;
    /**
     * True while the sticker is selected: its buttons are shown, the rotated layout runs in
     * onDraw, drags are accepted and bounds follow them.
     */
    protected boolean active = false;
    /**
     * Chooses the resize branch in onTouch: true derives one side from the other through
     * toModelWidth or toModelHeight, false resizes each axis on its own.
     */
    protected boolean keepAspect = true;
    /**
     * Multipliers on the edit button's size that give minWidth and minHeight; a 50 px button gives
     * a 60 px minimum.
     */
    protected float minScaleX = 1.2f;
    protected float minScaleY = 1.2f;
    /**
     * Set on ACTION_DOWN from the view that was touched and cleared on every ACTION_UP or
     * ACTION_CANCEL; ACTION_MOVE resizes or moves only while one of them is set.
     */
    protected boolean draggingMove = false;
    protected boolean draggingContent = false;
    /**
     * Set in the edit button's layout listener; until then both stay 0, so a resize is refused
     * only at zero or negative size.
     */
    protected int minWidth;
    protected int minHeight;
    /**
     * Fragment whose mode decides whether onTouch handles touches at all, and whose sticker
     * playback is paused before a dialog opens.
     */
    protected StickerOverlayFragment player;
    /**
     * Double-tap state: tapCount counts downs on the sticker view and lastTapTime holds the time
     * of the first of them, checked on release.
     */
    int tapCount = 0;
    long lastTapTime;
    protected StickerListener stickerListener;
    /**
     * Ratio used by toModelWidth and toModelHeight to derive one side of the sticker from the
     * other while the aspect is kept.
     */
    protected float scale;
    protected View contentView;
    /**
     * Border rectangle in this layout's coordinates, set through setBounds2; while it is empty
     * onDraw draws nothing and does not reposition buttons.
     */
    protected RectF bounds = new RectF();
    Matrix matrix = new Matrix();
    /**
     * rotation is the angle already applied to the views and targetRotation the one asked for by
     * the gesture; onDraw copies the second into the first and lays out the buttons again.
     */
    float rotation = 0;
    float targetRotation = 0;
    protected ImageButton settingsButton;
    protected ImageButton moveButton;
    protected ImageButton removeButton;
    protected ImageButton editButton;
    protected ImageButton rotateButton;
    /**
     * Gap between the dragged view's position and the finger in unscaled coordinates, so the view
     * keeps its place under the finger instead of jumping to it.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * When set, the border is drawn with the green tint paint and the content alpha is 0.
     */
    private boolean hidden;
    private Paint borderPaint;
    private Paint hiddenBorderPaint;
    private RotationGestureDetector rotationDetector;

    public AbstractStickerView(Context context)
    {
        super(context);
        this.context = context;
        initGestures(context);
    }

    /**
     * Rotates the canvas about the rectangle's centre by the applied rotation; save and restore
     * keep that rotation from reaching anything drawn afterwards.
     */
    private void drawRotatedRect(Canvas canvas, Paint paint, RectF rect)
    {
        canvas.save();
        if (rotation != 0)
        {
            canvas.rotate(rotation, rect.centerX(), rect.centerY());
        }
        canvas.drawRect(rect, paint);
        canvas.restore();
    }

    /**
     * Derives the height paired with a width while the aspect is kept. For a landscape MediaInfo
     * with rotation 0 the width is multiplied by scale, otherwise divided: with scale 0.5 and
     * width 400 that gives 200 for landscape and 800 otherwise. The float result is truncated to
     * int.
     */
    private int toModelWidth(int width)
    {
        float scale = 0;
        if (this.stickerModel.media instanceof MediaInfo)
        {
            MediaInfo mediaInfo = (MediaInfo) this.stickerModel.media;
            if (mediaInfo.width > mediaInfo.height && mediaInfo.rotation == 0)
            {
                scale = (this.scale * width);
            }
            else
            {
                scale = (width / this.scale);
            }
        }
        else
            scale = (width / this.scale);

        return (int) scale;
    }

    /**
     * Counterpart of toModelWidth for heights: a portrait MediaInfo with rotation 0 multiplies by
     * scale, every other case divides. With scale 0.5 and height 300 that gives 150 or 600.
     */
    private int toModelHeight(int height)
    {
        float scale = 0;
        if (this.stickerModel.media instanceof MediaInfo)
        {
            MediaInfo mediaInfo = (MediaInfo) this.stickerModel.media;
            if (mediaInfo.width < mediaInfo.height && mediaInfo.rotation == 0)
            {
                scale = (this.scale * height);
            }
            else
            {
                scale = (height / this.scale);
            }
        }
        else
            scale = (height / this.scale);

        return (int) scale;
    }

    /**
     * A tap on an inactive sticker only selects it, so removal takes a second tap once selected.
     * onRemoved runs before the listener is told, letting a subclass release its resources first.
     */
    private void onRemoveClick(View view)
    {
        if (this.active)
        {
            onRemoved();
            if (this.stickerListener != null)
            {
                this.stickerListener.onStickerRemoved(this.stickerModel);
            }
        }
        else
            this.selectSticker(view);
    }

    /**
     * Opens the time editor only while selected and only when the context is an AppCompatActivity,
     * since the dialog needs its support fragment manager.
     */
    private void onEditClick(View view)
    {
        if (this.active)
        {
            if (context instanceof AppCompatActivity)
            {
                androidx.fragment.app.FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();

                AudioManager audioManager = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);
                // Volume passed to the dialog: the music stream's maximum when it is at least 5,
                // otherwise 0; a maximum of 15 passes 15, a maximum of 3 passes 0, and no
                // AudioManager passes 0.
                int newVolume = 0;
                if (audioManager != null)
                {
                    if (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) >= 5)
                        newVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                }
                // Sticker playback is stopped before the dialog opens, so the preview stays still
                // while times are edited.
                if (this.player != null)
                    this.player.setStickerPlayback(false, -1);

                // This view is handed to the dialog as its OnTimeConfirmedListener, so a confirmed
                // range comes back through the interface methods.
                EditTimeDialog editTimeDialog = EditTimeDialog.newInstance(this.stickerModel, newVolume, this);
                editTimeDialog.show(fm, EditTimeDialog.class.getName());
            }
        }
        else
            this.selectSticker(view);
    }

    /**
     * Same selection rule as onEditClick: the first tap selects, and the trim dialog opens only on
     * an already active sticker inside an AppCompatActivity.
     */
    private void onSettingsClick(View view)
    {
        if (this.active)
        {
            if (context instanceof AppCompatActivity)
            {
                if (this.player != null)
                    this.player.setStickerPlayback(false, -1);
                androidx.fragment.app.FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                VideoTrimDialog videoTrimDialog = VideoTrimDialog.newInstance(this.stickerModel, this);
                videoTrimDialog.show(fm, VideoTrimDialog.class.getName());
            }
        }
        else
            this.selectSticker(view);
    }

    /**
     * When active, creates each button the sticker type allows or makes an existing one visible
     * again; when inactive, removes the buttons if the sticker is unrotated or only hides them if
     * it is rotated. New buttons are placed by one-shot global layout listeners, because a
     * button's width and height are 0 until it has been laid out.
     */
    protected void updateControls()
    {
        if (this.active)
        {
            // Stickers of type REQUEST_CODE_I get no move button and so cannot be resized from it.
            if (this.stickerModel.type != REQUEST_CODE_I)
            {
                if (this.moveButton == null)
                {
                    this.moveButton = new ImageButton(this.getContext());
                    this.moveButton.setId(R.id.imgIconMove);
                    // Unrotated stickers get btn_view_move and rotated ones text_move; onDraw
                    // swaps the icon when the rotation later crosses 0.
                    if (this.targetRotation == 0)
                    {
                        this.moveButton.setBackgroundResource(R.drawable.btn_view_move);
                    }
                    else
                    {
                        this.moveButton.setBackgroundResource(R.drawable.text_move);
                    }

                    // The listener unregisters itself on the first layout and puts the button at
                    // the sticker's top-right corner: a sticker at x 100 with width 300 and a 60
                    // px button gives x 340.
                    this.moveButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            if (moveButton != null)
                            {
                                if (moveButton.getViewTreeObserver().isAlive())
                                {
                                    moveButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }

                                float x = getStickerView().getX() + getStickerViewWidth() - moveButton.getWidth();
                                float y = getStickerView().getY();

                                moveButton.setX(x);
                                moveButton.setY(y);
                            }
                        }
                    });

                    FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    this.moveButton.setLayoutParams(imageParams);
                    // A touch listener rather than a click listener, because onTouch recognises
                    // this button by its imgIconMove id and turns its drags into resizing.
                    this.moveButton.setOnTouchListener(this);
                    this.addView(this.moveButton);
                }
                else
                {
                    this.moveButton.setVisibility(View.VISIBLE);
                }
            }

            // The remove button is created for every sticker type and sits at the top-left corner
            // of the sticker view.
            if (this.removeButton == null)
            {
                this.removeButton = new ImageButton(this.getContext());
                this.removeButton.setId(R.id.imgIconRemove);
                this.removeButton.setBackgroundResource(R.drawable.btn_view_remove);

                this.removeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        if (removeButton != null)
                        {
                            removeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            float x = getStickerView().getX();
                            float y = getStickerView().getY();

                            removeButton.setX(x);
                            removeButton.setY(y);
                        }
                    }
                });

                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                this.removeButton.setLayoutParams(imageParams);
                this.removeButton.setOnClickListener(view1 -> onRemoveClick(view1));
                this.addView(this.removeButton);
            }
            else
            {
                this.removeButton.setVisibility(View.VISIBLE);
            }

            // Stickers of type REQUEST_CODE_L get no edit button; for the others it sits at the
            // bottom-left corner.
            if (this.stickerModel.type != REQUEST_CODE_L)
            {
                if (this.editButton == null)
                {
                    this.editButton = new ImageButton(this.getContext());
                    this.editButton.setId(R.id.imgIconAdjust);
                    this.editButton.setBackgroundResource(R.drawable.btn_view_adjust);
                    this.editButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            if (editButton != null)
                            {
                                editButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                float x = getStickerView().getX();
                                float y = getStickerView().getY() + getStickerViewHeight() - editButton.getHeight();

                                editButton.setX(x);
                                editButton.setY(y);

                                //set min width/height in px
                                minWidth = (int) (editButton.getWidth() * minScaleX);
                                minHeight = (int) (editButton.getHeight() * minScaleY);

                                // The minimum is lowered to the content's own size when that is
                                // smaller, so content already smaller than the limit can still be
                                // resized. A 50 px button gives 60, and content 40 px wide lowers
                                // minWidth to 40; a size of 0 means not yet laid out and is
                                // ignored.
                                if (contentView != null)
                                {
                                    if (contentView.getWidth() > 0)
                                        if (contentView.getWidth() < minWidth)
                                            minWidth = contentView.getWidth();
                                    if (contentView.getHeight() > 0)
                                        if (contentView.getHeight() < minHeight)
                                            minHeight = contentView.getHeight();
                                }
                            }
                        }

                    });
                    FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    this.editButton.setLayoutParams(imageParams);
                    this.editButton.setOnClickListener(view1 -> onEditClick(view1));
                    this.addView(this.editButton);
                }
                else
                {
                    this.editButton.setVisibility(View.VISIBLE);
                }
            }

            // The settings button appears only for AD_TYPE_BANNER_ALT stickers whose media has a
            // positive duration, and sits at the bottom-right corner.
            if (this.stickerModel.type == AD_TYPE_BANNER_ALT && this.stickerModel.media.duration > 0)
            {
                if (this.settingsButton == null)
                {
                    this.settingsButton = new ImageButton(this.getContext());
                    this.settingsButton.setId(R.id.imgIconSetting);
                    this.settingsButton.setBackgroundResource(R.drawable.btn_view_setting);
                    this.settingsButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            if (settingsButton != null)
                            {
                                float x = getStickerView().getX() + getStickerViewWidth() - settingsButton.getWidth();
                                float y = getStickerView().getY() + getStickerViewHeight() - settingsButton.getHeight();

                                settingsButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                settingsButton.setX(x);
                                settingsButton.setY(y);
                            }
                        }
                    });
                    FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    this.settingsButton.setLayoutParams(imageParams);
                    this.settingsButton.setOnClickListener(view1 -> onSettingsClick(view1));
                    this.addView(this.settingsButton);
                }
                else
                {
                    this.settingsButton.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            // Unrotated stickers drop their buttons and null the fields, so the next activation
            // builds and places them again; rotated stickers keep them and only make them
            // invisible.
            if (this.targetRotation == 0)
            {
                if (this.settingsButton != null)
                {
                    this.removeView(this.settingsButton);
                    this.settingsButton = null;
                }
                if (this.editButton != null)
                {
                    this.removeView(this.editButton);
                    this.editButton = null;
                }
                if (this.removeButton != null)
                {
                    this.removeView(this.removeButton);
                    this.removeButton = null;
                }
                if (this.moveButton != null)
                {
                    this.removeView(this.moveButton);
                    this.moveButton = null;
                }
            }
            else
            {
                if (this.settingsButton != null)
                {
                    this.settingsButton.setVisibility(View.INVISIBLE);
                }
                if (this.editButton != null)
                {
                    this.editButton.setVisibility(View.INVISIBLE);
                }
                if (this.removeButton != null)
                {
                    this.removeButton.setVisibility(View.INVISIBLE);
                }
                if (this.moveButton != null)
                {
                    this.moveButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * bringToFront puts this sticker above its siblings before it becomes active, and the listener
     * is told the model id after the controls are updated.
     */
    protected void selectSticker(View view)
    {
        this.bringToFront();
        this.setActive(true);
        if (this.stickerListener != null)
        {
            this.stickerListener.onStickerSelected(this.stickerModel.id);
        }
    }

    public abstract void onEditMode();

    /**
     * For a sticker with a scroll mode, puts the sticker view back at the position stored in the
     * animation; the comparison avoids setting x and y when they already match.
     */
    protected void syncStickerPosition()
    {
        Animation animation = this.stickerModel.animation;
        if (animation != null && (animation.mode != null && !animation.mode.equals(ScrollModes.NONE)))
        {
            if (this.getStickerView().getX() != animation.getPosition().width || this.getStickerView().getY() != animation.getPosition().height)
            {
                this.getStickerView().setX(animation.getPosition().width);
                this.getStickerView().setY(animation.getPosition().height);
            }
        }
    }

    public int getModelId()
    {
        return this.stickerModel.id;
    }

    protected int getStickerViewHeight()
    {
        return this.getStickerView().getHeight();
    }

    protected int getStickerViewWidth()
    {
        return this.getStickerView().getWidth();
    }

    /**
     * Inside the animation window and when not forced, progress is elapsed time over duration and
     * moves the sticker along one axis. LEFT_TO_RIGHT with duration 4000, elapsed 1000, scale 1000
     * and origin width 200 gives 0.25 × 1200 − 200 = 100. RIGHT_TO_LEFT with a parent 1080 wide
     * gives 1080 − 250 = 830. Passing true keeps the stored animation position unchanged.
     */
    protected void updateForTime(boolean forced, long currentTime)
    {
        Animation animation = this.stickerModel.animation;
        if (animation != null && (animation.mode != null && !animation.mode.equals(ScrollModes.NONE)))
        {
            if (!forced && animation.startTime + animation.getDuration() >= currentTime)
            {
                long duration = animation.getDuration();
                long currentPosition = (currentTime - animation.startTime);

                if (animation.mode.equals(ScrollModes.LEFT_TO_RIGHT))
                {
                    // The origin size starts the sticker one full width or height before the edge,
                    // so it slides in instead of appearing at 0; without an origin the offset is
                    // 0.
                    int startOffset = animation.origin != null ? animation.origin.width : 0;
                    this.setStickerX((float) (((currentPosition * 1.0 / duration) * (animation.scale + (startOffset)))) - startOffset, true);
                }
                else if (animation.mode.equals(ScrollModes.RIGHT_TO_LEFT))
                {
                    float startOffset = (float) ((currentPosition * 1.0 / duration) * animation.scale);
                    this.setStickerX(((FrameLayout) this.getParent()).getWidth() - startOffset, true);
                }
                else if (animation.mode.equals(ScrollModes.TOP_TO_BOTTOM))
                {
                    int startOffset = animation.origin != null ? animation.origin.height : 0;
                    this.setStickerY((float) (((currentPosition * 1.0 / duration) * (animation.scale + (startOffset)))) - startOffset, true);
                }
                else if (animation.mode.equals(ScrollModes.BOTTOM_TO_TOP))
                {
                    this.setStickerY(((FrameLayout) this.getParent()).getHeight() - (float) ((currentPosition * 1.0 / duration) * animation.scale), true);
                }
            }
            else
            {
                // Forced updates and times after the end of the animation put the sticker back at
                // its stored position.
                if (this.getStickerView().getX() != animation.getPosition().width || this.getStickerView().getY() != animation.getPosition().height)
                {
                    this.getStickerView().setX(animation.getPosition().width);
                    this.getStickerView().setY(animation.getPosition().height);
                }
            }
        }
    }

    /**
     * Subclasses supply the view being positioned; every size and position this class reads or
     * writes goes through it.
     */
    protected abstract View getStickerView();

    /**
     * Without the multitouch feature no detector is created, and onTouch then skips rotation and
     * handles only single-finger drags.
     */
    protected void initGestures(Context context)
    {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH))
            return;

        if (!this.locked)
        {
            this.rotationDetector = new RotationGestureDetector(context, new RotationListener());
        }
    }

    protected boolean isHidden()
    {
        return hidden;
    }

    /**
     * When a rotation is pending on an active, unlocked sticker, applies it to the sticker view,
     * rotates the corners of bounds about their centre and places each button at its rotated
     * corner. The border is drawn afterwards in either case.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (this.bounds.isEmpty())
        {
            return;
        }
        if (this.active && !this.locked)
        {
            if (this.rotation != this.targetRotation)
            {
                if (moveButton != null)
                {
                    // Leaving rotation 0 switches the move icon to text_move and returning to 0
                    // switches it back; a change between two non-zero angles keeps the icon.
                    if (this.rotation == 0)
                    {
                        this.moveButton.setBackgroundResource(R.drawable.text_move);
                    }
                    else if (this.targetRotation == 0)
                    {
                        this.moveButton.setBackgroundResource(R.drawable.btn_view_move);
                    }
                }
                this.rotation = this.targetRotation;
                this.getStickerView().setRotation(this.rotation);
                matrix.reset();
                RectF boundsCopy = this.bounds;
                float[] dst = new float[8];
                // Corners in order: top-left A, top-right B, bottom-right C, bottom-left D, before
                // rotation.
                float[] src = new float[]{boundsCopy.left, boundsCopy.top, boundsCopy.right, boundsCopy.top, boundsCopy.right, boundsCopy.bottom, boundsCopy.left, boundsCopy.bottom};
                matrix.setRotate(this.rotation, this.bounds.centerX(), this.bounds.centerY());
                matrix.mapPoints(dst, src);

                PointF pointA = new PointF(dst[0], dst[1]);
                PointF pointB = new PointF(dst[2], dst[3]);
                PointF pointC = new PointF(dst[4], dst[5]);
                PointF pointD = new PointF(dst[6], dst[7]);

                // Rotation does not change edge lengths, so these are the bounds' width and
                // height, read from the rotated corners.
                float w_i_p = PointMath.distance(pointA, pointB);
                float h_i_p = PointMath.distance(pointA, pointD);

                // These are the button size as a fraction of each edge, used to step in from a
                // corner. For example, an 80 px button on a 400 px edge gives 0.2. The remove
                // button gives the size when there is no move button.
                View sizeButton = this.moveButton != null ? this.moveButton : this.removeButton;
                float wi = sizeButton != null ? (float) sizeButton.getWidth() / w_i_p : 0;
                float hi = sizeButton != null ? (float) sizeButton.getHeight() / h_i_p : 0;

                // Each button is centred between two points stepped in from its corner, one along
                // each edge meeting there: move at B, remove at A, edit at D and settings or
                // rotate at C.
                PointF updateButtonPoint = PointMath.lerp(pointB, pointA, wi);
                PointF updateButtonPoint2 = PointMath.lerp(pointB, pointC, hi);

                PointF removeButtonPoint = PointMath.lerp(pointA, pointB, wi);
                PointF removeButtonPoint2 = PointMath.lerp(pointA, pointD, hi);

                PointF editButtonPoint = PointMath.lerp(pointD, pointC, wi);
                PointF editButtonPoint2 = PointMath.lerp(pointD, pointA, hi);

                PointF settingsButtonPoint = PointMath.lerp(pointC, pointD, wi);
                PointF settingsButtonPoint2 = PointMath.lerp(pointC, pointB, hi);

                if (this.moveButton != null)
                {
                    this.moveButton.setRotation(this.rotation);
                    // A zero-duration animation places the button at once; subtracting half its
                    // size turns the computed centre into its top-left position.
                    this.moveButton.animate().x(((updateButtonPoint.x + updateButtonPoint2.x) / 2) - this.moveButton.getWidth() / 2).y(((updateButtonPoint.y + updateButtonPoint2.y) / 2) - this.moveButton.getHeight() / 2).setDuration(0).start();
                }

                if (this.removeButton != null)
                {
                    this.removeButton.setRotation(this.rotation);
                    this.removeButton.animate().x(((removeButtonPoint.x + removeButtonPoint2.x) / 2) - this.removeButton.getWidth() / 2).y(((removeButtonPoint.y + removeButtonPoint2.y) / 2) - this.removeButton.getHeight() / 2).setDuration(0).start();
                }
                if (this.editButton != null)
                {
                    this.editButton.setRotation(this.rotation);
                    this.editButton.animate().x(((editButtonPoint.x + editButtonPoint2.x) / 2) - this.editButton.getWidth() / 2).y(((editButtonPoint.y + editButtonPoint2.y) / 2) - this.editButton.getHeight() / 2).setDuration(0).start();
                }

                // The bottom-right slot is shared: the settings button when there is one,
                // otherwise the rotate button.
                View button = this.settingsButton != null ? this.settingsButton : this.rotateButton;
                if (button != null)
                {
                    button.setRotation(this.rotation);
                    button.animate().x(((settingsButtonPoint.x + settingsButtonPoint2.x) / 2) - button.getWidth() / 2).y(((settingsButtonPoint.y + settingsButtonPoint2.y) / 2) - button.getHeight() / 2).setDuration(0).start();
                }
            }
        }

        // Paints are created once on first use; white for a visible sticker, the green tint for a
        // hidden one, both 8 px strokes.
        if (!this.hidden)
        {
            if (this.borderPaint == null)
            {
                this.borderPaint = new Paint();
                this.borderPaint.setColor(this.getResources().getColor(R.color.colorWhite));
                this.borderPaint.setAntiAlias(true);
                this.borderPaint.setDither(true);
                this.borderPaint.setStyle(Paint.Style.STROKE);
                this.borderPaint.setStrokeWidth(8f);
            }
            this.drawRotatedRect(canvas, this.borderPaint, this.bounds);
        }
        else
        {
            if (this.hiddenBorderPaint == null)
            {
                this.hiddenBorderPaint = new Paint();
                this.hiddenBorderPaint.setColor(this.getResources().getColor(R.color.md_green_tint));
                this.hiddenBorderPaint.setAntiAlias(true);
                this.hiddenBorderPaint.setDither(true);
                this.hiddenBorderPaint.setStyle(Paint.Style.STROKE);
                this.hiddenBorderPaint.setStrokeWidth(8f);
            }
            this.drawRotatedRect(canvas, this.hiddenBorderPaint, this.bounds);
        }
    }

    /** The canvas may be shown scaled to follow the clip's picture: a finger's screen pixels, divided by it, are this view's own. */
    private float canvasScale()
    {
        float scale = 1;
        // Multiplies the X scale of every ancestor View; parents scaled 2 and 0.5 give 1. The
        // result divides both raw X and raw Y in onTouch.
        for (ViewParent parent = this.getParent(); parent instanceof View; parent = parent.getParent())
        {
            scale *= ((View) parent).getScaleX();
        }
        return scale;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // touches are handled only in the player modes that fit this sticker
        if (!((this.player.getMode() == REQUEST_CODE_A && this.stickerModel.type == REQUEST_CODE_L) || (this.stickerModel.type != REQUEST_CODE_L && ((this instanceof ImageSticker && ((ImageStickerModel) ((ImageSticker) this).stickerModel).fromAssets) ? player.getMode() == 73 : player.getMode() == 81))))
            return false;

        // While the listener reports itself interactive, the sticker ignores touches and lets them
        // pass on.
        if (this.stickerListener != null && this.stickerListener.isInteractive())
        {
            return false;
        }
        // The detector sees every event before the action switch, so a two-finger rotation can
        // change targetRotation even during a drag.
        if (this.rotationDetector != null)
        {
            this.rotationDetector.onTouchEvent(event);
        }

        int action = event.getActionMasked();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                // An active sticker starts a drag and returns true to receive the rest of the
                // gesture; an inactive one is only selected, its taps reset, and false is
                // returned.
                if (this.active)
                {
                    this.draggingMove = view.getId() == R.id.imgIconMove;
                    this.draggingContent = view == this.getStickerView();

                    // A resize from the move button starts only on an unrotated sticker and
                    // cancels any double-tap in progress.
                    if (this.draggingMove && this.targetRotation == 0)
                    {
                        // Offset example: button at x 340, finger at raw x 800, canvas scale 2
                        // gives 340 − 400 = −60.
                        this.touchOffsetX = this.moveButton.getX() - event.getRawX() / canvasScale();
                        this.touchOffsetY = moveButton.getY() - event.getRawY() / canvasScale();
                        this.tapCount = 0;
                        this.lastTapTime = 0;
                        return true;
                    }
                    else if (this.draggingContent)
                    {
                        this.touchOffsetX = this.getStickerView().getX() - event.getRawX() / canvasScale();
                        this.touchOffsetY = this.getStickerView().getY() - event.getRawY() / canvasScale();
                        // The time is taken only on the first tap of a sequence, so the release
                        // check measures from the first tap.
                        if (this.lastTapTime == 0)
                        {
                            this.lastTapTime = System.currentTimeMillis();
                        }
                        this.tapCount++;
                        return true;
                    }
                }
                else
                {
                    this.selectSticker(view);
                    this.tapCount = 0;
                    this.lastTapTime = 0;
                }
                return false;
            }

            case MotionEvent.ACTION_MOVE:
            {
                // These start as the current size and position, so bounds are refreshed even when
                // no branch below changes them.
                int width = this.getStickerViewWidth();
                int height = this.getStickerViewHeight();

                int offsetX = (int) this.getStickerView().getX();
                int offsetY = (int) this.getStickerView().getY();

                if (this.draggingMove && this.targetRotation == 0)
                {
                    // The new top-left position of the move button, with the stored offset keeping
                    // the finger on the same spot of the button.
                    int touchX = (int) (event.getRawX() / canvasScale() + this.touchOffsetX);
                    int touchY = (int) (event.getRawY() / canvasScale() + this.touchOffsetY);

                    int moveX = (int) (touchX - this.moveButton.getX());
                    int moveY = (int) (touchY - this.moveButton.getY());

                    // Horizontal movement takes priority: width runs from the sticker's left edge
                    // to the button's right edge and height is derived from it, then the top
                    // follows the finger. A sticker at x 100 with touchX 380 and a 60 px button
                    // gets width 340.
                    if (this.keepAspect)
                    {
                        if (moveX != 0)
                        {
                            width = (int) (touchX - this.getStickerView().getX() + moveButton.getWidth());
                            // Returning false drops this move event without changing anything when
                            // the new size falls to or below the minimum.
                            if (width <= minWidth)
                                return false;
                            height = toModelWidth(width);
                            if (height <= minHeight)
                                return false;
                            this.setStickerViewWidth(width);
                            this.setStickerViewHeight(height);
                            offsetY = touchY;
                            this.setStickerY(offsetY, false);
                        }
                        else if (moveY != 0)
                        {
                            // Raising the top edge by moveY changes the height by −moveY; width is
                            // derived only for MediaInfo with rotation 0 or 180, otherwise it
                            // stays as it was.
                            height = this.getStickerView().getLayoutParams().height - moveY;
                            if (height <= minHeight)
                                return false;
                            if (this.stickerModel.media instanceof MediaInfo && (((MediaInfo) this.stickerModel.media).rotation == 0 || ((MediaInfo) this.stickerModel.media).rotation == 180))
                                width = toModelHeight(height);
                            if (width <= minWidth)
                                return false;
                            // Shifting by the size change keeps the right and bottom edges fixed:
                            // shrinking width by 20 moves x right by 20.
                            int deltaWidth = this.getStickerView().getLayoutParams().width - width;
                            int deltaHeight = this.getStickerView().getLayoutParams().height - height;
                            offsetX = (int) this.getStickerView().getX();
                            offsetY = (int) this.getStickerView().getY();
                            this.setStickerViewWidth(width);
                            this.setStickerViewHeight(height);
                            offsetX += deltaWidth;
                            offsetY += deltaHeight;
                            this.setStickerX(offsetX, false);
                            this.setStickerY(offsetY, false);
                        }
                    }
                    else
                    {
                        // Without a kept aspect each axis is handled on its own, and both may
                        // change in one event.
                        if (moveX != 0)
                        {
                            width = (int) (touchX - this.getStickerView().getX() + moveButton.getWidth());
                            if (width <= minWidth)
                                return false;
                            this.setStickerViewWidth(width);
                        }
                        if (moveY != 0)
                        {
                            height = this.getStickerViewHeight() - moveY;
                            if (height <= minHeight)
                                return false;
                            this.setStickerViewHeight(height);
                            offsetY = touchY;
                            this.setStickerY(offsetY, false);
                        }
                    }
                    // Buttons follow the new size: the move button under the finger, remove at the
                    // top-left, edit at the bottom-left and the bottom-right button at the
                    // finger's x.
                    if (this.targetRotation == 0)
                    {
                        this.moveButton.animate().x(touchX).y(touchY).setDuration(0).start();
                        // Needed because setStickerViewWidth and setStickerViewHeight only change
                        // layout params; without a layout pass the new size would not show.
                        this.getStickerView().requestLayout();
                        if (this.removeButton != null)
                        {
                            this.removeButton.animate().x(this.getStickerView().getX()).y(this.getStickerView().getY()).setDuration(0).start();
                        }
                        if (this.editButton != null)
                        {
                            this.editButton.animate().x(this.getStickerView().getX()).y(this.getStickerView().getY() + this.getStickerViewHeight() - this.editButton.getHeight()).setDuration(0).start();
                        }
                        if (this.settingsButton != null)
                        {
                            this.settingsButton.animate().x(touchX).y(this.getStickerView().getY() + this.getStickerViewHeight() - this.settingsButton.getHeight()).setDuration(0).start();
                        }
                        else if (this.rotateButton != null)
                        {
                            this.rotateButton.animate().x(touchX).y(this.getStickerView().getY() + this.getStickerViewHeight() - this.rotateButton.getHeight()).setDuration(0).start();
                        }
                    }
                    else
                    {
                        this.rotation = 0;
                    }
                }
                else if (this.draggingContent)
                {
                    // The sticker's top-left follows the finger by the stored offset, and every
                    // button is moved to its corner of the unchanged size.
                    int touchX = (int) (event.getRawX() / canvasScale() + this.touchOffsetX);
                    int touchY = (int) (event.getRawY() / canvasScale() + this.touchOffsetY);
                    offsetX = touchX;
                    offsetY = touchY;
                    this.setStickerX(offsetX, false);
                    this.setStickerY(offsetY, false);
                    if (this.targetRotation == 0)
                    {
                        if (this.removeButton != null)
                        {
                            this.removeButton.animate().x(touchX).y(touchY).setDuration(0).start();
                        }
                        if (this.editButton != null)
                        {
                            this.editButton.animate().x(touchX).y(this.getStickerViewHeight() + offsetY - this.editButton.getHeight()).setDuration(0).start();
                        }
                        if (this.moveButton != null)
                        {
                            this.moveButton.animate().x(this.getStickerViewWidth() + offsetX - this.moveButton.getWidth()).y(touchY).setDuration(0).start();
                        }
                        if (this.settingsButton != null)
                        {
                            this.settingsButton.animate().x(this.getStickerViewWidth() + offsetX - this.settingsButton.getWidth()).y(this.getStickerViewHeight() + offsetY - this.settingsButton.getHeight()).setDuration(0).start();
                        }
                        else if (this.rotateButton != null)
                        {
                            this.rotateButton.animate().x(this.getStickerViewWidth() + offsetX - this.rotateButton.getWidth()).y(this.getStickerViewHeight() + offsetY - this.rotateButton.getHeight()).setDuration(0).start();
                        }
                    }
                    else
                    {
                        this.rotation = 0;
                    }
                }

                if (this.active)
                {
                    // Only an active sticker moves its border; invalidate redraws it at the new
                    // rectangle.
                    this.setBounds2(offsetX, offsetY, width, height);
                    this.invalidate();
                }
                return this.draggingMove || this.draggingContent;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                boolean touched = this.draggingMove || this.draggingContent;
                if (touched)
                {
                    if (!this.allowOutside && this.targetRotation == 0)
                    {
                        // left is 0 when the sticker is past the left edge, the last position that
                        // fits when it is past the right edge, and −1 when no change is needed. In
                        // a layout 1080 wide, a 300 px sticker at x 900 gets left 780.
                        int left = this.getStickerView().getX() < 0 ? 0 : this.getStickerView().getX() + this.getStickerViewWidth() > this.getWidth() ? this.getWidth() - this.getStickerViewWidth() : -1;
                        int top = this.getStickerView().getY() < 0 ? 0 : this.getStickerView().getY() + this.getStickerViewHeight() > this.getHeight() ? this.getHeight() - this.getStickerViewHeight() : -1;

                        if (left != -1 || top != -1)
                        {
                            // a correction is needed to bring the sticker back inside the frame
                            if (top == -1)
                            {
                                top = (int) this.getStickerView().getY();
                            }
                            if (left == -1)
                            {
                                left = (int) this.getStickerView().getX();
                            }
                            // The missing coordinate keeps its current value, so only the axis
                            // that left the frame moves.
                            this.setStickerX(left, false);
                            this.setStickerY(top, false);
                            if (this.targetRotation == 0)
                            {
                                if (this.removeButton != null)
                                {
                                    // The buttons slide back over 185 to 195 ms instead of
                                    // jumping.
                                    this.removeButton.animate().x(left).y(top).setDuration(195).start();
                                }

                                if (this.moveButton != null)
                                {
                                    this.moveButton.animate().x(left + this.getStickerViewWidth() - this.moveButton.getWidth()).y(top).setDuration(190).start();
                                }

                                if (this.editButton != null)
                                {
                                    this.editButton.animate().x(left).y(top + this.getStickerViewHeight() - this.editButton.getHeight()).setDuration(185).start();
                                }

                                if (this.settingsButton != null)
                                {
                                    this.settingsButton.animate().x(left + this.getStickerViewWidth() - this.settingsButton.getWidth()).y(top + this.getStickerViewHeight() - this.settingsButton.getHeight()).setDuration(185).start();
                                }
                                else if (this.rotateButton != null)
                                {
                                    this.rotateButton.animate().x(left + this.getStickerViewWidth() - this.rotateButton.getWidth()).y(top + this.getStickerViewHeight() - this.rotateButton.getHeight()).setDuration(185).start();
                                }
                            }
                            else
                            {
                                this.rotation = 0;
                            }
                            int finalLeft = left;
                            int finalTop = top;
                            // bounds and the border catch up after 180 ms, near the end of the
                            // button animations, using the sticker's size at that moment.
                            postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setBounds2(finalLeft, finalTop, getStickerViewWidth(), getStickerViewHeight());
                                    invalidate();
                                }
                            }, 180);
                        }
                    }

                    if (this.draggingContent)
                    {
                        // a second tap within 500 ms counts as a double tap
                        if (this.tapCount == 2)
                        {
                            // A second tap too late keeps the sticker one tap into a sequence and
                            // restarts the timer from this release, so the next tap pairs with it.
                            // Taps 700 ms apart leave tapCount at 1 with the time of the second
                            // release.
                            if (System.currentTimeMillis() - this.lastTapTime <= 500)
                            {
                                if (this.stickerListener != null)
                                {
                                    this.stickerListener.onStickerCreated(this.stickerModel);
                                }
                                this.tapCount = 0;
                                this.lastTapTime = 0;
                                break;
                            }
                            else
                            {
                                this.tapCount--;
                                this.lastTapTime = System.currentTimeMillis();
                                break;
                            }
                        }
                    }
                    else if (this.draggingMove)
                    {
                        // Releasing the move button on a rotated sticker sets targetRotation back
                        // to 0; onDraw then straightens the views and swaps the move icon.
                        if (this.targetRotation != 0)
                        {
                            this.targetRotation = 0;
                            this.invalidate();
                        }
                    }
                }
                // Every release or cancel that is not a double-tap break ends both drags.
                this.draggingMove = false;
                this.draggingContent = false;
                return touched;
            }
            default:
            {
                return false;
            }
        }
        // Reached only through the double-tap breaks in the release case, which report the event
        // as consumed.
        return true;
    }

    /**
     * Empty hook that onRemoveClick calls just before the listener is told of the removal.
     */
    protected void onRemoved()
    {
    }

    /**
     * Writes both ends straight into the model's existing time range.
     */
    public void setTimeRange(long startTime, long endTime)
    {
        this.stickerModel.timeRange.start = startTime;
        this.stickerModel.timeRange.end = endTime;
    }

    public abstract void onTimeRangeChanged(boolean includeAudio, long totalTime);

    public abstract void onPositionChanged(long currentPosition, boolean forceUpdate);

    /**
     * The flag is always stored, but controls and redraw wait until the sticker view has been laid
     * out with a non-zero size.
     */
    public void setActive(boolean active)
    {
        this.active = active;
        if (this.getStickerViewWidth() > 0 && this.getStickerViewHeight() > 0)
        {
            this.updateControls();
            this.invalidate();
        }
    }

    protected void setHidden(boolean hidden)
    {
        this.hidden = hidden;
        // Hidden gives 0; otherwise model opacity is read on a 0 to 255 scale, with 0 meaning
        // fully opaque. An opacity of 128 gives about 0.5.
        float opacity = this.hidden ? 0 : this.stickerModel.opacity > 0 ? (float) (this.stickerModel.opacity * 1.0 / 255) : 1.0f;
        if (this.contentView != null)
        {
            this.contentView.setAlpha(opacity);
        }
        this.invalidate();
    }

    public void setISticker(StickerListener stickerListener)
    {
        this.stickerListener = stickerListener;
    }

    public void setModelId(int modelId)
    {
        this.stickerModel.id = modelId;
    }

    /**
     * Empty hook for subclasses to react to new media.
     */
    public void onModelChanged(MediaItem mediaItem)
    {
    }

    /**
     * Writes the sticker's geometry into the model and returns it. A rotated sticker stores the
     * axis-aligned box around its rotated bounds together with its angle; an unrotated one stores
     * the sticker view's position and size. For an animated unrotated sticker the stored animation
     * position is used instead, and the size is kept as the origin that updateForTime uses for its
     * start offset.
     */
    public StickerModel updateModel(int totalTime)
    {
        int positionX = (int) this.getStickerView().getX();
        int positionY = (int) this.getStickerView().getY();
        int width = this.getStickerViewWidth();
        int height = this.getStickerViewHeight();
        if (this.targetRotation != 0)
        {
            matrix.reset();
            RectF boundsCopy = this.bounds;
            float[] dst = new float[8];
            float[] src = new float[]{boundsCopy.left, boundsCopy.top, boundsCopy.right, boundsCopy.top, boundsCopy.right, boundsCopy.bottom, boundsCopy.left, boundsCopy.bottom};
            matrix.setRotate(this.targetRotation, this.bounds.centerX(), this.bounds.centerY());
            matrix.mapPoints(dst, src);

            PointF pointA = new PointF(dst[0], dst[1]);
            PointF pointB = new PointF(dst[2], dst[3]);
            PointF pointC = new PointF(dst[4], dst[5]);
            PointF pointD = new PointF(dst[6], dst[7]);

            // The box holding all four rotated corners; a 100 × 100 square turned 45° gives about
            // 141 × 141.
            float minX = Math.min(pointD.x, Math.min(pointC.x, Math.min(pointA.x, pointB.x)));
            float minY = Math.min(pointD.y, Math.min(pointC.y, Math.min(pointA.y, pointB.y)));
            float maxX = Math.max(pointD.x, Math.max(pointC.x, Math.max(pointA.x, pointB.x)));
            float maxY = Math.max(pointD.y, Math.max(pointC.y, Math.max(pointA.y, pointB.y)));

            this.stickerModel.position = new IntSize((int) minX, (int) minY);
            this.stickerModel.size = new IntSize((int) Math.abs(maxX - minX), (int) Math.abs(maxY - minY));
            this.stickerModel.rotation = this.targetRotation;
        }
        else
        {
            Animation animation = this.stickerModel.animation;
            if (animation != null && animation.mode != null && !animation.mode.equals(ScrollModes.NONE))
            {
                positionX = this.stickerModel.animation.getPosition().width;
                positionY = this.stickerModel.animation.getPosition().height;
                this.stickerModel.animation.origin = new IntSize(width, height);
            }

            this.stickerModel.position = new IntSize(positionX, positionY);
            this.stickerModel.size = new IntSize(width, height);
        }

        // Odd sizes are rounded down to even, so 301 × 199 is stored as 300 × 198.
        if (this.stickerModel.size.width % 2 != 0)
            this.stickerModel.size.width -= 1;
        if (this.stickerModel.size.height % 2 != 0)
            this.stickerModel.size.height -= 1;

        return this.stickerModel;
    }

    /**
     * Stores position and size as a rectangle in this layout's coordinates for onDraw to outline.
     */
    protected void setBounds2(int left, int top, int width, int height)
    {
        this.bounds.left = left;
        this.bounds.right = left + width;
        this.bounds.bottom = top + height;
        this.bounds.top = top;
    }

    /**
     * Only changes the layout params; the change shows after the next layout pass, which the
     * resize path in onTouch requests.
     */
    protected void setStickerViewHeight(int height)
    {
        this.getStickerView().getLayoutParams().height = height;
    }

    protected void setStickerViewWidth(int width)
    {
        this.getStickerView().getLayoutParams().width = width;
    }

    /**
     * Moves the sticker view. For a user move (updateModel false) on an animated sticker, the x is
     * also written into the animation position and clamped to the parent's size; playback calls
     * pass true so the stored start position stays the same.
     */
    protected void setStickerX(float x, boolean updateModel)
    {
        this.getStickerView().setX(x);
        Animation animation = this.stickerModel.animation;
        if (animation != null && !updateModel)
        {
            IntSize position = animation.getPosition();
            // With no position yet, a new one takes the view's current y so that only x changes.
            if (position == null)
            {
                position = new IntSize();
                position.height = (int) this.getStickerView().getY();
            }
            position.width = (int) x;
            int width = ((FrameLayout) this.getParent()).getWidth();
            int height = ((FrameLayout) this.getParent()).getHeight();
            stickerModel.animation.clampPosition(position, width, height);
        }
    }

    /**
     * Vertical counterpart of setStickerX; a new position takes the view's current x.
     */
    protected void setStickerY(float y, boolean updateModel)
    {
        this.getStickerView().setY(y);
        Animation animation = this.stickerModel.animation;
        if (animation != null && !updateModel)
        {
            IntSize position = animation.getPosition();
            if (position == null)
            {
                position = new IntSize();
                position.width = (int) this.getStickerView().getX();
            }
            position.height = (int) y;
            int width = ((FrameLayout) this.getParent()).getWidth();
            int height = ((FrameLayout) this.getParent()).getHeight();
            stickerModel.animation.clampPosition(position, width, height);
        }
    }

    /**
     * Lowers targetRotation by each rotation delta and invalidates so onDraw applies it; returning
     * false leaves the event to the rest of onTouch.
     */
    private class RotationListener extends RotationGestureDetector.RotationGestureListener
    {
        @Override
        public boolean onRotate(RotationGestureDetector detector)
        {
            if (!AbstractStickerView.this.locked)
            {
                AbstractStickerView.this.targetRotation -= detector.getRotationDelta();
                AbstractStickerView.this.invalidate();
            }
            return false;
        }
    }

}
