/*
 * Shows and edits a text overlay over the video editor's preview and turns its on-screen geometry
 * into an OverlayItem model for rendering. initGestures inflates the layout and waits for the
 * first global layout to call bindTextView, so bindSticker must already have set the model by
 * then. Edits such as text, font and size change both the model's style and the TextView, then
 * scheduleRefresh recomputes the bounds after a delay. applyMode switches between free and marquee
 * layouts, onPositionChanged hides the text by alpha outside its time range, and updateModel
 * writes position, size, rotation and render type back into the shared model.
 */
package com.briderio.videoandimageeditor.components.sticker;

import app.constants.EditorConstants;
import app.constants.IntSize;

import app.overlay.OverlayItem;
import text.TextStyle;

import model.Animation;
import app.sticker.StickerModel;
import model.TimeRange;

import app.listeners.StickerListener;

import app.util.AppUtils;
import app.util.PrefsStore;
import app.util.TextLayoutUtils;

import fonts.FontLoader;

import app.editor.fragments.StickerOverlayFragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

// 텍스트 스티커 뷰
public class TextSticker extends AbstractStickerView {
    /**
     * Last line count seen by updateText; a refresh is scheduled only when the count changes,
     * since a new line changes the view height.
     */
    private int lineCount = 1;
    /**
     * Root view of the inflated layout, kept so the one-shot layout listener can look up the text
     * view inside it.
     */
    private View inflatedView;
    /**
     * Set while a bounds refresh is posted, so edits made within the 180 ms window result in one
     * updateBounds call; updateBounds clears it.
     */
    private final AtomicBoolean refreshPending = new AtomicBoolean(false);
    /**
     * True while the playhead is outside the sticker's time range; the text is hidden by alpha 0,
     * so the view keeps its size and place in the layout.
     */
    private boolean fakeHidden = false;

    public TextSticker(Context context) {
        super(context);
    }

    // 텍스트 뷰 바인딩
    private void bindTextView(View view) {
        // Every later method casts contentView to TextView, so this lookup fixes the view they all
        // work on.
        contentView = view.findViewById(ViewIds.stickerText);
        OverlayItem overlayItem = (OverlayItem) stickerModel;
        TextView textView = (TextView) contentView;
        textView.setTypeface(FontLoader.getTypeface(overlayItem.getStyle().getFontName()));
        textView.setTextColor(overlayItem.getStyle().getTextColor());
        textView.setTextSize(overlayItem.getStyle().getTextSize());
        textView.setText(overlayItem.getText());
        // Style alpha is on a 0 to 255 scale and the view takes 0 to 1, so 255 gives 1.0 and 128
        // gives about 0.502.
        textView.setAlpha((float) (overlayItem.getStyle().getAlpha() * 1.0 / 255));
        setInitialTextViewParams(overlayItem);
        // A selectable sticker starts active, which makes updateControls create the rotate button
        // right away.
        active = selectable;
        updateControls();
        textView.setOnTouchListener(this);
        invalidate();
    }

    // 경계 갱신
    private void updateBounds() {
        // Reads the view's current position and laid-out size, so it has to run after the view has
        // been measured again; that is why it is posted with a delay.
        setBounds2((int) getStickerView().getX(), (int) getStickerView().getY(), getStickerViewWidth(), getStickerViewHeight());
        invalidate();
        // Cleared only after the bounds are set, so the next edit can post a new refresh.
        refreshPending.set(false);
    }

    // 갱신 예약
    private void scheduleRefresh() {
        // Only the first call in a window posts the update; calls made while it is pending add
        // nothing.
        if (!refreshPending.get()) {
            refreshPending.set(true);
            postDelayed(this::updateBounds, 180);
        }
    }

    private boolean getFakeHidden() { return fakeHidden; }

    // 버튼 클릭 처리
    private void onRemoveClick(View view) {
        // Reached from the rotate button's click. While active it stops sticker playback and
        // passes the model to the listener, but only when the context is an AppCompatActivity; an
        // inactive sticker is selected instead.
        if (active) {
            if (context instanceof AppCompatActivity) {
                if (player != null) {
                    player.setStickerPlayback(false, -1);
                }
                if (stickerListener != null) {
                    stickerListener.onStickerClick(stickerModel);
                }
            }
        } else {
            selectSticker(view);
        }
    }

    // 가짜 숨김 설정
    private void setFakeHidden(boolean value) {
        // Showing again restores the alpha from the style, so a value set through setOpacity comes
        // back.
        fakeHidden = value;
        if (null != contentView) {
            if (value) {
                contentView.setAlpha(0);
            } else {
                contentView.setAlpha((float) (((OverlayItem)stickerModel).getStyle().getAlpha() * 1.0 / 255));
            }
        }
    }

    // 텍스트 뷰 초기 파라미터 설정
    private void setInitialTextViewParams(OverlayItem layer) {
        // The rotate handle's intrinsic size sets the horizontal padding and the smallest box:
        // with a 48 px handle and the scales 8 and 2.5 from initGestures, the minimum is 384 by
        // 120.
        Drawable rotDrawable = getResources().getDrawable(DrawableIds.rotateHandle);
        contentView.setPadding(rotDrawable.getIntrinsicWidth(), contentView.getPaddingTop(), rotDrawable.getIntrinsicWidth(), contentView.getPaddingBottom());
        int minWidth = (int) (rotDrawable.getIntrinsicWidth() * minScaleX);
        int minHeight = (int) (rotDrawable.getIntrinsicHeight() * minScaleY);
        String text = layer.getText();
        // Empty text skips measuring, so the minimum box is kept.
        if (text.length() > 0) {
            Rect rect = new Rect();
            ((TextView) contentView).getPaint().getTextBounds(text, 0, text.length(), rect);
            int textWidth = rect.width();
            int textHeight = rect.height();
            // A minimum is dropped (set to 0) in each dimension where the text ink is already
            // larger, so the view wraps the text; for example, a 500 px wide text drops the 384 px
            // minimum width.
            if (textWidth > minWidth) minWidth = 0;
            if (textHeight > minHeight) minHeight = 0;
        }
        // When a minimum was dropped, setBounds2 below gets 0 for that dimension until a later
        // updateBounds measures the real size.
        if (minWidth > 0) {
            ((TextView) contentView).setMinWidth(minWidth);
            ((TextView) contentView).setWidth(minWidth);
            // The kept width is also stored in the inherited minWidth field.
            this.minWidth = minWidth;
        }
        if (minHeight > 0) {
            ((TextView) contentView).setMinHeight(minHeight);
        }
        // With parent width 1080 and minWidth 384 the box starts at x 348, on a parent narrower
        // than minWidth at 0; y is fixed at 50, the same value getTopPosition falls back to.
        int posX = Math.max(0, (getWidth() - minWidth) / 2);
        int posY = 50;
        contentView.setX(posX);
        contentView.setY(posY);
        setBounds2(posX, posY, minWidth, minHeight);
    }

    // 컨트롤 업데이트
    @Override
    protected void updateControls() {
        // An active sticker gets a rotate button, created once and shown again later; an inactive
        // one either loses the button or only hides it, depending on targetRotation.
        super.updateControls();
        if (active) {
            if (rotateButton == null) {
                rotateButton = new ImageButton(getContext());
                rotateButton.setId(ViewIds.rotateButton);
                rotateButton.setBackgroundResource(DrawableIds.rotateButtonBackground);
                // The button's size is known only after layout, so it is placed at the text's
                // bottom-right corner on its first layout pass.
                rotateButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (null != rotateButton) {
                            // For example, text at x 348 with width 384 and a 48 px button gives
                            // rotX 348 + 384 - 48 = 684.
                            float rotX = getStickerView().getX() + getStickerViewWidth() - rotateButton.getWidth();
                            float rotY = getStickerView().getY() + getStickerViewHeight() - rotateButton.getHeight();
                            // The listener removes itself, so later layout passes do not pull the
                            // button back to this corner.
                            rotateButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            rotateButton.setX(rotX);
                            rotateButton.setY(rotY);
                        }
                    }
                });
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                rotateButton.setLayoutParams(lp);
                // The rotate button's click goes to onRemoveClick.
                rotateButton.setOnClickListener(view -> onRemoveClick(view));
                addView(rotateButton);
            } else {
                rotateButton.setVisibility(View.VISIBLE);
            }
        } else {
            // An unrotated sticker drops the button entirely; a rotated one keeps it attached but
            // invisible.
            if (targetRotation == 0) {
                if (rotateButton != null) {
                    removeView(rotateButton);
                    rotateButton = null;
                }
            } else {
                if (rotateButton != null) {
                    rotateButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    // 텍스트에 맞춰 경계 조정
    public void fitBoundsToText() {
        // Only animated text, meaning any mode other than NONE, gets a size here; the result goes
        // into animation.size, not into the view.
        if (((OverlayItem)stickerModel).animation != null && !((OverlayItem)stickerModel).animation.mode.equals(EditorConstants.ScrollModes.NONE)) {
            String text;
            int maxWidth = 0;
            int totalHeight = 0;
            TextView tv = (TextView) contentView;
            text = tv.getText().toString();
            if (text.length() > 0) {
                TextPaint textPaint = tv.getPaint();
                textPaint.setAntiAlias(true);
                // A single line uses the ink bounds of the whole string.
                if (tv.getLineCount() == 1) {
                    Rect textRect = new Rect();
                    textPaint.getTextBounds(text, 0, text.length(), textRect);
                    maxWidth = textRect.width();
                    totalHeight = textRect.height();
                    ((OverlayItem)stickerModel).animation.size = new IntSize(maxWidth, totalHeight);
                } else {
                    Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
                    Layout lay = tv.getLayout();
                    int startIndex = 0;
                    // For several lines, each layout line is measured by its ink width and the
                    // widest one is kept.
                    for (int i = 0; i < tv.getLineCount(); i++) {
                        int endIndex = lay.getLineEnd(i);
                        String line = text.substring(startIndex, endIndex);
                        Rect textRect = new Rect();
                        textPaint.getTextBounds(line, 0, line.length(), textRect);
                        if (maxWidth < textRect.width()) {
                            maxWidth = textRect.width();
                        }
                        startIndex = endIndex;
                    }
                    // A StaticLayout at that width, with spacing multiplier 1, extra 0 and no font
                    // padding, gives the total height.
                    StaticLayout staticLayout =   new StaticLayout(text, textPaint, maxWidth, alignment, 1.0f, 0.0f, false);
                    totalHeight = staticLayout.getHeight();
                    ((OverlayItem)stickerModel).animation.size = new IntSize(maxWidth, totalHeight);
                }
            }
        }
    }

    // 텍스트 업데이트
    public void updateText(String text) {
        // The model always keeps the text as typed; only the view gets the padded form in marquee
        // mode.
        TextView tv = (TextView) contentView;
        ((OverlayItem) stickerModel).setText(text);
        boolean marquee = ((OverlayItem) stickerModel).animation != null && ((OverlayItem) stickerModel).animation.mode != null && ((OverlayItem) stickerModel).animation.mode.equals(EditorConstants.ScrollModes.MARQUEE);
        if (marquee) {
            int width = ((FrameLayout)getParent()).getWidth();
            // In marquee mode the view shows the result of TextLayoutUtils.padToWidth against the
            // parent width plus 2; this requires the parent to be a FrameLayout.
            tv.setText(TextLayoutUtils.padToWidth(text, tv.getPaint(), width + 2));
        } else {
            tv.setText(text);
        }
        // A change in line count changes the box height, so bounds are refreshed.
        int newCount = tv.getLineCount();
        if (newCount != lineCount) {
            lineCount = newCount;
            scheduleRefresh();
        }
    }

    // 색상 적용
    public void applyColor(String color, boolean bg) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse; bg chooses
        // between background color and text color, and both the model and the view are updated.
        if (!bg) {
            ((OverlayItem) stickerModel).getStyle().setTextColor(Color.parseColor(color));
            ((TextView) contentView).setTextColor(Color.parseColor(color));
        } else {
            ((OverlayItem) stickerModel).getStyle().setBackgroundColor(Color.parseColor(color));
            ((TextView) contentView).setBackgroundColor(Color.parseColor(color));
        }
    }

    // 글꼴 적용
    public void applyFont(Typeface typeface, String fontName) {
        ((OverlayItem) stickerModel).getStyle().setFontName(fontName);
        ((TextView) contentView).setTypeface(typeface);
        // A new font changes the text's measured size, so the bounds are refreshed.
        scheduleRefresh();
    }

    // 텍스트 확대
    public void enlargeText() {
        TextStyle textStyle = ((OverlayItem) stickerModel).getStyle();
        // Steps by 1.0 in the style's text size; the view takes the value through
        // setTextSize(float), which uses sp units.
        textStyle.increaseTextSize(1.0f);
        ((TextView) contentView).setTextSize(textStyle.getTextSize());
        scheduleRefresh();
    }

    // 텍스트 축소
    public void shrinkText() {
        TextStyle textStyle = ((OverlayItem) stickerModel).getStyle();
        textStyle.decreaseTextSize(1.0f);
        ((TextView) contentView).setTextSize(textStyle.getTextSize());
        scheduleRefresh();
    }

    // 애니메이션 모드 적용
    public void applyMode(Animation animation) {
        // The parent must be a FrameLayout; its size and the view's current x and y are passed to
        // the animation, with x and y packed into an IntSize as width and height.
        int parentWidth = ((FrameLayout) getParent()).getWidth();
        int parentHeight = ((FrameLayout) getParent()).getHeight();
        animation.updateLayout(new IntSize((int) getStickerView().getX(), (int) getStickerView().getY()), parentWidth, parentHeight);
        ((OverlayItem) stickerModel).animation = animation;
        TextView tv = (TextView) getStickerView();
        // Any mode other than NONE locks the sticker and clears all rotation on the view, every
        // control button and the matrix.
        locked = !animation.mode.equals(EditorConstants.ScrollModes.NONE);
        if (locked) {
            targetRotation = 0;
            rotation = 0;
            getStickerView().setRotation(0);
            if (editButton != null) editButton.setRotation(0);
            if (moveButton != null) moveButton.setRotation(0);
            if (rotateButton != null) rotateButton.setRotation(0);
            if (removeButton != null) removeButton.setRotation(0);
            matrix.reset();
            invalidate();
        }
        // Marquee is entered only when the view is not already ellipsized. The view then spans the
        // full parent width with END gravity, the rotate and remove buttons move to the right and
        // left edges, and the move button is hidden.
        if (tv.getEllipsize() == null && animation.mode.equals(EditorConstants.ScrollModes.MARQUEE)) {
            tv.setGravity(Gravity.END);
            tv.setX(0);
            tv.setWidth(parentWidth);
            if (rotateButton != null) {
                rotateButton.animate().x(parentWidth - rotateButton.getWidth())
                        .y(getStickerView().getY())
                        .setDuration(0)
                        .start();
            }
            if (removeButton != null) {
                removeButton.animate().x(0)
                        .y(getStickerView().getY())
                        .setDuration(0)
                        .start();
            }
            if (moveButton != null) {
                moveButton.setVisibility(View.INVISIBLE);
            }
            scheduleRefresh();
            String text = tv.getText().toString();
            // A single-line marquee cannot show breaks, so newlines become spaces before padding.
            if (text.contains("\n")) text = text.replace("\n", " ");
            tv.setText(TextLayoutUtils.padToWidth(text, tv.getPaint(), parentWidth));
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tv.setMarqueeRepeatLimit(10);
            // TextView scrolls a marquee only while it is selected.
            tv.setSelected(true);
        } else if (tv.getEllipsize() == TextUtils.TruncateAt.MARQUEE) {
            tv.setGravity(Gravity.START);
            tv.setSingleLine(false);
            tv.setEllipsize(null);
            tv.setSelected(false);
            tv.setText(tv.getText().toString().trim());
            // This centres the box horizontally and sets y to 50, so the position the sticker had
            // before the marquee is not restored; the buttons then move to the corners of the new
            // bounds.
            setInitialTextViewParams((OverlayItem) stickerModel);
            if (removeButton != null) {
                removeButton.animate().x(bounds.left)
                        .y(bounds.top)
                        .setDuration(0)
                        .start();
            }
            if (rotateButton != null) {
                rotateButton.animate().x(bounds.right - rotateButton.getWidth())
                        .y(bounds.top + (bounds.height() - rotateButton.getHeight()))
                        .setDuration(0)
                        .start();
            }
            if (moveButton != null) {
                moveButton.setVisibility(View.VISIBLE);
                moveButton.animate().x(bounds.right - moveButton.getWidth())
                        .y(bounds.top)
                        .setDuration(0)
                        .start();
            }
            invalidate();
        }
    }

    // 투명도 설정
    public void setOpacity(int alpha) {
        ((OverlayItem) stickerModel).getStyle().setAlpha(alpha);
        // Same 0 to 255 to 0 to 1 conversion as in bindTextView, for example 255 gives 1.0.
        contentView.setAlpha((float) (alpha * 1.0 / 255));
    }

    // 스티커 바인딩
    public void bindSticker(OverlayItem stickerView, StickerOverlayFragment player) {
        // The parameter holds the model, not a view; it must be set before the first layout pass,
        // because bindTextView reads its style and text.
        this.stickerModel = stickerView;
        this.player = player;
        this.keepAspect = false;
    }

    // 시간 범위 변경 처리
    @Override
    public void onTimeConfirmed(long min, long max, boolean isLeft, boolean isRight, int offset, int type, Animation timings) {
    }

    // 진행 변경 처리
    @Override
    public void onTimeConfirmed(long duration, long value) {
    }

    // 스티커 뷰 반환
    @Override
    protected View getStickerView() { return contentView; }

    // 스티커 뷰 높이 반환
    @Override
    protected int getStickerViewHeight() { return getStickerView().getHeight(); }

    // 스티커 뷰 너비 반환
    @Override
    protected int getStickerViewWidth() { return getStickerView() == null ? 0 : getStickerView().getWidth(); }

    // 최상단 위치 반환
    public int getTopPosition() {
        // Returns the view's y once bound, and before that the same 50 that
        // setInitialTextViewParams uses for a new box.
        if (contentView != null) {
            return (int) contentView.getY();
        }
        return 50;
    }

    // 레이아웃 초기화
    @Override
    protected void initGestures(Context context) {
        // These scales multiply the rotate handle's size in setInitialTextViewParams to give the
        // smallest box.
        minScaleX = 8.f;
        minScaleY = 2.5f;
        allowOutside = true;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // The layout is attached to this view, but binding waits for the first global layout,
            // because the centring in setInitialTextViewParams needs a nonzero getWidth().
            inflatedView = inflater.inflate(LayoutIds.textSticker, this);
            setWillNotDraw(false);
            inflatedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the binding run only once.
                    inflatedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    bindTextView(inflatedView);
                }
            });
        }
        super.initGestures(context);
    }

    // 편집 모드 처리
    @Override
    public void onEditMode() {}

    // 시간 범위 설정
    @Override
    public void setTimeRange(long startTime, long endTime) {
        // Writes straight into the model's TimeRange object.
        TimeRange stickerView = stickerModel.timeRange;
        stickerView.start = startTime;
        stickerView.end = endTime;
        Animation animation = ((OverlayItem)stickerModel).animation;
        if (animation != null) {
            animation.startTime = startTime;
            // The duration is reset to the default on every call, then shortened to the range
            // length when it does not fit; for example, a range from 1000 to 3000 caps it at 2000.
            animation.setDuration(EditorConstants.ScrollModes.DEFAULT_DURATION);
            // An end time of 0 or less skips the cap, and so does mode NONE.
            if (endTime > 0) {
                if (!animation.mode.equals(EditorConstants.ScrollModes.NONE)) {
                    long modeDuration = animation.getDuration();
                    long timeRangeDuration = endTime - startTime;
                    if (modeDuration > timeRangeDuration) {
                        animation.setDuration(timeRangeDuration);
                    }
                }
            }
        }
    }

    // 스티커 뷰 너비 설정
    @Override
    protected void setStickerViewWidth(int width) {
        ((TextView) contentView).setWidth(width);
        // The width is set both on the TextView and in its layout params; height has no setter
        // body, so it follows the content.
        getStickerView().getLayoutParams().width = width;
    }

    // 스티커 뷰 높이 설정
    @Override
    protected void setStickerViewHeight(int height) {
    }

    // 시간 범위 변경 처리
    @Override
    public void onTimeRangeChanged(boolean isDone, long timestamp) {
        // Keeps the sticker's position in sync while the range is still being dragged.
        if (!isDone) {
            syncStickerPosition();
        }
    }

    // 위치 변경 처리
    @Override
    public void onPositionChanged(long time, boolean isEditing) {
        TimeRange stickerView = stickerModel.timeRange;
        // Both ends are inclusive, so time equal to end still shows the text; the alpha is changed
        // only when the hidden state flips.
        if (time<=stickerView.end && time>=stickerView.start) {
            if (getFakeHidden()) setFakeHidden(false);
            updateForTime(isEditing, time);
        } else {
            if (!getFakeHidden()) setFakeHidden(true);
        }
    }

    // 모델 업데이트
    @Override
    public StickerModel updateModel(int parentWidth) {
        // Turns the view's position and the text's ink box into model position, size and render
        // type; empty text returns null and leaves the model unchanged.
        int x = (int) getStickerView().getX();
        int y = (int) getStickerView().getY();
        TextView tv = (TextView) contentView;
        String line = tv.getText().toString();
        boolean animating = ((OverlayItem)stickerModel).animation != null && !((OverlayItem) stickerModel).animation.mode.equals(EditorConstants.ScrollModes.NONE);
        // The preference turns on direct text drawing, which is kept only for unrotated text that
        // is a single line or animated and contains no emoji; every other case is rendered as an
        // image.
        boolean simpleDraw = (Boolean) PrefsStore.getValue("PrefrenceIsCurrentLocaleValidForDrawTextFilter", Boolean.FALSE);
        if (simpleDraw) {
            if (!(targetRotation == 0 && (tv.getLineCount() == 1 || animating) && !TextLayoutUtils.containsEmoji(line))) {
                simpleDraw = false;
            }
        }
        int actualX, actualY;
        // While animating, the position captured in applyMode is used, and its width and
        // height hold x and y.
        if (animating) {
            actualX = ((OverlayItem)stickerModel).animation.getPosition().width;
            actualY = ((OverlayItem)stickerModel).animation.getPosition().height;
        } else {
            actualX = x;
            actualY = y;
        }
        boolean marquee = animating && ((OverlayItem)stickerModel).animation.mode.equals(EditorConstants.ScrollModes.MARQUEE);
        if (line.length() > 0) {
            TextPaint textPaint = tv.getPaint();
            textPaint.setAntiAlias(true);
            ((OverlayItem)stickerModel).getStyle().setPaintTextSize(textPaint.getTextSize());
            if (marquee) {
                if (tv.getLineCount() > 1) {
                    // Marquee text is made single-line: several lines get "\r\n" replaced with
                    // spaces, and a single line is trimmed.
                    line = line.replaceAll("\r\n", " ");
                } else {
                    line = line.trim();
                }
            }
            Rect textRect = new Rect();
            int textWidth;
            int textHeight;
            int offsetX;
            int offsetY;
            int startX;
            int startY;
            // Multi-line, non-marquee text measures its first line to find where the ink starts;
            // the first line's last character is cut off before measuring.
            if (!marquee && tv.getLineCount() != 1) {
                String firstLine = line.substring(tv.getLayout().getLineStart(0), tv.getLayout().getLineEnd(0) - 1);
                textPaint.getTextBounds(firstLine, 0, firstLine.length(), textRect);
                // Baseline plus the ink's top, which is negative, gives the ink's top; for
                // example, baseline 60 and top -45 give offsetY 15.
                offsetY = (int) (tv.getBaseline() + textRect.top);
                offsetX = tv.getPaddingLeft() + textRect.left;
                startX = actualX + offsetX;
                startY = actualY + offsetY;
                StringBuilder sb = new StringBuilder();
                int maxWidth = 0;
                int startIndex = 0;
                // Each layout line is appended after a "\n", so soft wraps become explicit breaks
                // in the stored model text; a typed break, which ends its layout line, is left out
                // of the line (and its width), so it stays one break.
                for (int i = 0; i < tv.getLineCount(); i++) {
                    int endIndex = tv.getLayout().getLineEnd(i);
                    String subline = line.substring(startIndex, endIndex).replaceFirst("\n$", "");
                    if (i != 0) {
                        sb.append("\n");
                    }
                    sb.append(subline);
                    textPaint.getTextBounds(subline, 0, subline.length(), textRect);
                    if (maxWidth < textRect.width()) {
                        maxWidth = textRect.width();
                    }
                    startIndex = endIndex;
                }
                Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
                // The model size is the widest line by the StaticLayout height of the whole text.
                StaticLayout staticLayout = new StaticLayout(line, textPaint, maxWidth, alignment, 1.0f, 0.0f, false);
                textWidth = maxWidth;
                textHeight = staticLayout.getHeight();
                ((OverlayItem)stickerModel).setText(sb.toString());
                // In a right-to-left layout the text is taken as right-aligned, so start shifts by
                // the view width minus the ink width; left-to-right keeps the view's x.
                if (!AppUtils.isLtrLayout(tv.getContext())) {
                    startX += tv.getWidth() - textWidth;
                }
            } else {
                // Single-line and marquee text use the ink bounds of the whole string.
                textPaint.getTextBounds(line, 0, line.length(), textRect);
                textWidth = textRect.width();
                // For right-to-left text the box is shifted by the view width minus the ink width,
                // and padding is subtracted because offsetX adds it back: x 100, width 600, ink
                // 400, padding 48 and left 2 give 252 + 50 = 302.
                int baseX = !AppUtils.isLtrLayout(tv.getContext()) ? actualX + (tv.getWidth() - textWidth) - tv.getPaddingLeft() : actualX;
                textHeight = textRect.height();
                offsetY = (int) (tv.getBaseline() + textRect.top);
                offsetX = textRect.left + tv.getPaddingLeft();
                startX = baseX + offsetX;
                startY = actualY + offsetY;
            }
            // 텍스트 영역으로 경계 이동
            bounds.left += offsetX;
            // The inherited bounds are moved onto the ink's top-left corner and sized to the ink,
            // so they enclose only the text.
            bounds.top += offsetY;
            bounds.right = bounds.left + textWidth;
            bounds.bottom = bounds.top + textHeight;
            if (!simpleDraw) {
                // For rotated text the four corners are rotated about the centre and the model
                // takes their smallest x and y: a 100 by 40 box at 0,0 rotated 90 degrees spans x
                // 30 to 70 and y -30 to 70, giving position 30,-30.
                if (targetRotation != 0) {
                    matrix.reset();
                    float[] pts = {bounds.left, bounds.top,
                            bounds.right, bounds.top,
                            bounds.right, bounds.bottom,
                            bounds.left, bounds.bottom};
                    matrix.setRotate(targetRotation, bounds.centerX(), bounds.centerY());
                    matrix.mapPoints(pts);
                    PointF p1 = new PointF(pts[0], pts[1]);
                    PointF p2 = new PointF(pts[2], pts[3]);
                    PointF p3 = new PointF(pts[4], pts[5]);
                    PointF p4 = new PointF(pts[6], pts[7]);
                    float minX = Math.min(p4.x, Math.min(p3.x, Math.min(p1.x, p2.x)));
                    float minY = Math.min(p4.y, Math.min(p3.y, Math.min(p1.y, p2.y)));
                    ((OverlayItem)stickerModel).position = new IntSize((int) minX, (int) minY);
                    ((OverlayItem)stickerModel).rotation = targetRotation;
                } else {
                    ((OverlayItem)stickerModel).position = new IntSize(startX, startY);
                }
                ((OverlayItem)stickerModel).size = new IntSize(textWidth, textHeight);
                ((OverlayItem)stickerModel).renderType = EditorConstants.RENDER_TYPE_IMAGE;
            } else {
                ((OverlayItem)stickerModel).position = new IntSize(startX, startY);
                ((OverlayItem)stickerModel).size = new IntSize(textWidth, textHeight);
                ((OverlayItem)stickerModel).padding = new IntSize(offsetX, offsetY);
                ((OverlayItem)stickerModel).renderType = EditorConstants.RENDER_TYPE_DRAW_TEXT;
            }
            return stickerModel;
        }
        // Empty text returns null before any geometry is written.
        return null;
    }
}
