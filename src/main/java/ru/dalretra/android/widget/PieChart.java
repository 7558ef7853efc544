/*
 * Draws a ring or pie chart of nested slices supplied by a ChartAdapter, with optional center
 * labels and per-slice legend icons, and reports taps on slices. When the adapter calls onToggled,
 * the view asks it for new target slices and center text, keeps what was shown as the previous
 * set, and invalidates. onDraw then picks the previous, target or interpolated slices by animation
 * progress, draws each slice tree through the static drawArc, and finally fits the center text
 * inside the smallest inner radius met while drawing. Measuring sets radius and layout sets
 * center, and either one invalidates the inherited cached bitmap when it changes. Touch handling
 * matches the slice under a press with the slice under the release by id.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.HashSet;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Tag;

public class PieChart extends CacheableView implements OnToggleListener {

    /**
     * Colors are plain RGB with no alpha byte; getPaletteColor adds the alpha before use.
     */
    public final static int[] PALETTE = new int[]{
            0xf8ac68,
            0xa55ac9,
            0xe15fa4,
            0x5168a7,
            0x409097,
            0x51c05e,
            0xc1f367,
            0xf8e169,
            0xf8ca69
    };

    /**
     * Converted from dp once, when the class is initialized, and shared by every instance.
     */
    private static final int MAIN_TEXT_SIZE = ZenUtils.dpToPx(42);
    private static final int TITLE_TEXT_SIZE = ZenUtils.dpToPx(16);
    private static final int SUBTITLE_TEXT_SIZE = ZenUtils.dpToPx(12);
    private static final int TEXT_PADDING = ZenUtils.dpToPx(8);
    private static final int LEGEND_OFFSET = ZenUtils.dpToPx(32);
    private static final int LEGEND_ICON_SIZE = ZenUtils.dpToPx(12);


    private ChartAdapter adapter;
    private Paint slicePaint;
    private TextPaint titlePaint;
    private TextPaint centerPaint;
    private TextPaint subtitlePaint;

    private RectF arcBounds = new RectF();
    private Path arcPath = new Path();
    private Rect textBounds = new Rect();
    private PointF center = new PointF();

    /**
     * Slices drawn in the last frame; onToggled sets this to null to mark new data, which restarts
     * the animation clock in onDraw.
     */
    private Slice[] slices;
    /**
     * Latest adapter output; null when there is no adapter or the adapter returned null or an
     * empty array.
     */
    private Slice[] targetSlices;
    /**
     * What was on screen before the last onToggled; kept when the new data leaves slices null.
     */
    private Slice[] previousSlices;

    private AnimationState animation;
    private CenterText centerText;
    /**
     * Progress of the last drawn frame. The value -1 means nothing has been drawn since the data
     * changed, so the cached-bitmap shortcut in onDraw cannot match.
     */
    private float animationProgress;
    private long animationStartTime;
    private float radius;
    /**
     * Reset to radius at the start of each frame and lowered by drawSliceTree to the smallest
     * inner radius drawn, so the center text fits the hole.
     */
    private float drawRadius;
    private Boolean showLegend = false;
    private OnSliceClickListener onSliceClickListener;
    /**
     * Id of the top-level slice under ACTION_DOWN, or null if the press hit no slice; compared
     * with the slice under ACTION_UP.
     */
    private Object pressedSlice;
    private OnClickListener clickListener;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Angles are radians measured clockwise from twelve o'clock. The path starts on the inner
     * edge, follows the outer arc forward, then the inner arc backward, and closes. With
     * innerRadius 0 the inner point is the center, so the result is a wedge. Null path, paint or
     * bounds are replaced by new objects, so callers pass reusable ones to avoid allocating per
     * frame.
     */
    public static void drawArc(final double startAngle, final double endAngle,
                               final float innerRadius, final float outerRadius, final int color, Canvas canvas,
                               PointF center, RectF bounds, Path path, Paint paint) {
        if (path == null)
            path = new Path();
        if (paint == null)
            paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0f);
        paint.setColor(color);
        path.reset();

        // At or above this span the sweep is drawn as whole circles instead of arcs. The outer
        // circle is counter-clockwise and the inner one clockwise, so under the default winding
        // fill rule the inner disc is left unfilled.
        if (Math.abs(endAngle - startAngle) >= 6.282185307179586) {
            path.addCircle(center.x, center.y, outerRadius, Path.Direction.CCW);
            if (innerRadius > 0) {
                path.addCircle(center.x, center.y, innerRadius, Path.Direction.CW);
            }
        } else {
            if (bounds == null)
                bounds = new RectF();

            // Subtracting π/2 moves angle 0 from three o'clock, which Canvas uses, to twelve
            // o'clock.
            final double correctedStartAngle = startAngle - Math.PI / 2;
            final double correctedEndAngle = endAngle - Math.PI / 2;
            bounds.left = center.x - outerRadius;
            bounds.top = center.y - outerRadius;
            bounds.right = center.x + outerRadius;
            bounds.bottom = center.y + outerRadius;

            float x = (float) Math.cos(correctedStartAngle);
            float y = (float) Math.sin(correctedStartAngle);
            path.moveTo(center.x + x * innerRadius, center.y + y * innerRadius);
            // arcTo without forceMoveTo first draws a straight line from the inner start point to
            // the arc's start, which forms the slice's first radial edge.
            path.arcTo(bounds, (float) Math.toDegrees(correctedStartAngle), (float) Math.toDegrees(correctedEndAngle - correctedStartAngle));
            if (innerRadius > 0) {
                bounds.left = center.x - innerRadius;
                bounds.top = center.y - innerRadius;
                bounds.right = center.x + innerRadius;
                bounds.bottom = center.y + innerRadius;
                // Negative sweep runs the inner arc back to the start angle; close then adds the
                // second radial edge.
                path.arcTo(bounds, (float) Math.toDegrees(correctedEndAngle), (float) Math.toDegrees(correctedStartAngle - correctedEndAngle));
            }
        }
        path.close();

        canvas.drawPath(path, paint);
    }

    public static int getPaletteColor(int index) {
        // The index is clamped, so 12 gives PALETTE[8] and -3 gives PALETTE[0]. Dark mode uses a
        // partly transparent alpha byte and light mode uses an opaque one.
        return (DalreTra.isDarkMode() ? 0xd9000000 : 0xff000000) | PieChart.PALETTE[Math.min(PALETTE.length - 1, Math.max(0, index))];
    }

    public ChartAdapter getAdapter() {
        return adapter;
    }

    /**
     * Slice radii are compared as fractions of radius here. A hit on any descendant counts as a
     * hit on this slice, so touch handling always reports the top-level slice.
     */
    private boolean hitTest(Slice slice, float x, float y) {
        final float distance = (float) Math.sqrt((x - center.x) * (x - center.x) + (y - center.y) * (y - center.y));
        final float normalizedDistance = distance / radius;
        if (normalizedDistance >= slice.innerRadius && normalizedDistance <= slice.outerRadius) {
            double a = Math.atan2(y - center.y, x - center.x);
            // atan2 returns angles from three o'clock in the range -π to π. Adding 2.5π and taking
            // the remainder moves zero to twelve o'clock, matching drawArc: a point straight above
            // gives -π/2 → 0, and a point to the right gives 0 → π/2.
            a = (a + Math.PI * 2.5) % (Math.PI * 2);
            if (a >= Math.min(slice.startAngle, slice.endAngle) && a <= Math.max(slice.startAngle, slice.endAngle))
                return true;
        }
        if (slice.items != null) {
            for (Slice child : slice.items) {
                if (hitTest(child, x, y))
                    return true;
            }
        }
        return false;
    }

    protected Slice[] interpolateSlices(Slice[] begin, Slice[] previous, Slice[] end, float progress, float dprogress) {
        return end;
    }

    /**
     * Shrinks the main label 1px at a time until it fits inside the hole. Two tests apply: the
     * diagonal of a box sized fontSize × text width must not exceed the hole's diameter, and the
     * width must leave TEXT_PADDING on each side. drawRadius must already be reduced by
     * drawSliceTree to the smallest inner radius. A null mainLabel is measured and drawn as empty,
     * and topLabel is drawn only when present.
     */
    private void drawCenterText(Canvas canvas) {
        float fontSize = MAIN_TEXT_SIZE;
        // The legend layout starts from a smaller size and switches centerPaint to the regular
        // typeface, which then stays on the paint for later frames.
        if (showLegend) {
            fontSize = ZenUtils.dpToPx(30);
            centerPaint.setTypeface(ZenUtils.loadTypeface("roboto_regular"));
        }
        final String mainLabel = centerText.mainLabel != null ? centerText.mainLabel : "";
        do {
            centerPaint.setTextSize(fontSize);
            centerPaint.getTextBounds(mainLabel, 0, mainLabel.length(), textBounds);
            if ((Math.pow(fontSize, 2) + Math.pow(textBounds.width(), 2) <= Math.pow(drawRadius * 2, 2)) &&
                    (textBounds.width() <= (drawRadius - TEXT_PADDING) * 2))
                break;
        } while ((fontSize -= 1f) >= 0);
        String centerText = mainLabel;
        if (getLayoutDirection() != LAYOUT_DIRECTION_LTR) {
            // A right-to-left mark before the label makes the bidi algorithm treat it as
            // right-to-left text.
            centerText = '\u200f' + centerText;
        }
        // Placing the baseline half the measured text height below the center roughly centers the
        // glyphs vertically.
        canvas.drawText(centerText, center.x, center.y + textBounds.height() / 2, centerPaint);
        // Chord width of the hole at the title's distance from the center, 2·√(r² − d²). The
        // distance uses MAIN_TEXT_SIZE, not the shrunk font size.
        float maxWidth = (float) (Math.sqrt(Math.pow(drawRadius, 2) - Math.pow(TEXT_PADDING + MAIN_TEXT_SIZE / 2f + TITLE_TEXT_SIZE, 2)) * 2);
        if (this.centerText.topLabel != null) {
            CharSequence title = TextUtils.ellipsize(this.centerText.topLabel, titlePaint, maxWidth, TextUtils.TruncateAt.END);
            canvas.drawText(String.valueOf(title), center.x, center.y - MAIN_TEXT_SIZE / 2f - TEXT_PADDING, titlePaint);
        }

        if (this.centerText.bottomLabel != null) {
            maxWidth = (float) (Math.sqrt(Math.pow(drawRadius, 2) - Math.pow(TEXT_PADDING + MAIN_TEXT_SIZE / 2f + SUBTITLE_TEXT_SIZE, 2)) * 2);
            CharSequence subtitle = TextUtils.ellipsize(this.centerText.bottomLabel, subtitlePaint, maxWidth, TextUtils.TruncateAt.END);
            // The subtitle is measured so its baseline can be placed just under the main label.
            subtitlePaint.getTextBounds(String.valueOf(subtitle), 0, String.valueOf(subtitle).length(), textBounds);
            canvas.drawText(String.valueOf(subtitle), center.x, center.y + MAIN_TEXT_SIZE / 2f + TEXT_PADDING + textBounds.height() - (textBounds.height() - SUBTITLE_TEXT_SIZE) / 2, subtitlePaint);
        }
    }

    /**
     * Builds one anti-aliased text paint. In the layout editor preview the custom typeface and
     * size are skipped.
     */
    private TextPaint getPaint() {
        TextPaint textPaint = new TextPaint();
        textPaint.setFlags(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        if (!isInEditMode()) {
            textPaint.setTypeface(ZenUtils.loadTypeface("roboto_regular"));
            textPaint.setTextSize(ZenUtils.dpToPx(16));
        }
        return textPaint;
    }

    /**
     * Children are drawn before their parent, in reverse order, and a null entry ends the child
     * list. The parent is then painted over them.
     */
    private void drawSliceTree(Slice slice, Canvas canvas) {
        if (slice.items != null) {
            for (int i = slice.items.length - 1; i >= 0; --i) {
                final Slice child = slice.items[i];
                if (child == null)
                    break;
                drawSliceTree(child, canvas);
            }
        }

        // Widen non-empty slices a little so adjacent slices overlap without gaps
        double fixedSliceStartAngle = slice.startAngle;
        double fixedSliceEndAngle = slice.endAngle;
        // Each side is widened by 0.005 rad, clamped to the range 0..2π. Spans whose remainder
        // modulo 2π is under 0.01 are left as they are, so a zero-width slice and an exact full
        // circle are not changed.
        if (Math.abs(slice.startAngle - slice.endAngle) % (Math.PI * 2) >= 0.01) {
            fixedSliceStartAngle = Math.max(slice.startAngle - 0.005, 0);
            fixedSliceEndAngle = Math.min(slice.endAngle + 0.005, Math.PI * 2);
        }

        // Radii above 1 are taken as pixels, and radii up to 1 as fractions of radius, with half a
        // pixel of overlap. For example, with radius 200, inner 0.6 gives 119.5 and outer 1 gives
        // min(200.5, 200) = 200.
        float innerRadius = slice.innerRadius > 1 ? slice.innerRadius : Math.max(slice.innerRadius * radius - 0.5f, 0);
        float outerRadius = slice.outerRadius > 1 ? slice.outerRadius : Math.min(slice.outerRadius * radius + 0.5f, radius);

        drawArc(fixedSliceStartAngle, fixedSliceEndAngle, innerRadius, outerRadius, slice.color, canvas, this.center, arcBounds, arcPath, slicePaint);
        // Legends appear only on slices that reach the outer edge and span at least 0.2 rad after
        // widening.
        if (showLegend && slice.legend != null && slice.outerRadius == 1 && (fixedSliceEndAngle - fixedSliceStartAngle >= 0.2)) {
            drawLegend(slice, canvas, fixedSliceStartAngle, fixedSliceEndAngle, outerRadius);
        }
        if (drawRadius > innerRadius)
            drawRadius = innerRadius;
    }

    private void drawLegend(Slice slice, Canvas canvas, double fixedSliceStartAngle, double fixedSliceEndAngle, float outerRadius) {
        // The legend sits on the slice's middle angle, LEGEND_OFFSET outside the outer edge. The
        // π/2 shift matches drawArc's zero at twelve o'clock.
        final double angle = fixedSliceStartAngle + (fixedSliceEndAngle - fixedSliceStartAngle) / 2 - Math.PI / 2;
        PointF startPoint = new PointF(
                center.x + (outerRadius + LEGEND_OFFSET) * (float) Math.cos(angle),
                center.y + (outerRadius + LEGEND_OFFSET) * (float) Math.sin(angle)
        );
        // A block of height size is centered on the anchor point. The tinted icon fills its top
        // 2·LEGEND_ICON_SIZE, and the label's baseline sits 6dp above its bottom.
        int size = LEGEND_ICON_SIZE * 2 + ZenUtils.dpToPx(18);

        Rect rect = new Rect();
        rect.left = (int) startPoint.x - LEGEND_ICON_SIZE;
        rect.top = (int) startPoint.y - (size / 2);
        rect.right = (int) startPoint.x + LEGEND_ICON_SIZE;
        rect.bottom = rect.top + LEGEND_ICON_SIZE * 2;

        slice.legend.icon.setBounds(rect);
        // SRC_IN recolors the icon's opaque pixels with the slice color.
        slice.legend.icon.setColorFilter(slice.color, PorterDuff.Mode.SRC_IN);
        slice.legend.icon.draw(canvas);

        TextPaint paint = new TextPaint();
        paint.setTextSize(ZenUtils.dpToPx(12));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.text_secondary));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(ZenUtils.loadTypeface("roboto_medium"));

        canvas.drawText(slice.legend.label,
                startPoint.x,
                startPoint.y + (size / 2) - ZenUtils.dpToPx(6),
                paint);
    }

    /**
     * A null entry ends the array; later slices are not drawn.
     */
    private void drawSlices(Slice[] slices, Canvas canvas) {
        if (slices != null) {
            for (Slice slice : slices) {
                if (slice == null)
                    break;
                drawSliceTree(slice, canvas);
            }
        }
    }

    @Override
    protected void initCache(AttributeSet attrs, int defStyleAttr) {
        super.initCache(attrs, defStyleAttr);
        slicePaint = getPaint();
        slicePaint.setStrokeWidth(0f);
        slicePaint.setStyle(Paint.Style.FILL);

        titlePaint = getPaint();
        titlePaint.setTextSize(TITLE_TEXT_SIZE);
        titlePaint.setTextAlign(Paint.Align.CENTER);

        centerPaint = getPaint();
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(MAIN_TEXT_SIZE);

        subtitlePaint = getPaint();
        subtitlePaint.setTextSize(SUBTITLE_TEXT_SIZE);
        subtitlePaint.setTextAlign(Paint.Align.CENTER);

        // In the layout editor preview the resource color and typeface lookups are skipped, so the
        // paints keep their defaults.
        if (!isInEditMode()) {
            int color = ZenUtils.getResourceColor(R.color.text_primary);
            centerPaint.setTypeface(ZenUtils.loadTypeface("roboto_light"));
            centerPaint.setColor(color);
            titlePaint.setColor(color);
            subtitlePaint.setColor(color);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawRadius = this.radius;

        // With no slice data only the center text is drawn, and no cache is built.
        if (targetSlices == null && previousSlices == null) {
            if (centerText != null) {
                drawCenterText(canvas);
            }
            return;
        }

        float progress;
        if (animation == null) {
            progress = 1;
        } else {
            long time = AnimationUtils.currentAnimationTimeMillis();
            // slices is null only right after onToggled, so the animation clock restarts on the
            // first frame for new data.
            if (slices == null) {
                animationStartTime = time;
                animationProgress = -1;
            }
            // The raw progress runs through the interpolator and is clamped to 0..1. Taking the
            // max with the last frame's progress keeps progress from going backwards.
            progress = (time - animationStartTime) / animation.durationMillis;
            progress = progress < 1
                    ? Math.min(1, Math.max(0, animation.interpolator.getInterpolation(progress)))
                    : 1;
            progress = Math.max(animationProgress, progress);
            if (progress == 1) {
                animation = null;
            }
        }

        // If nothing has moved since the last frame, the cached bitmap is reused when one is
        // available.
        if (progress == animationProgress && drawCachedBitmap(canvas)) {
            return;
        }

        if (progress == 0) {
            slices = previousSlices;
        } else if (progress == 1) {
            slices = targetSlices;
        } else {
            if (slices == null || animationProgress != progress) {
                // Only a set that was produced by an earlier interpolation is passed as the
                // starting point. The previous or target arrays themselves are passed as null.
                final Slice[] start = slices == null || slices == previousSlices || slices == targetSlices ? null : slices;
                slices = interpolateSlices(start, previousSlices, targetSlices, progress, progress - animationProgress);
            }
        }
        drawSlices(slices, canvas);
        if (centerText != null) {
            drawCenterText(canvas);
        }
        // Recorded after drawing so the next frame can detect whether progress changed.
        animationProgress = progress;

        // Only the final frame is cached; frames in the middle of an animation are always redrawn.
        if (progress == 1) {
            buildCache();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Center in the view's own coordinates: half its width and height.
        float x = Math.abs(l - r) / 2f;
        float y = Math.abs(t - b) / 2f;
        if (center.x != x || center.y != y) {
            center.x = x;
            center.y = y;

            invalidateCache();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int MIN_SIZE = 100;

        int width;
        int maxWidth;
        int height;
        int maxHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        maxHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // Fills the exact dimension and otherwise tends toward a square. For example, width
        // EXACTLY 300 with height AT_MOST 500 gives 300×300, and both UNSPECIFIED gives 100×100.
        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = maxWidth;
            if (heightMode == MeasureSpec.EXACTLY) {
                height = maxHeight;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(maxWidth, maxHeight);
            } else {
                height = maxWidth;
            }
        } else if (widthMode == MeasureSpec.AT_MOST) {
            if (heightMode == MeasureSpec.EXACTLY) {
                width = Math.min(maxWidth, maxHeight);
                height = maxHeight;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                width = Math.min(maxWidth, maxHeight);
                height = width;
            } else {
                width = maxWidth;
                height = width;
            }
        } else {
            if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
                width = height = maxHeight;
            } else {
                height = MIN_SIZE;
                width = MIN_SIZE;
            }
        }

        float radius = Math.min(width, height) / 2f;
        // The legend needs room around the ring, so the radius shrinks and the height is reset.
        // For example, a width of 400 gives radius 200 / 2.5 = 80 and a height of 160px plus
        // 108dp.
        if (showLegend) {
            radius /= 2.5;
            height = (int) radius * 2 + ZenUtils.dpToPx(108);
        }

        if (this.radius != radius) {
            this.radius = radius;
            invalidateCache();
        }

        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the click listener is called from here on ACTION_UP rather
        // than by the base class.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                final float x = event.getX();
                final float y = event.getY();

                // ACTION_UP reaches slice matching only when ACTION_DOWN recorded a slice id, so
                // this.pressedSlice is non-null in the equals call below.
                if (event.getAction() != MotionEvent.ACTION_UP || pressedSlice != null) {
                    // Presses outside the circle, or with no slices, fall through to the plain
                    // click path.
                    if (targetSlices != null && !((x - center.x) * (x - center.x) + (y - center.y) * (y - center.y) > radius * radius)) {
                        Slice pressedSlice = null;
                        for (Slice child : targetSlices) {
                            if (hitTest(child, x, y)) {
                                pressedSlice = child;
                                break;
                            }
                        }
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            this.pressedSlice = pressedSlice != null ? pressedSlice.id : null;
                            return true;
                        }
                        // The slice listener fires only when press and release land on the same
                        // slice id. A release on another slice or on a gap just clears the press.
                        if (this.pressedSlice.equals(pressedSlice == null ? null : pressedSlice.id)) {
                            if (onSliceClickListener != null) {
                                onSliceClickListener.onSliceClick(this, pressedSlice);
                            }
                        }
                        this.pressedSlice = null;
                        return true;
                    }
                }

                // Reached on a press or release outside the circle, or on a release whose press
                // hit no slice; a release here is reported as an ordinary click.
                this.pressedSlice = null;
                if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                    clickListener.onClick(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                this.pressedSlice = null;
                break;
        }
        return true;
    }

    /**
     * Moves this view from the old adapter's observer set to the new one's; passing the current
     * adapter again does nothing.
     */
    public void setAdapter(ChartAdapter adapter) {
        if (this.adapter == adapter)
            return;
        if (this.adapter != null)
            this.adapter.observers.remove(this);
        this.adapter = adapter;
        if (this.adapter != null)
            this.adapter.observers.add(this);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
        super.setOnClickListener(listener);
    }

    public void setOnItemClickListener(OnSliceClickListener listener) {
        onSliceClickListener = listener;
    }

    public void setShowLegend(Boolean showLegend) {
        this.showLegend = showLegend;
    }

    /**
     * Ignored while the adapter is locked. Otherwise the current frame becomes the previous set
     * and fresh data is fetched.
     */
    @Override
    public void onToggled(boolean toOn) {
        if (this.adapter != null && this.adapter.locked)
            return;
        if (slices != null)
            previousSlices = slices;
        slices = null;
        if (adapter != null) {
            targetSlices = adapter.createSlices(this);
            centerText = adapter.createCenterText(this);
            // A CenterText whose labels are all empty is dropped, so onDraw skips drawCenterText.
            if (centerText != null && ZenUtils.nullIfEmpty(centerText.topLabel) == null &&
                    ZenUtils.nullIfEmpty(centerText.mainLabel) == null &&
                    ZenUtils.nullIfEmpty(centerText.bottomLabel) == null) {
                centerText = null;
            }
            // An empty array is treated like no data, so onDraw takes the center-text-only path.
            if (targetSlices != null && targetSlices.length == 0) {
                targetSlices = null;
            }
        } else {
            targetSlices = null;
            centerText = null;
        }
        // animationProgress of -1 never equals a computed progress, so the next onDraw redraws
        // instead of reusing the cache that was just invalidated.
        animation = null;
        animationProgress = -1;
        invalidateCache();
        invalidate();
    }

    public abstract static class ChartAdapter {

        /**
         * Views registered through setAdapter; a view is removed again when it switches to another
         * adapter.
         */
        private HashSet observers = new HashSet();
        /**
         * While true, onToggled on registered views returns without fetching data.
         */
        private boolean locked = false;

        public abstract Slice[] createSlices(PieChart pieChart);

        public abstract CenterText createCenterText(PieChart pieChart);
    }

    public abstract static class AnimationState {
        private long durationMillis;
        private Interpolator interpolator;
    }

    /**
     * Angles are radians clockwise from twelve o'clock. Radii up to 1 are fractions of the chart
     * radius, and above 1 are pixels when drawn. The id is compared with equals to match a press
     * with its release.
     */
    public static class Slice {
        public double startAngle;
        public double endAngle;
        public float innerRadius;
        public float outerRadius;
        public int color;
        public Slice[] items;
        public Slice.SliceLegend legend;
        public Object id;

        public Slice() {
        }

        public Slice(double startAngle, double endAngle, float innerRadius, float outerRadius, int color, Slice[] items) {
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            this.innerRadius = innerRadius;
            this.outerRadius = outerRadius;
            this.color = color;
            this.items = items;
        }

        public static class SliceLegend {
            public final Drawable icon;
            public final String label;

            public SliceLegend(String iconName, String label) {
                this.icon = loadIcon(iconName);
                this.label = label;
            }

            /**
             * Falls back to the uncategorized vector icon when Tag has no resource for the name.
             */
            private Drawable loadIcon(String tagIcon) {
                Integer iconResource = Tag.getIconResId(tagIcon);
                Context context = DalreTra.getAppContext();
                return iconResource == null
                        ? VectorDrawableCompat.create(context.getResources(), R.drawable.ic_uncategorized, context.getTheme())
                        : ContextCompat.getDrawable(context, iconResource);
            }
        }

    }

    /**
     * The main label shrinks to fit the hole; the top and bottom labels are cut with an ellipsis
     * to the width of the hole.
     */
    public static class CenterText {
        public String topLabel;
        public String mainLabel;
        public String bottomLabel;
    }

    public interface OnSliceClickListener {
        /**
         * Receives the top-level slice from the target set, never a nested child.
         */
        void onSliceClick(PieChart chart, Slice item);
    }
}
