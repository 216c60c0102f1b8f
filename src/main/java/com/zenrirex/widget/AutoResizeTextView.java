package com.zenrirex.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenrirex.rblibv2.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Text view that picks the text size that fits its laid-out box. A view with followers acts as
 * leader: it finds one size that fits itself and every follower, then applies that size to all of
 * them.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private boolean allCaps;

    private boolean allowGrow;

    private boolean allowShrink;

    private float currentTextSize;

    private float globalMaxTextSize;

    private float globalMinTextSize;

    private float initialTextSize;

    private int lineCount;

    private boolean includeFontPadding;

    private float lineSpacingExtra;

    private float lineSpacingMultiplier;

    /**
     * Offsets just after each whitespace character. A multi-line layout counts as fitting only if
     * every line starts at one of these, so no word is split across lines.
     */
    private ArrayList<Integer> lineBreakOffsets;

    private boolean fitsInLines;

    private boolean needsRelayout;

    private float originalTextSize;

    /**
     * Null means no per-view limit, so the global bounds apply instead.
     */
    private Float maxTextSize;

    private Integer maxLines;

    private Float minTextSize;

    private float minAllowedSize;

    private float textSizeStep;

    private int textHeight;

    private float textWidth;

    // Views that take their text size from this one
    private ArrayList<WeakReference<AutoResizeTextView>> followers;

    // View whose text size this one follows
    private WeakReference<AutoResizeTextView> leader;

    /**
     * Text to be sized
     */
    private CharSequence text;

    /**
     * Available width
     */
    private Integer availableWidth;

    /**
     * Set by resizeText from onLayout and cleared once a size is applied. Null means no box is
     * pending.
     */
    private Integer availableHeight;

    private OnResizeListener onResizeListener;

    public interface OnResizeListener
    {
        void onResize(AutoResizeTextView view, float oldSize, float newSize);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        readAttributes(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        // Assign default values
        globalMinTextSize = 5.0f;
        // All sizes here are pixels, matching getTextSize() and the COMPLEX_UNIT_PX used when
        // sizes are applied.
        globalMaxTextSize = 1000.0f;
        needsRelayout = false;
        maxTextSize = null;
        minTextSize = null;
        // The spacing and font padding the view was inflated with, so resizes measure and keep them.
        lineSpacingMultiplier = getLineSpacingMultiplier();
        lineSpacingExtra = getLineSpacingExtra();
        includeFontPadding = getIncludeFontPadding();
        allowGrow = true;
        allowShrink = true;
        initialTextSize = 25.0f;
        // Growth step. Starting at 25 the search tries 25, 45, 65 and so on, and stops at the
        // first size that overflows the height or reaches the global max.
        textSizeStep = 20.0f;

        readAttributes(context, attrs);
    }

    /**
     * Compute the starting text size and the smallest size the text may shrink to
     */
    private void computeTextSize()
    {
        // COMPUTE INITIAL/"BETTER" TEXT SIZE IF AUTO
        // RESIZE
        if (!allowGrow) {
            // Without growth the search starts from the size the app set.
            currentTextSize = originalTextSize;
        } else {
            // A max below the starting size caps the start directly and skips the search.
            if ( (maxTextSize != null) && (maxTextSize < initialTextSize) ) {
                currentTextSize = maxTextSize;
            } else {
                currentTextSize = initialTextSize;

                boolean textHasntExceededLimits;

                do {
                    layoutText(text, getPaint(), availableWidth,
                            currentTextSize);

                    // Only height is checked while growing. Width is fixed by wrapping at
                    // availableWidth, so larger text just adds lines. The shrink loop in
                    // resizeText then checks width, line count and word breaks.
                    if ( (textHeight <= availableHeight) && (currentTextSize < globalMaxTextSize) ) {
                        currentTextSize += textSizeStep;
                        textHasntExceededLimits = true;
                    } else
                        textHasntExceededLimits = false;

                    // Capped at maxTextSize, and the search ends there.
                    if ((maxTextSize != null) && (maxTextSize < currentTextSize)) {
                        currentTextSize = maxTextSize;

                        break;
                    }
                } while (textHasntExceededLimits);
            }
        }

        // minAllowedSize is the floor of the shrink loop. Without shrinking it is the app's own
        // size.
        if (!allowShrink) {
            minAllowedSize = originalTextSize;
        } else {
            if (minTextSize == null) {
                minAllowedSize = globalMinTextSize;
            } else {
                // A per-view min below the global min is raised to the global min.
                minAllowedSize = Math.max(minTextSize, globalMinTextSize);
            }
        }

        // If the start equals the floor, the shrink loop in resizeText does not run.
        if (currentTextSize < minAllowedSize) {
            currentTextSize = minAllowedSize;
        }
    }

    /**
     * True when the last layoutText result overflows the box, exceeds maxLines, or starts a line
     * somewhere other than a whitespace offset.
     */
    private boolean doesNotFit() {
        return textHeight > availableHeight || textWidth > availableWidth || (maxLines != null && lineCount > maxLines) || !fitsInLines;
    }

    @SuppressLint("ObsoleteSdkInt")
    private void readAttributes(Context context, AttributeSet attrs)
    {
        if (attrs != null)
        {
            // Read max lines, defaulting to 1
            setMaxLines(attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLines", 1));

            // Set textAllCaps variable
            setAllCaps(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "textAllCaps", false));

            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeTextView);

            allowGrow = styledAttrs.getBoolean(R.styleable.AutoResizeTextView_allowGrow, true);
            allowShrink = styledAttrs.getBoolean(R.styleable.AutoResizeTextView_allowShrink, true);

            styledAttrs.recycle();
        }

        // STORE ORIGINAL TEXT SIZE
        originalTextSize = getTextSize();
    }

    /**
     * Measures the text at textSize without changing the view. Results go into textHeight,
     * textWidth, lineCount and fitsInLines.
     */
    @SuppressLint("RtlHardcoded")
    private void layoutText(CharSequence text, TextPaint origPaint,
            int labelWidth, float textSize)
    {
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

        // GET ALIGNMENT TO USE
        // FROM INPUT GRAVITY
        switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK)
        {
            case Gravity.LEFT:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;

            case Gravity.CENTER_HORIZONTAL:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;

            case Gravity.RIGHT:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }

        // USE ANDROID'S STATICLAYOUT
        StaticLayout staticLayout;

        // A copy, so the trial size never changes the view's own paint.
        TextPaint paint = new TextPaint(origPaint);

        paint.setTextSize(textSize);

        staticLayout = new StaticLayout(text, paint, labelWidth,
                alignment, lineSpacingMultiplier, lineSpacingExtra, includeFontPadding);

        // SET LAYOUT VARIOUS HEIGHTS/SIZES
        textHeight = staticLayout.getHeight();
        textWidth = staticLayout.getWidth();
        lineCount = staticLayout.getLineCount();

        // For one line the real line width is used, because getWidth() is just labelWidth. If that
        // call throws, the layout width is used instead.
        if (lineCount == 1) {
            try {
                textWidth = staticLayout.getLineWidth(0);
            } catch (Exception e) {
                textWidth = staticLayout.getWidth();
            }

            fitsInLines = true;
        } else {
            textWidth = staticLayout.getWidth();

            // A layout cannot have more lines than break offsets plus one. Each later line must
            // also start at a whitespace offset, otherwise a word was split.
            fitsInLines = lineCount <= (lineBreakOffsets.size() + 1);

            if (lineCount <= (lineBreakOffsets.size() + 1))
                for (int i=1; i < lineCount; i++)
                    if (!lineBreakOffsets.contains(staticLayout.getLineStart(i)))
                        fitsInLines = false;
        }
    }

    /**
     * A follower drops its own followers. Its resizes are forwarded to the leader.
     */
    private void setLeader(AutoResizeTextView leader) {
        this.leader = new WeakReference<>(leader);
        followers = null;
    }

    /**
     * Reset the text to the original size
     */
    public void resetTextSize()
    {
        if (originalTextSize > 0.0f)
        {
            setTextSizeInternal(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }
    }

    /**
     * Resize the text size with specified width and height
     */
    public void resizeText(int width, int height)
    {
        // Resize text using this width/height
        this.availableWidth = width;
        this.availableHeight = height;

        // Followers never size themselves. They mark the leader for relayout and rerun its resize
        // with the leader's pending box. Their own box stays stored for the leader's loop.
        if (leader != null && leader.get() != null) { // PASS ONTO LEADER
            AutoResizeTextView leaderView = leader.get();

            if (leaderView != null) {
                leaderView.needsRelayout = true;
                leaderView.invalidate();
                leaderView.requestLayout();

                if (leaderView.availableWidth != null && leaderView.availableHeight != null)
                    leaderView.resizeText(leaderView.availableWidth, leaderView.availableHeight);

                return;
            }
        }

        text = getText();

        // With empty text, a non-positive box or no base size, the current size is left as is.
        if ((text == null) || (text.length() == 0)
                || (availableHeight <= 0)
                || (availableWidth <= 0) || (originalTextSize == 0))
            return;
        else { // THIS STUFF ONLY SHOWS UP IN THE LEADER
            // FIX WHAT I HAVE COME TO CALL THE "SPACE BUG"
            if (text.charAt(text.length() - 1) == ' ')
                text = text.subSequence(0, text.length() - 1).toString() + "-";

            // GENERATE LINE BREAK OFFSETS
            lineBreakOffsets = new ArrayList<Integer>();

            // Stops before the last character, so no offset equals the text length. For example,
            // "ab cd" gives [3].
            for (int i = 0; i < text.length() - 1; i++) {
                char c = text.charAt(i);

                if ((c == '\n') || (Character.isWhitespace(c)))
                    lineBreakOffsets.add(i + 1);
            }

            if (allCaps)
                text = text.toString().toUpperCase();

            if (getTransformationMethod() != null)
                text = getTransformationMethod().getTransformation(text, this);
        }

        if ( (!allowShrink) && (!allowGrow) )
            return;

        boolean hasFollowers = (followers != null && followers.size() > 0);

        // Strong references are held for this pass. Followers whose references were cleared are
        // skipped.
        ArrayList<AutoResizeTextView> followersHeld = null;

        if (hasFollowers)
            followersHeld = new ArrayList<AutoResizeTextView>(followers.size());

        if (hasFollowers)
            for (WeakReference<AutoResizeTextView> follower_wr : followers) {
                AutoResizeTextView follower = follower_wr.get();

                if (follower == null)
                    continue;
                else
                    followersHeld.add(follower);

                // If a follower has no box yet, this pass ends with no size applied. The follower's
                // own layout later calls back through resizeText. A follower with nothing to fit is
                // left out of this pass.
                if (follower.availableWidth == null || follower.availableHeight == null)
                    return;

                follower.text = follower.getText();

                if ((follower.text == null) || (follower.text.length() == 0)
                        || (follower.availableHeight <= 0)
                        || (follower.availableWidth <= 0) || (follower.originalTextSize == 0)) {
                    followersHeld.remove(follower);
                    continue;
                }
                else { // THIS STUFF ONLY SHOWS UP IN THE LEADER
                    // GENERATE LINE BREAK OFFSETS
                    follower.lineBreakOffsets = new ArrayList<Integer>();

                    for (int i = 0; i < follower.text.length() - 1; i++) {
                        char c = follower.text.charAt(i);

                        if ((c == '\n') || (Character.isWhitespace(c)))
                            follower.lineBreakOffsets.add(i + 1);
                    }

                    if (follower.allCaps)
                        follower.text = follower.text.toString().toUpperCase();

                    if (follower.getTransformationMethod() != null)
                        follower.text = follower.getTransformationMethod().getTransformation(follower.text, follower);
                }

                // COMPUTE INITIAL/"BETTER" TEXT SIZE IF AUTO
                // RESIZE
                follower.computeTextSize();
            }

        // COMPUTE INITIAL/"BETTER" TEXT SIZE IF AUTO
        // RESIZE
        currentTextSize = getPaint().getTextSize();
        computeTextSize();

        // textSize walks down 1px at a time, while currentTextSize keeps the start. For a start of
        // 65 and a floor of 5 it tries 65, 64, 63 and so on until everything fits or the floor is
        // hit.
        float textSize = currentTextSize;

        /**
         * This is where the loop starts which decreases the size
         */
        textLoop:
        while (currentTextSize != minAllowedSize) {
            // SETUP TEXT FOR RESIZE
            layoutText(text, getPaint(), availableWidth, textSize);

            // At or below the floor the text counts as fitting, which ends the loop even if it
            // still overflows.
            boolean textTooLarge = textSize > minAllowedSize && doesNotFit();

            if (hasFollowers)
                for (AutoResizeTextView follower : followersHeld) {
                    follower.layoutText(follower.text, follower.getPaint(), follower.availableWidth, textSize);

                    boolean followerTooLarge = follower.doesNotFit();

                    // Any view that overflows keeps the shared size shrinking. At or below a
                    // follower's floor, that follower's check clears the flag.
                    textTooLarge = textSize > follower.minAllowedSize && (textTooLarge || followerTooLarge);
                }

            // IF TEXT IS TOO LARGE, THEN FORCE A RE-LAYOUT
            // AT A SMALLER SIZE
            if (textTooLarge)
                textSize -= 1.0f;

            // DETERMINE SHOULD WE CONTINUE
            // TO SHRINK THE TEXT SIZE? THIS
            // IS TO PREVENT ENDLESS ANDROID
            // DRAWING
            if (!textTooLarge)
                break textLoop;
        }

        // SET TRUE TEXT SIZE
        applyFittedTextSize(textSize);
        setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

        needsRelayout = false;
        // After this, a follower forwarding to this leader does nothing until the leader's next
        // onLayout sets a box again. The followers keep their boxes for the leader's next pass.
        this.availableWidth = null;
        this.availableHeight = null;
        text = null;

        if (hasFollowers)
            for (AutoResizeTextView follower : followersHeld) {
                // Every follower gets exactly the leader's pixel size.
                follower.applyFittedTextSize(textSize);
                follower.setLineSpacing(follower.lineSpacingExtra, follower.lineSpacingMultiplier);
                follower.needsRelayout = false;
                follower.text = null;
            }
    }

    /**
     * Get the value of max text size
     */
    public float getMaxTextSize()
    {
        // The per-view limit if one is set, otherwise the global one.
        if (maxTextSize == null)
            return globalMaxTextSize;
        else
            return maxTextSize;
    }

    /**
     * Get the value of min text size
     */
    public float getMinTextSize()
    {
        if (minTextSize == null)
            return globalMinTextSize;
        else
            return minTextSize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // Resizes before super.onLayout. The size change requests another layout, which does not
        // refit, because changed is false and needsRelayout has been cleared.
        if (changed || needsRelayout) {
            // Notify the text view width and height were
            // changed and resize the text to fit the new
            // size
            int widthLimit = (right - left) - getCompoundPaddingLeft()
                    - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom()
                    - getCompoundPaddingTop();

            resizeText(widthLimit, heightLimit);
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only sets the flag. The resize itself happens in onLayout.
        if (w != oldw || h != oldh) {
            // If the text view size changed, signal so in
            // onLayout method
            needsRelayout = true;
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
            final int before, final int after) {
        // New text drops the fitted size and is refitted on the next layout pass.
        needsRelayout = true;
        resetTextSize();
        requestLayout();
    }

    @Override
    @SuppressLint("ObsoleteSdkInt")
    @TargetApi(14)
    public void setAllCaps(boolean allCaps)
    {
        super.setAllCaps(allCaps);
        // Tracked so resizeText uppercases the measured text too.
        this.allCaps = allCaps;
    }

    /**
     * Each follower gets this view as its leader, and only weak references are kept. Former
     * followers size themselves again.
     */
    public void setFollowers(ArrayList<AutoResizeTextView> followers)
    {
        if (this.followers != null)
            for (WeakReference<AutoResizeTextView> former : this.followers)
                if (former.get() != null)
                    former.get().leader = null;

        if (followers == null) {
            this.followers = null;
            return;
        }

        this.followers = new ArrayList<WeakReference<AutoResizeTextView>>(followers.size());

        for (AutoResizeTextView follower : followers) {
            follower.setLeader(this);
            this.followers.add(new WeakReference<AutoResizeTextView>(follower));
        }
    }

    @Override
    public void setIncludeFontPadding(boolean includeFontPadding)
    {
        super.setIncludeFontPadding(includeFontPadding);

        // Cached so layoutText measures with the same settings the view draws with.
        this.includeFontPadding = includeFontPadding;
    }

    @Override
    public void setLineSpacing(float add, float mult)
    {
        super.setLineSpacing(add, mult);

        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    @Override
    public void setMaxLines(int maxLines)
    {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }

    /**
     * Set the value of max text size
     */
    public void setMaxTextSize(float maxTextSize)
    {
        // Takes effect at the next resize. onLayout refits only when the bounds changed or
        // needsRelayout is set.
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Set the value of min text size
     */
    public void setMinTextSize(float minTextSize)
    {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    public void setOnResizeListener(OnResizeListener onResizeListener)
    {
        this.onResizeListener = onResizeListener;
    }

    @Override
    public void setTextSize(float size)
    {
        super.setTextSize(size);
        // Public setters record the new base size. Fitted sizes go through setTextSizeInternal and
        // never overwrite it.
        originalTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size)
    {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }

    public void setAllowGrow(boolean allowGrow)
    {
        this.allowGrow = allowGrow;
    }

    public void setGlobalMaxTextSize(int globalMaxTextSize)
    {
        // Values below 1 are raised to 1.
        this.globalMaxTextSize = globalMaxTextSize > 0 ? globalMaxTextSize : 1;
    }

    public void setGlobalMinTextSize(int globalMinTextSize)
    {
        this.globalMinTextSize = globalMinTextSize > 0 ? globalMinTextSize : 1;
    }

    /**
     * Null clears the followers.
     */
    public void setFollowers(AutoResizeTextView follower) {
        if (follower == null) {
            setFollowers((ArrayList<AutoResizeTextView>) null);
            return;
        }

        ArrayList<AutoResizeTextView> followers = new ArrayList<AutoResizeTextView>(1);

        followers.add(follower);

        setFollowers(followers);
    }

    /**
     * Actual call to set the text size
     */
    private void setTextSizeInternal(int unit, float size)
    {
        // Skips the overridden setters, so originalTextSize keeps the base size.
        super.setTextSize(unit, size);
    }

    private void applyFittedTextSize(float size)
    {
        float oldSize = getTextSize();
        setTextSizeInternal(TypedValue.COMPLEX_UNIT_PX, size);
        if (onResizeListener != null)
            onResizeListener.onResize(this, oldSize, size);
    }

    public void setAllowShrink(boolean allowShrink)
    {
        this.allowShrink = allowShrink;
    }
}
