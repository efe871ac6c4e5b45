/*
 * Lists the rows of the SQLite table coleta, which it reads through DBAdapter, and lets the user
 * filter them, total them and delete them. The filter dialog stores its choices in the XFiltro
 * fields. filtrando turns those choices into the SQL text in sele and onde, and carregadados runs
 * sele, fills the ListView and calls AjustaTotal. AjustaTotal shows the sum and count for onde.
 * Every database step opens DBAdapter and closes it again. A delete removes either one row by id
 * or, when grouping is on, every row with the tapped group value inside the current filter.
 */
package com.cyrebex.bicdata.datacollect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

// Lista da coleta atual.

public class Consultando extends AppCompatActivity {
    /**
     * Holds no open connection between calls: each method pairs db.open() with db.close().
     */
    private DBAdapter db;
    /**
     * Application object; onCreate loads its DC configuration, and VerColeta reads that
     * configuration to decide which fields to show.
     */
    MyApp auth;
    Spinner spFiltro;
    Spinner spTotal;
    EditText totFiltro;

    /**
     * Current where clause rewritten as an extra "and" condition, appended to the grouped delete.
     */
    String fil = "";
    /**
     * Set from the tapped row in the grouped branch of deletaColeta and read later by its
     * confirmation listener.
     */
    String campoExcluir = "";
    String NomecampoExcluir = "";
    /**
     * Seven columns whose positions 0 to 6 are the cursor indexes that carregadados reads.
     */
    String cpos = "_id, item, descricao, qtd, setor, comp1, comp2";
    String ordem = "_id desc ";
    String grupo="";
    String onde="";
    /**
     * Fields initialise in declaration order, so this starts as the unfiltered list ordered by _id
     * desc, newest rows first.
     */
    String sele = "select "+cpos +"  from coleta " + onde + grupo + " order by "+ordem;

    /**
     * Filter column, filter value and grouping column; an empty string means unused, and the
     * values are kept so that the dialog can preset them next time.
     */
    String XFiltroCampo="";
    String XFiltroValor="";
    String XFiltroTotal="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultando);
        // Pans the window so the focused input stays visible instead of resizing the layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        db = new DBAdapter(this);
        auth = ((MyApp) getApplicationContext());
        // Must run before VerColeta, which reads the cfg entries of auth.DC.
        auth.DC.getConfiguracoes(auth.modulo);
        Iniciar();
    }

    /**
     * Loads the list first, then wires the delete-all button (bOK) and the filter button.
     */
    void Iniciar(){
        carregadados();
        Button btDel = findViewById(R.id.bOK);
        btDel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        excx();
                    }
                }
        );

        Button btFiltro = findViewById(R.id.bFiltro);
        btFiltro.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filtre();
                    }
                }
        );

    }

    void filtre(){
        // Both spinners share this list; its empty first entry, selected by default, leaves the
        // filter or grouping off.
        String[] spinner_Tipo = { "", "usuario", "setor", "comp1", "item", "comp2" };
        final Dialog dialog = new Dialog(Consultando.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.filtros);

        spFiltro = (Spinner)dialog.findViewById(R.id.spFiltro);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinner_Tipo);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFiltro.setAdapter(adapter);

        spTotal = (Spinner)dialog.findViewById(R.id.spTot);
        ArrayAdapter<String> adapterf = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinner_Tipo);
        adapterf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTotal.setAdapter(adapterf);

        totFiltro = (EditText)dialog.findViewById(R.id.totFiltro);
        totFiltro.setText(XFiltroValor.toString());

        // Presets the spinners with the earlier choice; the stored values come from spinner_Tipo,
        // so getPosition finds them.
        if (XFiltroCampo.length() > 0) {
            spFiltro.setSelection(adapter.getPosition(XFiltroCampo));
        }

        if (XFiltroTotal.length() > 0) {
            spTotal.setSelection(adapterf.getPosition(XFiltroTotal));
        }

        Button btFiltrar = (Button) dialog.findViewById(R.id.btFiltrar);
        btFiltrar.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        // Saves the selections into the fields before rebuilding the query.
                        XFiltroCampo=spFiltro.getSelectedItem().toString();
                        XFiltroValor=totFiltro.getText().toString();
                        XFiltroTotal=spTotal.getSelectedItem().toString();
                        filtrando();
                    }
                }
        );

        Button btudo = (Button) dialog.findViewById(R.id.btudo);
        btudo.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        // Clears all three choices, so filtrando falls back to the default
                        // unfiltered list.
                        XFiltroCampo="";
                        XFiltroValor="";
                        XFiltroTotal="";
                        filtrando();
                    }
                }
        );

        Button bSair = (Button) dialog.findViewById(R.id.bSair);
        bSair.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            }
        );
        dialog.show();
    }

    /**
     * Rebuilds sele from the XFiltro fields. For example, with setor = A and grouping by comp1 it
     * gives roughly "select 'id',comp1,'comp1', sum(qtd), '','','' from coleta where setor = 'A'
     * group by comp1 order by comp1".
     */
    void filtrando(){
        String wh="";
        // Resets every part first, so a stale onde from an earlier filter does not survive when
        // the new filter is empty; AjustaTotal and deletaColeta also read onde.
        cpos = "_id, item, descricao, qtd, setor, comp1, comp2";
        ordem = "_id desc ";
        grupo="";
        onde="";
        sele = "select "+cpos +"  from coleta " + onde + grupo + " order by "+ordem;

        // Needs both a column and a value; choosing a column with an empty value applies no where
        // clause.
        if ((XFiltroCampo.length() > 0) && (XFiltroValor.length() >0)) {
            // aspas simples duplicadas para o literal SQL
            wh = "where " +XFiltroCampo + " = '" + XFiltroValor.replace("'", "''") +"' ";
            onde = wh;
            grupo="";
            cpos = "_id, item, descricao, qtd, setor, comp1, comp2";
            ordem=XFiltroCampo;
       }

        if (XFiltroTotal.length() > 0) {
            grupo = " group by "+ XFiltroTotal + " ";
            // Keeps seven columns in the same positions, so carregadados reads grouped rows the
            // same way: a literal 'id', the group value, the column name as text, the sum, then
            // three blanks.
            cpos = "'id',"+ XFiltroTotal+",'"+ XFiltroTotal+"', sum(qtd), '','','' ";
            // When a filter and a grouping are both set, the grouping column sets the order.
            ordem=XFiltroTotal;
        }

        // wh holds the same text as onde here.
        sele = "select "+cpos +"  from coleta " + wh + grupo + " order by "+ordem;
        carregadados();
    }

    /**
     * On Sim, empties the whole table and closes the activity.
     */
    public void excx(){
        final AlertDialog.Builder alertDialog= new AlertDialog.Builder(this);
        alertDialog.setTitle("Atenção!");
        alertDialog.setMessage("Deseja excluir os registros coletados?");
        alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        excluir();
                        finish();
                    }
                });
        alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * apaga drops and recreates the table, so every collected row is removed.
     */
    public void excluir(){
        db.open();
        db.apaga();
        db.close();
        Toast.makeText(getApplicationContext(), "Coleta excluída!.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Relies on dados having moved the cursor to its first row; each pass reads the current row
     * and then advances, and an empty result leaves the list empty. Column 0 gets a "#" prefix,
     * which ClicouItem and deletaColeta strip again.
     */
    public void carregadados() {
        db.open();
        Cursor c = db.dados(sele);
        List<regColeta> items = new ArrayList<>();
        for (int i = 0; i < c.getCount(); i++) {
            regColeta l = new regColeta(
                    "#" + c.getString(0),
                    c.getString(1),
                    c.getString(2).trim(),
                    c.getDouble(3),
                    c.getString(4),
                    c.getString(5),
                    c.getString(6)
            );
            items.add(l);
            c.moveToNext();
        }
        c.close();
        db.close();
        regColetaAdapter adapter1 = new regColetaAdapter(this, R.layout.regconsulta, items);
        ListView lista = (ListView) findViewById(R.id.lstColeta);
        lista.setAdapter(adapter1);
        // Refreshes the footer each time the list is reloaded.
        AjustaTotal();
    }

    /**
     * Totals use only onde, not grouping, so they match the filtered rows whether or not grouping
     * is on.
     */
    void AjustaTotal(){
        String its = "";
        String retorno = "";
        Cursor c;
        db.open();
        c = db.dados("select sum(qtd) from coleta " + onde);
        if ((c != null) && (c.getCount() > 0)) {
            c.moveToFirst();
            retorno = c.getString(0);
        }
        if (c != null) c.close();

        
        // count(_id) always returns one row, 0 when nothing matches.
        c = db.dados("select count(_id)  from coleta "+onde);
        if ((c != null) && (c.getCount() > 0)) {
           c.moveToFirst();
            its = c.getString(0);
        }
        if (c != null) c.close();
        db.close();

        TextView t_total = (TextView) findViewById(R.id.t_total);
        t_total.setText("Total: " + retorno + "  -  " + its + " Itens");
    }

    /**
     * The row view's tag carries its regColeta.
     */
    public void ClicouItem(View v) {
        regColeta itemToRemove = (regColeta) v.getTag();
        VerColeta(itemToRemove.getID().replace("#",""));
    }

    /**
     * Shows one row in a dialog. It reads select * by index in table order (0 _id, 3 usuario, up
     * to 11 hora), so indexes 1 and 2 are skipped.
     */
    public void VerColeta(String xID){
        final Dialog dialog = new Dialog(Consultando.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.registro);

        Button bSair = (Button) dialog.findViewById(R.id.bOK);
        bSair.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );

        dialog.show();
        final TextView  lblID = (TextView) dialog.findViewById(R.id.lblID);
        final TextView  lblUsuario = (TextView) dialog.findViewById(R.id.lblUsuario);
        final TextView  lblSetor = (TextView) dialog.findViewById(R.id.lblSetor);
        final TextView  lblComp1 = (TextView) dialog.findViewById(R.id.lblComp1);
        final TextView  lblItem = (TextView) dialog.findViewById(R.id.lblItem);
        final TextView  lblComp2 = (TextView) dialog.findViewById(R.id.lblComp2);
        final TextView  lblQtd = (TextView) dialog.findViewById(R.id.lblQtd);
        final TextView  lblData = (TextView) dialog.findViewById(R.id.lblData);
        final TextView  lblHora = (TextView) dialog.findViewById(R.id.lblHora);
        final EditText txtID = (EditText) dialog.findViewById(R.id.txtID);
        final EditText txtUsuario = (EditText) dialog.findViewById(R.id.txtUsuario);
        final EditText txtSetor = (EditText) dialog.findViewById(R.id.txtSetor);
        final EditText txtComp1 = (EditText) dialog.findViewById(R.id.txtComp1);
        final EditText txtItem = (EditText) dialog.findViewById(R.id.txtItem);
        final EditText txtDesc = (EditText) dialog.findViewById(R.id.txtDesc);
        final EditText txtComp2 = (EditText) dialog.findViewById(R.id.txtComp2);
        final EditText txtQtd = (EditText) dialog.findViewById(R.id.txtQtd);
        final EditText txtData = (EditText) dialog.findViewById(R.id.txtData);
        final EditText txtHora = (EditText) dialog.findViewById(R.id.txtHora);
        final LinearLayout lytUsuario = (LinearLayout) dialog.findViewById(R.id.lytUsuario);
        final LinearLayout lytSetor = (LinearLayout) dialog.findViewById(R.id.lytSetor);
        final LinearLayout lytComp1 = (LinearLayout) dialog.findViewById(R.id.lytComp1);
        final LinearLayout lytItem = (LinearLayout) dialog.findViewById(R.id.lytItem);
        final LinearLayout lytDesc = (LinearLayout) dialog.findViewById(R.id.lytDesc);
        final LinearLayout lytComp2 = (LinearLayout) dialog.findViewById(R.id.lytComp2);
        final LinearLayout lytQtd = (LinearLayout) dialog.findViewById(R.id.lytQtd);
        final LinearLayout lytData = (LinearLayout) dialog.findViewById(R.id.lytData);
        final LinearLayout lytHora = (LinearLayout) dialog.findViewById(R.id.lytHora);

        // Hides every field row first; the checks below reveal only the ones the configuration
        // enables.
        lytUsuario.setVisibility(View.GONE);
        lytSetor.setVisibility(View.GONE);
        lytComp1.setVisibility(View.GONE);
        lytItem.setVisibility(View.GONE);
        lytDesc.setVisibility(View.GONE);
        lytComp2.setVisibility(View.GONE);
        lytQtd.setVisibility(View.GONE);
        lytData.setVisibility(View.GONE);
        lytHora.setVisibility(View.GONE);

        db.open();
        // dados has already positioned the cursor on the first row, so it can be read directly.
        Cursor dd = db.dados("select * from coleta where _id = "+xID);
        txtID.setText(dd.getString(0));
        lblID.setText("ID");
        txtUsuario.setText(dd.getString(3));
        txtSetor.setText(dd.getString(4));
        txtComp1.setText(dd.getString(5));
        txtItem.setText(dd.getString(6));
        txtDesc.setText(dd.getString(7));
        txtComp2.setText(dd.getString(8));
        txtQtd.setText(dd.getString(9));
        txtData.setText(dd.getString(10));
        txtHora.setText(dd.getString(11));
        dd.close();
        db.close();

        if (auth.DC.cfgUsuario.isUsar())
        {   lblUsuario.setText(auth.DC.cfgUsuario.getNome());
            lytUsuario.setVisibility(View.VISIBLE);}

        if (auth.DC.cfgSetor.isUsar())
        {   lblSetor.setText(auth.DC.cfgSetor.getNome());
            lytSetor.setVisibility(View.VISIBLE);}

        if (auth.DC.cfgComp1.isUsar())
        {   lblComp1.setText(auth.DC.cfgComp1.getNome());
            lytComp1.setVisibility(View.VISIBLE);}

        if (auth.DC.cfgItem.isUsar())
        {   lblItem.setText(auth.DC.cfgItem.getNome());
            lytItem.setVisibility(View.VISIBLE);}

        // The description row has no configurable label; only its visibility follows the
        // cfgTabelaItem setting.
        if (auth.DC.cfgTabelaItem.isUsar())
        {   lytDesc.setVisibility(View.VISIBLE);}

        if (auth.DC.cfgComp2.isUsar())
        {   lblComp2.setText(auth.DC.cfgComp2.getNome());
            lytComp2.setVisibility(View.VISIBLE);}

        if (auth.DC.cfgQTD.isUsar())
        {   lblQtd.setText(auth.DC.cfgQTD.getNome());
            lytQtd.setVisibility(View.VISIBLE);}

        if (auth.DC.cfgData.isUsar())
        {   lblData.setText("Data");
            lytData.setVisibility(View.VISIBLE);}

        if (auth.DC.cfgHora.isUsar())
        {   lblHora.setText("Hora");
            lytHora.setVisibility(View.VISIBLE);}

    }


    /**
     * With no grouping, deletes the one tapped row by _id. With grouping, deletes every row whose
     * grouped column equals the tapped value, limited by the current filter.
     */
    public void deletaColeta(final View v) {
        if (XFiltroTotal.length() < 1) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Exclusão de coleta.");
            alertDialog.setMessage("Deseja excluir a coleta selecionada?");
            alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    regColeta itemToRemove = (regColeta) v.getTag();
                    db.open();
                    db.deleteColeta(Integer.parseInt(itemToRemove.getID().replace("#","")));
                    db.close();
                    // Reloads so that the list and the totals reflect the delete.
                    carregadados();
                }
            });
            alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } else {


            regColeta itemToRemove = (regColeta) v.getTag();
            campoExcluir = itemToRemove.getCodigo();
            NomecampoExcluir= itemToRemove.getDescricao()  ;
            if (onde.length() > 0){
                // Example: onde "where setor = 'A' " becomes fil "and setor = 'A' ", which is
                // appended after the group condition in the delete.
                fil=onde.replace("where","and");}
            else {
                fil="";}

            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Exclusão de coleta.");
            // Shows fil with "and" replaced by "e" so the condition reads in the interface
            // language.
            alertDialog.setMessage("Essa operação irá excluir: \n\r"+NomecampoExcluir+":"+ campoExcluir+"\n\r"+ fil.replace("and","e")+"\n\rConfirma excluir a coleta selecionada?");
            alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    db.open();
                    // Single quotes in the value are doubled, as in the filter literal.
                    db.excluir("delete from coleta where "+NomecampoExcluir+" = '" + (campoExcluir == null ? null : campoExcluir.replace("'", "''")) + "' " + fil);
                    db.close();
                    carregadados();
                }
            });
            alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();

        }
    }

}
