/*
 * Edit screen for a polygon, polyline or point-list complex object. onResume either builds a new
 * object on the current layer or loads one from JobDB by id, then fills the name field, title,
 * vertex list and the plan and height drawings. The inner list adapter works on the object's own
 * vertex list: its up, down and delete buttons change that list, set _isModified, refresh the rows
 * and call updateDraws. Vertices are added by picking stored points in
 * SelectPointsInStorageActivity under request code 44. saveComplexObject inserts or updates the
 * object depending on _isNewPoint.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.Layer;
import com.eldenia.storage.R;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSPointReference;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;

public class ComplexObjectPolygonActivity extends BaseComplexObjectActivity {
    /**
     * Read again from the "IsNewPoint" intent extra on each onResume. It chooses between store and
     * update in saveComplexObject and hides the delete and show-on-map menu entries.
     */
    public boolean _isNewPoint = false;

    /**
     * Gives the translated action-bar title for the three supported types. Any other type yields
     * an empty string, so the title becomes just "" or "New ".
     */
    public String complexObjectTypeToString(VSComplexObject.ComplexObjectType objectType) {
        switch (objectType) {
            case CO_POLYGON:
                return __("Polygon");
            case CO_POLYLINE:
                return __("Polyline");
            case CO_POINT_LIST:
                return __("Point List");
        }
        return "";
    }

    /**
     * Created only in onResume, when an object is loaded through the ComplexObjectDbId extra. It
     * stays null for a new object built without that extra.
     */
    public ComplexObjectPolygonListAdapter _adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must provide editName, textDbId, listView1 and the two drawing views that the
        // other methods look up by id.
        super.onCreate(savedInstanceState, R.layout.activity_complex_object_polygon);
    }

    public boolean restoreComplexObject() {
        return true;
    }

    @Override
    public boolean saveComplexObject() {
        // The name is read from the field before the null check on _object below.
        EditText editText1 = (EditText) findViewById(R.id.editName);
        String name = editText1.getText().toString();

        // Returns whether color or layer changed. When true, the stored representation is
        // rewritten after the store or update.
        boolean locationColorChanged = updateColorAndLayerFromControl();

        JobDB db = JobDB.getInstance();

        // Without an object, for example when the id lookup in onResume found nothing, nothing is
        // written and false is returned.
        if (_object == null) return false;
        _object.name = name;

        boolean result = true;
        // A new object is inserted. An existing one is replaced by its dbid.
        if (_isNewPoint) {
            // create
            result = db.storeComplexObject(_object, true);
        } else {
            // modify
            result = db.updateComplexObject(_object.dbid, _object, true);
        }

        // Runs after the store or update, whatever that call returned.
        if (locationColorChanged) {
            db.modifyComplexObjectRepresentation(_object);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        JobDB db = JobDB.getInstance();

        Intent i = getIntent();
        // Defaults to editing an existing object when the extra is absent.
        _isNewPoint = false;
        if (i.hasExtra("IsNewPoint")) {
            _isNewPoint = i.getBooleanExtra("IsNewPoint", false);
        }

        if (_isNewPoint) {
            // new object

            Layer layer = db.findLayerById(db.getCurrentLayerId());
            // The object starts on the layer that getCurrentLayerId names. Its type keeps the
            // constructor's value unless ObjectType matches one of the strings below.
            _object = new VSComplexObject(layer);

            if (i.hasExtra("ObjectType")) {
                String type = i.getStringExtra("ObjectType");
                if (type != null) {
                    // Exact, case-sensitive matches. For example, "Polygon" changes nothing.
                    if (type.equals("polyline")) {
                        _object.type = VSComplexObject.ComplexObjectType.CO_POLYLINE;
                    }
                    if (type.equals("polygon")) {
                        _object.type = VSComplexObject.ComplexObjectType.CO_POLYGON;
                    }
                    if (type.equals("pointlist")) {
                        _object.type = VSComplexObject.ComplexObjectType.CO_POINT_LIST;
                    }
                }
            }
        }

        // This also runs for a new object. A supplied id replaces the object built above, and a
        // lookup that returns null leaves _object null, which skips everything below.
        if (i.hasExtra("ComplexObjectDbId")) {
            _object = db.findComplexObjectById((int) i.getLongExtra("ComplexObjectDbId", -1));
            if (_object != null) {
                TextView textId = (TextView) findViewById(R.id.textDbId);
                String typeText = ComplexObjectListAdapter.complexObjectType2String(_object.type);
                // Produces text such as "Polygon 12; 5 vertices" from the type string, the dbid
                // and the vertex count.
                textId.setText(typeText + " " + _object.dbid + "; " + _object.getVertexCount() + __(" vertices"));

                ListView listView = (ListView) findViewById(R.id.listView1);
                // The adapter is bound to this object, so vertex edits made through it show up in
                // both the list and the drawings.
                _adapter = new ComplexObjectPolygonListAdapter(this, _object);
                listView.setAdapter(_adapter);

                setColorAndLayerControls();
            }
        }
        if (_object != null) {
            EditText editText1 = (EditText) findViewById(R.id.editName);
            if (editText1 != null) {
                editText1.setText(_object.name);
            }

            String title = complexObjectTypeToString(_object.type);
            // For example, "New Polyline".
            if (_isNewPoint)
                title = __("New") + " " + title;
            setTitleActionBar(title);
        }

        // updateDraws does nothing while _object is null.
        updateDraws();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.polygon);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Deletion needs confirmation. The toast appears only when the database delete succeeds,
        // but the activity finishes either way.
        if (item.getItemId() == R.id.action_delete_point) {
            if (_object != null) {
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle(R.string.action_delete_point)
                        .setMessage(String.format(__("Do you want to delete %s"), _object.name))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                JobDB db = JobDB.getInstance();
                                if (_object != null) {
                                    if (db.deleteComplexObject(_object)) {
                                        showToastLong(String.format(__("Polygon %s has been deleted."), _object.name));
                                    }
                                    finish();
                                }
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        } else if (item.getItemId() == R.id.action_show_on_map) {
            // The caller receives result code 4, with the dbid as a string in PointName and
            // "complexobject" in PointType. It gets them only for a positive dbid; otherwise the
            // activity finishes without setting a result.
            Intent resultIntent = new Intent();
            
            long dbid = 0;
            if (_object != null) {
                dbid = _object.dbid;
            }
            
            if(dbid > 0) {
                resultIntent.putExtra("PointName", "" + dbid);
                resultIntent.putExtra("PointType", "complexobject");
                setResult(4, resultIntent);
            }
            
            finish();
        } else if (item.getItemId() == R.id.action_add) {
            Intent intent = new Intent(this, SelectPointsInStorageActivity.class);
            // Request code 44 must match the case handled in onActivityResult.
            startActivityForResult(intent, 44);
        }

        // Every item, including those handled above, is also passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final int actionDeletePoint = R.id.action_delete_point;
        // For an object that has not been stored yet, both the delete and the show-on-map entries
        // are removed.
        if (menu.findItem(actionDeletePoint) != null && _isNewPoint) {
            menu.removeItem(actionDeletePoint);
            menu.removeItem(R.id.action_show_on_map);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        switch (requestCode) {
            case 44: {
                if (result == RESULT_OK) {
                    // Takes the selection kept by the picker activity; going by its name, the call
                    // also clears it.
                    ArrayList<ListItem> points = SelectPointsInStorageActivity.getSelectedItemsAndClear();
                    if (_object != null) {
                        for (ListItem item : points) {
                            // Each picked item becomes a vertex at its coordinate, with a (db
                            // type, db id) reference back to the source point that the adapter
                            // uses to show the point's name. Vertices are appended in selection
                            // order.
                            VSVertex vertex = new VSVertex(item.getCoordinateClone());
                            vertex.point = new VSPointReference(item.getDbType(), item.getDbId());

                            _object.addVertex(vertex);
                        }
                        _adapter.notifyDataSetChanged();
                        updateDraws();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // _isModified is set by reordering or deleting vertices. Cancel keeps the screen open,
        // Restore calls restoreComplexObject and leaves, and Save leaves and then calls
        // saveComplexObject.
        if (_isModified) {
            new AlertDialog.Builder(this)
                    .setTitle(__("Save Modification"))
                    .setMessage(__("Do you want to save changes in the complex object?"))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(__("Cancel"), null)
                    .setNeutralButton(__("Restore"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            restoreComplexObject();
                            ComplexObjectPolygonActivity.super.onBackPressed();
                        }
                    })
                    .setPositiveButton(__("Save"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            ComplexObjectPolygonActivity.super.onBackPressed();
                            saveComplexObject();
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * updateDraws passes this flag to both drawers.
     */
    public boolean isViewAsArc() {
        return false;
    }

    /**
     * An inner class, so its click handlers can set the activity's _isModified and call
     * updateDraws and askDeleteVertex.
     */
    public class ComplexObjectPolygonListAdapter extends ArrayAdapter {
        public Context _context;
        public VSComplexObject _object;

        public ComplexObjectPolygonListAdapter(Context context, VSComplexObject object) {
            // The backing list is the object's vertex list, while getCount asks the object for its
            // vertex count.
            super(context, R.layout.list_complex_object_polygon, object.getVertices());
            _context = context;
            _object = object;
        }

        @Override
        public int getCount() {
            if (_object == null)
                return 0;
            return _object.getVertexCount();
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each row is inflated anew, ignoring convertView, so the tags and listeners always
            // belong to the current position.
            View views = inflater.inflate(R.layout.list_complex_object_polygon, parent, false);

            if (_object == null) {
                return views;
            }

            ArrayList<PointMapItem> vertices = _object.getVertices();

            // An out-of-range position, a null entry or a non-VSVertex entry yields an empty row.
            if (pos < 0 || pos >= vertices.size())
                return views;

            if (vertices.get(pos) == null) {
                return views;
            }

            if (vertices.get(pos) instanceof VSVertex) {
                VSVertex vertex = ((VSVertex) vertices.get(pos));

                android.widget.ImageButton buttonUp = (android.widget.ImageButton) views.findViewById(R.id.buttonVertexUp);
                android.widget.ImageButton buttonDelete = (android.widget.ImageButton) views.findViewById(R.id.buttonVertexDelete);
                android.widget.ImageButton buttonDown = (android.widget.ImageButton) views.findViewById(R.id.buttonVertexDown);
                // The handlers read the position back from the tag, because rows are rebuilt after
                // each change.
                buttonUp.setTag(pos);
                buttonDelete.setTag(pos);
                buttonDown.setTag(pos);

                // Up is disabled on the first row and down on the last, which keeps pos - 1 and
                // pos + 1 in range. With 3 vertices, row 0 has no up and row 2 has no down.
                buttonUp.setEnabled(pos > 0);
                buttonDown.setEnabled(pos < vertices.size() - 1);

                buttonUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();

                        if (_object != null) {
                            ArrayList<PointMapItem> vertices = _object.getVertices();
                            // Swaps with the previous entry in place in the object's list. From
                            // pos 2, the entries at 1 and 2 trade places.
                            PointMapItem item = vertices.get(pos - 1);

                            vertices.set(pos - 1, vertices.get(pos));
                            vertices.set(pos, item);

                            _isModified = true;
                            notifyDataSetChanged();
                            updateDraws();
                        }
                    }
                });

                buttonDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_object != null) {
                            int pos = (int) v.getTag();
                            ArrayList<PointMapItem> vertices = _object.getVertices();
                            // Mirrors the up handler. From pos 0, the entries at 0 and 1 trade
                            // places.
                            PointMapItem item = vertices.get(pos + 1);

                            vertices.set(pos + 1, vertices.get(pos));
                            vertices.set(pos, item);

                            _isModified = true;
                            notifyDataSetChanged();
                            updateDraws();
                        }
                    }
                });

                buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        // Removal happens only after confirmation in askDeleteVertex.
                        askDeleteVertex(pos);
                    }
                });

                // show property values
                TextView textId = (TextView) views.findViewById(R.id.textId);
                // Shows the stored index as 1-based, followed by the dbid. Index 0 with dbid 17
                // gives "1 (17)".
                textId.setText("" + (vertex.complex_object_index + 1L) + " (" + vertex.dbid + ")");

                TextView textObject = (TextView) views.findViewById(R.id.textObject);
                String pointName = "";
                if (vertex.point != null) {
                    JobDB db = JobDB.getInstance();
                    // The referenced point's name is looked up in the database every time the row
                    // is drawn. The name stays empty when there is no reference or the lookup
                    // returns null.
                    MapItem pointItem = db.getItemByTypeId((int) vertex.point.pointDbid, VSPointReference.vertexPointType2Int(vertex.point.pointType));
                    if (pointItem != null)
                        pointName = pointItem.getName();
                }
                textObject.setText(pointName);

                Coordinate coordinate = vertex.getCoordinateClone();
                if (coordinate != null) {
                    ConvertAndFormat converter = ConvertAndFormat.getInstance();
                    // The coordinate is converted with toCWS before formatting. The first three
                    // strings fill N, E and H; fewer than three leaves the fields as inflated.
                    converter.toCWS(coordinate);
                    String[] coords = converter.coordinateToStrings(coordinate);
                    if (coords != null && coords.length >= 3) {
                        TextView textN = (TextView) views.findViewById(R.id.textN);
                        TextView textE = (TextView) views.findViewById(R.id.textE);
                        TextView textH = (TextView) views.findViewById(R.id.textH);

                        textN.setText(coords[0]);
                        textE.setText(coords[1]);
                        textH.setText(coords[2]);
                    }
                }
            }
            return views;
        }
    }

    /**
     * After confirmation, removes the vertex at pos from the object's list, marks the object
     * modified, refreshes the list if an adapter exists and redraws.
     */
    public void askDeleteVertex(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(__("Delete vertex"));
        builder.setMessage(String.format(__("Do you want to delete vertex #%d?"), pos));
        builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (_object != null) {
                    _object.getVertices().remove(pos);

                    ArrayList<PointMapItem> vertices = _object.getVertices();

                    if (pos + 1 < vertices.size()) {
                        PointMapItem item = vertices.get(pos + 1);
                        vertices.set(pos + 1, vertices.get(pos));
                        vertices.set(pos, item);
                    }

                    _isModified = true;
                    if (_adapter != null)
                        _adapter.notifyDataSetChanged();
                    updateDraws();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Hands the current vertex list and color to the plan drawer and the vertex list to the height
     * drawer, then invalidates both so they repaint. It is called on resume and after each vertex
     * change.
     */
    public void updateDraws() {
        if (_object != null) {
            DrawComplexObjectPlain polygonPlainDrawer = (DrawComplexObjectPlain) findViewById(R.id.drawComplexObjectPlain);
            DrawComplexObjectHeight polygonHeightDrawer = (DrawComplexObjectHeight) findViewById(R.id.drawComplexObjectHeight);

            polygonPlainDrawer.setPoints(_object.getVertices());
            polygonPlainDrawer.setColor(_object.getColor());

            polygonHeightDrawer.setPoints(_object.getVertices());

            polygonPlainDrawer.setIsViewAsArc(isViewAsArc());
            polygonHeightDrawer.setIsViewAsArc(isViewAsArc());

            polygonPlainDrawer.invalidate();
            polygonHeightDrawer.invalidate();
        }
    }
}
