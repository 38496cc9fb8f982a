/*
 * Activity that lists available app widgets in a grid, lets the user pick one and stores it in the
 * "widgetmain" (home) or "widgetdrawer" (drawer) table of the local "WidgetDB" database. onCreate
 * builds the grid through setupGrid, refreshList and updateGrid. A grid tap opens
 * showWidgetOptions, whose list leads to showPickedPreview and then to bindHomeWidget or
 * bindDrawerWidget. When binding needs the system bind or configure screens, the flow resumes in
 * onActivityResult under request codes 10/12 (drawer) and 5/6 (home). Home widgets consume rows
 * from a budget kept in preferences, reserved into remainingHeight before saving. A static
 * listener lets static entry points update the open picker, guarded by the static loading flag.
 */
package app.launcher;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.gl.image.WidgetLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WidgetPicker extends Activity
{
	/**
	 * Grid contents; updateGrid filters it in place and the listener callbacks add or remove
	 * entries directly in it.
	 */
	private List<ContactEntry> widgets;
	private GridView gridView;
	private boolean darkTheme;
	private InfoAlert infoPopup;
	private AlertDialog previewDialog;
	private AppWidgetManager appWidgetManager;
	private SQLiteDatabase database;
	/**
	 * Set in onCreate and cleared in onDestroy, so the static entry points act only while a picker
	 * exists.
	 */
	private static PickerListener listener;
	/**
	 * Set by every save path; onDestroy uses it to ask the event router to reload widgets only
	 * when something was stored.
	 */
	private boolean widgetsAdded = false;
	private List<String> hiddenPackages;
	/**
	 * True while the list is being rebuilt; isActive finishes the activity when it sees this flag
	 * set.
	 */
	private static boolean loading;
	/**
	 * Rows granted by the last reserveHeight call; saveHomeWidget uses it as the row span, so it
	 * must survive the round trip through a configure screen.
	 */
	private int remainingHeight = 0;
	/**
	 * Attaches empty custom-info and custom-extras lists to a bind intent, so the system bind
	 * screen receives both keys with no custom entries.
	 */
	private void clearCustomExtras(Intent intent)
	{
		ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<>();
		ArrayList<Bundle> customExtras = new ArrayList<>();
		intent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
		intent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
	}
	private AlertDialog listDialog;
	/**
	 * Shows the chosen widget's icon and label with a home button and a drawer button; failures
	 * are reported in msgView inside the same dialog.
	 */
	private void showPickedPreview(final AppInfoHolder widget)
	{
		cancelDialogs();

		AlertDialog.Builder builder = new AlertDialog.Builder(this,darkTheme? AlertDialog.THEME_DEVICE_DEFAULT_DARK:AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		LayoutInflater layoutInflater=getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.picked_widget_preview, null,false);
		builder.setView(view);
		previewDialog = builder.create();
		((ImageView)view.findViewById(R.id.picked_widget_img)).setImageDrawable(widget.icon);
		((TextView)view.findViewById(R.id.picked_widget_name)).setText(widget.label);
		final TextView msgView = (TextView) view.findViewById(R.id.picked_widget_msg);
		view.findViewById(R.id.picked_widget_to_home).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// In the locked case only the message is set, and control falls through to the
				// generic disable at the end of onClick.
				if(HomeActivity.prefs.getBoolean("HOMELOCKED",false))
				msgView.setText(R.string.home_locked_unlock_to_add_widget);
				else
				{
					// Used only as a capacity check; the stored position is computed again when
					// the row is inserted.
					int pos = nextPosition("widgetmain");
					if (pos != -1)
					{
						try
						{
							// bindHomeWidget returns false only when no rows are left. It also
							// returns true when a system screen was started or the lock message
							// was shown, and in that case the dialog closes.
							if (bindHomeWidget(widget.component))
								previewDialog.cancel();
							else
								msgView.setText(R.string.no_room_for_widget_add_to_drawer);
							v.setEnabled(false);
							v.setAlpha(0.5f);
						}
						catch(Exception e){}

					} else {
						msgView.setText(R.string.you_cant_add_more_30_widgets);
						v.setEnabled(false);
						v.setAlpha(0.5f);
					}
					// Skips the trailing disable, which applies only to the locked case.
					return;
				}

				v.setEnabled(false);
				v.setAlpha(0.5f);
			}
		});
		view.findViewById(R.id.picked_widget_to_drawer).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int pos = nextPosition("widgetdrawer");
				if (pos == -1) {
					msgView.setText(R.string.you_cant_add_more_30_widgets);
					v.setEnabled(false);
					v.setAlpha(0.5f);
					return;
				}
				// The dialog closes before binding, whether or not the bind then succeeds.
				previewDialog.cancel();
				try {
				    bindDrawerWidget(widget.component);
                } catch(Exception e){}
			}
		});
		previewDialog.show();
	}
	/**
	 * Builds the list of widget providers for the tapped entry through WidgetListBuilder; an empty
	 * list shows no dialog at all.
	 */
	private void showWidgetOptions(final ContactEntry contactToEdit)
	{
		cancelDialogs();
		AlertDialog.Builder builder = new AlertDialog.Builder(this,darkTheme? AlertDialog.THEME_DEVICE_DEFAULT_DARK:AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		LayoutInflater layoutInflater=getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.widget_prev_original, null,false);
		builder.setView(view);
		ListView listView = (ListView) view.findViewById(R.id.widget_prev_img_listView);
		final List<AppInfoHolder> items = WidgetListBuilder.buildWidgetList(contactToEdit,this);
		if(items.size()<1)
		{
			cancelDialogs();
			return;
		}
		listView.setAdapter(new ArrayAdapter<AppInfoHolder>(WidgetPicker.this,R.layout.widgetitem,items)
		{
			@Override
			public int getViewTypeCount()
			{
				// Each position is its own view type, so a recycled convertView always comes from
				// the same position's earlier row.
				return getCount();
			}
			@Override
			public int getItemViewType(int position)
			{
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = convertView;
				if (view == null) {
					LayoutInflater layoutInflater=getLayoutInflater();
					view = layoutInflater.inflate(R.layout.widgetitem, null,false);
				}
				view.setBackgroundResource(darkTheme?R.drawable.widget_back_b:R.drawable.widget_back_w);
				ImageView imageView = (ImageView) view.findViewById(R.id.wimview);
				TextView nView = (TextView) view.findViewById(R.id.wtxtview);
				imageView.setImageDrawable(items.get(position).icon);
				nView.setText(items.get(position).label);
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The preview cancels this list dialog first, through cancelDialogs.
				showPickedPreview((AppInfoHolder) parent.getAdapter().getItem(position));
			}
		});
		listDialog = builder.create();
		listDialog.show();
	}
	/**
	 * Asks the open picker to redraw its grid from the current list; does nothing without a
	 * picker, and a picker still loading is finished by isActive.
	 */
	public static void reloadWidgets()
	{
		try {
			if (isReady())
				listener.onRefresh();
		} catch (Exception e) {}
	}
	/**
	 * Drops all entries of the package from the open picker and redraws the grid.
	 */
	public static void removePackageWidgets(String packageName){
		try {

			if (isReady())
				listener.onPackageRemoved(packageName, true);
		} catch (Exception e) {}
	}
    /**
     * Maps minHeight and minWidth in steps of 70 to spans from 1 to 8; [0] is rows and [1] is
     * columns. Example: minHeight 110 and minWidth 250 give {2,4}; any value over 490 gives 8.
     */
    private int[] computeCellSpan(AppWidgetProviderInfo info)
    {
        int[] minSpans=new int[2];
        int h= info.minHeight;
        int w= info.minWidth;
        if(h<=70)
            minSpans[0]=1;
        else if(h<=140)
            minSpans[0]=2;
        else if(h<=210)
            minSpans[0]=3;
        else if(h<=280)
            minSpans[0]=4;
        else if(h<=350)
            minSpans[0]=5;
        else if(h<=420)
            minSpans[0]=6;
        else if(h<=490)
            minSpans[0]=7;
        else
            minSpans[0]=8;
        if(w<=70)
            minSpans[1]=1;
        else if(w<=140)
            minSpans[1]=2;
        else if(w<=210)
            minSpans[1]=3;
        else if(w<=280)
            minSpans[1]=4;
        else if(w<=350)
            minSpans[1]=5;
        else if(w<=420)
            minSpans[1]=6;
        else if(w<=490)
            minSpans[1]=7;
        else
            minSpans[1]=8;
        return minSpans;
    }
    /**
     * Allocates an id. If binding is allowed at once, it either opens the provider's configure
     * screen (request 12) or inserts the row immediately. Otherwise it starts the system bind
     * screen (request 10), unless isLocked reports true, in which case only a message is shown.
     */
    private void bindDrawerWidget(ComponentName name)
    {
        int id = AppData.widgetHost.allocateAppWidgetId();
        if(!(appWidgetManager.bindAppWidgetIdIfAllowed(id, name)))
        {
            if(isLocked())
            {
                showInfo(getString(R.string.widget_permission_on_special_case));
                return;
            }
            Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, name);
            clearCustomExtras(i);
            startActivityForResult(i,10);
        }
        else
        {
            AppWidgetProviderInfo oInfo = appWidgetManager.getAppWidgetInfo(id);
            if (oInfo.configure != null) {
                Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                i.setComponent(oInfo.configure);
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                startActivityForResult(i,12);
            }
            else
            {
                int[] minSpans=computeCellSpan(oInfo);
                // Column order is id, position, row span, column span, provider package.
                database.execSQL("INSERT INTO widgetdrawer VALUES("+id+","+nextPosition("widgetdrawer")+","+minSpans[0]+","+minSpans[1]+",'"+oInfo.provider.getPackageName()+"');");
                widgetsAdded=true;
            }

        }
    }
	/**
	 * Runs after the user grants a home bind (request 5). With no rows left it returns without
	 * saving; otherwise it configures first (request 6) or saves at once.
	 */
	private void onHomeBindResult(Intent i)
    {
        Bundle extras = i.getExtras();
        int aid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,-1);
        AppWidgetProviderInfo oInfo = appWidgetManager.getAppWidgetInfo(aid);
		if(!reserveHeight(oInfo.minHeight))
		    return;
        if (oInfo.configure != null) {
            Intent in = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            in.setComponent(oInfo.configure);
            in.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, aid);
            startActivityForResult(in,6);
        }
        else
        {
            saveHomeWidget(i);
        }
    }
    /**
     * After 2000 ms it removes the package's entries without redrawing, then reloads them through
     * onPackageAdded, which redraws. isReady is checked only when scheduling. The no-argument
     * Handler needs a Looper on the calling thread; without one it throws, and the exception is
     * swallowed here.
     */
    public static void scheduleRefresh(final String packageName){
        try
        {
            if(isReady())
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        listener.onPackageRemoved(packageName,false);
						listener.onPackageAdded(packageName);
                    }
                },2000);
        }
        catch(Exception e){}
    }
	/**
	 * Runs after a granted drawer bind (request 10); the configure result comes back as request 12
	 * and is saved there.
	 */
	private void onDrawerBindResult(Intent i)
    {
        Bundle extras = i.getExtras();
        int aid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,-1);
        AppWidgetProviderInfo oInfo = appWidgetManager.getAppWidgetInfo(aid);
        if (oInfo.configure != null)
        {
            Intent in = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            in.setComponent(oInfo.configure);
            in.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, aid);
            startActivityForResult(in,12);
        }
        else
        {
            saveDrawerWidget(i);
        }
    }
    private void showInfo(String text)
	{
		infoPopup.showMessage(text);
	}
	/**
	 * Reads all rows ordered by position descending and returns 0 for an empty table, -1 at the
	 * limit, or else the top position (column index 1) plus one. Example: positions 0, 1 and 4
	 * give 5.
	 */
	private int nextPosition(String table)
	{
		Cursor c = database.rawQuery("SELECT * FROM "+table+" ORDER BY position DESC",null);
		if(c.getCount()==0) {
			c.close();
			return 0;
		}
		// at most 30 widgets per table
		if(c.getCount()>=30) {
			c.close();
            return -1;
		}
		int b=-1;
		if(c.moveToNext())
		{
			b = c.getInt(1);
		}
		c.close();
		return b+1;
	}
	private void saveDrawerWidget(Intent i){
	    Bundle extras = i.getExtras();
		int aid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,-1);
        AppWidgetProviderInfo oInfo = appWidgetManager.getAppWidgetInfo(aid);
        int[] minSpans=computeCellSpan(oInfo);
        database.execSQL("INSERT INTO widgetdrawer VALUES("+aid+","+nextPosition("widgetdrawer")+","+minSpans[0]+","+minSpans[1]+",'"+oInfo.provider.getPackageName()+"');");
        widgetsAdded=true;
    }
	/**
	 * isActive may finish the activity as a side effect when a reload is in progress.
	 */
	private static boolean isReady(){
		return listener!=null&&listener.isActive();
	}
	private void setupActionBar()
	{
		ActionBar actionBar = getActionBar();
		if(actionBar!=null)
		{
			View view = getLayoutInflater().inflate(R.layout.titleview, null);
			TextView textView = (TextView)view.findViewById(R.id.title);
			textView.setText(getTitle());
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setBackgroundDrawable(new ColorDrawable(0xffff8000));
			actionBar.setCustomView(view);
		}

	}
    /**
     * Converts height to rows with the same steps as computeCellSpan and checks them against
     * "MAXNOHW" (default 4) minus "HEIGHTOFMRE" (default 0). If the widget fits, it reserves its
     * full span; if not, it reserves the leftover rows, so the widget is shortened. Example: grid
     * 4, filled 3, minHeight 200 gives a span of 3, which does not fit, so remainingHeight becomes
     * 1 and the method returns true. With no rows left it returns false.
     */
    private boolean reserveHeight(int h)
    {
        int minspan=1;
        if(h<=70)
            minspan=1;
        else if(h<=140)
            minspan=2;
        else if(h<=210)
            minspan=3;
        else if(h<=280)
            minspan=4;
        else if(h<=350)
            minspan=5;
        else if(h<=420)
            minspan=6;
        else if(h<=490)
            minspan=7;
        else
            minspan=8;
        int grid_h = HomeActivity.prefs.getInt("MAXNOHW",4);
        int filled_h = HomeActivity.prefs.getInt("HEIGHTOFMRE",0);
        if(filled_h+minspan>grid_h)
        {
            remainingHeight = grid_h-filled_h;
            if(remainingHeight<1)
            {
                remainingHeight=0;
                return false;
            }
        }
        else
        {
            remainingHeight=minspan;
        }
        return true;
    }
    /**
     * On the direct path rows are reserved before configuring. On the system-bind path the
     * reservation is deferred to onHomeBindResult.
     */
    private boolean bindHomeWidget(ComponentName cn){
        int id = AppData.widgetHost.allocateAppWidgetId();
        if(!(appWidgetManager.bindAppWidgetIdIfAllowed(id, cn)))
        {
            if(isLocked())
            {
                showInfo(getString(R.string.widget_permission_on_special_case));
                return true;
            }
            Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, cn);
            clearCustomExtras(i);
            startActivityForResult(i,5);
        }
        else {
            AppWidgetProviderInfo oInfo = appWidgetManager.getAppWidgetInfo(id);
            if(!reserveHeight(oInfo.minHeight))
                return false;
            if (oInfo.configure != null) {
                Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                i.setComponent(oInfo.configure);
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                startActivityForResult(i, 6);
            } else {
                return saveHomeWidget(oInfo, id);
            }
        }
        return true;
    }
	/**
	 * Saves a home widget from a result intent (request 6 or onHomeBindResult). It relies on
	 * remainingHeight from the earlier reserveHeight call, which replaces the row span and is
	 * added to "HEIGHTOFMRE".
	 */
	private void saveHomeWidget(Intent i)
    {
        Bundle extras = i.getExtras();
        int aid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,-1);
        AppWidgetProviderInfo oInfo = appWidgetManager.getAppWidgetInfo(aid);
		int[] minSpans=computeCellSpan(oInfo);
		minSpans[0]=remainingHeight;
		if(remainingHeight<1)
			return;
		SharedPreferences.Editor ed = HomeActivity.prefs.edit();
		ed.putInt("HEIGHTOFMRE",HomeActivity.prefs.getInt("HEIGHTOFMRE",0)+minSpans[0]);
		ed.apply();
        database.execSQL("INSERT INTO widgetmain VALUES("+aid+","+nextPosition("widgetmain")+","+minSpans[0]+","+minSpans[1]+",'"+oInfo.provider.getPackageName()+"');");
        widgetsAdded=true;
    }
    /**
     * Same save for the direct bind path; returns false when no rows are reserved.
     */
    private boolean saveHomeWidget(AppWidgetProviderInfo oInfo,int aid)
    {
        int[] minSpans =computeCellSpan(oInfo);
        minSpans[0]=remainingHeight;
        if(remainingHeight<1)
            return false;
        SharedPreferences.Editor ed = HomeActivity.prefs.edit();
        ed.putInt("HEIGHTOFMRE",HomeActivity.prefs.getInt("HEIGHTOFMRE",0)+minSpans[0]);
        ed.apply();
        database.execSQL("INSERT INTO widgetmain VALUES("+aid+","+nextPosition("widgetmain")+","+minSpans[0]+","+minSpans[1]+",'"+oInfo.provider.getPackageName()+"');");
        widgetsAdded=true;
        return true;
    }
	/**
	 * Fetches the widget manager once, fills the grid, then wires taps to the options dialog.
	 */
	private void setupGrid()
	{
		if(appWidgetManager==null)
			appWidgetManager = AppWidgetManager.getInstance(this);
		gridView = (GridView) findViewById(R.id.widget_picker_listview);
		refreshList();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				showWidgetOptions((ContactEntry)parent.getAdapter().getItem(position));
			}
		});
	}
	/**
	 * Returns false below API 26 (O). Otherwise it reads LockDB: a 1 in the first column of the
	 * last "locked" row means locked. The last "owner" row then decides: 1 gives false, any other
	 * value gives true. If the owner table is empty, the result stays true.
	 */
	private boolean isLocked()
	{
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O)
			return false;
		boolean locked = false;
		boolean ok = true;
		SQLiteDatabase db = openOrCreateDatabase("LockDB",MODE_PRIVATE,null);
		Cursor c = db.rawQuery("SELECT * FROM locked",null);
		// only the last row of each table decides
		while(c.moveToNext())
		{
			locked = c.getInt(0)==1;
		}
		c.close();
		if(locked)
		{
			c = db.rawQuery("SELECT * FROM owner", null);
			while (c.moveToNext())
			{
				if(c.getInt(0)!=1)
				{
					ok = true;
				}
				else
				{
					ok = false;
				}
			}
			c.close();
			db.close();
			return ok;
		}
		db.close();
		return false;
	}
	/**
	 * Snapshot taken once in onCreate; later changes to AppData.hiddenPackages are not seen by
	 * this picker.
	 */
	private void loadHiddenPackages()
	{
		hiddenPackages=new ArrayList<>();
		hiddenPackages.addAll(AppData.hiddenPackages);
	}
	/**
	 * Shows a retry message for null or at most one entry, but a single entry is still displayed.
	 */
	private void loadWidgets(){
		widgets=new ArrayList<>();
		widgets=WidgetLoader.getWidgets(this);
		if(widgets==null||widgets.size()<=1)
			showInfo(getString(R.string.cant_get_wid_try_again));
	}
	private void cancelDialogs(){
		if(listDialog!=null)
			listDialog.cancel();
		if(previewDialog!=null)
			previewDialog.cancel();
	}
	/**
	 * With nothing loaded, the grid adapter is cleared and loading is reset here, because
	 * updateGrid is not reached.
	 */
	private void refreshList()
	{
		loading=true;
		loadWidgets();
		if(widgets==null||widgets.size()<1)
		{
			loading=false;
			gridView.setAdapter(null);
			return;
		}
		updateGrid();
	}
	/**
	 * Unless AppData.showAll or the "HIDEDSHOWWIDGET" preference is set, it removes entries whose
	 * number matches a hidden package. The removal is permanent for this list, so later redraws
	 * never restore those entries. Clearing loading here ends every reload that reaches the grid.
	 */
	private void updateGrid(){
		cancelDialogs();
		ArrayAdapter<ContactEntry> contactArrayAdapter;
		if(widgets==null||widgets.size()<1)
		{
			loading=false;
			contactArrayAdapter= null;
		}
		else
		{
			if(!(AppData.showAll||HomeActivity.prefs.getBoolean("HIDEDSHOWWIDGET",false)))
			{
				List<ContactEntry> toRemove = new ArrayList<>();
				for(ContactEntry e: widgets)
				{
					if(hiddenPackages.contains(e.number))
						toRemove.add(e);
				}
				widgets.removeAll(toRemove);
			}
			loading=false;
			contactArrayAdapter = new ArrayAdapter<ContactEntry>(WidgetPicker.this, R.layout.widgetitem, widgets) {
				@Override
				public int getViewTypeCount() {
					// Adapter views require a view type count of at least 1, so an empty list
					// still reports 1.
					return Math.max(1, getCount());
				}

				@Override
				public int getItemViewType(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						LayoutInflater layoutInflater = getLayoutInflater();
						view = layoutInflater.inflate(R.layout.widgetitem, null, false);
					}
					view.setBackgroundResource(darkTheme ? R.drawable.widget_back_b : R.drawable.widget_back_w);
					ImageView imageView = (ImageView) view.findViewById(R.id.wimview);
					TextView nView = (TextView) view.findViewById(R.id.wtxtview);
					imageView.setImageDrawable(widgets.get(position).icon);
					nView.setText(widgets.get(position).displayName);
					return view;
				}
			};
		}
		gridView.setAdapter(contactArrayAdapter);
	}
	/**
	 * Dispatches results by request code: 10 drawer bind, 12 drawer configure, 5 home bind, 6 home
	 * configure. A cancelled result carrying a widget id releases that id from the host.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			if(requestCode==10)
			{
			    onDrawerBindResult(data);
            }
            else if(requestCode==12)
            {
                saveDrawerWidget(data);
            }
			else if(requestCode==5)
			{
			    onHomeBindResult(data);
            }
			else if(requestCode==6)
            {
               saveHomeWidget(data);
            }
		}
		else if (resultCode == RESULT_CANCELED && data != null)
		{
			int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			if (appWidgetId != -1)
			{
				AppData.widgetHost.deleteAppWidgetId(appWidgetId);
			}
		}
	}
	/**
	 * The theme is set before super.onCreate so it applies to the window. hiddenPackages is loaded
	 * before setupGrid because updateGrid reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		darkTheme=HomeActivity.prefs.getInt("THEME", 0)==1;
		setTheme(darkTheme?R.style.AppThemeforPrefB:R.style.AppThemeforPrefW);
		super.onCreate(savedInstanceState);
		setupActionBar();
		setContentView(R.layout.widget_picker_main);
		RelativeLayout hostLayout = (RelativeLayout) findViewById(R.id.widget_host);
		ViewGroup alertViewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.info_alert_dialog, null, false);
		infoPopup=new InfoAlert(this,hostLayout,alertViewGroup);
		database = openOrCreateDatabase("WidgetDB",MODE_PRIVATE,null);
		listener = new PickerListener() {
			@Override
			public void onRefresh() {
				try
				{
					// Callers may be on any thread, so the grid update is posted to the UI thread.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try {
								updateGrid();
							}
							catch(Exception e){}
						}
					});
				}
				catch (Exception ignored){}
			}

			@Override
			public void onPackageAdded(final String packageName)
			{
				try
				{
					loading = true;
					List<ContactEntry> filtered = new ArrayList<>();
					List<ContactEntry> temp = WidgetLoader.getWidgetsForPackage(WidgetPicker.this, packageName);
					if (temp != null)
					{
						widgets.removeAll(temp);
						widgets.addAll(temp);
						Collections.sort(widgets, new Comparator() {
							@Override
							public int compare(Object o1, Object o2) {
								return compareByName((ContactEntry) o1, (ContactEntry) o2);
							}

							public int compareByName(ContactEntry o1, ContactEntry
									o2) {
								return o1.displayName.compareToIgnoreCase(o2.displayName);
							}
						});
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateGrid();
							}
						});
					}
					else
						loading = false;
				}
				catch (Exception ignored){}
			}

			@Override
			public void onPackageRemoved(final String packageName,boolean refresh)
			{
				try
				{
					loading=true;
					List<ContactEntry> todel = new ArrayList<>();
					for(ContactEntry e: widgets)
					{
						if(e.number.equals(packageName))
							todel.add(e);
					}
					widgets.removeAll(todel);
					if(refresh)
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							updateGrid();
						}
					});
				}
				catch(Exception e){}
			}

			@Override
			public boolean isActive() {
				boolean active = false;
				try
				{
					if(loading) {
						finish();
						return false;
					}
					active = true;
				}
				catch(Exception e){}
				return active;
			}
		};
		loadHiddenPackages();
		setupGrid();
	}
	@Override
	protected void onDestroy(){
		if(widgetsAdded)
			AppData.eventRouter.reloadWidgets();
		listener=null;
		widgets=null;
		if(previewDialog!=null)
			previewDialog.cancel();
		if(listDialog!=null)
			listDialog.cancel();
		database.close();
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()){
			// The action bar's up arrow, enabled in setupActionBar, closes the picker.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);

		}
	}
	/**
	 * Callbacks the static entry points use to reach the single open picker instance.
	 */
	private interface PickerListener{
	    void onRefresh();
		void onPackageAdded(String packageName);
		void onPackageRemoved(String packageName,boolean refresh);
		boolean isActive();
	}

}
