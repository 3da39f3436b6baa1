package com.norsaZa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaZa.R;
import com.norsaZa.datamodel.ApplicationInfoToShow;

import java.util.List;

/**
 * The app picker's rows: icon, name and a check mark that shows whether the app is picked. The
 * check mark takes no clicks, so a tap anywhere on the row reaches the list.
 */
public class ApplicationAdapter extends ArrayAdapter<ApplicationInfoToShow> {

    public ApplicationAdapter(Context context, int resource, List<ApplicationInfoToShow> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_application, parent, false);
        }
        ApplicationInfoToShow app = getItem(position);
        ((ImageView) convertView.findViewById(R.id.item_application_icon)).setImageDrawable(app.getIcon());
        ((TextView) convertView.findViewById(R.id.item_application_name)).setText(app.getName());
        ((CheckBox) convertView.findViewById(R.id.item_application_check)).setChecked(app.isSelected());
        return convertView;
    }
}
