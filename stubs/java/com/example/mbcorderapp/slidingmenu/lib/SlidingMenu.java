// Stand-in for the SlidingMenu library: a left menu behind the activity's content, opened by
// showMenu()/toggle() or a swipe, closed by showContent() or a tap on the content.
package com.example.mbcorderapp.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final FrameLayout behind;
	private final FrameLayout above;
	private final Paint fadePaint = new Paint();
	private final int margin;
	private final int touchSlop;
	private int touchMode = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private float fadeDegree;
	private float percentOpen;
	private boolean menuShowing;
	private boolean mayDrag, dragging, downOnContent;
	private float downX, downY, downPercent;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(INVISIBLE);
		// The swipe margin is fixed at 48dp; the library lets it be set.
		margin = (int) (48 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		fadePaint.setColor(Color.BLACK);
	}

	public void setMode(int mode) {
		// Only LEFT is accepted here, while the library also takes RIGHT and LEFT_RIGHT.
		if (mode != LEFT)
			throw new IllegalArgumentException("only LEFT is supported");
	}

	public void setTouchModeAbove(int mode) {
		// Any mode other than TOUCHMODE_FULLSCREEN acts as the margin mode here, so the library's
		// TOUCHMODE_NONE (2) does not turn off swiping.
		touchMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		behind.setPadding(0, 0, behindOffset, 0);
		setPercentOpen(percentOpen);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		invalidate();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	/** Moves the activity's content view into this menu's upper layer and puts the menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// The library also accepts SLIDING_WINDOW, which this stub rejects.
		if (slideStyle != SLIDING_CONTENT)
			throw new IllegalArgumentException("only SLIDING_CONTENT is supported");
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		above.setBackground(a.getDrawable(0));
		a.recycle();
		above.addView(content);
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing)
			showContent();
		else
			showMenu();
	}

	public void showMenu() {
		settle(true);
	}

	public void showContent() {
		settle(false);
	}

	private void settle(final boolean open) {
		// The menu jumps straight to fully open or closed, whereas the library scrolls there with
		// an animation. The listener is posted to the main looper rather than called when a scroll
		// ends.
		setPercentOpen(open ? 1 : 0);
		if (open == menuShowing)
			return;
		menuShowing = open;
		handler.post(new Runnable() {
			public void run() {
				if (open && openedListener != null)
					openedListener.onOpened();
				else if (!open && closedListener != null)
					closedListener.onClosed();
			}
		});
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void setPercentOpen(float percent) {
		percentOpen = percent;
		above.setTranslationX(percent * menuWidth());
		behind.setVisibility(percent > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setPercentOpen(percentOpen);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) above.getTranslationX();
		if (left <= 0)
			return;
		fadePaint.setAlpha((int) (255 * fadeDegree * (1 - percentOpen)));
		canvas.drawRect(0, 0, left, getHeight(), fadePaint);
		if (shadow != null) {
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPercent = percentOpen;
			dragging = false;
			downOnContent = menuShowing && downX >= above.getTranslationX();
			mayDrag = downOnContent || !menuShowing
					&& (touchMode == TOUCHMODE_FULLSCREEN || downX <= margin);
			return downOnContent;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (mayDrag && (menuShowing || dx > 0) && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY))
				dragging = true;
			return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mayDrag)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!dragging && Math.abs(dx) > touchSlop)
				dragging = true;
			if (dragging && menuWidth() > 0)
				setPercentOpen(Math.max(0, Math.min(1, downPercent + dx / menuWidth())));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging)
				settle(percentOpen > 0.5f);
			else if (downOnContent)
				showContent();
			mayDrag = false;
			dragging = false;
			break;
		}
		return true;
	}
}
