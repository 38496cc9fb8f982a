/*
 * Builds list-based AlertDialogs for the launcher. Each constructor inflates a layout, fills a
 * ListView through an anonymous ArrayAdapter and ends by creating the dialog with a theme taken
 * from preferences. Row taps and Cancel buttons are passed to a Listener together with the row
 * position and a gesture string fixed at construction, so one Listener can tell several dialogs
 * apart. Colours come either from the THEME preference or from the DALERT preferences through
 * applyColors, and these must be stored in the textColor and iconTint fields before rows are
 * drawn, because every adapter reads those fields in getView. Callers construct an instance, may
 * call setDismissListener, then call show.
 */
package app.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ChoiceDialog {

	/**
	 * Created last in every constructor. Click handlers reach it through ChoiceDialog.this, which
	 * works because taps can only arrive after the constructor has returned.
	 */
	AlertDialog dialog;
	/**
	 * Receives row selections and Cancel taps. The menu item constructor leaves it null, and none
	 * of its handlers call it.
	 */
	private Listener listener;
	/**
	 * Row texts, indexed by position in every adapter, so any parallel icon array must be at least
	 * this long.
	 */
	private String[] labels;
	/**
	 * Drawable resource ids parallel to labels. Only the constructors that hand off to
	 * setupSimpleList, setupCheckList or setupOptionList set it, because those helpers read it
	 * through the field rather than a parameter.
	 */
	private int[] iconIds;

	/**
	 * Label colour read by every adapter each time a row is bound, and also used to tint icons in
	 * the second constructor.
	 */
	private int textColor;
	/**
	 * Icon tint, set only by applyColors and by the save gesture constructor. The first two
	 * constructors never set or read it.
	 */
	private int iconTint;

	/**
	 * Selection list themed by the THEME value in the given prefs: 0 gives black text and the
	 * light device theme, any other value gives white text and the dark theme. With gesture
	 * "gesture_search_choice" every row shows a radio image, active only at selectedIndex; with
	 * any other gesture the icons are hidden.
	 */
	public ChoiceDialog(Context context, final Listener listener, String[] labels, SharedPreferences prefs,
						final int selectedIndex, final String gesture)
	{
		this.listener = listener;
		this.labels = labels;
		View dialogView = LayoutInflater.from(context).inflate(R.layout.multiple_list_dialog, null, false);
		
		// Example: THEME stored as 0 resolves R.color.black; THEME 1 resolves R.color.white.
		this.textColor = resolveColor(prefs.getInt("THEME", 0) == 0 ?R.color.black:R.color.white, context);
		
		// The shared layout's host and selector views are not used by this dialog, so they are
		// removed from layout.
		dialogView.findViewById(R.id.multiple_list_dialog_mt_host).setVisibility(View.GONE);
		dialogView.findViewById(R.id.multiple_list_dialog_selector).setVisibility(View.GONE);
		
		// Each position gets its own view type, so the ListView only hands a recycled view back to
		// the position that built it. Per-row changes such as a hidden icon or an active radio
		// image therefore never appear on another row. An empty labels array gives a type count of
		// 0, which ListView rejects when the adapter is set.
		ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(context, R.layout.multi_list_dia_item, this.labels) {
			private TextView label;
			private ImageView icon;

			@Override
			public int getItemViewType(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows here use multi_list_dia_menu, not the item layout passed to the
					// ArrayAdapter constructor, which is ignored because getView is overridden.
					convertView = LayoutInflater.from(context).inflate(R.layout.multi_list_dia_menu, null, false);
				}
				label = (TextView) convertView.findViewById(R.id.multi_list_dia_TextView);
				icon = (ImageView) convertView.findViewById(R.id.multi_list_dia_ImageView);
				label.setText(labels[position]);
				label.setTextColor(textColor);
				// gesture must be non-null, or binding the first row throws.
				if (gesture.equals("gesture_search_choice"))
				{
					// The single-argument setColorFilter tints with SRC_ATOP. Only the selected row shows the
					// active radio image.
					icon.setColorFilter(0xffff8000);
					icon.setImageResource(position==selectedIndex ? R.drawable.radio_button_active : R.drawable.radio_button_inactive);
				}
				else
					icon.setVisibility(View.GONE);
				return convertView;
			}

			@Override
			public int getViewTypeCount() {
				return getCount();
			}
		};

		ListView dialogListView = (ListView) dialogView.findViewById(R.id.multiple_list_dialog_listview);
		dialogListView.setDivider(null);
		dialogListView.setAdapter(arrAdapter);

		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// For the search choice the listener runs while the dialog is still open and it is
				// cancelled afterwards. For any other gesture it is cancelled first.
				if (gesture.equals("gesture_search_choice"))
				{
					ChoiceDialog.this.listener.onItemSelected(ChoiceDialog.this, position, gesture);
					ChoiceDialog.this.dialog.cancel();
				}
				else
				{
					ChoiceDialog.this.dialog.cancel();
					ChoiceDialog.this.listener.onItemSelected(ChoiceDialog.this, position, gesture);
				}
			}
		});

		if (this.dialog != null) this.dialog.cancel();

		// The theme comes from the same THEME test as the text colour, so text and background stay
		// paired.
		this.dialog = new AlertDialog.Builder(context, prefs.getInt("THEME", 0) == 0 ? AlertDialog.THEME_DEVICE_DEFAULT_LIGHT : AlertDialog.THEME_DEVICE_DEFAULT_DARK)
				.setView(dialogView).create();
	}

	/**
	 * Same list as the first constructor but reads HomeActivity.prefs. Every row shows
	 * iconIds[position], and a tap cancels the dialog before notifying the listener. iconIds is
	 * captured from the parameter and not stored in the field.
	 */
	public ChoiceDialog(Context context, final Listener listener, String[] labels, int[] iconIds, String gesture)
	{
		this.listener = listener;
		this.labels = labels;

		View dialogView = LayoutInflater.from(context).inflate(R.layout.multiple_list_dialog, null, false);
		
		textColor = resolveColor(HomeActivity.prefs.getInt("THEME", 0) == 0 ?R.color.black:R.color.white, context);
		dialogView.findViewById(R.id.multiple_list_dialog_mt_host).setVisibility(View.GONE);
		dialogView.findViewById(R.id.multiple_list_dialog_selector).setVisibility(View.GONE);
		
		ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(context, R.layout.multi_list_dia_item, labels) {
			private TextView label;
			private ImageView icon;

			@Override
			public int getItemViewType(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.multi_list_dia_menu, null, false);
				}

				label = (TextView) convertView.findViewById(R.id.multi_list_dia_TextView);
				icon = (ImageView) convertView.findViewById(R.id.multi_list_dia_ImageView);

				label.setText(labels[position]);
				label.setTextColor(textColor);

				icon.setImageResource(iconIds[position]);
				// Icons take the label colour instead of iconTint, so black text gives black
				// icons.
				icon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);

				return convertView;
			}

			@Override
			public int getViewTypeCount() {
				return getCount();
			}
		};

		ListView dialogListView = (ListView) dialogView.findViewById(R.id.multiple_list_dialog_listview);
		dialogListView.setDivider(null);
		dialogListView.setAdapter(arrAdapter);

		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ChoiceDialog.this.dialog.cancel();
				ChoiceDialog.this.listener.onItemSelected(ChoiceDialog.this, position, gesture);
			}
		});

		if (this.dialog != null) this.dialog.cancel();
		this.dialog = new AlertDialog.Builder(context, HomeActivity.prefs.getInt("THEME", 0) == 0 ? AlertDialog.THEME_DEVICE_DEFAULT_LIGHT : AlertDialog.THEME_DEVICE_DEFAULT_DARK)
								.setView(dialogView)
								.create();
		
		
	}
	//Save Gesture Dialog
	public ChoiceDialog(Context context, final Listener listener, String[] labels, int[] iconIds, Bitmap gesture,String mode)
	{
		// Shows the gesture bitmap above a list built by setupSimpleList. The mode string is what
		// the listener receives as gesture when a row is tapped. Text, icon and button colours use
		// the same DALERT keys and defaults as applyColors, but no title or message colour is set
		// here.
		this.listener = listener;
		this.labels = labels;

		// Must be stored before setupSimpleList runs, since its adapter reads this.iconIds.
		this.iconIds = iconIds;

		View dialogView = LayoutInflater.from(context).inflate(R.layout.save_gesture_alert, null, false);

		((ImageView)dialogView.findViewById(R.id.save_gesture_img)).setImageBitmap(gesture);
		textColor = HomeActivity.prefs.getInt("DALERTTXTCLR",Color.BLACK);
		iconTint = HomeActivity.prefs.getInt("DALERTICCLR",Color.BLACK);
		int btnClr =  HomeActivity.prefs.getInt("DALERTBTNCLR",0xff1198e6);

		dialogView.setBackgroundColor(HomeActivity.prefs.getInt("DALERTBKCLR", Color.WHITE));
		((Button)dialogView.findViewById(R.id.multiple_list_dialog_cancel)).setTextColor(btnClr);

		// Cancel closes the dialog and then reports onCancel, the only path by which onCancel is
		// reached from this dialog.
		dialogView.findViewById(R.id.multiple_list_dialog_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				ChoiceDialog.this.dialog.cancel();
				ChoiceDialog.this.listener.onCancel(ChoiceDialog.this);
			}
		});

		// Runs after textColor and iconTint are set, so the first bound rows already use the
		// stored colours.
		setupSimpleList(dialogView, context, mode);

		if (this.dialog != null) this.dialog.cancel();
		// The stored DALERTTHEME integer, defaulting to 5, is passed as the Builder theme. Every
		// constructor from here on uses the same key.
		this.dialog = new AlertDialog.Builder(context, HomeActivity.prefs.getInt("DALERTTHEME", 5)).setView(dialogView).create();
	}

	// Icon Pack Dialog
	public ChoiceDialog(Context context, final Listener listener, final List<ContactEntry> entList, final int selectedIndex, final String gesture)
	{
		// Lists icon packs from entList using each entry's displayName and icon, and ticks the row
		// at selectedIndex. A tap cancels the dialog, then reports the position in entList with
		// the given gesture.
		this.listener = listener;
		View dialogView = LayoutInflater.from(context).inflate(R.layout.multiple_list_dialog, null, false);

		// Sets textColor before the adapter is created. The labels field is not used, because rows
		// read entList directly.
		applyColors(dialogView, context);

		((TextView)dialogView.findViewById(R.id.multiple_list_dialog_title)).setText(R.string.icon_pack);

		dialogView.findViewById(R.id.multiple_list_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChoiceDialog.this.dialog.cancel();
				ChoiceDialog.this.listener.onCancel(ChoiceDialog.this);
			}
		});

		ArrayAdapter<ContactEntry> arrAdapter = new ArrayAdapter<ContactEntry>(context, R.layout.multi_list_dia_item, entList) {
			private TextView label;
			private ImageView icon, checkBox;

			@Override
			public int getItemViewType(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.multi_list_dia_item, null, false);
				}

				label = (TextView) convertView.findViewById(R.id.multi_list_dia_TextView);
				icon = (ImageView) convertView.findViewById(R.id.multi_list_dia_ImageView);
				checkBox = (ImageView) convertView.findViewById(R.id.multi_list_dia_CheckBox);

				label.setText(entList.get(position).displayName);
				label.setTextColor(textColor);

				// Pack icons are drawn in their own colours, with no tint.
				icon.setImageDrawable(entList.get(position).icon);

				// Only the selected row gets a tick. Other rows are never cleared, which holds
				// only because per-position view types stop the selected row's view from being
				// reused elsewhere.
				if (position == selectedIndex) {
					checkBox.setImageResource(R.drawable.tick);

				}
				return convertView;
			}

			@Override
			public int getViewTypeCount() {
				return getCount();
			}
		};

		ListView dialogListView = (ListView) dialogView.findViewById(R.id.multiple_list_dialog_listview);
		dialogListView.setAdapter(arrAdapter);

		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ChoiceDialog.this.dialog.cancel();
				ChoiceDialog.this.listener.onItemSelected(ChoiceDialog.this, position, gesture);
			}
		});

		if (this.dialog != null) this.dialog.cancel();

		this.dialog = new AlertDialog.Builder(context, HomeActivity.prefs.getInt("DALERTTHEME", 5))
								.setView(dialogView)
								.create();
	}

	// Menu Item Dialog
	public ChoiceDialog(Context context, String[] labels, int[] iconIds)
	{
		// Options dialog with no listener. Its single button is relabelled as OK and only closes
		// the dialog, while each row toggles a stored flag through setupOptionList without
		// closing.
		this.labels = labels;
		this.iconIds = iconIds;

		View dialogView = LayoutInflater.from(context).inflate(R.layout.multiple_list_dialog, null, false);

		((TextView)dialogView.findViewById(R.id.multiple_list_dialog_title)).setText(R.string.menu_advanced);
		((TextView)dialogView.findViewById(R.id.multiple_list_dialog_msg)).setText(R.string.can_open_via_or_show);

		applyColors(dialogView, context);

		Button btn = (Button)dialogView.findViewById(R.id.multiple_list_dialog_cancel);
		btn.setText(R.string.alert_dia_name_ok);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
            public void onClick(View v)
            {
				// Only cancels; nothing is reported, because listener is null in this dialog.
				dialog.cancel();
            }
         });

		// labels and iconIds were stored above because setupOptionList reads them through the
		// fields.
		setupOptionList(dialogView, context);

		if (this.dialog != null) this.dialog.cancel();
		this.dialog = new AlertDialog.Builder(context, HomeActivity.prefs.getInt("DALERTTHEME", 5)).setView(dialogView).create();
	}

	// Folder Dialog
	public ChoiceDialog(Context context, final Listener listener, String[] labels, final Drawable[] icons, final String gesture)
	{
		// Folder choice list built from Drawables instead of resource ids. A tap cancels and
		// reports the position with the given gesture.
		this.listener = listener;
		this.labels = labels;

		View dialogView = LayoutInflater.from(context).inflate(R.layout.multiple_list_dialog, null, false);

		applyColors(dialogView, context);
		((TextView)dialogView.findViewById(R.id.multiple_list_dialog_title)).setText(R.string.folder);

		dialogView.findViewById(R.id.multiple_list_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChoiceDialog.this.dialog.cancel();
				ChoiceDialog.this.listener.onCancel(ChoiceDialog.this);
			}
		});

		ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(context, R.layout.multi_list_dia_item, labels) {
			private TextView label;
			private ImageView icon;

			@Override
			public int getItemViewType(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.multi_list_dia_item, null, false);
				}

				label = (TextView) convertView.findViewById(R.id.multi_list_dia_TextView);
				icon = (ImageView) convertView.findViewById(R.id.multi_list_dia_ImageView);

				label.setText(labels[position]);
				label.setTextColor(textColor);

				icon.setImageDrawable(icons[position]);
				// Only the first row's icon is tinted. Example: with three icons, row 0 takes
				// iconTint and rows 1 and 2 keep their own colours.
				if (position == 0)
					icon.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);

				return convertView;
			}

			@Override
			public int getViewTypeCount() {
				return getCount();
			}
		};

		ListView dialogListView = (ListView) dialogView.findViewById(R.id.multiple_list_dialog_listview);
		dialogListView.setAdapter(arrAdapter);

		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ChoiceDialog.this.dialog.cancel();
				ChoiceDialog.this.listener.onItemSelected(ChoiceDialog.this, position, gesture);
			}
		});

		if (this.dialog != null) this.dialog.cancel();

		this.dialog = new AlertDialog.Builder(context, HomeActivity.prefs.getInt("DALERTTHEME", 5)).setView(dialogView).create();
	}

	// Multiple Choice Dialog
	public ChoiceDialog(Context context, final Listener listener, String title,boolean selectable,final int selectedIndex,String[] labels, int[] iconIds, final String gesture)
	{
		// Titled list whose row behaviour comes from setupCheckList. With selectable true the row
		// at selectedIndex is ticked; with false no row is ticked. Cancel reports onCancel.
		this.listener = listener;
		this.labels = labels;
		this.iconIds = iconIds;

		View dialogView = LayoutInflater.from(context).inflate(R.layout.multiple_list_dialog, null, false);

		((TextView)dialogView.findViewById(R.id.multiple_list_dialog_title)).setText(title);//this is to set choice dialog title

		applyColors(dialogView, context);

		dialogView.findViewById(R.id.multiple_list_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChoiceDialog.this.dialog.cancel();
				ChoiceDialog.this.listener.onCancel(ChoiceDialog.this);
			}
		});

		// Runs after applyColors, because the check list adapter reads textColor and iconTint.
		setupCheckList(dialogView, context, selectable, selectedIndex, gesture);

		if (this.dialog != null) this.dialog.cancel();

		//Alert dialog theme
		this.dialog = new AlertDialog.Builder(context,HomeActivity.prefs.getInt("DALERTTHEME", 5))
						.setView(dialogView)
						.create();
	}

	/**
	 * Below API 23 it uses the one-argument getColor; from API 23 it uses the theme-aware overload
	 * with no theme.
	 */
	private int resolveColor(int resID, Context context)
	{
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
			return context.getResources().getColor(resID);
		else
			return context.getResources().getColor(resID, null);
	}

	/**
	 * Loads the DALERT colours into the fields and the shared layout's Cancel button, message and
	 * title. Defaults are black text and icons and a white background. The layout must contain all
	 * three views.
	 */
	private void applyColors(View dialogView, Context context)
	{
		this.textColor = HomeActivity.prefs.getInt("DALERTTXTCLR",Color.BLACK);
		this.iconTint = HomeActivity.prefs.getInt("DALERTICCLR",Color.BLACK);

		int btnClr = HomeActivity.prefs.getInt("DALERTBTNCLR",0xff1198e6);

		// The default title colour is the same value the first constructor uses for the radio
		// image tint.
		int titleClr = HomeActivity.prefs.getInt("DALERTTITLECLR",0xffff8000);

		// Opaque white is used when no background colour is stored.
		dialogView.setBackgroundColor(HomeActivity.prefs.getInt("DALERTBKCLR", Color.WHITE));

		((Button)dialogView.findViewById(R.id.multiple_list_dialog_cancel)).setTextColor(btnClr);
		((TextView)dialogView.findViewById(R.id.multiple_list_dialog_msg)).setTextColor(this.textColor);

		((TextView)dialogView.findViewById(R.id.multiple_list_dialog_title)).setTextColor(titleClr);
	}

	/**
	 * Plain list of labels with tinted icons from the fields. iconIds must be non-null and at
	 * least as long as labels, or binding a row throws. A tap cancels the dialog, then reports the
	 * position with the given gesture.
	 */
	private void setupSimpleList(View dialogView, final Context context, final String gesture)
	{
		ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(context, R.layout.multi_list_dia_item, labels) {
			private TextView label;
			private ImageView icon;

			@Override
			public int getItemViewType(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.multi_list_dia_item, null, false);
				}

				label = (TextView) convertView.findViewById(R.id.multi_list_dia_TextView);
				icon = (ImageView) convertView.findViewById(R.id.multi_list_dia_ImageView);

				label.setText(labels[position]);
				label.setTextColor(textColor);
				icon.setImageResource(iconIds[position]);
				icon.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
				return convertView;
			}

			@Override
			public int getViewTypeCount() {
				return getCount();
			}
		};

		ListView dialogListView = (ListView) dialogView.findViewById(R.id.multiple_list_dialog_listview);
		dialogListView.setAdapter(arrAdapter);

		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ChoiceDialog.this.dialog.cancel();
				ChoiceDialog.this.listener.onItemSelected(ChoiceDialog.this, position, gesture);
			}
		});
	}

	/**
	 * Check list whose icon handling depends on gesture. selectable controls both the initial tick
	 * at selectedIndex and the brief tick drawn on the tapped row.
	 */
	private void setupCheckList(View dialogView, final Context context, final boolean selectable, final int selectedIndex, final String gesture)
	{
		ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(context, R.layout.multi_list_dia_item, labels) {
			private TextView label;
			private ImageView icon, checkBox;

			@Override
			public int getItemViewType(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.multi_list_dia_item, null, false);
				}

				label = (TextView) convertView.findViewById(R.id.multi_list_dia_TextView);
				icon = (ImageView) convertView.findViewById(R.id.multi_list_dia_ImageView);
				checkBox = (ImageView) convertView.findViewById(R.id.multi_list_dia_CheckBox);

				label.setText(labels[position]);
				label.setTextColor(textColor);

				// Example: with gesture "position" the icon is hidden and iconIds is never
				// indexed, so such a caller may pass null iconIds.
				if (gesture.equals("icon_clarity") || gesture.equals("position") || gesture.equals("dock_item"))
					icon.setVisibility(View.GONE);
				else
					icon.setImageResource(iconIds[position]);

				// "theme" and "foldericno" keep their icons' own colours; every other gesture
				// tints them with iconTint, including icons that were hidden above.
				if (!gesture.equals("theme") && !gesture.equals("foldericno"))
				icon.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);

				//code to get the checklist working
				if (selectable && (position == selectedIndex))
					checkBox.setImageResource(R.drawable.tick);

				return convertView;
			}

			@Override
			public int getViewTypeCount() {
				return getCount();
			}
		};

		ListView dialogListView = (ListView) dialogView.findViewById(R.id.multiple_list_dialog_listview);
		dialogListView.setAdapter(arrAdapter);

		//check list
		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selectable) {
					// Assumes the row root is a RelativeLayout whose second child is the check
					// ImageView. Reordering multi_list_dia_item would make this cast fail.
					RelativeLayout itemLayout = (RelativeLayout) view;
					ImageView checkBox = (ImageView) itemLayout.getChildAt(1);
					checkBox.setImageResource(R.drawable.tick);
				}
				// The dialog closes right after the tick is drawn, so the listener sees the tapped
				// position.
				ChoiceDialog.this.dialog.cancel();
				ChoiceDialog.this.listener.onItemSelected(ChoiceDialog.this, position, gesture);
			}
		});
	}
	/**
	 * Toggles three stored flags in place. Rows are ticked from the flags read when the list is
	 * built, which each tap keeps in step with the prefs.
	 */
	private void setupOptionList(View dialogView, final Context context)
	{
		// Read once when the list is built. Clicks below read and write the prefs directly,
		// update the tapped row in place and flip its flag here. Positions 0, 1 and 2 map to
		// these three keys in order, so labels and iconIds must not exceed three entries.
		final boolean[] sett = {	
							HomeActivity.prefs.getBoolean("HIDEDOPENGEST", false),
							HomeActivity.prefs.getBoolean("HIDEDOPENSWIPE", false),
							HomeActivity.prefs.getBoolean("HIDEDSHOWWIDGET", false),
						};

		// Rows are rebound from sett, so a row scrolled away and back shows the state saved by
		// earlier taps.
		ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(context, R.layout.multi_list_dia_item, labels) {
			private TextView label;
			private ImageView icon, checkBox;

			@Override
			public int getItemViewType(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.multi_list_dia_item, null, false);
				}

				label = (TextView) convertView.findViewById(R.id.multi_list_dia_TextView);
				icon = (ImageView) convertView.findViewById(R.id.multi_list_dia_ImageView);
				checkBox = (ImageView) convertView.findViewById(R.id.multi_list_dia_CheckBox);

				label.setText(labels[position]);
				label.setTextColor(textColor);
				icon.setImageResource(iconIds[position]);
				icon.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
				// tick the options that are enabled, clear the others
				if (sett[position])
					checkBox.setImageResource(R.drawable.tick);
				else
					checkBox.setImageDrawable(null);

				return convertView;
			}

			@Override
			public int getViewTypeCount() {
				return getCount();
			}
		};
		// No divider change here, so the list keeps the layout's default divider, unlike the first
		// two constructors.
		ListView dialogListView = (ListView) dialogView.findViewById(R.id.multiple_list_dialog_listview);
		dialogListView.setAdapter(arrAdapter);

		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// One editor per tap. Only the key for the tapped position is written.
				SharedPreferences.Editor editor = HomeActivity.prefs.edit();
				// Each case reads the current pref, not sett, to choose the new state, then writes
				// its opposite and updates the tapped row's tick to match.
				switch(position){
					case 0:
						// Example: HIDEDOPENGEST stored false, so the tick is drawn, true is
						// stored, and sett[0] then flips from false to true.
						if(HomeActivity.prefs.getBoolean("HIDEDOPENGEST", false)){
							((ImageView)((RelativeLayout) view).getChildAt(1)).setImageDrawable(null);
							editor.putBoolean("HIDEDOPENGEST", false);
						}else{
							((ImageView)((RelativeLayout) view).getChildAt(1)).setImageResource(R.drawable.tick);
							editor.putBoolean("HIDEDOPENGEST", true);
						}
					break;

					case 1:
						if(HomeActivity.prefs.getBoolean("HIDEDOPENSWIPE", false)){
							((ImageView)((RelativeLayout) view).getChildAt(1)).setImageDrawable(null);
							editor.putBoolean("HIDEDOPENSWIPE", false);
						}else{
							((ImageView)((RelativeLayout) view).getChildAt(1)).setImageResource(R.drawable.tick);
							editor.putBoolean("HIDEDOPENSWIPE", true);
						}
					break;

					case 2:
						if(HomeActivity.prefs.getBoolean("HIDEDSHOWWIDGET", false)){
							((ImageView)((RelativeLayout) view).getChildAt(1)).setImageDrawable(null);
							editor.putBoolean("HIDEDSHOWWIDGET", false);
						}else{
							((ImageView)((RelativeLayout) view).getChildAt(1)).setImageResource(R.drawable.tick);
							editor.putBoolean("HIDEDSHOWWIDGET", true);
						}
					break;
				}
				// apply updates the in-memory prefs at once and writes to storage in the
				// background, so a second tap reads the value just stored.
				editor.apply();
				sett[position] = !sett[position];
			}
		});
	}

	/**
	 * Valid once any constructor has returned, since each one creates the dialog.
	 */
	public void show() {
		this.dialog.show();
	}

	/**
	 * Also fires when the dialog is cancelled by a row tap, a button or dismiss, because
	 * cancelling dismisses the dialog.
	 */
	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		this.dialog.setOnDismissListener(listener);
	}

	/**
	 * Cancels rather than dismisses. A dismiss listener still runs, but onCancel is not reported.
	 */
	public void dismiss() {
		this.dialog.cancel();
	}

	/**
	 * onItemSelected receives the row position and the gesture or mode string given at
	 * construction. onCancel is reached only from the Cancel button handlers; the back key or an
	 * outside tap reports nothing.
	 */
	public interface Listener {
		void onItemSelected(ChoiceDialog dialog, int index, String gesture);
		void onCancel(ChoiceDialog dialog);
	}
}
