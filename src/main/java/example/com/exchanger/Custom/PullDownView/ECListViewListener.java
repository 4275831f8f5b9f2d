/*
 * Adds one callback to the list events, fired after a completed pull-to-add release.
 */
package example.com.exchanger.Custom.PullDownView;

public interface ECListViewListener extends SwipeListViewListener {
    void onListViewPulledDown();
}
