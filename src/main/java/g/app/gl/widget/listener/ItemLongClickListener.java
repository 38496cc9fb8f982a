/*
 * Passes a list item long click to a LongClickHandler. The adapter item is cast to ContactEntry
 * and handed over with the view. The handler is given to the constructor, or else read from
 * AppData.longClickHandler.
 */
package g.app.gl.widget.listener;

import android.view.View;
import android.widget.AdapterView;

import app.launcher.AppData;
import app.launcher.ContactEntry;

public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private LongClickHandler handler;

    public ItemLongClickListener()
    {
        // Reads AppData.longClickHandler once, here. A later change to that field does not reach
        // this listener.
        handler = AppData.longClickHandler;
    }

    public ItemLongClickListener(LongClickHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        ContactEntry entry = (ContactEntry)adapterView.getAdapter().getItem(position);
        // The handler's result goes straight back to the AdapterView. Returning true marks the
        // long click as consumed.
        return handler.onItemLongClicked(entry, view);
    }

    public interface LongClickHandler
    {
        public boolean onItemLongClicked(ContactEntry entry, View view);
    }
}
