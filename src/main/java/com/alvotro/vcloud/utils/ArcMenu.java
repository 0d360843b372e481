/*
 * An arc menu ViewGroup. Child 0 is pinned to the chosen corner, and the other children are placed
 * on a quarter circle of radius mRadius around that corner. onFinishInflate hides the items and
 * wires the clicks, and onLayout puts each item at its open place. toggleMenu then uses view
 * animations, which move only where an item is drawn, to slide it between the corner and that
 * place. mCurrentStatus is the one shared state: toggleMenu and an item click both flip it through
 * changeStatus, and the animation end handlers read it.
 */
package com.alvotro.vcloud.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.alvotro.vcloud.R;

/**
 * 弧形菜单: the first child is the main button, every other child is a menu item laid out on a
 * quarter circle of the given radius around the corner named by "position". A click on the main
 * button (onClick) opens or closes the menu; a click on an item reports it to the
 * OnMenuItemClickListener and closes the menu.
 */
public class ArcMenu extends ViewGroup implements View.OnClickListener {

    /**
     * Corner codes as read from the position attribute. Only 1, 2 and 3 trigger the bottom and
     * right offsets in layout, so any other value is laid out like left-top.
     */
    private static final int POS_LEFT_TOP = 0;
    private static final int POS_LEFT_BOTTOM = 1;
    private static final int POS_RIGHT_TOP = 2;
    private static final int POS_RIGHT_BOTTOM = 3;

    public enum Status {
        OPEN, CLOSE
    }

    private int mPosition = POS_RIGHT_BOTTOM;
    /**
     * Arc radius in pixels. The default is 100dp scaled for screen density, e.g. 300 px at density
     * 3.0, unless the radius attribute overrides it.
     */
    private int mRadius;
    /**
     * Starts CLOSE, which matches the items being hidden in onFinishInflate.
     */
    private Status mCurrentStatus = Status.CLOSE;
    private View mCButton;
    private OnMenuItemClickListener mMenuItemClickListener;

    public interface OnMenuItemClickListener {
        void onClick(View view, int pos);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.mMenuItemClickListener = listener;
    }

    public ArcMenu(Context context) {
        this(context, null);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The dp default is computed first so it can serve as the fallback for getDimension below.
        mRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                getResources().getDisplayMetrics());
        // All values are read before recycle hands the TypedArray back.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcMenu, defStyle, 0);
        mPosition = a.getInt(R.styleable.ArcMenu_position, POS_RIGHT_BOTTOM);
        mRadius = (int) a.getDimension(R.styleable.ArcMenu_radius, mRadius);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The main button toggles the menu; a host may set its own listener on it afterwards and
        // forward the click to onClick.
        mCButton = getChildAt(0);
        // A menu with no children leaves mCButton null, and layoutCButton and onClick check for
        // that.
        if (mCButton != null) {
            mCButton.setOnClickListener(this);
        }
        int count = getChildCount();
        // Items start at child index 1. The listener gets that child index (1 for the first item),
        // while menuItemAnim takes the 0-based item index pos - 1.
        for (int i = 1; i < count; i++) {
            final View child = getChildAt(i);
            final int pos = i;
            // Items stay GONE until the first toggle makes them visible.
            child.setVisibility(View.GONE);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onClick(child, pos);
                    }
                    // Unlike toggleMenu, this path never sets items GONE. They stay VISIBLE, held
                    // at zero alpha by fillAfter, and are no longer clickable, while changeStatus
                    // marks the menu closed.
                    menuItemAnim(pos - 1);
                    changeStatus();
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child is measured with the parent's specs so its size is ready for onLayout.
            // The group's own size comes from super.
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutCButton();
        int count = getChildCount();
        for (int i = 0; i < count - 1; i++) {
            View child = getChildAt(i + 1);
            // Items are spread evenly over 90 degrees; a single item sits on the first axis.
            double angle = count > 2 ? Math.PI / 2 / (count - 2) * i : 0;
            // Sine gives the horizontal offset and cosine the vertical one, so item 0 (angle 0)
            // sits a radius away along the vertical edge. E.g. 3 items and radius 300 give angles
            // 0, 45 and 90 degrees, and offsets (0,300), (212,212) and (300,0).
            int cl = (int) (mRadius * Math.sin(angle));
            int ct = (int) (mRadius * Math.cos(angle));
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            // Offsets are measured from the chosen corner. For a bottom corner ct becomes a top
            // edge counted up from the bottom, and for a right corner cl becomes a left edge
            // counted in from the right, each minus the child's size so the item stays inside the
            // group.
            if (mPosition == POS_LEFT_BOTTOM || mPosition == POS_RIGHT_BOTTOM) {
                ct = getMeasuredHeight() - cHeight - ct;
            }
            if (mPosition == POS_RIGHT_TOP || mPosition == POS_RIGHT_BOTTOM) {
                cl = getMeasuredWidth() - cWidth - cl;
            }
            // Items always get their open position. The closed look comes only from the translate
            // animations and from GONE.
            child.layout(cl, ct, cl + cWidth, ct + cHeight);
        }
    }

    /**
     * Pins the main button flush into the chosen corner at its measured size.
     */
    private void layoutCButton() {
        if (mCButton == null) {
            return;
        }
        int l = 0;
        int t = 0;
        int width = mCButton.getMeasuredWidth();
        int height = mCButton.getMeasuredHeight();
        if (mPosition == POS_LEFT_BOTTOM || mPosition == POS_RIGHT_BOTTOM) {
            t = getMeasuredHeight() - height;
        }
        if (mPosition == POS_RIGHT_TOP || mPosition == POS_RIGHT_BOTTOM) {
            l = getMeasuredWidth() - width;
        }
        mCButton.layout(l, t, l + width, t + height);
    }

    @Override
    public void onClick(View v) {
        if (mCButton == null) {
            return;
        }
        // A full 360 degree turn held by fillAfter ends where it began, so the button looks
        // unchanged after each click.
        rotateCButton(mCButton, 0f, 360f, 300);
        toggleMenu(300);
    }

    public boolean isOpen() {
        return mCurrentStatus == Status.OPEN;
    }

    private void rotateCButton(View v, float start, float end, int duration) {
        RotateAnimation anim = new RotateAnimation(start, end, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }

    /**
     * Opens or closes the menu: each item slides between the main button and its place on the
     * arc, spinning while it moves.
     */
    public void toggleMenu(int duration) {
        int count = getChildCount();
        for (int i = 0; i < count - 1; i++) {
            final View childView = getChildAt(i + 1);
            childView.setVisibility(View.VISIBLE);

            // Same angle and offsets as onLayout, so each slide runs exactly between the item's
            // laid-out place and the corner.
            double angle = count > 2 ? Math.PI / 2 / (count - 2) * i : 0;
            int cl = (int) (mRadius * Math.sin(angle));
            int ct = (int) (mRadius * Math.cos(angle));
            // The signs point the offset back toward the corner: a right or bottom corner shifts
            // by +cl or +ct, and a left or top corner by the negative.
            int xflag = (mPosition == POS_LEFT_TOP || mPosition == POS_LEFT_BOTTOM) ? -1 : 1;
            int yflag = (mPosition == POS_LEFT_TOP || mPosition == POS_RIGHT_TOP) ? -1 : 1;

            AnimationSet animset = new AnimationSet(true);
            Animation tranAnim;
            // On opening, the item starts shifted onto the corner, slides out to its place and
            // becomes clickable. On closing, it slides from its place back onto the corner and
            // stops taking clicks.
            if (mCurrentStatus == Status.CLOSE) {
                tranAnim = new TranslateAnimation(xflag * cl, 0, yflag * ct, 0);
                childView.setClickable(true);
                childView.setFocusable(true);
            } else {
                tranAnim = new TranslateAnimation(0, xflag * cl, 0, yflag * ct);
                childView.setClickable(false);
                childView.setFocusable(false);
            }
            tranAnim.setFillAfter(true);
            tranAnim.setDuration(duration);
            // Each item starts a little later. E.g. with 4 children the integer division gives
            // offsets of 0, 25 and 50 ms.
            tranAnim.setStartOffset((i * 100) / count);
            tranAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Runs after the changeStatus at the end of toggleMenu, so CLOSE here means
                    // this toggle was a close and the item can go GONE.
                    if (mCurrentStatus == Status.CLOSE) {
                        childView.setVisibility(View.GONE);
                    }
                }
            });
            // Two full turns while moving, timed with the slide. The set was built with true, so
            // the two animations share one interpolator.
            RotateAnimation rotateAnim = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(duration);
            rotateAnim.setFillAfter(true);

            animset.addAnimation(rotateAnim);
            animset.addAnimation(tranAnim);
            childView.startAnimation(animset);
        }
        // Status flips at once, before the animations run, so isOpen reports the new state right
        // away and the next call reverses direction.
        changeStatus();
    }

    /**
     * The clicked item grows and fades, the others shrink and fade.
     */
    private void menuItemAnim(int pos) {
        for (int i = 0; i < getChildCount() - 1; i++) {
            View childView = getChildAt(i + 1);
            if (i == pos) {
                // The clicked item grows to four times its size and the others shrink to nothing,
                // all fading out over 300 ms.
                childView.startAnimation(scaleAndFadeAnim(4.0f, 300));
            } else {
                childView.startAnimation(scaleAndFadeAnim(0.0f, 300));
            }
            childView.setClickable(false);
            childView.setFocusable(false);
        }
    }

    /** Scales the item to the given factor around its centre while it fades out. */
    private Animation scaleAndFadeAnim(float toScale, int duration) {
        AnimationSet animationSet = new AnimationSet(true);
        // The pivot is at the view's centre (0.5 of its own size), so the item grows or shrinks in
        // place.
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, toScale, 1.0f, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0.0f);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(alphaAnim);
        animationSet.setDuration(duration);
        // fillAfter keeps the end state, so the items stay invisible until another animation
        // replaces it.
        animationSet.setFillAfter(true);
        return animationSet;
    }

    private void changeStatus() {
        // The only place the status changes. Every call flips it, whatever the animations are
        // doing.
        mCurrentStatus = (mCurrentStatus == Status.CLOSE ? Status.OPEN : Status.CLOSE);
    }
}
