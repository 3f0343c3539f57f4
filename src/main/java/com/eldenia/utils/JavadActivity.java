/*
 * Gives app screens a common AppCompat base. It tracks the currently resumed screen in a static
 * field, applies the saved theme, and builds or adopts a toolbar as the support action bar. When a
 * translation language is set, it routes text and resources through the T translator. Subclasses
 * should start through onCreate(Bundle, int), so that the content view exists before
 * setupActionBar looks for a toolbar or for a layout to insert one into. It also offers
 * screen-size, unit-conversion, adapter, keyboard and toast helpers that read the theme through
 * ThemeUtils.
 */
package com.eldenia.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.internationalization.Internationalization;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.internationalization.TResources;
import com.eldenia.utils.toastcompat.ToastCompat;

import java.util.ArrayList;

public class JavadActivity extends AppCompatActivity implements Internationalization{
	/**
	 * Static reference to the screen that last ran onCreate, onResume or onActivityResult. onPause
	 * sets it to null, so callers of getActiveContext must handle null between screens.
	 */
	@SuppressLint("StaticFieldLeak")
    static JavadActivity _active_context;
	static int _theme;

	public static JavadActivity getActiveContext() {
		return _active_context;
	}

	/**
	 * Casts its argument, so passing an Activity that is not a JavadActivity throws
	 * ClassCastException. Calls made with a JavadActivity argument resolve to the instance
	 * overload instead.
	 */
	static public void setActiveContext(Activity ctx) {
		_active_context = (JavadActivity)ctx;
	}

	public boolean isDialog() {
		TypedValue typedValue = new TypedValue();
		// The TypedValue is fresh, so its data field is 0 when passed as the style resource. A
		// missing colorPrimary reads as 0, which makes the result false.
		TypedArray a = obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorPrimary});
		// True only when the primary color exactly equals this one literal value; setupActionBar
		// uses this to skip building a toolbar.
		return (a.getColor(0, 0) == 0xff006000);
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		Adapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null)
			return;
		// The list's current width is wrapped with UNSPECIFIED mode. The same spec serves both as
		// the layout width and as the measure spec for every item.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		View view = null;
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous item view is passed back as the convertView, so the adapter may reuse
			// one view for every row; each row is measured before the next call.
			view = listAdapter.getView(i, view, listView);
		    if (i == 0)
		        view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

		    view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
		    totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The total is the sum of measured item heights plus one divider between each pair. For
		// example, three rows of 40 px with 2 px dividers give 120 + 2 × 2 = 124.
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount()- 1));
		listView.setLayoutParams(params);
	}

    public T _internationalization;
	@Override
	public String __(String text) {
		// Returns the text untouched when no translator exists yet or T reports an English
		// language. Otherwise it asks the translator, passing an empty second argument.
		if (_internationalization == null)
			return text;
    	if (!T.checkIsNonEnglish())
    		return text;
    	return _internationalization.__(text, "");		
	}
	public void closeActivity() {
	}
    
    public float dp2Px(float dp) {
        // Multiplies by the system display density, then truncates to a whole pixel before
        // widening back to float. For example, 55 dp at density 2.625 gives 144.375, returned as
        // 144.0.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

	@SuppressWarnings("deprecation")
	public Spanned fromHtml(String str) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT);
		return Html.fromHtml(str);
	}

	public int getActionBarHeight() {
		// The dp default is replaced by fixed raw pixel values when a size class matches. Later
		// checks win, so a screen counted as both large and small gets 87.
		int height = (int)dp2Px(55);
		if (isVeryLongHeightScreen())
			height = 125;
		if (isLargeScreen())
			height = 85;
		if (isMiddleScreen())
			height = 75;
		if (isLongHeightScreen())
			height = 115;
		if (isSmallScreen() || isVerySmallScreen())
			height = 87;
		return height;
	}

	TResources _tres = null;
	/**
	 * Bypasses the translating TResources wrapper that getResources may return.
	 */
	public  Resources getOriginalResources() {
		return super.getResources();
	}

	@Override
	public Resources getResources () {
    	Resources res = super.getResources();
       	// With no translation language, the plain resources are returned and no wrapper is built.
       	if (T.getTranslationLanguage() == null)
			return res;
    	// The wrapper is built once per activity from the base resources' assets, metrics and
    	// configuration. The translator is created here too if onCreate has not made it yet, and
    	// later calls return the same wrapper.
    	if (_tres == null) { 
    		if (_internationalization == null)
    			_internationalization = new T(getPackageName());
    		_tres = new TResources(_internationalization, 
    							   res.getAssets(),res.getDisplayMetrics(),res.getConfiguration());    								
            return _tres;		
    	}
		return  _tres;
	}
	public void hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() == null ) 
       		return;
		InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	public boolean isBlackTheme() {
		return ThemeUtils.isBlackTheme();
	}

	public boolean isLongHeightScreen() {
		return ScreenSizeUtils.isLongHeightScreen(this);
	}

	public boolean isVeryLongHeightScreen() {
		return ScreenSizeUtils.isVeryLongHeightScreen(this);
	}

	public boolean isLargeScreen() {
		return ScreenSizeUtils.isLargeScreen(this);
	}

	public boolean isVerySmallScreen() {
		return ScreenSizeUtils.isVerySmallScreen(this);
	}

	public boolean isMiddleScreen() {
		return ScreenSizeUtils.isMiddleScreen(this);
	}

	public boolean isSmallScreen() {
		return ScreenSizeUtils.isSmallScreen(this);
	}

	public boolean isSmarthoneScreen() {
		return ScreenSizeUtils.isSmarthoneScreen(this);
	}

	public boolean isScreenLandscape() {
		return ScreenSizeUtils.isScreenLandscape(this);
	}

	public void navigateUpFromSameTask() {
		// Up navigation is treated like the back key, so it goes through closeActivity and through
		// any subclass override of onBackPressed.
		onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Marks this screen active again before the result is handled, since Android delivers
		// activity results before onResume.
		setActiveContext(this);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Runs the closeActivity hook first; the hook is empty here, and subclasses can put
		// teardown in it. Exceptions thrown by the framework's back handling are printed and
		// swallowed.
		closeActivity();
        try {
        	super.onBackPressed();
        } catch(Exception e) {
        	e.printStackTrace();
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen, applies the theme, then sets up the action bar. No content view
		// is set on this path, so setupActionBar works with whatever views exist at this point.
		setActiveContext(this);
		ThemeUtils.onActivityCreateSetTheme(this);
		setupActionBar();
		if (_internationalization == null)
			_internationalization = new T(getPackageName());
	}


	/**
	 * Preferred entry for subclasses. The translator exists before setContentView and
	 * setupActionBar run, and translateActivity runs last so that it sees the inflated layout and
	 * toolbar.
	 */
	public void onCreate(Bundle savedInstanceState, int resourceID) {
		super.onCreate(savedInstanceState);
		setActiveContext(this);
		if (_internationalization == null)
			_internationalization = new T(getPackageName());
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(resourceID);
		setupActionBar();
       	if (T.getTranslationLanguage() != null)
      		_internationalization.translateActivity(this);
	}

	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu, int id) {
		// An overload, not an override: the menu resource id is inflated after the default
		// handling, and the default's return value is passed through.
		boolean res = super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(id, menu);
		return res;
	}
	@Override 
    public boolean onOptionsItemSelected(MenuItem item) {
		int action = 0;		
		boolean changeTheme = true;
        // The three theme items map to ThemeUtils modes 0 (auto), 1 (light) and 2 (dark). The home
        // arrow acts as back, and any other item goes to the default handler.
        if (item.getItemId() == R.id.action_theme_auto)
        	action = 0;
        else if (item.getItemId() == R.id.action_theme_dark)
	       	action = 2;
        else if (item.getItemId() == R.id.action_theme_light)
        	action = 1;
        else if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else
        	changeTheme = false;
        if (changeTheme) {
        	ThemeUtils.changeToTheme(this, action);
        	return true;
        }
    	return super.onOptionsItemSelected(item);
	}	
	
    public float px2Dp(float px){
        // This reads getResources, so the metrics come from the translating wrapper when one
        // exists.
        DisplayMetrics metrics =getResources().getDisplayMetrics();
    	float factor = 1f;
        // Divides by xdpi over 160, then by a density-dependent correction. For example, 210 px
        // with xdpi 320 and density 2 gives 210 / 2 / 1.05 = 100.
        if (metrics.density == 3.0f)
        	factor = 1.15f;
        else if (metrics.density == 2.0f)
        	factor = 1.05f;
        return (px / (metrics.xdpi/ DisplayMetrics.DENSITY_DEFAULT))/factor;
    }
    @Override
    public void onPause() {
    	super.onPause();
    	// The cast selects the instance overload. Clearing the field here means getActiveContext
    	// returns null from pause until the next screen registers itself.
    	setActiveContext((JavadActivity)null);
    }
	@Override
	public void onResume() {
    	super.onResume();
	   	setActiveContext(this);
	}
	public void setActiveContext(JavadActivity ctx) {
		_active_context = ctx;
	}
	public void setButtonForTheme(Button but) {
       	if (but == null)
      		return;
       	// Only the dark theme restyles buttons; in other themes the button keeps its layout
       	// styling.
       	if (isBlackTheme()) {
      		but.setBackgroundResource(R.drawable.button_dark_state);
       		but.setTextColor(0xFFFFFFFF);
       	}           		
	}
	public void setButtonForThemeById(int id) {
       	View but = findViewById(id);
       	// Ids that resolve to no view, or to a view that is not a Button, are ignored.
       	if (but == null || !(but instanceof Button))
      		return;
       	setButtonForTheme((Button)but);
	}	

	public void setListViewAdapter(ListView listView, ArrayList<String> items) {
    	if (listView == null)
    		return;
    	boolean black_skin = isBlackTheme();
		// Each row uses the spinner item layout, and only the drop-down layout changes with the
		// theme. Dark themes get the spinner drop-down style; others get a plain list item.
		ArrayAdapter<String> listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
		listAdapter.setDropDownViewResource(black_skin ? 
				android.R.layout.simple_spinner_dropdown_item : android.R.layout.simple_list_item_1);
		listView.setAdapter(listAdapter);
	}
	public void setSpinnerAdapter(Spinner spinner, ArrayList<String> items) {
    	if (spinner == null)
    		return;
    	boolean black_skin = isBlackTheme();
		// Same adapter setup as setListViewAdapter, attached to a spinner instead.
		ArrayAdapter<String> listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
		listAdapter.setDropDownViewResource(black_skin ? 
				android.R.layout.simple_spinner_dropdown_item : android.R.layout.simple_list_item_1);
		spinner.setAdapter(listAdapter);
	}
	public void setTextForEditText(EditText edit, String text) {
		if (edit != null) {
			edit.setText(text);
			// Puts the cursor at the end of the new text. A null text is still set, but no
			// selection is made.
			if (text != null)
				edit.setSelection(text.length());
			edit.setImeOptions(0x10000000);
		}
	}

	public void setTitleActionBar(CharSequence title) {
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar == null) {
			// Without a support action bar, the title goes to the activity's own title instead.
			super.setTitle(title);
			return;
		}
	       String text;
			// The title is wrapped in an HTML font tag and parsed by fromHtml. It gets light text
			// in the dark theme, dark text only when JMTBranches.isPeterUI() holds in a light
			// theme, and light text otherwise.
			if (isBlackTheme())
				text = "<font color=\"#f0f0f0\">" + title + "</font>";
			else {
		       if (JMTBranches.isPeterUI())
					text = "<font color=\"#1f1f1f\">" + title + "</font>";
		       else
					text = "<font color=\"#f0f0f0\">" + title + "</font>";
				
			}
			actionBar.setTitle(fromHtml(text));
	}
	

	public void showToast(String text, int duration){
		// No toast is shown once the activity is finishing or destroyed. A BadTokenException,
		// which Android raises when the window token is no longer valid, is logged instead of
		// thrown.
		boolean isDestroyed = true;
		try {
			isDestroyed = isFinishing() || isDestroyed();
			if (!isDestroyed)
				ToastCompat.makeText(this, text, duration).show();
		} catch (WindowManager.BadTokenException e) {
			Log.e("Toast", e.getLocalizedMessage());
		}
	}
	@SuppressWarnings("unused")
	public void showToastLong(int res){
		showToast(getString(res), Toast.LENGTH_LONG);
	}
	public void showToastLong(String text){
		showToast(text, Toast.LENGTH_LONG);
	}
	public void showToastShort(int res){
		showToast(getString(res), Toast.LENGTH_SHORT);
	}
	public void showToastShort(String text){
		showToast(text, Toast.LENGTH_SHORT);
	}
	/**
	 * Keeps only the first segment after "com.eldenia.". For example, "com.eldenia.tools.x" becomes
	 * "com.eldenia.tools". Names with no further dot, and names outside that prefix, are returned
	 * unchanged.
	 */
	public String toJavadPackageName(String packageName) {
		if (packageName.indexOf("com.eldenia.") == 0) {
			int index = packageName.indexOf('.', 11);
			if (index != -1)
				packageName = packageName.substring(0, index);
		}
		return packageName;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setupActionBar() {
		JavadActivity activity = (JavadActivity)this;

		// Set up the Tool Bar:
		Toolbar toolbar;
		// An existing view with id toolbar in the layout is reused as is. Otherwise a Toolbar is
		// built and styled here, unless isDialog holds, in which case no action bar is set up at
		// all.
		View toolbarAct = findViewById(R.id.toolbar);
		if (toolbarAct != null)
			toolbar = (Toolbar)toolbarAct;
		else {
			if (isDialog()) return;
			toolbar = new Toolbar(activity);
			toolbar.setId(R.id.toolbar);
			// The height comes from getActionBarHeight, and the toolbar's context theme is
			// switched by branch before colors are chosen.
			int h = getActionBarHeight();
			toolbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
			if (JMTBranches.isPeterUI())
				toolbar.getContext().setTheme(R.style.StatusPeter);
			else
				toolbar.getContext().setTheme(R.style.StatusSimple);

			// The background is the dark navigation color in the dark theme, else a
			// branch-specific light color. The overflow icon, when present, is tinted white on
			// dark and black otherwise.
			int nav_color = ContextCompat.getColor(activity, R.color.keyColorNavigationBarLightGreen);
			if (JMTBranches.isPeterUI())
				nav_color = ContextCompat.getColor(activity, R.color.keyColorNavigationBarLight);
			toolbar.setBackgroundColor(isBlackTheme() ? ContextCompat.getColor(activity, R.color.keyColorNavigationBarDark) : nav_color);
			if (isBlackTheme()) {
				if (toolbar.getOverflowIcon() != null)
					toolbar.getOverflowIcon().setColorFilter(0xFFffffff, PorterDuff.Mode.SRC_ATOP);
			}
			else if (toolbar.getOverflowIcon() != null)
				toolbar.getOverflowIcon().setColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP);

			toolbar.setVisibility(View.VISIBLE);
			// The toolbar is inserted as the first child of the root layout. A ScrollView,
			// DrawerLayout or HorizontalScrollView root is stepped into once, because these wrap
			// their content in a child. Nothing is inserted if no ViewGroup is found.
			ViewGroup contentContainer = (ViewGroup) findViewById(android.R.id.content);
			View content = contentContainer.getChildAt(0);
			if (content != null && content instanceof ViewGroup) {
				if (content instanceof ScrollView || content instanceof DrawerLayout || content instanceof HorizontalScrollView)
					content = ((ViewGroup)content).getChildAt(0);
				if (content != null && content instanceof ViewGroup)
					((ViewGroup)content).addView(toolbar, 0);
			}
		}
		// From here on a toolbar is always set, whether found or built, so getSupportActionBar is
		// expected to be non-null for the up-button calls.
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		String text;
		// tint title and navigation icon to match the theme
		if (isBlackTheme()) {
			// Recolors the current title by the same rule as setTitleActionBar, and tints the up
			// arrow white or black to match.
			text = "<font color=\"#f0f0f0\">" + actionBar.getTitle() + "</font>";
			actionBar.setTitle(fromHtml(text));
			toolbar.getNavigationIcon().setColorFilter(0xFFffffff, PorterDuff.Mode.SRC_ATOP);
		}
		else if (JMTBranches.isPeterUI()) {
			text = "<font color=\"#1f1f1f\">" + actionBar.getTitle() + "</font>";
			actionBar.setTitle(fromHtml(text));
			toolbar.getNavigationIcon().setColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP);
		}
		else {
			text = "<font color=\"#f0f0f0\">" + actionBar.getTitle() + "</font>";
			actionBar.setTitle(fromHtml(text));
			toolbar.getNavigationIcon().setColorFilter(0xFFffffff, PorterDuff.Mode.SRC_ATOP);
		}
		// On large screens the toolbar gets vertical padding of a quarter of the height left
		// beside the icon. For example, height 85 and a 48 px icon give (85 − 48) / 4 = 9 px top
		// and bottom.
		if (isLargeScreen()) {
			int h = getActionBarHeight();
			int icon_height = toolbar.getNavigationIcon().getIntrinsicHeight();
			int padding = (h - icon_height) / 4;
			toolbar.setPadding(0, padding, 0, padding);
		}
	}
}
