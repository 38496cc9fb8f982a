/*
 * Shows a dialog for choosing a grid size, with a column picker, a row picker for some types, and
 * a live preview of blank cells in a GridView. The type string selects the picker ranges, the cell
 * sizes and which pickers are visible. The constructor sets the picker limits through
 * applyWidgetLimits or configurePickers and draws the first preview. After that, each picker
 * change stores the new value and calls updateGrid, which rebuilds the adapter from the shared
 * rows, columns, cellWidth and cellHeight fields. Every close goes through cancel, which reports
 * the old and new sizes and the type to the listener.
 */
package app.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import g.app.gl.al.numberpicker.HorizontalNumberPicker;
import g.app.gl.al.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.List;

class GridPickerDialog {
	private Context 					context;
	private GridView 					gridView;
	private HorizontalNumberPicker 		columnPicker;
	private NumberPicker 				rowPicker;
	private boolean 					needsLayoutParams;
	private AlertDialog 				dialog;
	private LinearLayout.LayoutParams 	cellLayoutParams;
	private int 						cellWidth;
	private int 						cellHeight;
	private LinearLayout 				gridHost;
	private GridPickerListener 			listener;
	private String 						type;
	private int 						rows;
	private int 						columns;
	private int 						initialRows;
	private int 						initialColumns;
	private int                     	size80dp;
	private int                     	size180dp;
	private int                     	size170dp;

	interface GridPickerListener{
		void onGridChosen(int oldColumns, int oldRows, int columns, int rows, String type);
	}

	/**
	 * Converts density-independent pixels to pixels with the display metrics, truncating the
	 * fraction.
	 */
	private int dpToPx(Context context, int i){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, context
				.getResources().getDisplayMetrics());
	}

	private void applyWidgetLimits(){
		// The two preferences are divided as integers before the 0.5 is added. With the defaults,
		// 500/100 gives 5, which is then raised to the minimum of 8.
		int maxDim = (int) Math.floor(HomeActivity.prefs.getInt("WIDTH", 500) / HomeActivity.prefs.getInt("HEIGHTONECELL", 100) + 0.5f);
		if(maxDim < 8)
			maxDim = 8;
		// Widget cells are square, and this height also becomes their width in updateGrid.
		cellHeight = size170dp / maxDim;

		if(type.equals("widget_main")){
			// Main-screen widgets may be at most MAXNOHW plus the current rows minus HEIGHTOFMRE
			// tall, clamped to 1..maxDim. With the defaults and 2 rows that is 4 + 2 - 0 = 6.
			int maxHeightH = HomeActivity.prefs.getInt("MAXNOHW", 4) + rows - HomeActivity.prefs.getInt("HEIGHTOFMRE", 0);
			if(maxHeightH > maxDim){
				maxHeightH = maxDim;
			}
			if(maxHeightH <= 0)
				maxHeightH = 1;
			rowPicker.setMaxValue(maxHeightH);
		}
		else{
			rowPicker.setMaxValue(maxDim);
		}
		columnPicker.setMinValue(1);
		columnPicker.setMaxValue(maxDim);
		columnPicker.setWrapSelectorWheel(false);

		rowPicker.setMinValue(1);
		rowPicker.setWrapSelectorWheel(false);
		// The current values are set only after the limits, so they are applied against the final
		// ranges.
		rowPicker.setValue(rows);
		columnPicker.setValue(columns);
	}

	GridPickerDialog(Context con, String type, int y, int x, GridPickerListener listener){
		this.context = con;
		this.listener = listener;
		this.type = type;
		this.rows = y;
		this.initialRows = y;
		this.columns = x;
		this.initialColumns = x;
		AlertDialog.Builder builder = new AlertDialog.Builder(context, HomeActivity.prefs.getInt("THEME", 0) == 0 ? AlertDialog.THEME_DEVICE_DEFAULT_LIGHT : AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		View view = LayoutInflater.from(context).inflate(R.layout.screen_grid, null, false);
		this.columnPicker = (HorizontalNumberPicker) view.findViewById(R.id.nocolumns);
		this.rowPicker = (NumberPicker) view.findViewById(R.id.norows);
		this.gridView = (GridView) view.findViewById(R.id.grid_picker_gridView);
		this.gridHost = (LinearLayout) view.findViewById(R.id.grid_picker_gridView_host);
		builder.setView(view);
		((Button)view.findViewById(R.id.grid_picker_ok)).setTextColor(HomeActivity.prefs.getInt("THEME", 0) == 0 ? Color.BLACK : Color.WHITE);
		view.findViewById(R.id.grid_picker_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// OK only cancels; the cancel listener then reports the chosen size.
				dialog.cancel();
			}
		});
		size80dp = dpToPx(context, 80);
		size180dp = dpToPx(context, 180);
		size170dp = dpToPx(context, 170);
		// Widget types take their cell height from applyWidgetLimits. viewges and dock fix it
		// here. folder and view compute it in updateGrid on every refresh.
		if (type.equals("widget_main") || type.equals("widget_drawer")){
			applyWidgetLimits();
		} else {
			if (type.equals("viewges")) {
				cellHeight = dpToPx(context, 177) / 4;
			} else if (type.equals("dock")) {
				cellHeight = size180dp / 8;
			}
			configurePickers();
		}
		updateGrid();
		dialog = builder.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The values are read from the pickers at close time, so the reported size is
				// whatever is shown when the dialog closes.
				rows = rowPicker.getValue();
				columns = columnPicker.getValue();
				GridPickerDialog.this.listener.onGridChosen(initialColumns, initialRows, columns, rows, GridPickerDialog.this.type);
			}
		});
		dialog.show();
		// The change listeners are attached after the first preview, so the initial values do not
		// trigger a rebuild.
		rowPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				rows = newVal;
				updateGrid();
			}
		});
		columnPicker.setOnValueChangedListener(new HorizontalNumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(HorizontalNumberPicker picker, int oldVal, int newVal) {
				columns = newVal;
				updateGrid();
			}
		});
	}

	private void applyLayoutParams(){
		// These types show one row of cells, so the preview host spans the full width and the
		// column picker is centered.
		if(type.equals("viewges") || type.equals("folder") || type.equals("dock")){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridHost.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			gridHost.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) columnPicker.getLayoutParams();
			layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			columnPicker.setLayoutParams(layoutParams2);
		}
		if(type.equals("dock")){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
			// The dock preview is a single cell tall.
			layoutParams.height = cellHeight;
			gridView.setLayoutParams(layoutParams);
		}
	}

	private void updateGrid(){
		int count = 0;
		// The first cell inflated by the new adapter builds one LayoutParams from the current cell
		// sizes, and all later cells share it.
		needsLayoutParams = true;
		cellWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int minSize = size180dp;
		switch (type){
			case "folder":
				count = columns;
				// A folder shows one row whose cell height shrinks as columns grow. At 4 columns
				// each cell is a quarter of 180dp.
				cellHeight = minSize/columns;
				break;
			case "dock":
				count = columns;
				cellWidth = minSize/columns;
				break;
			case "view": {
				count = columns * rows;
				// The view preview height is (180 - rows) dp split across the rows and capped at
				// 80dp. For 4 rows that is 176dp / 4 = 44dp per cell.
				int calc = dpToPx(context, 180 - rows);
				int h = calc / rows;
				cellHeight = h > size80dp ? size80dp : h;
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
				int hSize = dpToPx(context, 160);
				layoutParams.width = hSize;
				gridView.setLayoutParams(layoutParams);
				break;
			}
			case "viewges": {
				count = columns;
				// Gesture-view cells are square, using the 177dp/4 height set in the constructor,
				// and the grid is exactly as wide as its columns.
				cellWidth = cellHeight;
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
				int hSize = cellWidth*columns;
				layoutParams.width = hSize;
				gridView.setLayoutParams(layoutParams);
				break;
			}
			default: {
				// widget grids and any other type: square cells, rows * columns of them
				count = columns * rows;
				cellWidth = cellHeight;
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
				int hSize = cellWidth*columns;
				layoutParams.width = hSize;
				gridView.setLayoutParams(layoutParams);
				break;
			}
		}

		List<String> counts = new ArrayList<>();
		for(int i = 0; i < count; i++){
			counts.add(""+i);
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.grid_picker_item, counts){
			@Override
			public int getViewTypeCount() {
				// Each position is its own view type, so a recycled view only ever returns to the
				// same position and keeps its size.
				return getCount();
			}

			@Override
			public int getItemViewType(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Cell size is applied only when a view is inflated, which is why the adapter is
				// rebuilt on every change.
				if(convertView == null) {
					convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.grid_picker_item, null, false);
					LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.grid_picker_list_item);
					if(needsLayoutParams){
						cellLayoutParams = new LinearLayout.LayoutParams(cellWidth, cellHeight);
						needsLayoutParams = false;
					}
					linearLayout.setLayoutParams(cellLayoutParams);
				}
				return convertView;
			}
		};
		// Setting the column count wraps columns * rows cells into the chosen number of rows.
		gridView.setNumColumns(columns);
		gridView.setAdapter(arrayAdapter);
	}

	public void dismiss(){
		dialog.cancel();
	}

	private void configurePickers(){
		switch (type) {
			case "view":
				// The view grid allows 3 to 10 in both directions; only it keeps the row picker
				// visible.
				columnPicker.setMinValue(3);
				columnPicker.setMaxValue(10);
				columnPicker.setWrapSelectorWheel(false);

				rowPicker.setMinValue(3);
				rowPicker.setMaxValue(10);
				rowPicker.setWrapSelectorWheel(false);
				rowPicker.setValue(rows);
				break;
			case "viewges":
				rowPicker.setVisibility(View.GONE);
				columnPicker.setMinValue(1);
				columnPicker.setMaxValue(4);
				columnPicker.setWrapSelectorWheel(false);
				break;
			case "dock":
				rowPicker.setVisibility(View.GONE);
				columnPicker.setMinValue(1);
				columnPicker.setMaxValue(8);
				columnPicker.setWrapSelectorWheel(false);
				break;
			// Types not matched above, such as folder, allow 2 to 10 columns and no rows.
			default:
				rowPicker.setVisibility(View.GONE);
				columnPicker.setMinValue(2);
				columnPicker.setMaxValue(10);
				columnPicker.setWrapSelectorWheel(false);
				break;
		}

		columnPicker.setValue(columns);
		applyLayoutParams();
	}
}
