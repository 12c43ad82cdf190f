package app.events

/** An inspiration page's inner scroll view was touched; the section pager reacts to it. */
class InnerScrollTouchEvent
