/*
 * Hosts a map fragment and fills it with graphics that callers hand over through static fields
 * before launching it. Callers set additionalGraphics and, optionally, createBlock. onCreate
 * installs the fragment chosen by MapFragmentCreator, and each onResume reloads the point and
 * complex items into it. When createBlock is set, a Create menu entry runs it and then closes the
 * activity. onDestroy clears createBlock, so a later launch shows no Create entry unless it is set
 * again.
 */
package com.eldenia.map;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.util.ArrayList;

public class BaseMapActivity extends JavadActivity implements
		UpdateMapAfterUserInteraction, MapItemClickListener{

	public final int FILE_CHOOSER = 1;
	public int DWG_FILE_CHOOSER = 31;
	public int ACTION_CREATE = 123;

	/**
	 * Static and shared by every instance; it must be set before the options menu is built for the
	 * Create entry to appear.
	 */
	public static Runnable createBlock = null;

	/**
	 * Mixed list: only PointMapItem and ComplexMapItem entries reach the map, and other objects
	 * are skipped.
	 */
	public static ArrayList additionalGraphics = null;

    public static void setAdditionalGraphics(ArrayList objects){
		additionalGraphics=objects;
	}

	public static void setCreateBlock(Runnable run){
		createBlock = run;
	}

	@Override
	public void closeActivity() {
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.layout_map_empty);
		setMapFragment();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (createBlock != null) {
			// The id ACTION_CREATE ties this entry to onOptionsItemSelected; the value 123 is also
			// passed as its menu order.
			MenuItem item = menu.add(Menu.NONE, ACTION_CREATE, 123, __("Create"));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		createBlock = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ACTION_CREATE) {
			// The entry only exists while createBlock was set at menu creation; the block runs
			// first and then the activity finishes.
			createBlock.run();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.map);
		ConvertAndFormat.getInstance().getCWS().xml.indexOf("<LOCALIZATION_PROJECT");

		if (f instanceof MapComponent ) {
			MapComponent map = (MapComponent)f;
			ArrayList<MapItem> listUiNodes = new ArrayList();
			resetPoints();
		}
	}

	/**
	 * Splits additionalGraphics by type and passes both lists to the map, then applies the
	 * text-label flags from MapSettings. An object of both types lands in both lists. Nothing is
	 * changed when the list is null or the fragment is not a MapComponent.
	 */
	public void resetPoints(){
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.map);
		if (f instanceof MapComponent) {
			MapComponent map = (MapComponent)f;
			ArrayList<PointMapItem> points = new ArrayList<PointMapItem>();
			ArrayList<ComplexMapItem> complexes = new ArrayList<ComplexMapItem>();

			if (additionalGraphics != null) {
				for (int i = 0; i < additionalGraphics.size(); i++) {
					Object object = additionalGraphics.get(i);
					if (object instanceof PointMapItem) {
						points.add((PointMapItem) object);
					}
					if (object instanceof ComplexMapItem) {
						complexes.add((ComplexMapItem)object);
					}
				}
				map.setPoints(points,complexes,null,null);

				MapSettings settings = MapSettings.getInstance();

				map.setDrawTexts(settings.isDrawTextNames(),settings.isDrawTextCodes(),settings.isDrawTextHeights(),settings.isDrawTextDescriptions());
			}
		}
	}

	@Override
	public void onStartUserMoveAction() {
	}

	@Override
	public void onUpdateMapAfterUserInteraction() {

	}
	public void setMapFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = MapFragmentCreator.createMapFragment(fragmentManager.findFragmentById(R.id.map));

		if (fragment != null) {
            // Stakeout fragments get a stake target type of -1 before they are attached.
            if (fragment instanceof StakeoutComponent)
                ((StakeoutComponent)fragment).setStakeTargetType(-1);
			// commitAllowingStateLoss lets the replace go through even after the activity state
			// has been saved.
			getSupportFragmentManager().beginTransaction().replace(R.id.map, fragment).commitAllowingStateLoss();
        }
	}

	@Override
	public void onMapItemWindowClick(MapItem mapItem) {


	}




}
