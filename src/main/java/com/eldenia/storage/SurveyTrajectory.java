/*
 * Holds a trajectory as an ordered list of GPS epochs, which addVertex appends. Per-epoch queries
 * compare an index with the list size and pass that epoch to the same-named SurveyObject helper,
 * returning 0.0, "" or "0" when the index is too large. Coordinate getters without an argument use
 * vertex 0. Map extents treat the first vertex as the minimum and the last as the maximum, and the
 * mean averages the two. Methods guarded by _mutexVertex allow a null list, while the per-epoch
 * getters read _vertexes without the lock and expect it to be non-null.
 */
package com.eldenia.storage;

import android.util.Pair;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.map.AreaMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;

import java.io.Serializable;
import java.util.ArrayList;

public class SurveyTrajectory extends SurveyObject implements AreaMapItem,TrajectoryMapItem, Serializable 
{
	private static final long serialVersionUID = 7L;
	
	/**
	 * new String creates a distinct object, so locking on it cannot collide with code that locks
	 * on the interned literal "".
	 */
	String _mutexVertex=new String("");
	/**
	 * Vertices in the order they were added. addVertex accepts nulls, but clone and
	 * cloneToSurveyObject drop them.
	 */
	ArrayList<GPSEpoch> _vertexes;
	
	public SurveyTrajectory() 
	{
		super();
		objectType=EObjectType.OBJECT_TRAJECTORY;
		_mutexVertex=new String("");
		_vertexes=new ArrayList<GPSEpoch>();
	}
	
	public void addVertex(GPSEpoch epoch)
	{
		synchronized (_mutexVertex)
		{
			// Recreates the list if it is null, so an append never fails for lack of a list.
			if (_vertexes==null) _vertexes=new ArrayList<GPSEpoch>();
			_vertexes.add(epoch);
		}
	}
	
	@Override
	public SurveyObject clone()
	{
		SurveyTrajectory so=new SurveyTrajectory();
		super.clone(so);
		synchronized (_mutexVertex)
		{
			// If this list is null, the copy keeps the empty list from its constructor.
			if (_vertexes!=null)
			{
				ArrayList<GPSEpoch> l=new ArrayList<GPSEpoch>();
				for (GPSEpoch gp : _vertexes)
				 if (gp!=null) l.add(gp.clone());
				so._vertexes=l;
			} 	
		}
		return so; 	
	}
	
	/**
	 * Runs st.clone(this) for the base fields, then replaces this list with clones of st's
	 * non-null vertices while holding st's lock. If st has no list, this one is left unchanged.
	 */
	public void cloneToSurveyObject(SurveyTrajectory st)
	{
		st.clone(this);
		synchronized (st._mutexVertex)
		{
			if (st._vertexes!=null)
			{
				ArrayList<GPSEpoch> l=new ArrayList<GPSEpoch>();
				for (GPSEpoch gp : st._vertexes)
				 if (gp!=null) l.add(gp.clone());
				_vertexes=l;
			} 	
		}
	}

	@Override
	public boolean isInit() 
	{
		synchronized (_mutexVertex)
	    {
			return (_vertexes!=null)&&(_vertexes.size()>0);
		}
	}

	/**
	 * Returns the inherited visible flag.
	 */
	@Override
	public boolean isVisible() 
	{
		return visible;
	}

	/**
	 * Only the upper bound is checked, so the index must be non-negative. The same holds for every
	 * per-epoch getter below.
	 */
	@Override
	public double get3DRMS(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return get3DRMS(_vertexes.get(numberEpoch));
		else return 0.0;
	}

	@Override
	public String getCompassController(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getCompassController(_vertexes.get(numberEpoch));
		else return "";
	}

	@Override
	public String getCompassReceiver(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getCompassReceiver(_vertexes.get(numberEpoch));
		else return "";
	}

	@Override
	public Coordinate getCoordinate() {
		return getCoordinate(0);
	}

	@Override
	public Coordinate getCoordinate(int numberWire) {
		// Returns null, not an empty Coordinate, when the list is missing or the index is past its
		// end.
		if ((_vertexes!=null)&&(_vertexes.size()>numberWire))
		 return _vertexes.get(numberWire).getCoordinateClone();
		else return null;
	}

	@Override
	public Coordinate getCoordinate2() {
		return getCoordinate2(0);
	}

	@Override
	public Coordinate getCoordinate2(int numberWire) {
		if ((_vertexes!=null)&&(_vertexes.size()>numberWire))
		 return _vertexes.get(numberWire).getCoordinateLatLon2();
		else return null;
	}

	@Override
	public Coordinate getCoordinateClone() 
	{
		return getCoordinate(0);
	}

	@Override
	public int getDrawableImage() 
	{
		// Yields the trajectory drawable only when vertices exist, and 0 otherwise.
		synchronized (_mutexVertex)
		{
			if ((_vertexes!=null)&&(_vertexes.size()>0))
			 return (R.drawable.point_trajectory);
			else return 0;	
		}
	}

	@Override
	public String getEngineCount(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getEngineCount(_vertexes.get(numberEpoch));
		else return "0";
	}

	@Override
	public double getGDOP(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getGDOP(_vertexes.get(numberEpoch));
		else return 0.0;
	}

	@Override
	public double getHDOP(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getHDOP(_vertexes.get(numberEpoch));
		else return 0.0;
	}

	@Override
	public double getHRMS(int numberEpoch)
	{
		if (_vertexes.size()>numberEpoch) return getHRMS(_vertexes.get(numberEpoch));
		else return 0.0;
	}
	
	/**
	 * Returns the internal list itself, so callers see later additions, and any change made
	 * through it does not take _mutexVertex.
	 */
	public ArrayList<GPSEpoch> getImmutableVertexes()
	{
		return _vertexes;
	}

	@Override
	public String getInclMatixController(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getInclMatixController(_vertexes.get(numberEpoch));
		else return "";
	}

	@Override
	public String getInclMatixReceiver(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getInclMatixReceiver(_vertexes.get(numberEpoch));
		else return "";
	}

	@Override
	public String getInclXController(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getInclXController(_vertexes.get(numberEpoch));
		else return "";
	}

	@Override
	public String getInclXReceiver(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getInclXReceiver(_vertexes.get(numberEpoch));
		else return "";
	}

	@Override
	public String getInclYController(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getInclYController(_vertexes.get(numberEpoch));
		else return "";
	}

	@Override
	public String getInclYReceiver(int numberEpoch)
	{
		if (_vertexes.size()>numberEpoch) return getInclYReceiver(_vertexes.get(numberEpoch));
		else return "";
	}

	/**
	 * The maximum is the last vertex by insertion order; no coordinates are compared.
	 */
	@Override
	public Coordinate getMaxCoordinate()
	{
		synchronized (_mutexVertex)
		{
			if ((_vertexes!=null)&&(_vertexes.size()>0))
			{
			 Coordinate c=_vertexes.get(_vertexes.size()-1).getCoordinateClone();
			 if (c!=null) return c;
			}
			return null;
		}
	}

	/**
	 * Averages each axis and keeps the csid of the first vertex. Example: min (10, 20, 100) and
	 * max (12, 24, 110) give (11, 22, 105). If one end is null the other is returned, and if both
	 * are null the result is null.
	 */
	@Override
	public Coordinate getMeanCoordinate()
	{
		Coordinate min=getMinCoordinate();
		Coordinate max=getMaxCoordinate();
		if ((min!=null)&&(max!=null))
		 return new Coordinate(min.csid, (min.lat()+max.lat())/2, (min.lon()+max.lon())/2, (min.alt()+max.alt())/2);
		else
		 if (min!=null) return min;
		 else return max;
	}

	/**
	 * The minimum is the first vertex by insertion order.
	 */
	@Override
	public Coordinate getMinCoordinate() 
	{
		synchronized (_mutexVertex)
		{
			if ((_vertexes!=null)&&(_vertexes.size()>0))
			{
			 Coordinate c=_vertexes.get(0).getCoordinateClone();
			 if (c!=null) return c;
			}
			return null;
		}
	}

	@Override
	public int getNumberOfEntries()
	{
		return _vertexes.size();
	}

	@Override
	public String getOccupationTime(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) 
		{
			GPSEpoch e=_vertexes.get(numberEpoch);
			return "1";//TODO GET OCCTIME FROM VERTEX 
		}	
		else return "0";
	}

	@Override
	public Coordinate getOriginalCoordinate() {
		return getOriginalCoordinate(0);
	}

	@Override
	public Coordinate getOriginalCoordinate(int numberWire) {
		if (_vertexes.size()>numberWire) 
		{
			GPSEpoch ep=_vertexes.get(numberWire);
		    // Unlike most per-epoch getters, this one checks for a null epoch and returns null in
		    // that case.
		    if ((ep!=null)&&(ep.isHasOriginCoordinate()==true))
			 return ep.getOriginCoordinateLatLon();
		}	
		return null;
	}

	@Override
	public Coordinate getOriginalRTCM3Coordinate() {
		return getOriginalRTCM3Coordinate(0);
	}

	@Override
	public Coordinate getOriginalRTCM3Coordinate(int numberWire) {
		if (_vertexes.size()>numberWire)
		{
		 GPSEpoch ep=_vertexes.get(numberWire);
		 if (ep.hasNEH==true)
		  return ep.getCoordinateNEH();
		 else return null;
		}
		else return null;
	}
	
	@Override
	public Coordinate getOriginalWGS84Coordinate()
	{
		return getOriginalCoordinate();
	}

	@Override
	public Coordinate getOriginalWGS84Coordinate(int numberWire) {
		return getOriginalCoordinate(numberWire);
	}
	
	@Override
	public double getPDOP(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getPDOP(_vertexes.get(numberEpoch));
		else return 0.0;
	}

	@Override
	public double getRTCM3GeoidUndulation(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getRTCM3GeoidUndulation(_vertexes.get(numberEpoch));
		else return 0.0;
	}

	/**
	 * Pairs the vertex coordinate with the inherited base's coordinate. The second item is null
	 * when there is no base, and the whole pair is null when the index is past the end.
	 */
	@Override
	public Pair<Coordinate, Coordinate> getRTKBase(int numberWire) 
	{
		if (_vertexes.size()>numberWire)
		{
			GPSEpoch epoch=_vertexes.get(numberWire);
			Coordinate p1=(epoch!=null?epoch.getCoordinateClone():null);
			Coordinate p2=null;
			if (base!=null) p2=base.getCoordinate();
			return new Pair<Coordinate, Coordinate>(p1, p2);
		}
		return null;
	}

	@Override
	public String getSatCount(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getSatCount(_vertexes.get(numberEpoch));
		else return "0";
	}

	@Override
	public String getSatNum(int numberEpoch)
	{
		if (_vertexes.size()>numberEpoch) return getSatNum(_vertexes.get(numberEpoch));
		else return "0";
	}

	@Override
	public double getSigmaE(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getSigmaE(_vertexes.get(numberEpoch));
		else return 0.0;
	}

	@Override
	public double getSigmaH(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getSigmaH(_vertexes.get(numberEpoch));
		else return 0.0;
	}

	@Override
	public double getSigmaN(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getSigmaN(_vertexes.get(numberEpoch));
		else return 0.0;
	}

	@Override
	public String getSolutionType(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getSolutionType(_vertexes.get(numberEpoch));
		else return "";
	}

	/**
	 * The second item is the stakeout design coordinate, or null when stakeout or its design is
	 * absent.
	 */
	@Override
	public Pair<Coordinate, Coordinate> getStakeout(int numberWire) 
	{
		if (_vertexes.size()>numberWire)
		{
			GPSEpoch epoch=_vertexes.get(numberWire);
			Coordinate p1=(epoch!=null?epoch.getCoordinateClone():null);
			Coordinate p2=null;
			if ((stakeout!=null)&&(stakeout.design!=null)) p2=stakeout.design.cooordinate;
			return new Pair<Coordinate, Coordinate>(p1, p2);
		}
		return null;
	}

	@Override
	public double getTDOP(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getTDOP(_vertexes.get(numberEpoch));
		else return 0.0;
	}

	@Override
	public double getVDOP(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getVDOP(_vertexes.get(numberEpoch));
		else return 0.0;
	}

	@Override
	public double getVRMS(int numberEpoch) 
	{
		if (_vertexes.size()>numberEpoch) return getVRMS(_vertexes.get(numberEpoch));
		else return 0.0;
	}
	
	/**
	 * Checks both bounds under the lock and returns the stored epoch, not a copy.
	 */
	public GPSEpoch getVertex(int numberVertex)
	{
		synchronized (_mutexVertex)
		{
		  if (_vertexes==null) return null;
		  else
		   if ((numberVertex>=0)&&(numberVertex<_vertexes.size()))
			return _vertexes.get(numberVertex);
		}
		return null;
	}

	@Override
	public Coordinate getVertexCoordinateClone(int numberVertex)
	{
		synchronized (_mutexVertex)
		{
		  if ((_vertexes!=null)&&(numberVertex>=0)&&(numberVertex<_vertexes.size()))
		   return _vertexes.get(numberVertex).getCoordinateClone();
		}
		return null;
	}
	
	/**
	 * Counts 0 for a null list, whereas getNumberOfEntries calls size() directly.
	 */
	@Override
	public int getVertexCount() 
	{
		synchronized (_mutexVertex)
		{
		  if (_vertexes==null) return 0;
		  else return _vertexes.size();
		}
	}

	@Override
	public Coordinate getWGS84Coordinate() {
		return getWGS84Coordinate(0);
	}

	/**
	 * Reads getCoordinateLatLon, whereas getCoordinate reads getCoordinateClone.
	 */
	@Override
	public Coordinate getWGS84Coordinate(int numberWire) {
		if ((_vertexes!=null)&&(_vertexes.size()>numberWire))
		 return _vertexes.get(numberWire).getCoordinateLatLon();
		else return null;
	}

	@Override
	public Coordinate getWGS84Coordinate2() {
		return getCoordinate2();
	}

	@Override
	public Coordinate getWGS84Coordinate2(int numberWire) {
		return getCoordinate2(numberWire);
	}
	
	/**
	 * Uses the same test as isInit.
	 */
	public boolean hasVertexes()
	{
		synchronized (_mutexVertex)
		{
			return (_vertexes!=null)&&(_vertexes.size()>0);
		}
	}
	
}
