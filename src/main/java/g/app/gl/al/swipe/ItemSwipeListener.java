/*
 * Receives item moves and swipes from SwipeCallback as adapter positions.
 */
package g.app.gl.al.swipe;

public interface ItemSwipeListener {

    boolean onItemMove(int firstPosition, int secondPosition);

    void onItemSwiped(int position);
}
