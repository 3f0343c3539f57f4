package com.eldenia.selectpoint;

import android.content.Intent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.selectpoint.IAddComplexObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a complex object of the job, a point list, instead of a point. The choice is read through
 * getSelectedPoint(): its uniqueId is the object's database id and its name the object's name. The
 * add button asks the listener set by setSurveyPointListener to create a new point list.
 */
public class SelectComplexObjectActivity extends SelectPoint2Activity {

    public static IAddComplexObject _addComplexObjectListener = null;

    public static void setSurveyPointListener(IAddComplexObject listener) {
        _addComplexObjectListener = listener;
    }

    /**
     * One data source, the point lists. The extra SelectedPointListId (the Long id of the current
     * list, or "---" for none) marks the current list.
     */
    @Override
    public void createDataSources() {
        _selectMode = SelectMode.POINT_LIST;
        _dataSources = new ArrayList();
        _dataSources.add(new SelectPointDataSource(__("Point Lists"), SelectPointDataSource.DataSourceType.POINT_LIST));
        _initialSelectedPointName = "";
        Serializable id = getIntent().getSerializableExtra("SelectedPointListId");
        if (id instanceof Long) {
            VSComplexObject co = JobDB.getInstance().findComplexObjectById((Long) id);
            if (co != null && co.name != null)
                _initialSelectedPointName = co.name;
        }
    }

    @Override
    public List updateItemList() {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        items.addAll(ListConverter.convertToListItemArrayList(JobDB.getInstance().getPointLists()));
        return items;
    }

    /**
     * A point list has no coordinate of its own, so the choice closes the screen without one.
     */
    @Override
    public void selectPoint(ListItem li) {
        if (li == null)
            return;
        SelectedPoint sp = new SelectedPoint();
        sp.dataSource = getSelectedDataSource();
        sp.name = li.getName();
        sp.code = li.getCode();
        sp.description = li.getComment();
        sp.uniqueId = li.getDbId();
        _selected_point = sp;
        finishDialogOnPointSelection();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The add button creates a new point list instead of adding points to one.
        FloatingActionButton fab = findViewById(R.id.buttonAddFab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (_addComplexObjectListener != null)
                        _addComplexObjectListener.addComplexObject(SelectComplexObjectActivity.this, "pointlist");
                }
            });
        }
    }
}
