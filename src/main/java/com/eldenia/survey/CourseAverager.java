/*
 * Keeps a running mean of courses in degrees. average(double) moves each new course by a multiple
 * of 360 so it lies nearest the current mean, then folds it in with the incremental mean. After
 * reset, the next call starts the mean from that course.
 */
package com.eldenia.survey;

public class CourseAverager
{
    public int			_count;
    public double		_result;
	public boolean		_isResultReady;
	
	public CourseAverager()
	{
	        reset();
	}
	
	public double average(double avgCourse, int count, double course) 
	{
	        // Incremental mean, for example mean 10 over 2 samples plus 40 as the third:
	        // (10*2+40)/3 = 20; count must be at least 1.
	        double avg = (avgCourse * (count - 1) + course) / count;
	        return avg;
	}
	
	public boolean average(double newPosCourse)
	{
	        _count++;
	        // Taken on the side of the mean nearest to it, so 350 and 10 average to 360, not 180.
	        double near = _result + Math.IEEEremainder(newPosCourse - _result, 360.0);
	        _result = _count == 1 ? newPosCourse : average(_result, _count, near);
	    	_isResultReady = true;
	        return true;
	}
	public double getResultCourse()
	{
		return _result;
	}
	public void reset()
	{
		_count = 0;
		_isResultReady = false;
	}
}
