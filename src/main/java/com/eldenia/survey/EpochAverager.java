/*
 * Keeps a running mean of GNSS or total-station epochs in one TSEpoch result, using only epochs of
 * the best solution type seen so far. Each call to average(GPSEpoch) either restarts the result
 * from an epoch of higher solution type or folds an equal-type epoch into per-field running means.
 * Fields that not every epoch carries have their own counters. A copy of the result taken before
 * each fold is kept as the previous state, and an optional list stores the contributing epochs. A
 * latitude/longitude box built from solution-type-4 epochs gives an approximate movement distance
 * in meters.
 */
package com.eldenia.survey;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.utils.communication.LevelQ;

import java.util.ArrayList;

public class EpochAverager {
	/**
	 * Number of epochs folded into the current result since the last restart; used as n for fields
	 * that every epoch carries.
	 */
	public int _sum_count;
	/**
	 * Origin, NEH and angle/distance fields are averaged only over epochs that carry them, so each
	 * has its own count, which can be smaller than _sum_count.
	 */
	public int _sum_count_origc;
	public int _sum_count_neh;
	public int _sum_count_havad;
	public boolean _isResultReady;
	
	public int _epoch_rejected;
		
	public	TSEpoch _result_position;
	/**
	 * Copy of the result as it was before the most recent epoch was added.
	 */
	public  TSEpoch _result_position_without_last_epoch;
	
	/**
	 * Contributing epochs, or null when storing is off; the restart and fold steps only touch the
	 * list when it is non-null.
	 */
	public ArrayList _epochs;
	
	/**
	 * When false, the bounds below hold no data and the next solution-type-4 epoch seeds them.
	 */
	public boolean _hasMinMax;
	public double  _max_lat;
	public double  _min_lat;
	public double  _max_lon;
	public double  _min_lon;
	
	public EpochAverager() {
		reset();
	}

	/**
	 * reset sets the epoch list to null, so setShouldStoreEpochs must be called again afterwards
	 * if epochs are to be kept.
	 */
	public void reset() {
		_sum_count_origc = 0;
		_sum_count_neh = 0;
		_sum_count_havad = 0;
		_epoch_rejected = 0;
		_isResultReady = false;
		_result_position = new TSEpoch();
		_result_position_without_last_epoch = new TSEpoch();
		_epochs = null;
		_hasMinMax = false;
	}

	/**
	 * Set result position on start
	 * @param position
	 */
	public void setCoordinate(Coordinate position){
		if(_result_position==null)
			_result_position = new TSEpoch();
		// A WGS84 coordinate is stored as latitude/longitude/height with NEH cleared; a coordinate
		// in any other system is stored as NEH with its csid.
		if(position!=null && position.csid!=null && position.csid.equals(CSGUID.WGS84GUID())){
			_result_position.setLatLonHgt(position.c[0], position.c[1], position.c[2]);
			_result_position.hasNEH = false;
		}else{
			_result_position.setNEH(position.c[0], position.c[1], position.c[2], position.csid);
		}	
		_isResultReady = true;
	}
	
	/**
	 * Incremental mean: given the mean of n-1 values, returns the mean of n values. For example,
	 * current 10, n 3 and new 16 give (10*2+16)/3 = 12; n of 1 returns new_val.
	 */
	public double average(double current_val, int n, double new_val){
		return ((current_val * (n-1)) + new_val)/(n);
	}

	public boolean average(GPSEpoch newEpoch) {
		// A null epoch or one with solution type 0 or below is ignored, and false is returned.
		if (newEpoch!=null && newEpoch.solution_type>0){
			// A higher solution type throws away everything averaged so far and restarts from this
			// epoch; each optional-field counter starts at 1 or 0 depending on whether the epoch
			// carries that field.
			if(_result_position==null || newEpoch.solution_type>_result_position.solution_type){
				// first
				_result_position = (newEpoch instanceof TSEpoch)?(TSEpoch)newEpoch.clone():new TSEpoch(newEpoch);
				_isResultReady = true;
				_sum_count = 1;
				_sum_count_origc = _result_position.isHasOriginCoordinate() ? 1 : 0;
				_sum_count_neh = _result_position.hasNEH ? 1 : 0;
				_sum_count_havad = _result_position.hasHAVAD ? 1 : 0;
				if(_epochs!=null){
					_epochs.clear();
					_epochs.add(newEpoch);
				}
				// Right after a restart the snapshot equals the result, so
				// getResultPositionWithoutLastEpoch returns the same position.
				_result_position_without_last_epoch = (TSEpoch) _result_position.clone();
			} else if(newEpoch.solution_type==_result_position.solution_type){
				//  average
				_result_position_without_last_epoch = (TSEpoch) _result_position.clone();
				// The count is raised before averaging so that n includes this epoch; the second
				// epoch therefore averages with n=2 and gives the midpoint.
				_sum_count ++;
				
				// average BLH
				if(newEpoch.isHasBLHCoordinate()){
					Coordinate blh = newEpoch.getCoordinateLatLon();
					
					if(_result_position.isHasBLHCoordinate()){
						// average
						Coordinate average_blh = _result_position.getCoordinateLatLon();

						_result_position.setLatLonHgt(
								average(average_blh.lat(), _sum_count, blh.lat()),
								average(average_blh.lon(), _sum_count, blh.lon()),
								average(average_blh.alt(), _sum_count, blh.alt()));
						
					}else{
						// first
						_result_position.setLatLonHgt(blh.lat(), blh.lon(), blh.alt());
					}
				}
				
				// average origin_BLH
				if(newEpoch.isHasOriginCoordinate()){
					// Raised before use so that the incoming origin coordinate is counted in n.
					_sum_count_origc ++;
					
					double blh_lat;
					double blh_lon;
					double blh_hgt;
					
					if(_result_position.isHasOriginCoordinate()){
						// average
						blh_lat = average(_result_position.origin_latitude, _sum_count_origc, newEpoch.origin_latitude);
						blh_lon = average(_result_position.origin_longitude,_sum_count_origc, newEpoch.origin_longitude);
						blh_hgt = average(_result_position.origin_altitude, _sum_count_origc, newEpoch.origin_altitude);
					}else{
						blh_lat = newEpoch.origin_latitude;
						blh_lon = newEpoch.origin_longitude;
						blh_hgt = newEpoch.origin_altitude;
					}
					_result_position.setOriginLatLonHgt(blh_lat, blh_lon, blh_hgt);
				}
				
				// average NEH
				if(newEpoch.hasNEH){
					_sum_count_neh ++;
					
					Coordinate neh = newEpoch.getCoordinateNEH();
					
					if(_result_position.hasNEH){
						// average
						Coordinate average_neh = _result_position.getCoordinateNEH();

						// Northing, easting and height are averaged with _sum_count, and the
						// result's existing csid is kept.
						_result_position.setNEH(
								average(average_neh.lat(), _sum_count, neh.lat()),
								average(average_neh.lon(), _sum_count, neh.lon()),
								average(average_neh.alt(), _sum_count, neh.alt()),
								average_neh.csid);
						
						// Geoid undulation is averaged over NEH-carrying epochs only.
						_result_position.geoidUnd = average(_result_position.geoidUnd,_sum_count_neh, newEpoch.geoidUnd);
						
					}else{
						// first
						_result_position.hasNEH = newEpoch.hasNEH;
						_result_position.setNEH(neh.lat(), neh.lon(), neh.alt(), neh.csid);
						_result_position.geoidUnd = newEpoch.geoidUnd;
					}
					
					// TSEpoch.setNEH marks the result fixed; the averaged epochs keep their own type.
					_result_position.solution_type = newEpoch.solution_type;
				}
				
				// RMS
				_result_position.rms_h = average(_result_position.rms_h, _sum_count, newEpoch.rms_h);
				_result_position.rms_v = average(_result_position.rms_v, _sum_count, newEpoch.rms_v);

				_result_position.velocity_lat = average(_result_position.velocity_lat,_sum_count, newEpoch.velocity_lat);
				_result_position.velocity_lon = average(_result_position.velocity_lon,_sum_count, newEpoch.velocity_lon);
				_result_position.velocity_h = average(_result_position.velocity_h, _sum_count, newEpoch.velocity_h);

				// LevelQ values are merged through their own average method; the first one seen is
				// cloned into the result.
				if(newEpoch.levelq_receiver!=null){
					if(_result_position.levelq_receiver!=null)
						_result_position.levelq_receiver.average(newEpoch.levelq_receiver);
					else
						_result_position.levelq_receiver = newEpoch.levelq_receiver.clone(); 
				}
				if(newEpoch.levelq_controller!=null){
					if(_result_position.levelq_controller!=null)
						_result_position.levelq_controller.average(newEpoch.levelq_controller);
					else
						_result_position.levelq_controller = newEpoch.levelq_controller.clone(); 
				}
				// The correlation matrix is not averaged: the latest epoch that carries one
				// overwrites it.
				if(newEpoch.hasCorrMatrix){
					_result_position.corrMatrixXX = newEpoch.corrMatrixXX;
					_result_position.corrMatrixXY = newEpoch.corrMatrixXY;
					_result_position.corrMatrixXZ = newEpoch.corrMatrixXZ;
					_result_position.corrMatrixXT = newEpoch.corrMatrixXT;
					_result_position.corrMatrixYY = newEpoch.corrMatrixYY;
					_result_position.corrMatrixYZ = newEpoch.corrMatrixYZ;
					_result_position.corrMatrixYT = newEpoch.corrMatrixYT;
					_result_position.corrMatrixZZ = newEpoch.corrMatrixZZ;
					_result_position.corrMatrixZT = newEpoch.corrMatrixZT;
					_result_position.corrMatrixTT = newEpoch.corrMatrixTT;
				}
				_result_position.hdop = average(_result_position.hdop,_sum_count, newEpoch.hdop);
				_result_position.vdop = average(_result_position.vdop,_sum_count, newEpoch.vdop);
				_result_position.tdop = average(_result_position.tdop,_sum_count, newEpoch.tdop);
				// Satellite counts are averaged as doubles and cut to int at each step. For
				// example, a mean of 7 with n=2 and a new value of 8 gives 7.5, which is stored as
				// 7.
				_result_position.number_of_GPS = (int) average(_result_position.number_of_GPS,_sum_count, newEpoch.number_of_GPS);
				_result_position.number_of_GLONASS = (int) average(_result_position.number_of_GLONASS,_sum_count, newEpoch.number_of_GLONASS);
				_result_position.number_of_GAL = (int) average(_result_position.number_of_GAL,	_sum_count, newEpoch.number_of_GAL);
				_result_position.number_of_BDU = (int) average(_result_position.number_of_BDU,	_sum_count, newEpoch.number_of_BDU);
				_result_position.number_of_SBAS = (int) average(_result_position.number_of_SBAS,_sum_count, newEpoch.number_of_SBAS);
				_isResultReady = true;
				
				if(_epochs!=null)
					_epochs.add(newEpoch);
				
				// Horizontal angle, zenith angle and distance exist only on TSEpoch inputs and use
				// the HAVAD counter.
				if(newEpoch instanceof TSEpoch){
					TSEpoch newEpochTS = (TSEpoch)newEpoch;
					if(newEpochTS.hasHAVAD){
						_sum_count_havad++;
						if(_result_position.hasHAVAD){
							_result_position.ha = average(_result_position.ha, _sum_count_havad, newEpochTS.ha);
							_result_position.za = average(_result_position.za, _sum_count_havad, newEpochTS.za);
							_result_position.d = average(_result_position.d, _sum_count_havad, newEpochTS.d);
						}else{
							_result_position.ha = newEpochTS.ha;
							_result_position.za = newEpochTS.za;
							_result_position.d = newEpochTS.d;
							_result_position.hasHAVAD = true;
						}
					}					
				}
				
			} 
			//collect limits
			Coordinate blh = newEpoch.getCoordinateLatLon();
			
			// Every accepted epoch reaches this step, including epochs of lower type than the
			// result that were not averaged; only solution-type-4 epochs with a BLH position widen
			// the box.
			if(newEpoch.solution_type==4 && blh!=null){
				if(_hasMinMax){
					if(blh.lat()>_max_lat) _max_lat = blh.lat();
					if(blh.lat()<_min_lat) _min_lat = blh.lat();
					if(blh.lon()>_max_lon) _max_lon = blh.lon();
					if(blh.lon()<_min_lon) _min_lon = blh.lon();
				}else{
					_min_lat = blh.lat();
					_max_lat = blh.lat();
					_min_lon = blh.lon();
					_max_lon = blh.lon();
					_hasMinMax = true;
				}
			}

			// Returns true for any non-null epoch with a positive solution type, even when it was
			// not averaged.
			return true;
		}
		
		return false;
	}
	
	/**
	 * Forces the count to 1, so an equal-type epoch is averaged with n=2 and fields using
	 * _sum_count land at the midpoint (10 and 14 give 12). The old count is then restored, so
	 * size() does not change.
	 */
	public boolean average2(GPSEpoch ep) {
		int old_sum = _sum_count;
		_sum_count = 1;

		boolean average = average(ep);
		
		_sum_count = old_sum;
		return average;
	}
	
	
	
	public TSEpoch getResultPosition() {
		return _result_position;
	}
	
	public TSEpoch getResultPositionWithoutLastEpoch() {
		// Falls back to the current result when there is no snapshot or the snapshot carries
		// neither BLH nor NEH, as after reset.
		if(_result_position_without_last_epoch==null || 
				(!_result_position_without_last_epoch.isHasBLHCoordinate() && 
				!_result_position_without_last_epoch.isHasNEHCoordinate()))
			return _result_position;
		else
			return _result_position_without_last_epoch;
	}
	
	
	public boolean isResultReady(){return _isResultReady;}
	public int size() {return _sum_count; }

	public void setShouldStoreEpochs(boolean shouldStore){
		_epochs = shouldStore?new ArrayList<GPSEpoch>():null;
	}
	
	public ArrayList<GPSEpoch> getEpochs(){
		return _epochs;
	}
	
	public void clearMovement() { _hasMinMax = false; }
	
	public double getMaxMovement(){
		// Returns 0 when no solution-type-4 epoch has been collected since the last clear.
		if(!_hasMinMax) return 0;
		double lat_min = DEG2RAD.Deg2Rad(_min_lat);
		double lat_max = DEG2RAD.Deg2Rad(_max_lat);
		double lon_min = DEG2RAD.Deg2Rad(_min_lon);
		double lon_max = DEG2RAD.Deg2Rad(_max_lon);
		
		// Equirectangular approximation with a 6371000 m Earth radius. The longitude span is
		// scaled by the cosine of the mid latitude, so at 60 degrees it counts half.
		double stepLon = (lon_max-lon_min)*Math.cos((lat_min+lat_max)/2)*6371000; // approximate distance in meters
		double stepLat = (lat_max-lat_min)*6371000;
		// Diagonal of the box. A latitude-only span of 0.0001 degrees is 1.745e-6 rad, which gives
		// about 11.1 m.
		double mov = Math.sqrt(stepLat*stepLat + stepLon*stepLon);
		return mov;
	}

}
