/*
 * Holds a road alignment in three parts: a horizontal centerline of items and points, a vertical
 * profile of items and points, and a cross-section template with left and right item lists.
 * computeStation combines all three. It finds the centerline item whose station range holds the
 * station and gets a plan position moved sideways by the offset. It then takes the height from the
 * matching profile item and adds a height change walked out from the template side that the
 * offset's sign selects. The boundary and point methods walk the same lists, and makeFromPoints
 * rebuilds the centerline and both point lists from a list of coordinates after clearing all three
 * parts.
 */
package com.eldenia.survey.alignements;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.Boundary;

import java.util.ArrayList;
import java.util.Iterator;

public class Road implements com.eldenia.utils.alignements.Road
{
	/**
	 * These raw lists are public and cast on read, so they must hold only CenterlineItem objects;
	 * anything else throws ClassCastException in computeStation and the point walkers.
	 */
	public ArrayList _centerline = new ArrayList();
	/**
	 * In this class only _points_profile is read back, by getVPointsDash; centerline points are
	 * only added and cleared.
	 */
	public ArrayList _points_centerline = new ArrayList();
	
	public ArrayList _points_profile = new ArrayList();
	public ArrayList _profile = new ArrayList();
	
	public Template _template = new Template();
	
	public void addCenterlineItem(CenterlineItem item){
		_centerline.add(item);
	}
	
	public void addCenterlinePoint(CenterlinePoint point){
		_points_centerline.add(point);
	}
	
	public void addProfileItem(ProfileItem item){
		_profile.add(item);
	}
	
	public void addProfilePoint(ProfilePoint point){
		_points_profile.add(point);
	}
	
	public void addTemplateItem(TemplateItem item, boolean left){
		_template.addTemplateItem(item, left);
	}
	
	/**
	 * Clears both the centerline points and items, whereas clearProfile leaves _points_profile as
	 * it is.
	 */
	public void clearCenterline(){
		_points_centerline.clear();
		_centerline.clear();
	}
	
	public void clearProfile(){
		_profile.clear();
	}
	
	public void clearTemplate(){
		_template.clear();
	}
	
	@Override
	public Boundary computeHBoundary()
	{
		// Each centerline item widens this one Boundary in place, so an empty centerline returns a
		// fresh, unwidened Boundary.
		Boundary c = new Boundary();

		Iterator<CenterlineItem> itrc = _centerline.iterator();
		while (itrc.hasNext())
		{
			CenterlineItem d = itrc.next();
			d.computeBoundary(c);
		}
		return c;
	}

	@Override
	public Coordinate computeStation(double station, double offset)
	{	
		// Negative stations clamp to the start; a station past the last item's end_station matches
		// no item and the method returns null.
		if (station < 0) station = 0;
		
		Coordinate ret = null;
		
		//find h
		ArrayList res = new ArrayList();
		// Items are scanned in list order and the first whose closed range holds the station wins,
		// so at a shared boundary station the earlier item is used.
		for (int i =0 ;i < _centerline.size(); i++){
			CenterlineItem item = (CenterlineItem)_centerline.get(i);
			if (station >= item.start_station && station <= item.end_station){
				Coordinate c = item.computeStation(station);
				if (c != null){
					ret = item.computePerpendicular(c, station, offset);
				}
				// The loop stops at the first matching item even when that item yields no
				// coordinate, so a later overlapping item is never tried.
				break;
			}	
		}
		if (ret == null) return null;
		
		//find z
		for (int i =0 ;i < _profile.size(); i++){
			ProfileItem item = (ProfileItem)_profile.get(i);
			if (station >= item.start_station && station <= item.end_station){
				// setH replaces the height; if no profile item covers the station, the height left
				// by computePerpendicular stays.
				ret.setH(item.computeStationElevation(station));
				break;
			}
		}
		
		//find z difference from template
		boolean hasoffset = false;
		double realzdif = 0;
		ArrayList toll;
		// A positive offset selects the right template list and any other offset selects the left
		// one.
		if (offset > 0)
			toll = _template._right;
		else
			toll = _template._left;
		if (toll != null && toll.size() > 0)
		{
			double offset_wholezdiff = 0;
			double offset_offsetzdiffroar = offset_wholezdiff;
			// The list is walked from its last item to its first. A TemplateItemOffset resets the
			// running height to its elevation. Each TemplateItemMoveSL either contains the
			// remaining offset, giving a height interpolated inside it, or is used up whole,
			// adding its full rise and taking its width off the offset.
			for (int i = toll.size() - 1; i>=0; i--){
				TemplateItem t = (TemplateItem)toll.get(i);
				if (t instanceof TemplateItemOffset)
					offset_offsetzdiffroar = offset_wholezdiff = ((TemplateItemOffset)t).elevation;
				if (t instanceof TemplateItemMoveSL){
					double ll = ((TemplateItemMoveSL)t).distance;
					// zz is the rise over the whole move; for example, distance 4 at slopepercent
					// 2.5 gives 4 * 2.5 / 100 = 0.1.
					double zz = ((TemplateItemMoveSL)t).slopepercent * ll / 100;
					if (offset <= ll){
						// With 3 of offset left inside that move and a running height of 0.2,
						// realzdif = 0.2 + 3 * 0.1 / 4 = 0.275.
						realzdif = offset_offsetzdiffroar + offset * zz / ll;
						hasoffset = true;
						break;
					}else{
						offset_offsetzdiffroar += zz;
						offset -= ll;
					}
					
				}
			}
			// If the offset reaches past every move, the height at the far end of the walked items
			// is used, so the edge carries on flat.
			if (!hasoffset){
				realzdif = offset_offsetzdiffroar;
			}	
			//set offset z difference
			ret.setH(ret.h() + realzdif);
		}
		return ret;
	}

	@Override
	public Boundary computeTBoundary()
	{
		Boundary box = new Boundary();
		Coordinate[] points = getTPoints();
		for (int i = 0; i < points.length; i++){
			// The template section is boxed with the across distance in the first axis and the
			// height in the third; the second axis is always 0.
			box.addPoint(points[i].n(), 0, points[i].h());
		}
		return box;
	}
	
	/**
	 * Sums only the widths of TemplateItemMoveSL entries; TemplateItemOffset distances are not
	 * counted, and a null list throws NullPointerException.
	 */
	public double computeTemplateFullLength(ArrayList toll)
	{
		double len = 0;
		for (int i = 0; i<toll.size();i++){
			TemplateItem obj = (TemplateItem)toll.get(i);
			if (obj instanceof TemplateItemMoveSL){
				len += ((TemplateItemMoveSL)obj).distance;
			}		
		}
		return len;
	}
	
	@Override
	public Boundary computeVBoundary()
	{
		Boundary b = new Boundary();
		Iterator<ProfileItem> itray = _profile.iterator();
		while (itray.hasNext())
		{
			ProfileItem d = itray.next();
			d.computeBoundary(b);
		}
		return b;
	}
	
	//delete if last segment is empty
	public void deleteLastCenterlineEmptySegment(){
		if (_centerline != null && _centerline.size() > 0)
		{
			CenterlineItem item = (CenterlineItem)_centerline.get(_centerline.size()-1);
			if (item instanceof CenterlineSegment){
				CenterlineSegment seg = (CenterlineSegment)item;
				// A trailing CenterlineSegment counts as empty when its end station is below
				// 0.001; only the last item is checked, and at most one is removed per call.
				if (seg.end_station < 0.001){
					_centerline.remove(_centerline.size()-1);
				}
			}
		}
	}
	
	//delete if last segment is empty
	public void deleteLastProfileEmptySegment(){
		// A trailing line without a second point, or a parabola without a third point, is removed;
		// only the last item is checked.
		if (_profile != null && _profile.size() > 0){
			ProfileItem item = (ProfileItem)_profile.get(_profile.size()-1);
			if (item instanceof ProfileItemLine){
				if (((ProfileItemLine)	item).p2 == null)
					_profile.remove(_profile.size()-1);
			}
			if (item instanceof ProfileItemParabolic){
				if (((ProfileItemParabolic)	item).p3 == null)
					_profile.remove(_profile.size()-1);
			}
		}
	}

	@Override
	public Coordinate[] getHPoints(){
		ArrayList<Coordinate> ret = new ArrayList<Coordinate>();
		Iterator<CenterlineItem> itrc = _centerline.iterator();
		while (itrc.hasNext())
		{
			CenterlineItem d = itrc.next();
			d.computePoints(ret, 0);
		}
		return (Coordinate[]) ret.toArray(new Coordinate[ret.size()]);
	}
	
	@Override
	public Coordinate[] getHPointsLeft(){
		// The left edge lies at minus the summed left template width, so a left side 3.5 wide
		// passes an offset of -3.5 to computePoints.
		double off = -computeTemplateFullLength(_template._left);
		ArrayList<Coordinate> ret = new ArrayList<Coordinate>();
		Iterator<CenterlineItem> itrc = _centerline.iterator();
		while (itrc.hasNext())
		{
			CenterlineItem d = itrc.next();
			d.computePoints(ret, off);
		}
		return (Coordinate[]) ret.toArray(new Coordinate[ret.size()]);
	}
	
	@Override
	public Coordinate[] getHPointsRight(){
		// The right edge uses the summed right width as a positive offset.
		double off = computeTemplateFullLength(_template._right);
		ArrayList<Coordinate> ret = new ArrayList<Coordinate>();
		Iterator<CenterlineItem> itrc = _centerline.iterator();
		while (itrc.hasNext())
		{
			CenterlineItem d = itrc.next();
			d.computePoints(ret, off);
		}
		return (Coordinate[]) ret.toArray(new Coordinate[ret.size()]);
	}
	
	@Override
	public Coordinate[] getHPointsWithOffset(double off){
		ArrayList<Coordinate> ret = new ArrayList<Coordinate>();
		Iterator<CenterlineItem> itrc = _centerline.iterator();
		while (itrc.hasNext())
		{
			CenterlineItem d = itrc.next();
			d.computePoints(ret, off);
		}
		return (Coordinate[]) ret.toArray(new Coordinate[ret.size()]);
	}
	
	@Override
	public Coordinate getTPointCenter(){
		// Runs the same left-side walk as getTPoints but keeps only the final running point, so an
		// empty left list gives (0, 0, 0).
		CSGUID id = ConvertAndFormat.getInstance().getCWSID();
		double r = 0;
		double z = 0;
		for (int i=0; i<_template._left.size(); i++){
			TemplateItem t = (TemplateItem)_template._left.get(i);
			// An offset item sets the running values outright; each move adds its width and a rise
			// of width * slopepercent / 100, so a move 2 wide at 1.5 percent adds 0.03.
			if (t instanceof TemplateItemOffset){
				r = ((TemplateItemOffset)t).distance;
				z = ((TemplateItemOffset)t).elevation;
			}
			if (t instanceof TemplateItemMoveSL){
				double l = ((TemplateItemMoveSL)t).distance;
				r += l;
				z += l * ((TemplateItemMoveSL)t).slopepercent/ 100;
			}
		}
		return new Coordinate(id, r, 0, z);
	}

	@Override
	public Coordinate[] getTPoints(){
		CSGUID id = ConvertAndFormat.getInstance().getCWSID();
		ArrayList<Coordinate> ret = new ArrayList<Coordinate>();
		double r = 0;
		double z = 0;
		
		// The result starts at the origin, then holds one point per left item in list order and
		// one per right item from last to first, each built on the running r and z left by the
		// step before.
		ret.add(new Coordinate(id, 0,0,0));
		for (int i=0; i<_template._left.size(); i++){
			TemplateItem t = (TemplateItem)_template._left.get(i);
			if (t instanceof TemplateItemOffset){
				r = ((TemplateItemOffset)t).distance;
				z = ((TemplateItemOffset)t).elevation;
			}
			if (t instanceof TemplateItemMoveSL){
				double l = ((TemplateItemMoveSL)t).distance;
				r += l;
				z += l * ((TemplateItemMoveSL)t).slopepercent/ 100;
			}
			ret.add(new Coordinate(id, r, 0, z));
		}
		
		for (int i=_template._right.size() - 1; i>=0; i--){
			TemplateItem t = (TemplateItem)_template._right.get(i);
			// On the right side an offset item sets only the height, r keeps growing from where
			// the left walk ended, and slope rises are subtracted.
			if (t instanceof TemplateItemOffset){
				z = ((TemplateItemOffset)t).elevation;
			}
			if (t instanceof TemplateItemMoveSL){
				double l = ((TemplateItemMoveSL)t).distance;
				r += l;
				z -= l * ((TemplateItemMoveSL)t).slopepercent/ 100;
			}
			ret.add(new Coordinate(id,r, 0, z));
		}
		return (Coordinate[])ret.toArray(new Coordinate[ret.size()]);
	}
	
	@Override
	public Coordinate[] getVPoints()
	{
		ArrayList<Coordinate> ret = new ArrayList<Coordinate>();
		Iterator<ProfileItem> itray = _profile.iterator();
		while (itray.hasNext())
		{
			ProfileItem itm = itray.next();
			itm.computePoints(ret);
		}
		return (Coordinate[]) ret.toArray(new Coordinate[ret.size()]);
	}

	@Override
	public Coordinate[] getVPointsDash(){
		CSGUID id = ConvertAndFormat.getInstance().getCWSID();
		ArrayList<Coordinate> ret = new ArrayList<Coordinate>();
		Iterator<ProfilePoint> itray = _points_profile.iterator();
		int cnt = 0;
		while (itray.hasNext()){
			ProfilePoint itm = itray.next();
			// Only the last profile point can be skipped, and only when its station is below 0.01.
			if (cnt == (_points_profile.size()-1)){
				if (itm.station < 0.01)
					break;
			}
			// Station goes in the first axis and elevation in the third.
			ret.add(new Coordinate(id, itm.station, 0, itm.elevation));
			
			cnt++;
		}
		return (Coordinate[]) ret.toArray(new Coordinate[ret.size()]);	
	}
	
	public void makeFromPoints(ArrayList pts){
		// All three parts are cleared even when pts has fewer than two coordinates, which leaves
		// an empty road.
		clearCenterline();
		clearProfile();
		clearTemplate();
		
		if (pts != null && pts.size() >= 2){
			
			int idx = 0;
			double st = 0;
			
			Coordinate prev = null;
			CenterlinePoint p1 = null;
			ProfilePoint pp1 = null;
			
			Iterator itr = pts.iterator();
			while (itr.hasNext()){
				// Every element must be a Coordinate, or this cast throws.
				Coordinate cur = (Coordinate )itr.next();
				
				CenterlinePoint p2 = new CenterlinePoint();
				p2.index = idx++;
				// Each generated centerline point is type "L" with a running index that starts at
				// 0.
				p2.type = "L";
				p2.n = cur.n();
				p2.e = cur.e();

				ProfilePoint pp2 = new ProfilePoint();
				pp2.elevation = cur.h();
				pp2.length = 0;
				
				if (prev != null){
					double dx = cur.n() - prev.n();
					double dy = cur.e() - prev.e();
					double dz = cur.h() - prev.h();

					// The station grows by plan distance only, from the n and e differences; going
					// from (0, 0) to (3, 4) adds 5.
					st += Math.sqrt(dx*dx + dy*dy);

					p2.station = st;
					pp2.station = st;
					
					CenterlineSegment s = new CenterlineSegment();
					s.p1 = p1;
					s.p2 = p2;
					// Each segment starts at the previous point's station and ends at the new
					// running total, so the segments chain end to start.
					s.start_station = p1.station;
					s.end_station = st;
					addCenterlineItem(s);

					ProfileItemLine d = new ProfileItemLine();
					d.p1 = pp1;
					d.p2 = pp2;
					d.start_station = pp1.station;
					d.end_station = st;
				}
				addCenterlinePoint(p2);
				addProfilePoint(pp2);
				
				// The current points become the previous ones, so the next pass links to them.
				pp1 = pp2;
				p1 = p2;
				prev = cur;
			}
		}
	}
}
