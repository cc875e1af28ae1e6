package com.belvovik.phrasebooklite;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on its host, Robolectric: brings CategoryView up through create, start and
 * resume, and prints the title and each row that the list shows. Run by the README's start
 * command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start(){
		CategoryView activity=Robolectric.buildActivity(CategoryView.class).setup().get();
		System.out.println(activity.getTitle());
		
		ListView lv=(ListView)activity.findViewById(R.id.lvEntries);
		ListAdapter adapter=lv.getAdapter();
		// The adapter is null once the trial has expired, and then only the title is printed.
		for (int i=0;adapter!=null && i<adapter.getCount();i++){
			View row=adapter.getView(i, null, lv);
			TextView content=(TextView)row.findViewById(R.id.betha);
			String text=((TextView)row.findViewById(R.id.alpha)).getText().toString();
			// A visible translation marks a phrase, printed as "Excuse me - Perdón"; a category is
			// printed in brackets, as "[Greetings]".
			if (content.getVisibility()==View.VISIBLE) text+=" - "+content.getText();
			else text="["+text+"]";
			System.out.println(text);
		}
	}
}
