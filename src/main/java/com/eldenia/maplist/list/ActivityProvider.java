/*
 * Declares the callbacks a list screen host supplies: display names for one item and for many, its
 * Activity, an adapter factory, the filter, list, grid and control views, the sort button sets,
 * and hooks for prechecks, refresh, editing, per-item action menus and action clicks. The shown
 * code declares only this contract, and each implementer decides how every call behaves.
 */
package com.eldenia.maplist.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;

import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public interface ActivityProvider {
    String getItemsNameAP();
    String getItemNameAP();
    Activity getActivtyAP();
    ListItemAdapter createItemAdapterAP(@NonNull final List<? extends ListItem> mapItems);
    boolean isMultiSelectEnabledAP();
    String precheckItemsAP();
    void setAdapterForItemsAP(@NonNull final List<? extends ListItem> items);
    void itemsHasUpdatedAP();
    void doRefreshAP();
    List<? extends ListItem> updateItemListAP();
    boolean doEditItemAP(ListItem selectedItem);
    /**
     * Takes the lists as arguments and returns nothing, so any action names and ids reach the
     * caller only through these lists.
     */
    void createActionNamesAndIdsAP(@NonNull final ListItem item, @NonNull final ArrayList<String> list, @NonNull final ArrayList<Integer> actionIds);
    void createActionNamesAndIdsAndBitmapsAP(@NonNull final ListItem item, @NonNull final ArrayList<String> list, @NonNull final ArrayList<Integer> actionIds, @NonNull final ArrayList<Bitmap> actionIcons);
    void doMenuActionClickedAP(int actionId, final ListItem item);
    TableLayout getControlLayoutAP();
    EditText getFilterEditTextAP();
    ListView getListViewOnlyAP();
    GridView getGridViewOnlyAP();

    SortImageButtonItem[] getSortUpImageButtonItemsAP();
    SortImageButtonItem[] getSortDownImageButtonItemsAP();
}
