/*
 * Shows one page of the app grid. newInstance packs the page index and two margin values into the
 * arguments, and onCreate unpacks them before onCreateView runs. onCreateView inflates the page,
 * takes the column count from pref COLUMNNO (default 4), sets the top margin from SHOWMENUBAR and
 * binds AppData.adapters[pageIndex]. Both views read HomeActivity.prefs, which must be non-null.
 */
package app.gl.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.launcher.AppData;
import app.launcher.HomeActivity;
import app.launcher.R;
import g.app.gl.widget.listener.ItemClickListener;
import g.app.gl.widget.listener.ItemLongClickListener;

public class PageFragment extends android.support.v4.app.Fragment{

    /**
     * Reached through AppData.emptyCallback when the first page cannot be bound.
     */
    public interface Callback {
        void onEmpty();
    }

    /**
     * The "dp10" key is written as an inline literal at both the put and the get, so the two
     * literals must match.
     */
    private static String ARG_PAGE="page",ARG_DP50="dp50";
	private int pageIndex, topMarginWithMenuBar, topMarginWithoutMenuBar;


	
    /**
     * dp50 and dp10 become the top margins with and without the menu bar; onCreate reads them from
     * the arguments.
     */
    public static PageFragment newInstance(int page,int dp50,int dp10) {
    	PageFragment pageFragment = new PageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putInt(ARG_DP50, dp50);
        args.putInt("dp10", dp10);
        pageFragment.setArguments(args );
        return pageFragment;
	}

	private boolean shouldShowMenuBar(){
        return HomeActivity.prefs.getBoolean("SHOWMENUBAR", true);
    }

    private void applyTopMargin(View root) {
        // The cast assumes the host's parent is a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) root.getLayoutParams();
        params.topMargin = shouldShowMenuBar()? this.topMarginWithMenuBar : this.topMarginWithoutMenuBar;
        root.setLayoutParams(params);
        root.setBackground(AppData.defaultIcon);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
			ViewGroup rootlayout = (ViewGroup) inflater.inflate(R.layout.fragment_slide, container, false);
		GridView grid = rootlayout.findViewById(R.id.gshort);
		grid.setNumColumns(HomeActivity.prefs.getInt("COLUMNNO", 4));

	    applyTopMargin(rootlayout.findViewById(R.id.page_grid_host));
		try {
			grid.setAdapter(AppData.adapters[pageIndex]);
			grid.setOnItemClickListener(new ItemClickListener());
			grid.setOnItemLongClickListener(new ItemLongClickListener());
			
		} catch (NullPointerException e) {
			// A NullPointerException, for example from a null AppData.adapters, triggers onEmpty
			// only on page 0. On other pages, and for any other exception such as an out-of-range
			// index, the error is swallowed and the grid is left without an adapter.
			if(pageIndex==0)AppData.emptyCallback.onEmpty();
		} catch (Exception e) {}
		
		return rootlayout;	
	}
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        pageIndex = getArguments().getInt(ARG_PAGE);
        topMarginWithMenuBar= getArguments().getInt(ARG_DP50);
        topMarginWithoutMenuBar = getArguments().getInt("dp10");
    }
}
