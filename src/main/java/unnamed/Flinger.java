package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Scroller;

/**
 * Drives a value from one position to another, or by a fling, one step per animation frame of the
 * view. Each frame goes to onStep; a subclass handles the frame in onStep, onFlingStep or absorb
 * (each defaults to the next), and may call stop() from there: the frame's step still applies.
 */
abstract class Flinger implements Runnable {

	private static final int DEFAULT_DURATION = 250;

	private final View view;
	private Scroller scroller;
	private int start;
	private int last;
	private boolean running;

	Flinger(View view) {
		this.view = view;
		this.scroller = new Scroller(view.getContext());
	}

	/**
	 * Animates from to to over duration ms.
	 */
	public void start(int from, int to, long duration) {
		stop();
		scroller = new Scroller(view.getContext());
		scroller.startScroll(0, from, 0, to - from, (int) duration);
		begin(from);
	}

	public void startScroll(int from, int to) {
		start(from, to, DEFAULT_DURATION);
	}

	public void springBack(int from, int to) {
		start(from, to, DEFAULT_DURATION);
	}

	/**
	 * Flings from position with velocity (px/s), slowing as the platform's fling does.
	 */
	public void fling(int from, float velocity, Context context) {
		stop();
		scroller = new Scroller(context);
		scroller.fling(0, from, 0, (int) velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
		begin(from);
	}

	private void begin(int from) {
		start = from;
		last = from;
		running = true;
		view.removeCallbacks(this);
		view.postOnAnimation(this);
	}

	public void stop() {
		running = false;
		scroller.forceFinished(true);
		view.removeCallbacks(this);
	}

	public void finish() {
		stop();
	}

	@Override
	public void run() {
		if (!running) {
			return;
		}
		boolean more = scroller.computeScrollOffset();
		int current = scroller.getCurrY();
		int delta = current - last;
		last = current;
		onStep(AnimationUtils.currentAnimationTimeMillis(), start, current, scroller.getFinalY(), delta,
				!more);
		if (more && running) {
			view.postOnAnimation(this);
		} else {
			running = false;
		}
	}

	/**
	 * One frame: the value went from startValue to currentValue (delta since the last frame) on
	 * its way to endValue.
	 */
	public void onStep(long time, int startValue, int currentValue, int endValue, int delta,
			boolean finished) {
		onFlingStep(time, delta, currentValue - startValue, startValue, endValue, finished);
	}

	/**
	 * One frame as distance: delta since the last frame, dy since the start.
	 */
	public void onFlingStep(long now, int delta, int dy, int from, int to, boolean finished) {
		absorb(now, delta, from + dy, from, to, finished);
	}

	/**
	 * One frame as a step of delta absorbed at position; a flinger without a step handler stops.
	 */
	public void absorb(long now, int delta, int position, int from, int to, boolean finished) {
		stop();
	}
}
