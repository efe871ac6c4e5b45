/*
 * Binds a list of itemItem entries to rows of a given layout, showing each item's code and
 * description and tagging the row button with its item so a click handler can tell which entry was
 * pressed. Every getView call inflates a new row rather than reusing convertView, and stores the
 * holder as the row tag.
 */
package com.cyrebex.bicdata.datacollect;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class ListItemAdapter extends ArrayAdapter<itemItem> {
    private int layoutResourceId;
    private Context context;
    private List<itemItem> items;

    public ListItemAdapter(Context context, int layoutResourceId, List<itemItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View row = inflater.inflate(layoutResourceId, parent, false);

        ListItemHolder holder = new ListItemHolder();
        // items is the same list handed to the superclass, so position indexes it directly.
        holder.itemItem = items.get(position);
        holder.btOK = (Button)row.findViewById(R.id.btVoltar);
        // Lets a click handler recover the row's item from the button, as Lista.seleciona expects
        // through getTag.
        holder.btOK.setTag(holder.itemItem);

        holder.txtItem = (TextView)row.findViewById(R.id.txtItem);
        holder.txtDescricao = (TextView)row.findViewById(R.id.txtDescricao);

        row.setTag(holder);

        setupItem(holder);
        return row;
    }

    private void setupItem(ListItemHolder holder) {
        holder.txtItem.setText(holder.itemItem.getItem());
        holder.txtDescricao.setText(String.valueOf(holder.itemItem.getDescricao()));
    }

    public static class ListItemHolder {
        itemItem itemItem;
        TextView txtItem;
        TextView txtDescricao;
        Button btOK;
    }

}
