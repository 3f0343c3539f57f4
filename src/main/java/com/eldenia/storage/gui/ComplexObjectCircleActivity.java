/*
 * Edits the radius and color of a circle complex object. onResume loads the object named by the
 * ComplexObjectDbId intent extra into the inherited _object field and fills the controls.
 * saveComplexObject reads the controls back, rebuilds the radius vertex and writes the object to
 * the job database. closeActivity calls saveComplexObject, so edits are stored when the screen
 * closes.
 */
package com.eldenia.storage.gui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.map.PointMapItem;

public class ComplexObjectCircleActivity extends BaseComplexObjectActivity
{

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle, R.layout.activity_complex_object_circle);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		JobDB db = JobDB.getInstance();
		
		Intent intent = getIntent();

		if( intent.hasExtra("ComplexObjectDbId") )
		{
			// The extra is read as a long but the lookup takes an int, so the id is narrowed by
			// the cast; without the extra, _object keeps whatever it held before.
			long id = intent.getLongExtra("ComplexObjectDbId", -1);
			_object = db.findComplexObjectById((int)id);
			if( _object != null )
			{
				TextView textDbId = (TextView)findViewById(R.id.textDbId);
				textDbId.setText(ComplexObjectListAdapter.
						complexObjectType2String(_object.type) +
						" " + _object.dbid);

				setColorControls();
				
				// The radius shown comes from getAngle and is formatted in the converter's current
				// distance units.
				double radius = _object.getAngle();
				EditText editRadius = (EditText)findViewById(R.id.editRadius);
				editRadius.setText(ConvertAndFormat.getInstance().
						distanceToStringWithUnits(radius));
			}
		}
		
		hideSoftKeyboard();
	}
		
	@Override
	public boolean saveComplexObject()
	{
		// Color is read first so that its change flag can decide, after the main update, whether
		// the object's map representation also has to be rebuilt.
		boolean color_changed = updateColorFromControls();

		EditText editRadius = (EditText)findViewById(R.id.editRadius);
		String radius_string = editRadius.getText().toString();
		double radius = ConvertAndFormat.getInstance().
			stringToHeight(radius_string);
		
		if( _object != null )
		{
			// The second vertex marks the radius, placed east of the center
			if( _object.getVertices() != null && _object.getVertices().size() == 2 )
			{
				PointMapItem center_point = (PointMapItem)_object.getVertices().get(0);				
				VSVertex center_vertex = (VSVertex)_object.getVertices().get(1);
				
				Coordinate center = center_point.getCoordinateClone();
				center_vertex.coordinate.setN(center.n());
				// Example: a center at E 1000, N 500 with radius 25 moves this vertex to E 1025, N
				// 500; its previous position is overwritten, not offset.
				center_vertex.coordinate.setE(center.e() + radius);
			}
			else if( _object.getVertices() != null && _object.getVertices().size() == 1 )
			{
				// With only the center stored, a second vertex is appended at the same east
				// offset, which gives the object the two-vertex shape handled above.
				PointMapItem center_point = (PointMapItem)_object.getVertices().get(0);				
				
				Coordinate center = center_point.getCoordinateClone();
				Coordinate vertex_coord = center_point.getCoordinateClone();

				vertex_coord.setN(center.n());
				vertex_coord.setE(center.e() + radius);
				
				VSVertex center_vertex = new VSVertex(vertex_coord);
				_object.vertices.add(center_vertex);				
			}
			// Vertex lists of any other size are left as they are, but the radius is still stored
			// as the parameter.
			_object.parameter = radius;

			JobDB db = JobDB.getInstance();

			boolean ret = db.updateComplexObject(
					_object.dbid, _object, true);

			if(color_changed)
				db.modifyComplexObjectRepresentation(_object);
			
			return ret;
		}

		return false;
	}

	@Override
	public void closeActivity()
	{
		// The save result is ignored on close.
		saveComplexObject();
	}
	

}
