/*
 * Wraps one WizardActivity instance and works its pages through its own views: the pager, the Next
 * and Previous buttons, and the list or fields of the page on screen. Every action that can post
 * work to the main looper is followed by idle(), so each assertion sees the settled result. Page
 * titles come from the activity's model, while the page on screen comes from the pager's current
 * item. For this reason title() holds only while the two agree.
 */
package com.lansator.connect.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansator.connect.R;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.ReviewItem;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: works a WizardActivity's pages as a driver would, through its own views.
 */
public class WizardDriver {
	public final ActivityController<WizardActivity> controller;
	public final WizardActivity activity;
	public final ViewPager pager;
	public final Button next;
	public final Button prev;

	public WizardDriver(ActivityController<WizardActivity> controller) {
		this.controller = controller;
		activity = controller.get();
		pager = (ViewPager) activity.findViewById(R.id.wiz_pager);
		next = (Button) activity.findViewById(R.id.wiz_next_button);
		prev = (Button) activity.findViewById(R.id.wiz_prev_button);
		// Runs pending looper tasks so that the pager has built the first page's fragment before a
		// test reads it.
		idle();
	}

	public static void idle() {
		// Static so that a test can settle the looper without a driver at hand.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void next() {
		// The click posts the page change; idle() completes it before the caller asserts.
		next.performClick();
		idle();
	}

	public void prev() {
		prev.performClick();
		idle();
	}

	/** The titles of the current page sequence */
	public List<String> titles() {
		List<String> titles = new ArrayList<String>();
		// The model's sequence can be longer than the pager's page count while a required page is
		// unanswered, as WizardActivityTest shows with 3 titles against 1 page.
		for (Page page : activity.onGetModel().getCurrentPageSequence()) {
			titles.add(page.getTitle());
		}
		return titles;
	}

	/** The title of the page on screen */
	public String title() {
		// Uses the pager's current index into the model's titles.
		return titles().get(pager.getCurrentItem());
	}

	/** The fragment of the page on screen */
	public Fragment page() {
		// Instantiating the current position through the adapter is the only way this code reaches
		// the fragment of the page on screen.
		return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	/** The list of the page on screen */
	public ListView list() {
		return (ListView) page().getView().findViewById(android.R.id.list);
	}

	public void pick(int position) {
		ListView list = list();
		// getChildAt counts the rows that exist on screen, so the position must be one that is
		// shown; the position also serves as the item id.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	/** Picks the choice with the given text on the page on screen */
	public void pick(String label) {
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Compares with each item's string form, and String.valueOf turns a null item into
			// "null" instead of throwing.
			if (label.equals(String.valueOf(adapter.getItem(i)))) {
				pick(i);
				return;
			}
		}
		// Names the page on screen so that a missing choice is easy to trace.
		throw new AssertionError("no choice " + label + " on " + title());
	}

	/** Types into the field with the given id on the page on screen */
	public void type(int id, String text) {
		((TextView) page().getView().findViewById(id)).setText(text);
		idle();
	}

	/** The review items on the page on screen */
	public List<ReviewItem> review() {
		List<ReviewItem> items = new ArrayList<ReviewItem>();
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The cast fails when the page on screen is not a review page.
			items.add((ReviewItem) adapter.getItem(i));
		}
		return items;
	}
}
