package app.launcher;
import android.animation.AnimatorSet;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import g.app.gl.al.clrpicker.OpaqueColourPicker;
import app.gl.image.CalendarIconLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class HomeActivity extends FragmentActivity implements GestureOverlayView.OnGesturePerformedListener,
                                                           View.OnTouchListener,
                                                           QuickActionHandler.ActionCallback,
                                                           AppListLoader.Callback,
                                                           DrawerMenu.Listener,
                                                           OpaqueColourPicker.OpaqueColourPickerListener,
                                                           ShortcutMenu.Listener,
                                                           PackageReceiver.Listener {


	private static final String[] quickKeys = {"quick1", "quick2", "quick3", "quick4", "quick5", "quick6", "quick7", "quick8"};
	private static String debugTag = "debug h";



	private boolean unlocked;
	public static SharedPreferences prefs;


	private class KeypadListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			// Read before the edit, so "back" trims the text as it was before this press.
			code = codeField.getText().toString();
			// Buttons supply their label as the key. Other views supply their tag, such as "clear"
			// or "back".
			String value = v instanceof Button ? ((Button) v).getText().toString() : v.getTag().toString();

			switch (value) {
				case "clear":
					codeField.setText("");
					code = "";
					break;
				case "back":
					// Backspace on an empty field does nothing; substring would throw on an empty
					// code.
					if (!codeField.getText().toString().equals(""))
						codeField.setText(code.substring(0, (code.length() - 1)));
					break;
				default:
					codeField.append(value);
					break;
			}

			code = codeField.getText().toString();

			// a full four-digit code is checked at once
			if (code.length() == 4) verifyPassword();
		}
	}



	private class QuickClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// An empty slot has no drawable and is ignored.
				if (((ImageView) ((LinearLayout) v).getChildAt(0)).getDrawable() == null) {
					isClickAnimated = false;
					return;
				}

				v.clearAnimation();

				// Columns 1 and 2 of the quick row go to launchApp. Any failure here is swallowed,
				// so nothing is launched.
				Cursor c = AppData.readDb.rawQuery("SELECT * FROM quick WHERE id=?", new String[]{v.getTag().toString()});

				if (c.getCount() > 0 && c.moveToNext())
					launchApp(c.getString(1), c.getString(2));

				c.close();
			}
			catch (Exception e) {}
		}
	}



	private boolean isClickAnimated;
	private class PressAnimationListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_DOWN) return false;

			if (view instanceof LinearLayout) {
				// Empty dock slots get no press animation.
				if (((ImageView) ((LinearLayout) view).getChildAt(0)).getDrawable() == null) {
					isClickAnimated = false;
					return false;
				}

				isClickAnimated = true;
			}
			else view = ((ViewGroup) view).getChildAt(0);

			view.startAnimation(pressAnimation);
			return false;
		}
	}



	private class DockLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			if (((ImageView) ((LinearLayout) v).getChildAt(0)).getDrawable() == null) {
				isClickAnimated = false;
				return false;
			}

			// While home is locked the long press is consumed and no drag starts.
			if (checkHomeLocked()) {
				isClickAnimated = true;
				return true;
			}

			try {
				selectQuickSlot(v.getTag().toString());
				ClipData data = ClipData.newPlainText("TYPE", "quick");
				dragShadow = new View.DragShadowBuilder(v);

				// True marks a drag from the dock. The drop then deletes the source row, and the
				// all-apps button acts as a remove target.
				dragging = true;
				showBottomBar();

				// startDragAndDrop exists only from API 24; older versions use startDrag.
				if (android.os.Build.VERSION.SDK_INT < 24) v.startDrag(data, dragShadow, v, 0);
				else v.startDragAndDrop(data, dragShadow, v, 0);

				((ImageView) ((LinearLayout) v).getChildAt(0)).setImageDrawable(null);
				((TextView) ((LinearLayout) v).getChildAt(1)).setText("");
				isClickAnimated = false;
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}





	private String code;
	private List<ContactEntry> allApps;
	private ContactEntry draggedApp = null;
	private boolean touchActive = false;
	private View.DragShadowBuilder dragShadow;
	private boolean dragging = false;
	private boolean isDragging;
	private GridView mainGrid;

	private TextView itemLabel;
	private ImageView itemIcon;

	private RelativeLayout itemContainer;

	private ImageView allAppsButton;
	private ArrayList<ContactEntry>[] appLists;
	private HashMap<String, Integer> appIndex;
	private List<ContactEntry> appList;
	private List<String> hiddenNames;
	private HashMap<String, Integer> colorMap;
	private AnimatorSet animatorSet;
	private int highlightTextColor = 0;
	private int folderPad;
	private LinearLayout.LayoutParams dockParams;
	private LinearLayout dockLayout2;
	private Animation pressAnimation;
	private View dividerView;

	private ViewGroup.LayoutParams layoutParams;

	private TextView titleView;
	private ImageView appsListImage;



	private TextView codeField;
	private SQLiteDatabase passwordDb;
	private int screenHeight;
	private QuickActionHandler quickActionHandler;


	private CalendarIconLoader appLoader = new CalendarIconLoader(this);



	private class DrawerClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// Cases that return start their own activity; the others fall through to the single
			// startActivity below.
			Intent intent = null;

			switch (view.getId()) {
				case R.id.addWidget_drawer:
					intent = new Intent(HomeActivity.this, WidgetPicker.class);
					break;
				case R.id.wallpaper_drawer:
					intent = new Intent(Intent.ACTION_SET_WALLPAPER);
					Intent chooser = Intent.createChooser(intent, getString(R.string.pick_from));
					startActivity(chooser);
					return;
				case R.id.ges_list_drawer:
					intent = new Intent(HomeActivity.this, geshome.class);
					startActivity(intent);
					overridePendingTransition(R.anim.from_bottom, R.anim.stay_remain);
					return;
				case R.id.locker_drawer:
					intent = new Intent(HomeActivity.this, LockActivity.class);
					break;
				case R.id.aug_l_settings_drawer:
					intent = new Intent(HomeActivity.this, SettingsActivity.class);
					break;
				case R.id.manage_apps_drawer:
					intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
					startActivity(intent);
					return;
				default:
					return;
			}

			startActivity(intent);
		}
	}



	private class AppListAdapter extends ArrayAdapter<ContactEntry> {
		private ImageView icon;
		private TextView label;

		AppListAdapter() {
			// The adapter is backed directly by AppData.shortcuts.
			super(HomeActivity.this, R.layout.list_item, AppData.shortcuts);

			hiddenNames = null;
			colorMap = null;
			hiddenNames = new ArrayList<>();
			colorMap = new LinkedHashMap<>();

			int length = AppData.shortcuts.size();

			// first letter of every item, and the first position of each letter; folders go under "Fo"
			for (int i = 0; i < length; i++) {
				ContactEntry ce = AppData.shortcuts.get(i);
				// Uses the first character of the trimmed name. A blank name makes substring
				// throw.
				String letter = ce.displayName.trim().substring(0, 1).toUpperCase();

				if (ce.source.equals("g.glauncher.folder")) letter = "Fo";

				hiddenNames.add(letter);
				// Only the first position of each letter is kept, and LinkedHashMap keeps the
				// letters in list order. For example, "Ant", "Apple", "Bee" give letters [A, A, B]
				// and {A=0, B=2}.
				if (colorMap.get(letter) == null) colorMap.put(letter, i);
			}
		}

		@Override
		public View getView(int pos, View v, ViewGroup group) {
			View rl;

			if (v == null) {
				rl = getLayoutInflater().inflate(R.layout.list_item, group, false);
				icon = (ImageView) rl.findViewById(R.id.item_app_icon);
				label = (TextView) rl.findViewById(R.id.item_app_label);
				itemContainer = (RelativeLayout) rl.findViewById(R.id.list_itemRelativeLayout);
				itemContainer.setOnTouchListener(new PressAnimationListener());

				if (isDragging) applyStyleParams(icon);

				icon.setLayoutParams(layoutParams);
				label.setTextSize(folderPad);
				label.setTextColor(highlightTextColor);
				itemContainer.setLayoutParams(dockParams);

				// If an entry fails to load, a default icon is shown and the row still binds.
				try {icon.setImageDrawable(AppData.shortcuts.get(pos).icon);}
				catch (Exception e) {icon.setImageResource(R.drawable.ic_launcher1);}

				try {label.setText(AppData.shortcuts.get(pos).displayName);}
				catch (Exception e) {label.setText(R.string.app);}
			}
			else rl = v;

			return rl;
		}

		/**
		 * Each position gets its own view type, so a recycled view only comes back for the same
		 * row. That is why getView binds data only when it inflates a new view; a list whose size
		 * changes needs a new adapter.
		 */
		@Override public int getViewTypeCount() {return getCount();}

		@Override
		public int getItemViewType(int i) {
			return i;
		}
	}



	private class TouchTracker extends RecyclerView.SimpleOnItemTouchListener {

		TouchTracker() {}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView r, MotionEvent event) {
			// touchActive is true from finger down to finger up. This listener never intercepts,
			// so the list still receives every touch.
			if (event.getAction() == MotionEvent.ACTION_UP){
				touchActive = false;
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				touchActive = true;
			}
			return false;
		}

	}



	private class DockDragListener implements View.OnDragListener {

		Drawable dragIcon = null;
		CharSequence dragLabel = null;
		LinearLayout dropTarget = null;
		ImageView dropIcon = null;
		TextView dropLabel = null;

		@Override
		public boolean onDrag(View view, DragEvent event) {
			if (view instanceof LinearLayout) {
				dropIcon = (ImageView) ((LinearLayout) view).getChildAt(0);
				dropLabel = (TextView) ((LinearLayout) view).getChildAt(1);
			}

			switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_STARTED:
					if (view.getTag().toString().equals("allappsimg")) {
						// A clear icon shows that dropping a dock item here removes it. The other
						// icon shows that a list drop opens the side bar.
						if (dragging) allAppsButton.setImageResource(R.drawable.ic_clear_black_24dp);
						else allAppsButton.setImageResource(R.drawable.ic_more_horiz_black_24dp);
						allAppsButton.setBackgroundResource(R.drawable.all_app_back);
						return true;
					}

					// Returning false from ACTION_DRAG_STARTED means this view gets no further
					// events for this drag.
					if (prefs.getBoolean("HOMELOCKED", false)) return false;

					if (prefs.getBoolean("DOCK", true)) {
						// A dock colour with alpha below 10 of 255 is close to invisible, so a
						// visible drop background is shown instead.
						if (Color.alpha(prefs.getInt("DOCKCOLOUR", 0)) < 10)
							dockLayout2.setBackgroundResource(R.drawable.drag_start_dock_bk);
						return true;
					}

					return false;

				case DragEvent.ACTION_DRAG_ENTERED:
					if (view.getTag().toString().equals("allappsimg")) {
						allAppsButton.setBackgroundResource(R.drawable.all_app_back_entered);
						return true;
					}

					// Keeps the slot's current icon and label so ACTION_DRAG_EXITED can put them
					// back.
					dragIcon = dropIcon.getDrawable();
					dragLabel = dropLabel.getText();

					if (dragIcon != null) {
						// findEmptySlot gives "false" when no slot is free. In that case the
						// occupant stays and is only covered by the preview.
						String key = findEmptySlot(view.getTag().toString());

						if (!key.equals("false")) {
							// appIndex maps a slot key to its child index in dockLayout2. Each
							// child wraps the slot layout as its child 0.
							dropTarget = (LinearLayout) ((LinearLayout) dockLayout2.getChildAt(appIndex.get(key))).getChildAt(0);
							flyBackToIcon((LinearLayout) view, dropTarget);
						}
					}

					dropIcon.setImageDrawable(draggedApp.icon);
					dropLabel.setText(draggedApp.displayName);
					return true;

				case DragEvent.ACTION_DRAG_EXITED:
					if (view.getTag().toString().equals("allappsimg")) {
						allAppsButton.setBackgroundResource(R.drawable.all_app_back);
						return true;
					}

					// Undoes the preview: the occupant leaves the temporary slot and flies back to
					// the slot being left.
					if (dropTarget != null) {
						if (animatorSet != null) {
							animatorSet.cancel();
						}

						dropTarget.clearAnimation();
						((ImageView) dropTarget.getChildAt(0)).setImageDrawable(null);
						((TextView) dropTarget.getChildAt(1)).setText("");
						dropIcon.setImageDrawable(dragIcon);
						dropLabel.setText(dragLabel);

						view.setAlpha(0f);
						flyToDock(dropTarget, (LinearLayout) view, dragIcon, dragLabel);
						dropTarget = null;
					}
					else {
						dropIcon.setImageDrawable(dragIcon);
						dropLabel.setText(dragLabel);
					}
					return true;

				case DragEvent.ACTION_DROP:
					// Only for a drag that began on the dock: the row for draggedApp.name is
					// removed first, so the app is moved rather than copied.
					if (dragging)
						AppData.readDb.execSQL("DELETE FROM quick WHERE id=?", new Object[]{draggedApp.name});

					if (view.getTag().toString().equals("allappsimg")) {
						// Dropping a list app on the all-apps button opens the side bar. Dropping
						// a dock item there only keeps the delete above, which takes it off the
						// dock.
						if (!dragging) showSideBar();
						return true;
					}

					// dropped on a dock icon
					if (animatorSet != null) {
						animatorSet.cancel();
					}

					// Moves the displaced occupant's row to the empty slot it flew to. This must
					// run before the target slot's row is replaced below, because it reads that
					// row.
					if (dropTarget != null) {
						dropTarget.clearAnimation();

						AppData.readDb.execSQL("DELETE FROM quick WHERE id=?", new Object[]{dropTarget.getTag().toString()});
						Cursor c = AppData.readDb.rawQuery("SELECT * FROM quick WHERE id=?", new String[]{view.getTag().toString()});

						if (c.moveToNext())
							AppData.readDb.execSQL("INSERT INTO quick VALUES(?,?,?)", new Object[]{dropTarget.getTag().toString(), c.getString(1), c.getString(2)});

						c.close();
					}

					dropIcon.setImageDrawable(draggedApp.icon);
					dropLabel.setText(draggedApp.displayName);

					// Replaces whatever row the target slot had with the dragged app, so each slot
					// id holds at most one row.
					AppData.readDb.execSQL("DELETE FROM quick WHERE id=?", new Object[]{view.getTag().toString()});
					AppData.readDb.execSQL("INSERT INTO quick VALUES(?,?,?)", new Object[]{view.getTag().toString(), draggedApp.number, draggedApp.source});

					return true;

				case DragEvent.ACTION_DRAG_ENDED:
					hideBottomBar();

					dropTarget = null;
					dragIcon = null;
					dragLabel = null;

					if (animatorSet != null) {
						animatorSet.cancel();
					}

					try {
						// ACTION_DRAG_ENDED reaches every view that accepted the drag, so only the
						// first quick slot reloads the dock. A view without a tag throws here and
						// reloads as well.
						if (view.getTag().toString().equals(quickKeys[0])) loadQuickSlots();
					}
					catch (Exception e) {
						loadQuickSlots();
					}

					applyDockColor();
					return true;
			}

			return false;
		}
	}



	private class DockAdapter extends ArrayAdapter<ContactEntry> {
		private int pageNumber;

		DockAdapter(Context context, int num) {
			super(context, R.layout.list_item, appLists[num]);
			pageNumber = num;
		}

		@Override
		public View getView(int pos, View v, ViewGroup group) {
			View rl;

			if (v == null) {
				rl = getLayoutInflater().inflate(R.layout.list_item, null, false);
				itemIcon = (ImageView) rl.findViewById(R.id.item_app_icon);
				itemLabel = (TextView) rl.findViewById(R.id.item_app_label);
				itemContainer = (RelativeLayout) rl.findViewById(R.id.list_itemRelativeLayout);
				itemContainer.setOnTouchListener(new PressAnimationListener());

				if (isDragging) applyStyleParams(itemIcon);

				itemIcon.setLayoutParams(layoutParams);
				itemLabel.setTextSize(folderPad);
				itemLabel.setTextColor(highlightTextColor);
				itemContainer.setLayoutParams(dockParams);

				try {itemIcon.setImageDrawable(appLists[pageNumber].get(pos).icon);}
				catch (Exception e) {itemIcon.setImageDrawable(appLoader.getDrawable2(R.drawable.ic_launcher1));}

				try {itemLabel.setText(appLists[pageNumber].get(pos).displayName);}
				catch (Exception e) {itemLabel.setText(getString(R.string.app));}
			}
			else rl = v;

			return rl;
		}

		/**
		 * One view type per position, so getView fills a row only on first inflation and reuses it
		 * unchanged afterwards.
		 */
		@Override public int getViewTypeCount() {return getCount();}

		@Override
		public int getItemViewType(int i) {
			return i;
		}
	}



	private class DragStartListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int idx, long id) {
			// The lock check is called here, but the drag starts whatever it returns.
			checkHomeLocked();
			draggedApp = allApps.get(idx);
			LinearLayout ll = (LinearLayout) view;
			ClipData data = ClipData.newPlainText("TYPE", "toquick");
			// False marks a drag from the app list, so the drop adds a dock row without deleting
			// one.
			dragging = false;
			// The shadow shows only the icon, not the label.
			dragShadow = new View.DragShadowBuilder(ll.getChildAt(0));

			showBottomBar();
			if (android.os.Build.VERSION.SDK_INT < 24) view.startDrag(data, dragShadow, view, 0);
			else view.startDragAndDrop(data, dragShadow, view, 0);
			return true;
		}
	}

}
