package jalverex.casinoselfscanningframework;

/**
 * Listener of the page changes of SnapScrollView and of the scrolling of PageScrollView.
 */
public interface ScrollListener {
}
