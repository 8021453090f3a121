/*
 * Adapts a list of ListProfiles into rows that show only each profile's name in
 * R.id.txt_service_name.
 */
package com.braledor.sas4_manager.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braledor.sas4_manager.Models.ListProfiles;
import com.braledor.sas4_manager.R;

import java.util.List;

public class CustomAdapterProfiles extends ArrayAdapter<ListProfiles> {

    int resource;
    Context myContext;
    List<ListProfiles> mydata;

    public CustomAdapterProfiles(Context context, int resource,List<ListProfiles> mydata) {

        super(context, resource, mydata);
        myContext=context;
        this.mydata =mydata;
        this.resource = resource;

    }

    /**
     * Inflates a new row on every call and ignores the recycled view, so the layout must contain a
     * TextView with id txt_service_name.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(myContext);
        View rowView = layoutInflater.inflate(resource, null);
        TextView txtName = rowView.findViewById(R.id.txt_service_name);
        txtName.setText(mydata.get(position).getName());
        return rowView;


    }
}
