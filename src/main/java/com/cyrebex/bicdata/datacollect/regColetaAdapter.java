/*
 * Shows a list of regColeta records as rows: getView inflates the item layout, gathers its text
 * views and two buttons into a regColetaHolder, and setupItem copies the record's fields into
 * them. The buttons are tagged with the record and the row with the holder.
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

public class regColetaAdapter extends ArrayAdapter<regColeta> {
    private Context context;
    private int layoutResourceId;
    /**
     * Same list given to the superclass; getView indexes it by position.
     */
    private List<regColeta> items;

    public regColetaAdapter(Context context,int layoutResourceId, List<regColeta> items){

        super(context,layoutResourceId,items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // pega uma instância do LayouInflater e carrega o view do item
        View row = null;
        // Throws ClassCastException unless the context is an Activity.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        // attachToRoot false takes layout params from parent but leaves attaching the row to the
        // list.
        row = inflater.inflate(layoutResourceId, parent, false);
        // cria um holder e seta a referência do holder no layout do item
        regColetaHolder holder = new regColetaHolder();
        holder.regColeta = items.get(position);
        // The delete button uses the btVoltar id; the record tag lets code holding a button find
        // its row's record.
        holder.btDel = (Button) row.findViewById(R.id.btVoltar);
        holder.btDel.setTag(holder.regColeta);
        holder.btVer = (Button) row.findViewById(R.id.btVer);
        holder.btVer.setTag(holder.regColeta);
        holder.txtId = (TextView) row.findViewById(R.id.txtID);
        holder.txtCod = (TextView) row.findViewById(R.id.txtItem);
        holder.txtQtd =  (TextView) row.findViewById(R.id.txtQtd);
        holder.txtSetor =  (TextView) row.findViewById(R.id.txtSetor);

        holder.txtDescricao =  (TextView) row.findViewById(R.id.txtDescricao);
        holder.txtComp1 =  (TextView) row.findViewById(R.id.txtComp1);
        holder.txtComp2 =  (TextView) row.findViewById(R.id.txtComp2);


        row.setTag(holder);

        setupItem(holder);
        return row;
    }

    /**
     * Needs every holder field set by getView first, or setText fails on a null view.
     */
    private void setupItem(regColetaHolder holder) {

        holder.txtId.setText(holder.regColeta.getID());
        holder.txtCod.setText(String.valueOf(holder.regColeta.getCodigo()));
        holder.txtQtd.setText(String.valueOf(holder.regColeta.getQtd()));
        holder.txtSetor.setText(String.valueOf(holder.regColeta.getSetor()));
        holder.txtDescricao.setText(String.valueOf(holder.regColeta.getDescricao()));
        holder.txtComp1.setText(String.valueOf(holder.regColeta.getComp1()));
        holder.txtComp2.setText(String.valueOf(holder.regColeta.getComp2()));
    }




    /**
     * Per-row bundle of record and views, kept as the row's tag.
     */
    public static class regColetaHolder {
        regColeta regColeta;
        TextView txtId;
        TextView txtCod;
        TextView txtQtd;
        TextView txtSetor;
        TextView txtDescricao;
        TextView txtComp1;
        TextView txtComp2;

        Button btDel;
        Button btVer;
    }
}
