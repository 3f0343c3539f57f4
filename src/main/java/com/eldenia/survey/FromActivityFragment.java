/*
 * Fragment base class offering findViewById and translation through its host activity, giving null
 * or the untranslated text while detached or when the host is not a JavadActivity.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.eldenia.utils.JavadActivity;

public class FromActivityFragment extends Fragment {

	public FromActivityFragment() {
		super();
	}

	String __(String s) {
		JavadActivity activity = getJavadActivity();
		return activity != null ? activity.__(s) : s;
	}

	public View findViewById(int id) {
		Activity activity = getActivity();
		return activity != null ? activity.findViewById(id) : null;
	}

	/**
	 * Returns null when detached or when the host is another activity type, so callers must check
	 * the result.
	 */
	public JavadActivity getJavadActivity() {
		FragmentActivity activity = getActivity();
		return (activity != null && activity instanceof JavadActivity) ? (JavadActivity) activity : null;
	}

    public void showToast(String msg) {
    }

}
