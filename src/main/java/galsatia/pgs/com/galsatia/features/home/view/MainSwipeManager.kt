/*
 * Tracks a panel that moves between three positions, UP, MIDDLE and DOWN, and publishes every
 * transition as a (previous, current) pair through states. Swipes and direct calls move it one
 * position at a time through move. Drawer slide offsets toggle expanded and call releaseDown or
 * releaseUp to snap between MIDDLE and UP.
 */
package galsatia.pgs.com.galsatia.features.home.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class MainSwipeManager {
	private var currentState = State.UP
	private var previousState = State.UP
	private val stateChanges = MutableLiveData<Pair<State, State>>()
	/**
	 * Evaluated once at construction, while currentState is still UP, so it holds false.
	 */
	val initiallyDown = (currentState == State.DOWN)

	/**
	 * Indicates whether the panel is expanded.
	 */
	var expanded = false

	val isInitiallyDown: Boolean
		get() = initiallyDown

	/**
	 * Offsets strictly between 0 and 0.5 change nothing, so each open or close fires only once per
	 * crossing.
	 */
	fun onSlideOffset(slideOffset: Float) {
		if (slideOffset > 0.5) {
			if (!expanded) {
				releaseDown()
				expanded = true
			}
		} else if (slideOffset == 0f) {
			if (expanded) {
				releaseUp()
				expanded = false
			}
		}
	}

	fun onSwipe(arrowDirection: Int) {
		// Arrow swipes are ignored while DOWN. Direction 0 means up and any other value means
		// down.
		if (isNotDown) {
			if (arrowDirection == 0) {
				move(Direction.UP)
			} else {
				move(Direction.DOWN)
			}
		}
	}

	/**
	 * Steps one position at a time: UP from DOWN gives MIDDLE, and DOWN from UP gives MIDDLE. At
	 * either end nothing is posted. postValue delivers on the main thread, and only the latest of
	 * several quick posts reaches observers.
	 */
	fun move(moveTo: Direction) {
		when (moveTo) {
			Direction.UP -> {
				if (currentState == State.UP) return
				previousState = currentState
				currentState = if (currentState == State.DOWN) State.MIDDLE else State.UP
			}
			Direction.DOWN -> {
				if (currentState == State.DOWN) return
				previousState = currentState
				currentState = if (currentState == State.UP) State.MIDDLE else State.DOWN
			}
		}
		stateChanges.postValue(Pair(previousState, currentState))
	}

	val states: LiveData<Pair<State, State>>
		get() = stateChanges

	/**
	 * An UP reached from MIDDLE snaps back to MIDDLE and posts. Otherwise previousState just
	 * catches up, with no event.
	 */
	fun releaseUp() {
		if (currentState == State.UP && previousState == State.MIDDLE) {
			currentState = State.MIDDLE
			previousState = State.UP
			stateChanges.postValue(Pair(State.UP, State.MIDDLE))
		} else {
			previousState = currentState
		}
	}

	fun swipeUpIfDown(): Boolean {
		return if (currentState == State.DOWN) {
			move(Direction.UP)
			true
		} else false
	}

	fun swipeUp() {
		move(Direction.UP)
	}

	fun releaseDown() {
		if (currentState == State.MIDDLE) {
			previousState = currentState
			currentState = State.UP
			stateChanges.postValue(Pair(previousState, currentState))
		} else {
			previousState = currentState
		}
	}

	fun setMiddle() {
		currentState = State.MIDDLE
		previousState = State.UP
	}

	fun swipe(direction: Direction) = move(direction)

	fun onDrawerSlide(slideOffset: Float) = onSlideOffset(slideOffset)

	/** Back while the carousel is shown swipes it up (true) instead of leaving. */
	fun isSwiping() = swipeUpIfDown()

	/** Gestures are left to the content while the left drawer is open. */
	val isLocked: Boolean
		get() = expanded

	val isNotDown: Boolean
		get() = currentState != State.DOWN

	enum class Direction {
		UP, DOWN
	}

	enum class State {
		UP, MIDDLE, DOWN
	}
}
