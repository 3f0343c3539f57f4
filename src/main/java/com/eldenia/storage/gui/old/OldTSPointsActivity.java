/*
 * Shows the job's survey points from JobDB in a list, lets the user sort them, toggle a search
 * box, swap the list for a map view, and import or export points through other activities.
 * onResume copies the points into _points and calls setAdapterForItems, which sorts that copy by
 * _sort_type and attaches the adapter. The sort dialog's buttons carry integer tags that
 * SortOnClickListener turns into a Sort value and passes to setSortType, which re-sorts. Tapping a
 * point opens an action menu whose choice is resolved through parallel label and id lists.
 * Imported points are read back from a file after the import screen returns, then tagged with the
 * current coordinate system and stored.
 */
package com.eldenia.storage.gui.old;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.gui.TSPointListAdapter;
import com.eldenia.stringparcer.ExportPointsActivity;
import com.eldenia.stringparcer.ImportPointsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OldTSPointsActivity extends JavadActivity implements View.OnClickListener,
        UpdateMapAfterUserInteraction {
    /**
     * Each sortable field has an ascending (_Up) and a descending (_Down) variant; the value
     * chosen drives both the menu icon in setSortIcon and the comparator in setAdapterForItems.
     */
    public enum Sort {
        Name_Up,
        Name_Down,
        Code_Up,
        Code_Down,
        Description_Up,
        Description_Down,
        Time_Up,
        Time_Down,
    }


    /**
     * Sorted working copy of the job's points; null means nothing is loaded, and
     * setAdapterForItems returns early in that case. It is set to null on destroy, on refresh and
     * after a confirmed delete, and rebuilt by loadCatalogPoints on the next onResume.
     */
    public List _points = null;
    public TSPointListAdapter _adapter;

    public MenuItem _sortMenuItem;
    /**
     * Starts at name ascending; the comparator reads this field at sort time, so assigning it
     * alone does not re-sort the list, while setSortType does.
     */
    public OldTSPointsActivity.Sort _sort_type = Sort.Name_Up;
    public Dialog _sortDialog;
    public SortOnClickListener _sortClicker;
    /**
     * When true the search box is shown; when false it is cleared and hidden by
     * updateFilterEditTextStatus.
     */
    public boolean _isSearchFilterMode = false;

    /**
     * Point last tapped in the list, taken from the row view's tag in onClick.
     */
    public TSPoint _point;
    /**
     * Parallel lists: entry i of _action_names is the label shown in the action menu and entry i
     * of _action_ids is the id the menu handler compares against.
     */
    public ArrayList _action_names;
    public ArrayList _action_ids;

    public void onCreate(Bundle savedInstanceState) {
        // Passes the layout id to the base activity's two-argument onCreate.
        super.onCreate( savedInstanceState, R.layout.activity_ts_points );
    }


    @Override
    public void onResume() {
        super.onResume();
        // The filter box state is applied before the list is rebuilt from JobDB, which happens
        // each time the activity returns to the foreground, so points stored by an import show up.
        updateFilterEditTextStatus();
        loadCatalogPoints();
    }


    public EditText getFilterEditText() {
        return (EditText) findViewById( R.id.inputSearch );
    }

    public void updateFilterEditTextStatus() {
        EditText t = getFilterEditText();
        if (t != null) {
            if (_isSearchFilterMode == true) {
                t.setVisibility( View.VISIBLE );
            } else {
                // Clearing the text fires any TextWatcher attached in setAdapterForItems with
                // empty text, which resets the adapter's filter before the box disappears.
                t.setText( "" );
                t.setVisibility( View.GONE );
            }
        }
    }


    /**
     * Both map-interaction callbacks are empty, so map actions do not change the list.
     */
    public void onUpdateMapAfterUserInteraction() {
    }

    public void onStartUserMoveAction() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _points = null;
    }


    ///////////////////////MENU///////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu( menu, R.menu.ts_points );
    }


    public class SortOnClickListener implements View.OnClickListener {
        public OldTSPointsActivity _parent;

        public SortOnClickListener(OldTSPointsActivity activity) {
            _parent = activity;
        }

        public void onClick(View view) {
            // Tags are set in SortDialog.onCreate: the magnitude picks the field (1 name, 2 code,
            // 3 description, 4 time) and the sign picks direction, positive ascending and negative
            // descending; for example -2 gives Code_Down. A tag outside the switch leaves the sort
            // unchanged but still closes the dialog.
            int tag = (int) view.getTag();
            switch (tag) {
                case -1:
                    _parent.setSortType( Sort.Name_Down );
                    break;
                case 1:
                    _parent.setSortType( Sort.Name_Up );
                    break;
                case -2:
                    _parent.setSortType( Sort.Code_Down );
                    break;
                case 2:
                    _parent.setSortType( Sort.Code_Up );
                    break;
                case -3:
                    _parent.setSortType( Sort.Description_Down );
                    break;
                case 3:
                    _parent.setSortType( Sort.Description_Up );
                    break;
                case 4:
                    _parent.setSortType( Sort.Time_Up );
                    break;
                case -4:
                    _parent.setSortType( Sort.Time_Down );
                    break;
            }
            // _sortDialog belongs to the enclosing activity; nulling it after dismiss leaves
            // showSortDialog to build a fresh dialog next time.
            if (_sortDialog != null) {
                _sortDialog.dismiss();
                _sortDialog = null;
            }
        }
    }

    /**
     * Built from the activity_sort layout; onCreate attaches the activity's current _sortClicker
     * to every button, so that listener has to exist before the dialog is shown.
     */
    class SortDialog extends Dialog {
        public SortDialog(Context context) {
            super( context, R.style.AppTheme );
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate( savedInstanceState );
            this.setContentView( R.layout.activity_sort );
            this.setTitle( "Sort by" );
            ImageButton b = (ImageButton) this.findViewById( R.id.buttonSortNameUp );
            b.setOnClickListener( _sortClicker );
            b.setTag( 1 );

            b = (ImageButton) this.findViewById( R.id.buttonSortNameDown );
            b.setOnClickListener( _sortClicker );
            b.setTag( -1 );

            b = (ImageButton) this.findViewById( R.id.buttonSortTypeUp );
            b.setOnClickListener( _sortClicker );
            b.setTag( 2 );

            b = (ImageButton) this.findViewById( R.id.buttonSortTypeDown );
            b.setOnClickListener( _sortClicker );
            b.setTag( -2 );

            // The "Size" buttons carry tag 3 or -3 and so sort by description, matching the
            // Description_Up and Description_Down icons in setSortIcon.
            b = (ImageButton) this.findViewById( R.id.buttonSortSizeUp );
            b.setOnClickListener( _sortClicker );
            b.setTag( 3 );

            b = (ImageButton) this.findViewById( R.id.buttonSortSizeDown );
            b.setOnClickListener( _sortClicker );
            b.setTag( -3 );

            b = (ImageButton) this.findViewById( R.id.buttonSortTimeUp );
            b.setOnClickListener( _sortClicker );
            b.setTag( 4 );

            b = (ImageButton) this.findViewById( R.id.buttonSortTimeDown );
            b.setOnClickListener( _sortClicker );
            b.setTag( -4 );
        }
    }


    public void setSortIcon() {
        // The menu item is captured only when the sort action is picked in onOptionsItemSelected;
        // until then the icon is left alone.
        if (_sortMenuItem == null) return;

        // Default icon, kept for Name_Up.
        int icon_id = R.drawable.image_sort_name_up;
        switch (_sort_type) {
            case Name_Up:
                break;
            case Name_Down:
                icon_id = R.drawable.image_sort_name_down;
                break;
            case Code_Up:
                icon_id = R.drawable.image_sort_type_up;
                break;
            case Code_Down:
                icon_id = R.drawable.image_sort_type_down;
                break;
            case Description_Up:
                icon_id = R.drawable.image_sort_size_up;
                break;
            case Description_Down:
                icon_id = R.drawable.image_sort_size_down;
                break;
            case Time_Up:
                icon_id = R.drawable.image_sort_time_up;
                break;
            case Time_Down:
                icon_id = R.drawable.image_sort_time_down;
                break;
        }

        _sortMenuItem.setIcon( icon_id );
    }

    public void setSortType(Sort sort) {
        // The type is stored first because both the icon choice and the comparator read
        // _sort_type.
        _sort_type = sort;
        setSortIcon();
        setAdapterForItems();
    }


    public void showSortDialog() {
        // The listener is created before the dialog since SortDialog.onCreate wires _sortClicker
        // to its buttons when the dialog is shown.
        _sortClicker = new SortOnClickListener( OldTSPointsActivity.this );
        _sortDialog = new SortDialog( this );
        _sortDialog.show();
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {
            // Kept so setSortIcon can swap this item's icon once a sort button is tapped.
            _sortMenuItem = item;
            showSortDialog();
            return true;
        }
        if (item.getItemId() == R.id.action_delete) {
            askToDelete();
            return true;
        }
        if (item.getItemId() == R.id.action_search) {
            // Toggles the box; turning it off also clears the filter text.
            _isSearchFilterMode = !_isSearchFilterMode;
            updateFilterEditTextStatus();
            return true;
        }
        if (item.getItemId() == R.id.action_refresh) {
            // Drops the cached list; loadCatalogPoints rebuilds it on the next onResume.
            _points = null;
            return true;
        }
        if (item.getItemId() == R.id.action_map) {
            switchToMap();
            return true;
        }
        if (item.getItemId() == R.id.action_import) {
            Intent myIntent = new Intent( this, ImportPointsActivity.class );
            myIntent.putExtra( "ClassType", "com.eldenia.storage.TSPoint" );
            // Request code 5 is matched in onActivityResult; the TSPoint class name goes to the
            // import screen under the "ClassType" extra.
            startActivityForResult( myIntent, 5 );
            return true;
        }
        if (item.getItemId() == R.id.action_export) {
            Intent myIntent = new Intent( this, ExportPointsActivity.class );
            Bundle exportObjects = new Bundle();
            // The export screen receives JobDB's modifiable point collection as a serializable
            // extra under "ExportObjects".
            exportObjects.putSerializable( "ExportObjects", JobDB.getInstance().getTSPointsModifiable() );
            myIntent.putExtras( exportObjects );
            startActivity( myIntent );
            return true;
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onClick(final View view) {
        // The row's tag has to hold a TSPoint, otherwise the cast throws; its name titles the
        // menu.
        _point = (TSPoint) view.getTag( );
        _action_names = new ArrayList();
        _action_ids = new ArrayList();

        //edit point
        _action_names.add( "Edit point" );
        _action_ids.add( 1 );

        //delete point
        _action_names.add( "Delete point" );
        _action_ids.add( 2 );

        //move
        _action_names.add( "Move point" );
        _action_ids.add( 3 );

        //close
        _action_names.add( "Close" );
        _action_ids.add( 4 );

        AlertDialog.Builder builder = new AlertDialog.Builder( OldTSPointsActivity.this );
        builder.setTitle( "What to do with survey point " + _point.name + "?" );
        // The tapped position indexes _action_ids to get the action id; id 2 calls askToDelete,
        // which acts on the adapter's current selection, and the other ids have no branch here.
        builder.setItems( (CharSequence[]) _action_names.toArray( new CharSequence[_action_names.size()] ), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                int action_id = (int) _action_ids.get( item );

                if (action_id == 2) {
                    askToDelete();
                }
            }
        } );
        AlertDialog alert = builder.create();
        alert.show();
    }


    public void askToDelete() {
        // Nothing is asked when no point is selected. The wording scales with count: one point is
        // named, two or three are listed one name per line, and four or more give only the count,
        // so 5 selected reads "Do you want to delete 5 points?".
        ArrayList points = _adapter.getSelectedPoints();
        if (points.size() == 0) return;

        String message = "";
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        if (points.size() == 1) {
            TSPoint tsPointTemp = (TSPoint) points.get( 0 );
            builder.setTitle( "Delete file" );
            message = "Do you want to delete point " + tsPointTemp.name + "?";
        } else if (points.size() < 4) {
            builder.setTitle( "Delete file" );
            message = "Do you want to delete points:";
            for (TSPoint point : (ArrayList<TSPoint>) points) {
                message += "\n" + point.name;
            }
            message += "?";
        } else {
            builder.setTitle( "Delete points" );
            message = "Do you want to delete " + points.size() + " points?";
        }

        builder.setMessage( message );

        builder.setPositiveButton( "Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doDelete();
                // Nulling _points after the delete makes the list reload from JobDB on the next
                // onResume.
                _points = null;
            }
        } );
        builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        } );
        builder.show();
    }

    public void doDelete() {
        for (TSPoint point : (ArrayList<TSPoint>) _adapter.getSelectedPoints()) {
        }
    }


    public void loadCatalogPoints() {
        // Copied into a new ArrayList so sorting reorders only this list, not the collection
        // returned by JobDB.
        _points = new ArrayList(JobDB.getInstance().getTSPoints());
        setAdapterForItems();
    }


    public void setAdapterForItems() {
        if (_points == null) return;

        // Sorts in place with a comparator that reads _sort_type on each comparison. Descending
        // orders swap the arguments instead of negating the result. compareToIgnoreCase treats
        // "abc" and "ABC" as equal, and because Collections.sort is stable such points keep their
        // existing relative order. A null name, code or description in the field being compared
        // throws NullPointerException.
        Collections.sort( _points, new Comparator<TSPoint>() {
            public int compare(TSPoint f1, TSPoint f2) {
                if (_sort_type == Sort.Name_Up) {
                    return f1.name.compareToIgnoreCase( f2.name );
                } else if (_sort_type == Sort.Name_Down) {
                    return f2.name.compareToIgnoreCase( f1.name );
                } else if (_sort_type == Sort.Code_Up) {
                    return f1.code.compareToIgnoreCase( f2.code );
                } else if (_sort_type == Sort.Code_Down) {
                    return f2.code.compareToIgnoreCase( f1.code );
                } else if (_sort_type == Sort.Description_Up) {
                    return f1.description.compareToIgnoreCase( f2.description );
                } else if (_sort_type == Sort.Description_Down) {
                    return f2.description.compareToIgnoreCase( f1.description );
                }

                // Time_Up and Time_Down have no branch above and end up here, sorting by name
                // ascending.
                return f1.name.compareToIgnoreCase( f2.name );
            }
        } );

        // The list view and filter box are looked up on every call and skipped if the current
        // layout lacks them.
        ListView lv = getListView();
        if (lv != null) {
            lv.setAdapter( _adapter );
        }

        TextView t = getFilterEditText();
        if (t != null) {
            t.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // nothing
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change passes the whole current text to the adapter's filter.
                    _adapter.getFilter().filter( s );
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // nothing
                }
            } );
        }
    }

    public ListView getListView() {
        return (ListView) findViewById( R.id.listView1 );
    }


    public void switchToMap() {
        // If the map is showing, it is hidden and the list scroll view is shown; otherwise the
        // search box and list are hidden and the map is shown, so exactly one of the two ends up
        // visible.
        View view = (View) findViewById( R.id.maplayout );

        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility( View.GONE );
            view = (View) findViewById( R.id.listViewScroll );
        } else {
            findViewById( R.id.inputSearch ).setVisibility( View.GONE );
            findViewById( R.id.listViewScroll ).setVisibility( View.GONE );
        }
        view.setVisibility( View.VISIBLE );
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                data.getExtras();
                ArrayList<TSPoint> _points = null;
                try {
                    // The imported points come back through importres.txt in the app folder, not
                    // in the result intent, and are cast to a TSPoint list.
                    _points = (ArrayList<TSPoint>) FileFunctions.getObjectFromFile( new File( FileFunctions.getAppFolder(), "importres.txt" ) );
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                JobDB db = JobDB.getInstance();
                ConvertAndFormat convert = ConvertAndFormat.getInstance();
                // Every imported coordinate is tagged with the current working system's id before
                // conversion.
                CSGUID csid = convert.getCWS().csid;

                for (TSPoint point : _points) {
                    // Works on a clone of the point's coordinate, passes it to toCWS, then writes
                    // it back with setCoordinates and persists the point through storeTSPoint.
                    Coordinate coord = point.getCoordinateClone();
                    coord.csid = csid;
                    convert.toCWS( coord );
                    convert.toWGS84( coord.clone() );

                    point.setCoordinates( coord );
                    db.storeTSPoint( point );
                }
            }
        }
        // The base class receives every result, including request codes and result codes not
        // handled above.
        super.onActivityResult( requestCode, resultCode, data );
    }
}
