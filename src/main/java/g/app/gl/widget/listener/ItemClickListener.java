/*
 * Passes a list item click to a ClickHandler. The adapter item at the clicked position is cast to
 * ContactEntry and handed over with the row view. The handler is given to the constructor, or else
 * read from AppData.clickHandler.
 */
package g.app.gl.widget.listener;

import android.view.View;
import android.widget.AdapterView;

import app.launcher.AppData;
import app.launcher.ContactEntry;

public class ItemClickListener implements AdapterView.OnItemClickListener{

    private ClickHandler handler;

    /**
     * Reads AppData.clickHandler once, here. A later change to that field does not reach this
     * listener.
     */
    public ItemClickListener()
    {
        handler = AppData.clickHandler;
    }

    public ItemClickListener(ClickHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter must return ContactEntry items. Any other type throws ClassCastException
        // here.
        ContactEntry entry = (ContactEntry)adapterView.getAdapter().getItem(position);
        // The handler must be non-null by the time a click arrives.
        handler.onItemClicked(entry, view);
    }

    public interface ClickHandler
    {
        public void onItemClicked(ContactEntry entry, View view);
    }

}
