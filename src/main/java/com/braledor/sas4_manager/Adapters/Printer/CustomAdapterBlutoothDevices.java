/*
 * Shows Bluetooth devices in a list: each row is inflated from the layout resource passed to the
 * constructor and displays the device's name in its txt_device_name view.
 */
package com.braledor.sas4_manager.Adapters.Printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braledor.sas4_manager.R;

import java.util.List;

public class CustomAdapterBlutoothDevices extends ArrayAdapter<BluetoothDevice> {
    Context myContext;
    List<BluetoothDevice> mydata;
    int resource;

    public CustomAdapterBlutoothDevices(Context context, int resource, List<BluetoothDevice> myList) {
        super(context, resource, myList);
        this.myContext = context;
        this.mydata = myList;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View myView = LayoutInflater.from(myContext).inflate(resource, null);
        final TextView txt_device_name = myView.findViewById(R.id.txt_device_name);
        // Reads from the same list handed to the superclass, so position matches the adapter's own
        // item indexing.
        txt_device_name.setText(mydata.get(position).getName());
        return myView;
    }
}
