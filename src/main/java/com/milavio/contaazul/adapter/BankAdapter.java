/*
 * Feeds a list of Bank objects to a list widget, one row per bank showing only its name in the app
 * typeface. Rows come from the cell_simple layout and are reused when the widget hands one back.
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
import com.milavio.contaazul.vo.Bank;

import java.util.List;

public class BankAdapter extends BaseAdapter {
    
    private Activity activity;
    private List<Bank> data;
    private LayoutInflater inflater=null;
    
    /**
     * The list is stored as given, not copied, so getCount and getItem always read its current
     * contents.
     */
    public BankAdapter(Activity a, List<Bank> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Bank getItem(int position) {
        return data.get(position);
    }

    /**
     * Ids are just positions, so they change when the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }
       
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.cell_simple, null);
        
        Bank bank = getItem(position);
        
        TextView text = (TextView)vi.findViewById(R.id.tvName);
        text.setText(bank.getName());	
        
        Typeface tf = FontUtil.APP_TF;        
        text.setTypeface(tf);
          
        return vi;
    }
}
