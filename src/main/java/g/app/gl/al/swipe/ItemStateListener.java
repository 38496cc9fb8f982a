/*
 * Lets a view holder react when SwipeCallback picks up or releases its item.
 */
package g.app.gl.al.swipe;

public interface ItemStateListener {

    void onItemSelected(int position);

    void onItemClear(int position);
}
