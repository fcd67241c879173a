/*
 * Adapts a list of FinanceCategory objects for a list widget, drawing each one as a cell_simple
 * row whose name field holds the category description in the shared app typeface.
 */
package com.milavio.contaazul.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milavio.contaazul.R;
import com.milavio.contaazul.util.FontUtil;
import com.milavio.contaazul.vo.FinanceCategory;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    
    private Activity activity;
    private List<FinanceCategory> data;
    /**
     * Each adapter keeps the inflater of its own activity.
     */
    private LayoutInflater inflater=null;
    
    public CategoryAdapter(Activity a, List<FinanceCategory> d) {
        activity = a;
        data=d;    
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The stored list is counted on each call, so entries added to it show up the next time the
     * widget asks for its size.
     */
    public int getCount() {
        return data.size();
    }

    public FinanceCategory getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
       
    /**
     * A new row is inflated only when convertView is null; a recycled row is reused and its text
     * and typeface are written again, so nothing from the previous category remains.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.cell_simple, null);
        
        FinanceCategory category = getItem(position);    
             
        TextView textCategoryName = (TextView)vi.findViewById(R.id.tvName);
        textCategoryName.setText(category.getDescription());	
        
        Typeface tf = FontUtil.APP_TF;
        textCategoryName.setTypeface(tf);
        
        return vi;
    }
}
