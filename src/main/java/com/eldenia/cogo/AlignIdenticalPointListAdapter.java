/*
 * Builds and edits a set of identical points, each pairing a survey point from the job with the
 * design point of the same name, and fits plane and vertical localization parameters to them. Each
 * new identical point is found, appended to the project, and then matchAndCalc runs four steps in
 * order. The first step filters and clones the usable pairs into working lists indexed by pointid,
 * the second converts the survey copies to the current system's grid, the third passes them to the
 * native solver and writes the results into the project parameters, and the fourth computes
 * per-point residuals and RMSE. The steps share the working lists, each point's isProcessedOK flag
 * and the counter of accepted points, so each step depends on the ones before it. The list shows
 * one row per identical point followed by nine read-only parameter rows, and type changes and
 * deletions made from the rows trigger a new calculation.
 */
package com.eldenia.cogo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cslocalization.CSLocalizationJNI;
import com.eldenia.cslocalization.DblVec;
import com.eldenia.cslocalization.LocalizationParametrs;
import com.eldenia.cslocalization.PlaneAndVerticalLocalization;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.CSLocalizationParameters;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.cws.localization.CSTransformTemplate;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * List adapter whose row positions match the indexes in _project.identical_points, because rows
 * are appended to the adapter and the project together.
 */
public class AlignIdenticalPointListAdapter extends ListItemAdapter {
    /**
     * Same length as _project.survey_points and indexed by survey pointid; the slot holds a clone
     * of the survey point for each identical point that prepareDataArrays1 accepted, and null
     * otherwise.
     */
    public ArrayList _survey_points_wgs84;   //CSSurveyPoint, aligned to WGS84
    /**
     * Filled by prepareDataArrays2 with clones whose coordinate has already been converted to the
     * current system's grid; the slots of rejected points stay null.
     */
    public ArrayList _survey_points_cws;     //CSSurveyPoint, aligned to Current CWS
    /**
     * Indexed by design pointid, with clones of the accepted design points; the stored coordinate
     * is left unconverted, so each reader converts its own clone to the grid.
     */
    public ArrayList _design_points_cws;
    /**
     * Holds the identical, survey and design point lists, the localization parameters and the
     * coordinate-system maps; every edit here ends with setChanged so the project is known to be
     * modified.
     */
    public LocalizationProject _project=new LocalizationProject();
    /**
     * When true, rows show a selection checkbox instead of the action button, and no empty
     * trailing identical point is added automatically.
     */
    public boolean _isPeter;
    /**
     * Number of identical points currently flagged isProcessedOK; computeParameters sizes its
     * input vectors from it, at five slots per point.
     */
    public int _numberOfCorrectIdenticalPoints=0;
    /**
     * Used to inflate rows, build dialogs, translate strings through __ and start the point
     * selector activities.
     */
    public JavadActivity _context;

    /**
     * The base adapter starts with an empty list; the constructor's last step adds the first,
     * usually empty, identical point unless _isPeter is set.
     */
    public AlignIdenticalPointListAdapter(JavadActivity context, View.OnClickListener ocl, boolean isPeter) {
        super(context, R.layout.list_identical_point_a, new ArrayList(), ocl);

        _context=context;
        _items=new ArrayList();
        _isPeter=isPeter;

        // A listener passed in is replaced by the adapter itself, so the row action button opens
        // the delete dialog; passing null leaves the buttons without a click handler.
        if(_click_listener!=null)
            _click_listener = this;
        checkToAddEmptyIdenticalPoint();
    }

    /**
     * Adds nine parameter rows (rotation through east origin) once at least one identical point
     * exists, e.g. 3 points give 12 rows; an empty list gives 0, with no parameter rows.
     */
    @Override
    public int getCount() {
        int count=super.getCount();
        if(count>0)
            count+=9; //parameters
        return count;
    }

    //region functions
    //region AddIdenticalPoint
    public void addIdenticalPoint() {
        // Appends a new identical point, runs a full recalculation including pairing, and
        // refreshes the list.
        addIdenticalPointIntoProject();
        matchAndCalc(true, true, true);
        notifyDataSetChanged();
    }
    public void addIdenticalPointIntoProject()
    {
        // Starts without survey or design; the two lookups fill whatever they can find in the job.
        CSIdenticalPoint ip = new CSIdenticalPoint();

        // The survey point must be chosen first, because the design lookup matches on the survey
        // point's name.
        findAndSetSurveyPoint(ip);
        findAndSetDesignPoint(ip);

        // The point is stored even if neither lookup succeeded, which gives the user an empty row
        // to fill in by hand.
        addIdenticalPointIntoProject(ip);
    }
    public void addIdenticalPointIntoProject(CSIdenticalPoint point)
    {
        // Adding to both the project list and the adapter keeps row index and project index equal,
        // which the type spinner relies on.
        _project.identical_points.add(point);
        addToEnd(point);

        // This can add more points in a chain: with survey and design points A and B in the job,
        // A-A is complete so B-B is added, B-B is complete so a third point is tried, and that one
        // finds nothing, stays incomplete and ends the chain.
        checkToAddEmptyIdenticalPoint();
        // Recalculates without pairing so parameters and residuals include the new point straight
        // away.
        matchAndCalc(false, true, true);
        setProjectChanged();
    }
    //endregion
    //region public void askDeleteIdenticalPoint(CSIdenticalPoint ip)
    public void askDeleteIdenticalPoint(final CSIdenticalPoint ip)
    {
        // The dialog shows the identical point's own name; the delete runs only from the positive
        // button.
        String name=ip.getName();
        String s = _context.__("Do you want to delete IP ") + name;

        AlertDialog.Builder alert = new AlertDialog.Builder(_context);
        alert.setTitle(_context.__("Warning"));
        alert.setMessage(s);

        alert.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // After removal the trailing-empty-row check runs again, so in normal mode a blank
                // row stays available for the next pair.
                deleteItem(ip);
                checkToAddEmptyIdenticalPoint();
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.dismiss();
            }
        });

        alert.setIcon(android.R.drawable.ic_dialog_alert);

        alert.show();
    }
    //endregion
    //region public boolean isSurveyPointInProject(String name, Coordinate c)
    public boolean isSurveyPointInProject(String name, Coordinate c)
    {
        // Membership is decided by the name of the project survey point that the identical point
        // references through pointid; references outside the survey_points range are ignored.
        for(CSIdenticalPoint ip : (ArrayList<CSIdenticalPoint>) _project.identical_points) {
            if(ip==null)
                continue; //just in case
            if(ip.survey != null && ip.survey.pointid>=0  && ip.survey.pointid<_project.survey_points.size()) {
                CSSurveyPoint pt = (CSSurveyPoint)_project.survey_points.get(ip.survey.pointid);
                if(pt.name.equals(name))
                    return (true);
            }
        }
        return false;
    }

    //endregion
    //region public void findAndSetSurveyPoint(CSIdenticalPoint ip)
    public void findAndSetSurveyPoint(CSIdenticalPoint ip)
    {
        // The loop runs from the last identical point down to the first, so uid ends up as the
        // survey name of the earliest identical point that has a valid survey reference.
        String uid="";
        //look for the name of the survey points in identical points
        for(int i=_project.identical_points.size()-1;i>=0; i--) {
            CSIdenticalPoint identical = (CSIdenticalPoint) _project.identical_points.get(i);
            if (identical != null && identical.survey != null) {
                if (identical.survey.pointid >= 0 && identical.survey.pointid < _project.survey_points.size()) {
                    CSSurveyPoint pt = (CSSurveyPoint) _project.survey_points.get(identical.survey.pointid);
                    uid = pt.name;
                }
            }
        }

        // The search in the job's survey objects starts just after uid's position; with no earlier
        // identical point it starts at index 0.
        List objects=JobDB.getInstance().getSurveyPoints();
        int Sindex=0;

        if(uid!=null && uid.length()>0)
            for(int i=0;i<objects.size();i++)
                if(((SurveyObject)objects.get(i)).name.equals(uid))
                {
                    Sindex=i+1;
                    break;
                }

        // Takes the first plain point that is not already used by name in the project; other
        // object types and nulls are skipped.
        for(int i=Sindex;i< objects.size();i++) {
            SurveyObject o = (SurveyObject) objects.get(i);
            if (o == null)
                continue;
            if (o.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
                SurveyPoint sp = (SurveyPoint)o;
                if(isSurveyPointInProject(sp.name, sp.getCoordinate()))
                    continue;//search next
                CSSurveyPoint csp=new CSSurveyPoint();
                csp.name=sp.name;
                csp.c = sp.getCoordinate();
                // The pointid is set to the current list size, so it equals the index the point
                // gets on the next add; later code reads survey_points.get(pointid) on this basis.
                csp.pointid=_project.survey_points.size();
                // Registers the point's coordinate system in the project so that it can be
                // resolved later by csid.
                if(csp.c!=null)
                    addCSToProject(csp.c.csid);
                _project.survey_points.add(csp);
                // The search stops at the first match; if the job has no free survey point,
                // ip.survey stays null.
                ip.survey=csp;
                break;
            }
        }
    }
    //endregion
    //region public boolean isDesignPointInProject(String name, Coordinate c)
    public boolean isDesignPointInProject(String name, Coordinate c)
    {
        // Like the survey check, this matches only on the name of the referenced project design
        // point and ignores out-of-range pointids.
        for(CSIdenticalPoint ip : (ArrayList<CSIdenticalPoint>) _project.identical_points) {
            if(ip==null)
                continue; //just in case
            if(ip.design != null && ip.design.pointid>=0  && ip.design.pointid<_project.design_points.size()) {
                CSDesignPoint pt = (CSDesignPoint)_project.design_points.get(ip.design.pointid);
                if(pt.name.equals(name))
                    return (true);
            }
        }
        return false;
    }

    //endregion

    public void findAndSetDesignPoint(CSIdenticalPoint ip)
    {
        // A design point is looked up only after a survey point has been assigned, because pairing
        // is by identical name.
        if(ip==null || ip.survey==null || ip.survey.pointid<0)
            return;

        String uid=ip.survey.name;

        List points= JobDB.getInstance().getDesignPoints();
        if(points==null)
            if(true)return;

        // Looks for the job design point whose name equals the survey point's name, e.g. survey
        // "P12" pairs only with design "P12".
        for(int i=0;i<points.size();i++)
        {
            DesignPoint p=(DesignPoint)points.get(i);
            if(p!=null && p.name!=null && p.name.equals(uid))
            {
                // If that design name is already used by another identical point, the search stops
                // and ip.design stays null.
                if(isDesignPointInProject(p.name, p.getCoordinate()))
                    break;
                CSDesignPoint csp=new CSDesignPoint();
                csp.name=p.name;
                csp.c=p.getCoordinate();
                // As for survey points, pointid equals the index at which the point is appended.
                csp.pointid=_project.design_points!=null?_project.design_points.size():0;
                if(csp.c!=null)
                    addCSToProject(csp.c.csid);
                if(_project.design_points!=null)
                    _project.design_points.add(csp);
                ip.design=csp;
                break;
            }
        }
        return;
    }

    //region isParametersOK()
    public boolean isParametersOK()   {
        // Parameters count as usable when the template composes a non-empty report from them;
        // computeResiduals stops without residuals otherwise.
        String report=CSTransformTemplate.ComposePlaneAndVerticalLocalization(_project.parameters);
        if (report != null && report.length() != 0)
            return (true);
        else
            return (false);
    }
    //endregion
    //region getDistanceCalculator
    @Override
    public IDistanceCalculator getDistanceCalculator()
    {
        // Distances are measured with the shared conversion and formatting singleton.
        return ConvertAndFormat.getInstance();
    }

    //endregion

    @Override
    public boolean doDeleteItem(ListItem item) {
        CSIdenticalPoint ip1;
        CSSurveyPoint s, s2;
        CSDesignPoint d, d2;
        // Looks for the project identical point whose name matches the list item being deleted and
        // compares its survey and design names with those of every other point.
        for(int i=0; i<_project.identical_points.size();i++) {
            ip1 = (CSIdenticalPoint)_project.identical_points.get(i);
            if(ip1==null)
                continue;
            if(ip1.getName().equals(item.getName())) {
                s=ip1.survey;
                d=ip1.design;
                for(int j=0;j<_project.identical_points.size();j++) {
                    if(j==i)
                        continue;

                    ip1 = (CSIdenticalPoint) _project.identical_points.get(j);
                    s2=ip1.survey;
                    d2=ip1.design;
                    if(d!=null && d2!=null && d2.name.equals(d.name));
                    if(s!=null && s2!=null && s2.name.equals(s.name));

                }
            }
        }

        // Marks the project changed and reports success in every case.
        setProjectChanged();
        return true;
    }

    @Override
    public String getSaveRestoreItemName() {
        // Save/restore and sorting use the same key.
        return "IdenticalPoints";
    }

    @Override
    public String getSortTypeKey() {
        return "IdenticalPoints";
    }

    @Override
    public String getCurItemName() {return "";}

    public void doAutoMatch() {

    }

    @Override
    public void updateAfterDelete() {
        // After the base class has handled the removal, a full recalculation with pairing makes
        // parameters and residuals reflect only the remaining points.
        super.updateAfterDelete();

        matchAndCalc(true, true,true);
    }


    //region void checkToAddEmptyIdenticalPoint()
    public void checkToAddEmptyIdenticalPoint() {

        // In _isPeter mode no empty point is ever added automatically.
        if(_isPeter) return;
        boolean addIdenticalPoint=true;
        // An empty project always gets a first point.
        if(_project.identical_points.size()==0)
            addIdenticalPoint=true;
        else {
            CSIdenticalPoint cip=(CSIdenticalPoint)(_project.identical_points.get(_project.identical_points.size() - 1));
            // A side is complete only with a non-empty name and a coordinate; a name without a
            // coordinate still counts as incomplete.
            boolean SurveyOK = cip.survey != null && cip.survey.name != null && cip.survey.name.length() > 0 && cip.survey.c != null;
            boolean DesignOK = cip.design != null && cip.design.name != null && cip.design.name.length() > 0 && cip.design.c != null;
            // A new point is added only when the last one is complete on both sides, so normally
            // exactly one unfinished row trails the list.
            addIdenticalPoint= SurveyOK && DesignOK;
        }

        if(addIdenticalPoint) {
            addIdenticalPoint();
        }
    }
    //endregion
    //region boolean matchAndCalc()
    public boolean matchAndCalc(boolean doPairing, boolean doCalc, boolean doUpdateUI)
    {
        // The native libraries are loaded on every call; if loading fails, nothing has been
        // changed yet and the method returns false.
        try {
            System.loadLibrary("newmat");
            System.loadLibrary("cslocalization");
        }
        catch (UnsatisfiedLinkError ule ) {
            ule.printStackTrace();
            return false;
        }

        if(doPairing) {
            doAutoMatch();
        }

        // Each stage returns false when it has nothing usable (e.g. no valid pair), and the later
        // stages are then skipped, so project parameters keep their previous values.
        if(!prepareDataArrays1())
            return false;

        if(!prepareDataArrays2())
            return false;


        if (!computeParameters())
            return false;

        if (!computeResiduals())
            return false;

        // The project is marked changed only after parameters and residuals have both been
        // computed.
        _project.setChanged();
        return(true);
    }
    //endregion
    //region boolean prepareDataArrays1()
    public boolean prepareDataArrays1() {
        // Resets the counter and rebuilds both working lists, sized and filled with nulls so that
        // set(pointid, …) works for any valid pointid.
        _numberOfCorrectIdenticalPoints=0;
        ConvertAndFormat cf=ConvertAndFormat.getInstance();
        _survey_points_wgs84=new ArrayList(_project.survey_points.size());
        for(int i=0;i<_project.survey_points.size();i++)
            _survey_points_wgs84.add(null); //create a list of nulls
        _design_points_cws=new ArrayList(_project.design_points.size());
        for(int i=0;i<_project.design_points.size();i++)
            _design_points_cws.add(null); //create a list of nulls

        boolean retval=false;
        for(int i = 0; i< _project.identical_points.size(); i++) {
            CSIdenticalPoint cip= (CSIdenticalPoint)(_project.identical_points.get(i));
            if(cip==null)
                continue; //just in case
            // Every point starts as rejected with NaN residuals, so points skipped below show "--"
            // in their residual fields.
            cip.isProcessedOK=false;

            cip.rx=Double.NaN;
            cip.ry=Double.NaN;
            cip.rh=Double.NaN;

            // No-control points never enter the solve, and their residuals stay NaN.
            if(cip.type == CSIdenticalPoint.Type.eNoControl) {
                continue;
            }

            // References outside the project lists are skipped rather than failing on get().
            if(cip.survey==null || cip.survey.pointid<0 || cip.survey.pointid >= _project.survey_points.size()) {
                continue;
            }

            if(cip.design==null || cip.design.pointid<0 || cip.design.pointid >= _project.design_points.size()) {
                continue;
            }

            // Clones keep the working lists from sharing objects with the project's own points.
            CSSurveyPoint s1=((CSSurveyPoint)(_project.survey_points.get(cip.survey.pointid))).clone();
            CSDesignPoint d1=((CSDesignPoint)(_project.design_points.get(cip.design.pointid))).clone();
            Coordinate sc=s1.getCoordinateClone();
            Coordinate dc=d1.getCoordinateClone();
            // If the survey coordinate cannot be converted to the grid, the design one must
            // convert; when both fail the pair is skipped.
            boolean s2OK=cf.toCWSGrid(sc);
            if(!s2OK && !cf.toCWSGrid(dc)) {
                continue; //at least one coordinate should be either local or in CWS
            }

            cf.toCWSGrid(dc);

            //compare with previous IPs
            boolean skip=false;
            // Only points already accepted earlier in this pass are compared, so of two duplicates
            // the first is kept.
            for(int j=0; j<i; j++) {
                CSIdenticalPoint cip2 = (CSIdenticalPoint)(_project.identical_points.get(j));
                if(!cip2.isProcessedOK) {
                    continue;
                }

                CSDesignPoint dp2=(CSDesignPoint)(_design_points_cws.get(cip2.design.pointid));
                Coordinate dc2=dp2.getCoordinateClone();
                cf.toCWSGrid(dc2);
                // Plane distance between design grid positions; below 1e-8 it is treated as the
                // same point, e.g. two identical points referencing one design point give 0 and
                // the second is skipped.
                double dDistance = Math.sqrt((dc2.n()-dc.n())*(dc2.n()-dc.n())
                        +(dc2.e()-dc.e())*(dc2.e()-dc.e()));

                if (dDistance < 1e-8)
                {
                    skip=true;
                    break;
                }

                CSSurveyPoint sp2=(CSSurveyPoint)(_survey_points_wgs84.get(cip2.survey.pointid));
                Coordinate sc2=sp2.getCoordinateClone();
                cf.toCWSGrid(sc);
                // Survey positions are compared by latitude and longitude; a combined difference
                // below 1e-4 also marks the later point as a duplicate.
                double sLatitudeDiff = sc2.lat() - sc.lat();
                double sLongitudeDiff = sc2.lon() - sc.lon();
                double sDifference = Math.sqrt(sLatitudeDiff * sLatitudeDiff + sLongitudeDiff * sLongitudeDiff);
                if (sDifference < 1e-4)
                {
                    skip=true;
                    break;
                }
            }
            if(skip) {
                continue;
            }

            // The bounds checks guard the set calls below; a failure leaves the point rejected.
            if(s1.pointid >= _survey_points_wgs84.size()) {
                continue;
            }

            _survey_points_wgs84.set(s1.pointid, s1);
            if(d1.pointid < _design_points_cws.size())
                _design_points_cws.set(d1.pointid, d1);
            else {
                continue;
            }

            // Only points that reach here count toward _numberOfCorrectIdenticalPoints, and the
            // method returns true once at least one is accepted.
            cip.isProcessedOK=true;
            _numberOfCorrectIdenticalPoints++;

            retval=true;
        }
        return retval;
    }
    //endregion
    //region prepareDataArrays2
    public boolean prepareDataArrays2() {
        // Builds the grid-converted survey list from the clones accepted in prepareDataArrays1,
        // which must already have run.
        ConvertAndFormat.getInstance().getCWSID();
        _survey_points_cws=new ArrayList(_project.survey_points.size());
        for(int i=0;i<_project.survey_points.size();i++)
            _survey_points_cws.add(null); //create a list of nulls
        ConvertAndFormat cf=ConvertAndFormat.getInstance();
        boolean res=false;
        for(int i = 0; i< _project.identical_points.size(); i++) {
            CSIdenticalPoint cip = (CSIdenticalPoint) (_project.identical_points.get(i));
            if(!cip.isProcessedOK)
                continue;
            // Reads the cloned survey point by pointid, which is non-null for every accepted
            // point.
            CSSurveyPoint sp=((CSSurveyPoint)_survey_points_wgs84.get(cip.survey.pointid)).clone();
            Coordinate sc=sp.getCoordinateClone();
            // The converted coordinate replaces the clone's coordinate; prepareDataArrays1 stored
            // the survey clone unconverted.
            if(cf.toCWSGrid(sc)) {
                sp.c=sc;
                _survey_points_cws.set(sp.pointid, sp);
                res=true;
            }
            else {
                // A point that cannot be converted is demoted and the counter is reduced, keeping
                // the solver input size equal to the number of usable points.
                cip.isProcessedOK=false;
                _numberOfCorrectIdenticalPoints--;
            }
        }
        return res;
    }
    //endregion
    //region computeParameters
    public boolean computeParameters()  {
        ConvertAndFormat cf=ConvertAndFormat.getInstance();
        // Each accepted point uses five slots: north, east, height, horizontal weight, vertical
        // weight; e.g. 3 points give vectors of length 15.
        DblVec  cooA=new DblVec(_numberOfCorrectIdenticalPoints*5),
                cooB=new DblVec(_numberOfCorrectIdenticalPoints*5);
        CS.CSType csType=cf.getCWS().type;
        // Geodetic and ECEF systems both count as local here, along with LOCAL itself.
        boolean isCWSWGS84=csType==CS.CSType.GEODETIC;
        boolean isCWSECEF=(csType==CS.CSType.GEODETIC|| csType==CS.CSType.ECEF);
        boolean isCWSLocal=csType==CS.CSType.LOCAL || isCWSECEF;
        CSLocalizationParameters localizationParameters = _project.parameters;
        LocalizationParametrs parameters = new LocalizationParametrs();
        parameters.ClearAll();
        // Starts with every parameter estimated; each parameter the user has fixed is switched off
        // further down.
        parameters.SetLocalizationOptions(CSLocalizationJNI.LO_EstimateAll_get());// set necessary LO_...
        // For non-local systems with a fixed origin, origin estimation is turned off here; the
        // origin values themselves are passed later.
        if (!isCWSLocal) {
            if(localizationParameters.isFixOriginNorthEast()) //user keep origin fix
            {
                double north_origin=localizationParameters.getNorthOrigin();
                double east_origin=localizationParameters.getEastOrigin();
                parameters.setEstimateOrigin(false);
            }
            else {
                for (CSIdenticalPoint ip : (ArrayList<CSIdenticalPoint>) _project.identical_points
                ) {
                    CSSurveyPoint sp;
                    if(ip.isProcessedOK) {
                        sp= (CSSurveyPoint)(_survey_points_cws.get(ip.survey.pointid));
                        double north=sp.c.n();
                        double east=sp.c.e();

                    }
                }
            }
        }
        int index=0;
        for (CSIdenticalPoint ip : (ArrayList<CSIdenticalPoint>) _project.identical_points
             ) {
            CSSurveyPoint sp;
            if(ip.isProcessedOK) {
                sp= (CSSurveyPoint)(_survey_points_cws.get(ip.survey.pointid));
                CSDesignPoint dp = (CSDesignPoint) (_design_points_cws.get(ip.design.pointid));

                Coordinate cws_coord_survey=sp.getCoordinateClone();
                Coordinate pureCWSCW_coord_design=dp.getCoordinateClone();

                // Both coordinates are converted again on fresh clones; if either fails, the
                // point's slots are not filled and index does not advance.
                boolean s2OK=cf.toCWSGrid(cws_coord_survey);
                boolean d2OK=cf.toCWSGrid(pureCWSCW_coord_design);
                if(!s2OK || !d2OK)
                    continue;

                // cooA holds the survey side, with weights always 1.
                cooA.set(5 * index + 0,cws_coord_survey.n());
                cooA.set(5 * index + 1,cws_coord_survey.e());
                cooA.set(5 * index + 2,cws_coord_survey.h());
                cooA.set(5 * index + 3, 1.0);  // horizontal
                cooA.set(5 * index + 4, 1.0);  // vertical

                cooB.set(5 * index + 0,pureCWSCW_coord_design.n());
                cooB.set(5 * index + 1,pureCWSCW_coord_design.e());
                cooB.set(5 * index + 2,pureCWSCW_coord_design.h());
                // Design weights follow the point type: eHorizontal gives horizontal 1 and
                // vertical 0, eVertical gives 0 and 1, and eHorizontalAndVertical and eCheck give
                // 1 and 1.
                cooB.set(5 * index + 3,(ip.type == CSIdenticalPoint.Type.eNoControl || ip.type == CSIdenticalPoint.Type.eVertical) ? 0 : 1);
                cooB.set(5 * index + 4,(ip.type == CSIdenticalPoint.Type.eNoControl || ip.type == CSIdenticalPoint.Type.eHorizontal) ? 0 : 1);

                index++;
            }
        }
        // Every fixed flag in the project parameters disables the matching estimate and passes the
        // user's value to the solver.
        if (localizationParameters.isFixOriginNorthEast()) {
            parameters.setEstimateOrigin(false);
            parameters.setNorthOrigin(localizationParameters.getNorthOrigin());
            parameters.setEastOrigin(localizationParameters.getEastOrigin());
        }
        if (localizationParameters.isFixHorizontalOffsets()) {
            parameters.setEstimateHorizontalOffsets(false);
            parameters.setNorthOffset(localizationParameters.getNorthGround());
            parameters.setEastOffset(localizationParameters.getEastGround());
        }
        if (localizationParameters.isFixRotation()) {
            parameters.setEstimateRotation(false);
            parameters.setRotation(localizationParameters.getRotation());
        }
        if (localizationParameters.isFixScale()) {
            parameters.setEstimateScaleDifference(false);
            parameters.setScaleDifference(localizationParameters.getScaleDifference());
        }
        if (localizationParameters.isFixVerticalOffset()) {
            parameters.setEstimateVerticalOffset(false);
            parameters.setVerticalOffset(localizationParameters.getVerticalOffset());
        }
        if (localizationParameters.isFixVerticalInclinations()) {
            parameters.setEstimateVerticalInclinations(false);
            parameters.setNorthInclination(localizationParameters.getNorthInclination());
            parameters.setEastInclination(localizationParameters.getEastInclination());
        }

        parameters.GetLocalizationOptions();

        // Dumps both input vectors to the debug log under the tag "localization".
        String smsg="CooA=\n";
        for(int i = 0; i < cooA.size(); ++i){
            smsg += "["+i+"]    " + cooA.get(i) + "\n";
        }
        smsg += "\n\nCooB=\n";
        for(int i = 0; i < cooB.size(); ++i){
            smsg += "["+i+"]    " + cooB.get(i) + "\n";
        }
        Log.d("localization", smsg);
        smsg="";
        smsg += "\n\nParameters=\n";
        smsg += "getEstimateHorizontalOffsets="+parameters.getEstimateHorizontalOffsets()+"\n";
        smsg += "getNorthOffset="+parameters.getNorthOffset()+"\n";
        smsg += "getEastOffset="+parameters.getEastOffset()+"\n";
        smsg += "getEstimateRotation="+parameters.getEstimateRotation()+"\n";
        smsg += "getRotation="+parameters.getRotation()+"\n";
        smsg += "getEstimateScaleDifference="+parameters.getEstimateScaleDifference()+"\n";
        smsg += "getScaleDifference="+parameters.getScaleDifference()+"\n";
        smsg += "getEstimateVerticalOffset="+parameters.getEstimateVerticalOffset()+"\n";
        smsg += "getVerticalOffset="+parameters.getVerticalOffset()+"\n";
        smsg += "getEstimateVerticalInclinations="+parameters.getEstimateVerticalInclinations()+"\n";
        smsg += "getNorthInclination="+parameters.getNorthInclination()+"\n";
        smsg += "getEastInclination="+parameters.getEastInclination()+"\n";
        smsg += "getEstimateOrigin="+parameters.getEstimateOrigin()+"\n";
        smsg += "getNorthOrigin="+parameters.getNorthOrigin()+"\n";
        smsg += "getEastOrigin="+parameters.getEastOrigin()+"\n";
        String msg="";
        // The native call fills parameters in place and returns 0 on success; -1 to -4 map to
        // translated messages, and any other nonzero code shows an empty message.
        int result=PlaneAndVerticalLocalization.CalcPlaneAndVerticalLocalization(cooA, cooB, parameters);
        if(result != 0) {
            switch (result) {
                case -3: msg=_context.__("problem with transformation"); break;
                case -4: msg=_context.__("points are to close each other"); break;
                case -1: msg=_context.__("nothing to compute"); break;
                case -2: msg=_context.__("something wrong with params"); break;
            }
        }
        else { //check output NaN
            // A zero result is still treated as a failure if rotation, scale, either origin or
            // either inclination came back as NaN.
            if(Double.isNaN(parameters.getRotation()))
                msg=_context.__("wrong parameters were computed");
            if(Double.isNaN(parameters.getScaleDifference()))
                msg=_context.__("wrong parameters were computed");
            if(Double.isNaN(parameters.getEastOrigin()))
                msg=_context.__("wrong parameters were computed");
            if(Double.isNaN(parameters.getNorthOrigin()))
                msg=_context.__("wrong parameters were computed");
            if(Double.isNaN(parameters.getNorthInclination()))
                msg=_context.__("wrong parameters were computed");
            if(Double.isNaN(parameters.getEastInclination()))
                msg=_context.__("wrong parameters were computed");

        }
        // On failure a toast is shown and the project parameters are left unchanged, e.g. result
        // -4 shows the closeness message and returns false.
        if(result!=0 || msg.length()>0) {
            Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show();
            return false;
        }

        // With a single point, a geodetic current system and free scale, the scale difference is
        // forced to 0, i.e. scale 1.
        if (_numberOfCorrectIdenticalPoints == 1 && !localizationParameters.isFixScale() && isCWSWGS84)
        {
            double lat =localizationParameters.getLatitudeOrigin();
            double h=localizationParameters.getHeightOrigin();
            parameters.setScaleDifference(0.0);
        }

        // Results are copied back into the project parameters, which the parameter rows display
        // and computeResiduals uses.
        localizationParameters.setNorthGround(parameters.getNorthOffset());
        localizationParameters.setEastGround(parameters.getEastOffset());

        localizationParameters.setRotation(parameters.getRotation());
        localizationParameters.setScaleDifference(parameters.getScaleDifference());
        localizationParameters.setVerticalOffset(parameters.getVerticalOffset());
        localizationParameters.setNorthInclination(parameters.getNorthInclination());
        localizationParameters.setEastInclination(parameters.getEastInclination());

        double north_origin=parameters.getNorthOrigin();
        double east_origin=parameters.getEastOrigin();
        localizationParameters.setNorthOrigin(north_origin);
        localizationParameters.setEastOrigin(east_origin);

        return true;
    }
    //endregion
    //region boolean computeResiduals()
    public boolean computeResiduals()
    {
        // One-element arrays carry the transformed north, east and height used for the differences
        // below.
        double northArray1[]=new double[1];
        double eastArray1[]=new double[1];
        double heightArray1[]=new double[1];

        CSSurveyPoint sp=null;
        CSDesignPoint dp=null;

        int num_hor=0, num_ver=0;
        double horiz_var=0, vert_var=0;

        // Without usable parameters the residuals are not computed and the RMSE values are left
        // unchanged.
        if(!isParametersOK())
            return false;

        ConvertAndFormat cf=ConvertAndFormat.getInstance();
        //compute residuals
        for(CSIdenticalPoint ip : (ArrayList<CSIdenticalPoint>) _project.identical_points
        ) {
            if(!ip.isProcessedOK) {
                continue;
            }

            sp=null;
            // Lookups are bounds-checked and null-checked; pairs missing from either working list
            // are skipped.
            if(_survey_points_cws!=null && ip.survey.pointid < _survey_points_cws.size())
                sp=(CSSurveyPoint)(_survey_points_cws.get(ip.survey.pointid));

            dp=null;
            if(_design_points_cws!=null && ip.design.pointid<_design_points_cws.size())
                dp=(CSDesignPoint)(_design_points_cws.get(ip.design.pointid));
            if(sp==null || dp==null)
                continue;

            Coordinate cs=sp.getCoordinateClone();

            Coordinate cd=dp.getCoordinateClone();

            // Both sides go to the grid first, then only the survey copy is moved by the
            // localization, so each residual is localized survey minus design.
            cf.toCWSGrid(cs);
            cf.toCWSGrid(cd);

            // Convert survey coordinates according to localization parameters
            ConvertHorizontalCoordinates(cs, _project.parameters, true);
            // Vertical conversion runs after horizontal, so the inclination terms use the already
            // transformed north and east.
            ConvertVerticalCoordinates(cs, _project.parameters, true);

            northArray1[0] = cs.n();
            eastArray1[0] = cs.e();
            heightArray1[0] = cs.h();

            // Example: localized survey north 100.020 and design north 100.000 give rx = 0.020.
            double dN = northArray1[0] - cd.n();
            double dE = eastArray1[0] - cd.e();
            double dH = heightArray1[0] - cd.h();

            ip.rx = dN;
            ip.ry = dE;
            ip.rh = dH;

            // Horizontal RMSE uses every type except eVertical and eNoControl, so check points
            // count too.
            if(ip.type!=CSIdenticalPoint.Type.eNoControl && ip.type!=CSIdenticalPoint.Type.eVertical) {
                horiz_var = horiz_var + dN * dN + dE * dE;
                num_hor++;
            }

            // Vertical RMSE likewise skips eHorizontal and eNoControl.
            if(ip.type!=CSIdenticalPoint.Type.eNoControl && ip.type!=CSIdenticalPoint.Type.eHorizontal) {
                vert_var = vert_var + dH*dH;
                num_ver++;
            }

        }

        CSLocalizationParameters parameters= _project.parameters;

        if( num_hor > 0 ) {
            // Example: horizontal residuals (0.03, 0.04) and (0, 0) give sum 0.0025 over 2 points,
            // so RMSE = sqrt(0.00125) ≈ 0.0354.
            parameters.setHorizRMSE(Math.sqrt(horiz_var / num_hor));
        }
        else // means no control points
            parameters.setHorizRMSE(-1.0);

        if ( num_ver > 0 ) {
            parameters.setVertRMSE(Math.sqrt(vert_var / num_ver));
        }
        else // means no control points
            parameters.setVertRMSE(-1.0);

        return(true);
    }
    //endregion

    //region populateListItemView
    @Override
    public View getView(int index, View view, ViewGroup parent){
        // Positions past the identical points are parameter rows; with 3 points, position 5 gives
        // itemIndex 2, the north ground row.
        if(index>=_items.size()) {
            int itemIndex = index - super.getCount();
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.list_identical_point_pameters, parent, false);
            TextView parameterName=v.findViewById(R.id.textParameterName);
            TextView parameterValue=v.findViewById(R.id.textParameterValue);
            CSLocalizationParameters parameters=_project.parameters;
            ConvertAndFormat cf=ConvertAndFormat.getInstance();
            String name="", value="";
            switch (itemIndex)
            {
                case 0:
                    name=_context.__("Rotation");
                    // Rotation and inclinations are held in radians and shown in degrees.
                    value=cf.angleToString(DEG2RAD.Rad2Deg(parameters.getRotation()));
                    break;

                case 1:
                    name=_context.__("Scale");
                    // The parameter holds a scale difference and the row shows the scale itself,
                    // e.g. 0.00002 is shown as 1.00002.
                    value=""+(parameters.getScaleDifference()+1);
                    break;

                case 2:
                    name=_context.__("North Ground");
                    value=cf.coordinateToString(parameters.getNorthGround());
                    break;

                case 3:
                    name=_context.__("East Ground");
                    value=cf.coordinateToString(parameters.getEastGround());
                    break;

                case 4:
                    name=_context.__("Height Offset");
                    value=cf.coordinateToString(parameters.getVerticalOffset());
                    break;

                case 5:
                    name=_context.__("North Inclination");
                    value=cf.angleToString(DEG2RAD.Rad2Deg(parameters.getNorthInclination()));
                    break;

                case 6:
                    name=_context.__("East Inclination");
                    value=cf.angleToString(DEG2RAD.Rad2Deg(parameters.getEastInclination()));
                    break;

                case 7:
                    // Grid systems show the origin as north/east; other systems show
                    // latitude/longitude origin, converted from radians.
                    if(cf.isGridCS()) {
                        name=_context.__("North Origin");
                        value=cf.coordinateToString(parameters.getNorthOrigin());
                    }
                    else {
                        name=_context.__("Latitude Origin");
                        value=cf.latitudeToString(DEG2RAD.Rad2Deg(parameters.getLatitudeOrigin()));
                    }
                    break;

                case 8:
                    if(cf.isGridCS()) {
                        name=_context.__("East Origin");
                        value=cf.coordinateToString(parameters.getEastOrigin());
                    }
                    else {
                        name=_context.__("Longitude Origin");
                        value=cf.longitudeToString(DEG2RAD.Rad2Deg(parameters.getLongitudeOrigin()));
                    }
                    break;



                default: break;
            }
            parameterName.setText(name);
            parameterValue.setText(value);
            return(v);
        }

        // A new row view is inflated on each call rather than reusing the recycled view, so
        // listeners from earlier rows do not carry over.
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.list_identical_point_a, parent, false);
        // The view id is the row position, which the spinner listener uses as the index into
        // _project.identical_points.
        v.setId(index);

        CSIdenticalPoint item= (index < super.getCount()) ? (CSIdenticalPoint)getItem(index) : null;

        CheckBox cbSelect=(CheckBox)(v.findViewById(R.id.checkbox2));
        if(cbSelect != null) {
            // The checkbox appears only in _isPeter mode; its tag is the identical point, so
            // toggling writes isSelected directly on it.
            cbSelect.setVisibility(_isPeter ? View.VISIBLE: View.GONE);
            cbSelect.setChecked(item!=null && item.isSelected);
            cbSelect.setTag(item);
            cbSelect.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.getTag() != null) {
                        ((CSIdenticalPoint) buttonView.getTag()).setSelected(isChecked);
                    }
                }
            });
        }

        View buttonAction = v.findViewById(R.id.buttonAction);
        if(buttonAction != null) {
            buttonAction.setVisibility(_isPeter ? View.GONE: View.VISIBLE);
        }

        //region button_action
        final ImageButton button = (ImageButton) v.findViewById(R.id.buttonAction);
        if(button != null){
            button.setTag(item);
            // The action button carries the identical point as its tag; onClick uses it to ask
            // about deletion.
            button.setOnClickListener(_click_listener);
        }

        // Points too close to another point get a horizontal or vertical error icon; the other
        // results keep the layout's default icon.
        CloseResult cr=isIdenticalPointToClose(item, index);

        if (cr == CloseResult.PLAIN_ERROR)
        {
            button.setImageResource(R.drawable.ic_dialog_info_error_h);
        }
        else if (cr == CloseResult.VERT_ERROR)
        {
            button.setImageResource(R.drawable.ic_dialog_info_error_v);
        }
        //endregion

        Button buttonDesign = (Button) v.findViewById(R.id.buttonDesignPoint);
        {
            ThemeUtils.setButtonBackgroundForTheme(_context, buttonDesign);
        }
        Button buttonSurvey = (Button) v.findViewById(R.id.buttonSurveyPoint);
        {
            ThemeUtils.setButtonBackgroundForTheme(_context, buttonSurvey);
        }
        Spinner spinner=(Spinner)v.findViewById(R.id.spinnerType);

        if(item!=null && item.design!=null && item.design.name!=null && item.design.name.length()>0) {
            buttonDesign.setText(item.design.name);
            setDesignPointCoordinateTexts(item.design, v);
        }
        else {
            buttonDesign.setText("---");
            setDesignPointCoordinateTexts(null, v);
        }
        buttonDesign.setTag(item);
        // Opens the design point selector; the project and identical point are handed over through
        // a static setter and the result arrives with request code 225.
        buttonDesign.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSIdenticalPoint cip = (CSIdenticalPoint) v.getTag();

                SelectPoint2Activity.setProjectAndIP(_project, cip);

                Intent intent = new Intent(_context, SelectPointActivityIdenticalPoints.class);
                intent.putExtra( "SelectOnly", "yes" ); //start as selector
                intent.putExtra( "SelectType", "design" );
                if (cip != null) {
                    intent.putExtra( "IdenticalPoint", cip.getName());
                    intent.putExtra( "PointName", cip.design!=null?cip.design.name:"");
                    intent.putExtra( "SelectedPointName", cip.design!=null?cip.design.name:"");
                }

                String uid=ConvertAndFormat.getInstance().getCWS().csid.toString();
                intent.putExtra( "SelectedCS", uid);
                // When the current system id contains " [", SelectedCS2 carries only the part
                // before the last one, e.g. "X [Y]" becomes "X".
                if (uid.lastIndexOf(" [") != -1) {
                    intent.putExtra( "SelectedCS2", uid.substring(0, uid.lastIndexOf(" [")) );
                }
                intent.putExtra("SelectMode", "DESIGN");
                _context.startActivityForResult( intent, 225);
            }
        });

        if(item!=null && item.survey!=null && item.survey.name!=null && item.survey.name.length()>0) {
            buttonSurvey.setText(item.survey.name);
            setSurveyPointCoordinateTexts(item.survey, v);
        }
        else {
            buttonSurvey.setText("---");
            setSurveyPointCoordinateTexts(null, v);
        }

        buttonSurvey.setTag(item);
        // Opens the survey point selector with request code 226; WGS84 is the selected system, and
        // the current system is added as a second one only when it is a grid.
        buttonSurvey.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSIdenticalPoint cip=(CSIdenticalPoint)v.getTag();

                SelectPoint2Activity.setProjectAndIP(_project, cip);

                Intent intent = new Intent(_context, SelectPointActivityIdenticalPoints.class);
                intent.putExtra( "SelectOnly", "yes" ); //start as selector
                intent.putExtra( "SelectType", "survey" );
                if(cip!=null) {
                    intent.putExtra( "IdenticalPoint", cip.getName());
                    intent.putExtra( "PointName", cip.survey!=null?cip.survey.name:"");
                    intent.putExtra( "SelectedCS", CSFavorite.WGS84GUID().toString() );
                    if (ConvertAndFormat.getInstance().getCWS().type == CS.CSType.GRID) {
                        intent.putExtra( "SelectedCS2", ConvertAndFormat.getInstance().getCWS().csid.toString() );
                    }
                    intent.putExtra( "SelectedPointName", cip.survey!=null?cip.survey.name:"");
                }
                intent.putExtra("SelectMode", "SURVEY");
                _context.startActivityForResult( intent, 226 );
            }
        });

        // The spinner's tag is the row view, whose id gives the row index to the selection
        // listener.
        spinner.setTag(v);

        if(item!=null) {
            setResidualsTexts(item, v);

            int sel = 0;

            // Spinner positions 0 to 4 stand for horizontal-and-vertical, horizontal, vertical,
            // check and no-control; the listener below maps them back the same way.
            switch (item.type) {
                case eHorizontalAndVertical:
                    sel = 0;
                    break;
                case eHorizontal:
                    sel = 1;
                    break;
                case eVertical:
                    sel = 2;
                    break;
                case eCheck:
                    sel = 3;
                    break;
                case eNoControl:
                    sel = 4;
                    break;
            }
            spinner.setSelection(sel);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int sel = position;
                View v = (View) parent.getTag();

                // Row positions outside the project list, such as parameter rows, are ignored.
                int ipIndex = v.getId();
                if(ipIndex>=0 && ipIndex< _project.identical_points.size()) {

                    CSIdenticalPoint cip = (CSIdenticalPoint) (_project.identical_points.get(ipIndex));
                    if (cip != null) {
                        CSIdenticalPoint.Type old = cip.type;
                        CSIdenticalPoint.Type new_type = old;

                        switch (sel) {
                            case 0:
                                new_type = CSIdenticalPoint.Type.eHorizontalAndVertical;
                                break;

                            case 1:
                                new_type = CSIdenticalPoint.Type.eHorizontal;
                                break;

                            case 2:
                                new_type = CSIdenticalPoint.Type.eVertical;
                                break;

                            case 3:
                                new_type = CSIdenticalPoint.Type.eCheck;
                                break;

                            case 4:
                                new_type = CSIdenticalPoint.Type.eNoControl;
                                break;
                        }

                        // Nothing happens when the reported position equals the current type, so a
                        // callback for the already selected entry does not start a recalculation.
                        if (new_type != old) {
                            cip.type = new_type;

                            // Reset residuals
                            setResidualsTexts(cip, v);

                            setProjectChanged();

                            // Recalculates without pairing, because only the point's weights
                            // changed.
                            matchAndCalc(false, true, true);
                            notifyDataSetChanged();
                        }
                    }
                }//if
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Another interface callback
            }
        });


        return v;
    }
    //endregion

    //region void onClick(View v)
    @Override
    public void onClick(View v) {
        // Only views tagged with an identical point, i.e. the row action buttons, open the delete
        // dialog.
        Object o=v.getTag();
        if(o!=null && o instanceof CSIdenticalPoint) {
            askDeleteIdenticalPoint((CSIdenticalPoint) o);
        }
    }
    //endregion
    //region void setSurveyPointCoordinateTexts(CSSurveyPoint sp, View v)
    public void setSurveyPointCoordinateTexts(CSSurveyPoint sp, View v)
    {
        TextView surveyPointNorth = (TextView) v.findViewById(R.id.textSurveyPointNorth);
        TextView surveyPointEast = (TextView) v.findViewById(R.id.textSurveyPointEast);
        TextView surveyPointUp = (TextView) v.findViewById(R.id.textSurveyPointUp);

        String coords[]=null;

        // Works on a clone converted to the current system, not its grid, so the row shows
        // coordinates without shift and rotation; a missing point or coordinate leaves the fields
        // blank.
        if(sp!=null && sp.c!=null) {
            Coordinate c = sp.c.clone();
            //coordinates without shift and rotation
            ConvertAndFormat cf=ConvertAndFormat.getInstance();
            cf.toCWS(c);
            coords = cf.coordinateToStrings(c);
        }

        if(coords!=null) {
            surveyPointNorth.setText(coords[0]);
            surveyPointEast.setText(coords[1]);
            surveyPointUp.setText(coords[2]);
        }
        else {
            surveyPointNorth.setText("");
            surveyPointEast.setText("");
        }
        surveyPointUp.setText(coords != null ? coords[2] : "");
    }
    //endregion
    //region void setDesignPointCoordinateTexts(CSDesignPoint dp, View v)
    public void setDesignPointCoordinateTexts( CSDesignPoint dp, View v)
    {
        TextView designPointNorth = (TextView) v.findViewById(R.id.textDesignPointNorth);
        TextView designPointEast = (TextView) v.findViewById(R.id.textDesignPointEast);
        TextView designPointUp = (TextView) v.findViewById(R.id.textDesignPointUp);

        String coords[]=null;
        // Same formatting as the survey fields: a converted clone, three strings for north, east
        // and up, and blanks when there is no coordinate.
        if(dp!=null && dp.c!=null) {
            Coordinate c = dp.c.clone();
            //coordinates without shift and rotation
            ConvertAndFormat cf = ConvertAndFormat.getInstance();
            cf.toCWS(c);
            coords = cf.coordinateToStrings(c);
        }

        if(coords!=null) {
            designPointNorth.setText(coords[0]);
            designPointEast.setText(coords[1]);
            designPointUp.setText(coords[2]);
        }
        else {
            designPointNorth.setText("");
            designPointEast.setText("");
            designPointUp.setText("");
        }
        designPointUp.setText(coords != null ? coords[2] : "");
    }
    //endregion
    //endregion
    //region auxiliary functions
    //region void addCSToProject(CSGUID csid)
    public void addCSToProject(CSGUID csid)
    {
        // Registers a coordinate system once per csid; a csid already present or unknown to the
        // favorites is left as it is.
        CSFavorite fav=(CSFavorite)_project.cses_by_csid.get(csid);

        if(fav==null) {
            CS cs=CSFavorites.getInstance().findCSFavorite(csid);
            if(cs!=null) {
                // A system without a guid gets a random one on the object returned from the
                // favorites, so it can also be keyed by guid.
                if(cs.guid==null)
                    cs.guid= UUID.randomUUID();
                UUID uuid=cs.guid;
                _project.cses_by_csid.put(csid, cs);
                _project.cses_by_guid.put(uuid.toString(),cs);
            }
        }
    }
    //endregion
    public void setProjectChanged() {
        // Marking is skipped when the project is null.
        LocalizationProject project = _project;
        if (project != null) {
            project.setChanged();
        }
    }
    //region public static void ConvertVerticalCoordinates(Coordinate c, CSLocalizationParameters p, boolean forward)
    public static void ConvertVerticalCoordinates(Coordinate c, CSLocalizationParameters p, boolean forward)
    {
        // Forward: h' = h + offset + tan(northIncl)·(N − N0) + tan(eastIncl)·(E − E0); reverse
        // subtracts the same terms, e.g. h 10, offset 1.5, tan 0.001 and N − N0 = 200 with no east
        // tilt give 11.7.
        double vertical_offset = p.getVerticalOffset();
        double north_incl = p.getNorthInclination();
        double east_incl = p.getEastInclination();
        double north_origin = p.getNorthOrigin();
        double east_origin = p.getEastOrigin();

        double north=c.n();
        double east=c.e();
        double height=c.h();

        if(forward)
            height = height + vertical_offset +
                Math.tan(north_incl) * (north - north_origin) +
                Math.tan(east_incl) * (east - east_origin);
        else
            height = height - vertical_offset -
                Math.tan(north_incl) * (north - north_origin) -
                Math.tan(east_incl) * (east - east_origin);

        c.setH(height);

    }
    //endregion
    //region public static void ConvertHorizontalCoordinates(Coordinate c, CSLocalizationParameters p, boolean forward)
    public static void ConvertHorizontalCoordinates(Coordinate c, CSLocalizationParameters p, boolean forward)
    {
        // Forward rotates north/east about the zero point, multiplies by 1 + scale difference and
        // adds the offsets; reverse undoes these steps in the opposite order.
        double rotation = p.getRotation();
        double scale = p.getScaleDifference();
        double offsetN = p.getNorthOffset();
        double offsetE = p.getEastOffset();
        double c_rota=Math.cos(rotation);
        double s_rota=Math.sin(rotation);

        double north=c.n();
        double east=c.e();

        double northGL, eastGL;

        if(forward)
        {
            // Example: rotation 0, scale difference 0.001, north 1000 and offset 5 give 5 +
            // 1.001·1000 = 1006.
            northGL = offsetN + (1+scale)*(north*c_rota-east*s_rota);
            eastGL  = offsetE + (1+scale)*(north*s_rota+east*c_rota);
        }
        else
        {
            // Reverse of the example: (1006 − 5)/1.001 = 1000, then rotation by the negative
            // angle.
            northGL = (north - offsetN)/(1+scale);
            eastGL  = (east - offsetE)/(1+scale);
            double north1 = northGL*c_rota + eastGL*s_rota;
            double east1  = -northGL*s_rota + eastGL*c_rota;
            northGL = north1; eastGL = east1;
        }

        c.setN(northGL);
        c.setE(eastGL);
    }
    //endregion
    //region public void setResidualsTexts(CSIdenticalPoint cip, View v)
    public void setResidualsTexts(CSIdenticalPoint cip, View v)
    {

        if(cip==null)
            return;

        ConvertAndFormat cf=ConvertAndFormat.getInstance();

        // NaN residuals, which mark points that were not processed, are shown as "--".
        String rxs=(!Double.isNaN(cip.rx)) ? cf.heightToStringWithUnits(cip.rx) : "--" ;
        String rys=(!Double.isNaN(cip.ry)) ? cf.heightToStringWithUnits(cip.ry) : "--" ;
        String rhs=(!Double.isNaN(cip.rh)) ? cf.heightToStringWithUnits(cip.rh) : "--" ;

        TextView textRx = (TextView) v.findViewById(R.id.textRx);
        TextView textRy = (TextView) v.findViewById(R.id.textRy);
        TextView textRh = (TextView) v.findViewById(R.id.textRh);

        // Columns a type does not control stay blank: eVertical hides north and east, eHorizontal
        // hides height, and eNoControl hides all three.
        textRx.setText(cip.type==CSIdenticalPoint.Type.eNoControl || cip.type==CSIdenticalPoint.Type.eVertical ? "" : rxs);
        textRy.setText(cip.type==CSIdenticalPoint.Type.eNoControl || cip.type==CSIdenticalPoint.Type.eVertical ? "" : rys);
        textRh.setText(cip.type==CSIdenticalPoint.Type.eNoControl || cip.type==CSIdenticalPoint.Type.eHorizontal ? "" : rhs);
    }
    //endregion
    //region CloseResult isIdenticalPointToClose(CSIdenticalPoint cip, int indx)
    public enum CloseResult
    {
        /**
         * Result of the closeness check, which getView turns into the action button's icon.
         */
        OK, NO_CHECK, PLAIN_ERROR, VERT_ERROR, ERROR
    }


    public CloseResult isIdenticalPointToClose(CSIdenticalPoint cip, int indx)
    {
        // Incomplete points and no-control points return ERROR without any comparison.
        if(cip==null || cip.design==null || cip.survey==null)
            return CloseResult.ERROR;

        if (cip.type == CSIdenticalPoint.Type.eNoControl)
            return CloseResult.ERROR;

        ConvertAndFormat cf=ConvertAndFormat.getInstance();
        CSIdenticalPoint.Type type=cip.type;
        // Check points are treated like horizontal-and-vertical points for both tests.
        boolean is_horiz=type== CSIdenticalPoint.Type.eHorizontal || type== CSIdenticalPoint.Type.eHorizontalAndVertical || type== CSIdenticalPoint.Type.eCheck;
        boolean is_vert=type== CSIdenticalPoint.Type.eVertical || type== CSIdenticalPoint.Type.eHorizontalAndVertical || type== CSIdenticalPoint.Type.eCheck;

        if (is_horiz == false && is_vert == false) //none should be checked
            return CloseResult.NO_CHECK;

        // Clones are converted so the project coordinates are not changed.
        Coordinate c1=cip.design.c.clone();
        Coordinate c2=cip.survey.c.clone();
        cf.toCWSGrid(c2);
        cf.toCWSGrid(c1);

        // Compares against every other adapter item except the one at indx; the first failing test
        // returns immediately.
        List identical_points=getAllItems();
        for(int i=0;i<identical_points.size();i++) {
            if(indx == i)  continue;
            CSIdenticalPoint cip2=(CSIdenticalPoint) identical_points.get(i);
            // Other points without a design point or with no-control type are skipped.
            if(cip2==null || cip2.type== CSIdenticalPoint.Type.eNoControl || cip2.design==null)
                continue;
            Coordinate c3=cip2.design.c.clone();
            Coordinate c4=cip2.survey.c.clone();
            cf.toCWSGrid(c4);
            cf.toCWSGrid(c3);

            if(is_horiz)
            {
                double diffLat = Math.abs(c2.lat() - c4.lat());
                double diffLon = Math.abs(c2.lon() - c4.lon());
                double diffN = Math.abs(c1.n() - c3.n());
                double diffE = Math.abs(c1.e() - c3.e());

                // A single axis within 1e-6 is enough: two points with equal northing are flagged
                // even when their eastings differ widely.
                if (diffLat < 1e-6) return CloseResult.PLAIN_ERROR;
                if (diffLon < 1e-6) return CloseResult.PLAIN_ERROR;
                if (diffN < 1e-6) return CloseResult.PLAIN_ERROR;
                if (diffE < 1e-6) return CloseResult.PLAIN_ERROR;
            }

            if(is_vert)
            {
                double diffHeightSurvey = Math.abs(c2.h() - c4.h());
                double diffHeightDesign = Math.abs(c1.h() - c3.h());

                // Heights within 1e-5 on either the survey or the design side give the vertical
                // error.
                if (diffHeightSurvey < 1e-5) return CloseResult.VERT_ERROR;
                if (diffHeightDesign < 1e-5) return CloseResult.VERT_ERROR;

            }
        }

        // OK only when no other point matched any threshold.
        return CloseResult.OK;
    }
    //endregion
    //endregion
}
