/*
 * Renders a page's entries as list rows: sub-pages show their title with an icon, definitions show
 * source over translation. The adapter keeps its own array copy of the entries, and newPage swaps
 * that array and tells the list to redraw, so the activity can switch pages without a new adapter.
 */
package com.belvovik.phrasebooklite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PageAdapter extends ArrayAdapter<Entry>{
	private Entry[] entries;
	private LayoutInflater inflater;
	
	public PageAdapter(Context context, int textViewResourceId, List<Entry> items){
		super(context, textViewResourceId, items);
		// getCount and getItem read this array, not the list handed to the superclass.
		entries=items.toArray(new Entry[items.size()]);
		
		inflater=LayoutInflater.from(context);
	}
	public void newPage(Page aPage){
		newPage(aPage.getEntries());
	}
	public void newPage(List<Entry> data){
		entries=data.toArray(new Entry[data.size()]);
		notifyDataSetChanged();
	}
	
	public int getCount(){
		return entries.length;
	}
	
	public Entry getItem(int position){
		return entries[position];
	}
	
	public long getItemId(int position){
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		View v = convertView;
		
		ViewHolder holder;
		
		// Rows are recycled: a new row caches its three child views in a ViewHolder tag, and a
		// reused row reads them back instead of looking them up again.
		if (v==null){

			v=inflater.inflate(R.layout.item_view, null);
			holder=new ViewHolder();
			holder.header=(TextView) v.findViewById(R.id.alpha);
			holder.content=(TextView) v.findViewById(R.id.betha);
			holder.icon=(ImageView) v.findViewById(R.id.categoryIcon);
			v.setTag(holder);
			
		}
		else {
			holder=(ViewHolder)v.getTag();
		}
		
		Entry current=entries[position];
		
		if (current!=null){
			
			//Check if it is a page
			if (current.getType()==Entry.Type.PAGE){
				Page p=(Page)current;
				
				holder.header.setText(p.getTitle());
				
				// Visibility is set both ways on every bind because a recycled row may last have
				// shown the other kind of entry.
				holder.content.setVisibility(View.GONE);
				holder.icon.setVisibility(View.VISIBLE);
				
			} // If it is a definition
			if (current.getType()==Entry.Type.DEFINITION) { 
				Definition d=(Definition)current;
				
				holder.header.setText(d.getSource());

				holder.content.setText(d.getTranslation());

				holder.content.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.GONE);
			}
			
		}
		return v;
	}
	
	static class ViewHolder {
		TextView header;
		TextView content;
		ImageView icon;
	}
}
