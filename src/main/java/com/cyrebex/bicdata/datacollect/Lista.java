/*
 * Shows a selectable list read from a semicolon-separated text file in the DataCollect folder and
 * returns the chosen entry to the caller. The caller passes a title, the file name and an optional
 * filter as intent extras; when the filter is complete, values already stored in the coleta table
 * are hidden. Picking a row returns its first field as the "item" extra with RESULT_OK, while the
 * back button returns RESULT_CANCELED.
 */
package com.cyrebex.bicdata.datacollect;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Lista extends AppCompatActivity {
    MyApp auth;
    private DBAdapter db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);

        auth = ((MyApp) this.getApplicationContext());
        auth.DC.getConfiguracoes(auth.modulo);

        Iniciar();
    }

    void Iniciar() {
        final String titulo = (String) getIntent().getSerializableExtra("titulo");
        final String arq = (String) getIntent().getSerializableExtra("nomeArquivo");
        // ocultar, campo and valor must all be present: a missing extra is null and the equals
        // calls below would throw.
        final String ocultar = (String) getIntent().getSerializableExtra("ocultar");
        final String campo = (String) getIntent().getSerializableExtra("campo");
        final String valor = (String) getIntent().getSerializableExtra("valor");
        List<String> para_ocultar = new ArrayList<String>();

        // Applies only when all three are non-empty: it collects the distinct values of column
        // campo in rows where column ocultar equals valor.
        if(!ocultar.equals("")&&!campo.equals("")&&!valor.equals("")){
            db = new DBAdapter(this);
            db.open();
            // Column names go through nomeColuna, and single quotes in the value are doubled, e.g.
            // d'agua becomes 'd''agua', so both stay literal inside the SQL.
            Cursor c = db.dados("select distinct " + nomeColuna(campo) + " from coleta where " + nomeColuna(ocultar) + " = '" + valor.replace("'", "''") + "'");
            for (int i = 0; i < c.getCount(); i++) {
                para_ocultar.add(c.getString(0));
                c.moveToNext();
            }
            c.close();
            db.close();
        }

        TextView lblTitulo = (TextView) findViewById(R.id.lblTitulo);
        lblTitulo.setText(titulo);

        File dir = Environment.getExternalStorageDirectory();
        File arqcfg = new File(dir.toString() + "/DataCollect/" + arq);
        // A missing file leaves the list empty; the title and back button still work.
        if (arqcfg.exists()) {
            File arqcfg1 = new File(dir.toString() + "/DataCollect/" + arq);

            final List<itemItem> itens = new ArrayList<>();
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(arqcfg1), "ISO-8859-1"));
                String line = "";
                while ((line = br.readLine()) != null) {
                    // Exactly two fields give code and description; any other line is kept whole
                    // with an empty description but filtered by its first field, e.g. "10;Box;x"
                    // becomes item "10;Box;x" and is hidden when "10" was collected.
                    String[] cps = line.split(";");
                    itemItem l;
                    if (cps.length == 2){
                        if (!para_ocultar.contains(cps[0])) {
                            l = new itemItem(cps[0], cps[1]);
                            itens.add(l);
                        }
                    } else {
                        if (!para_ocultar.contains(cps[0])) {
                            l = new itemItem(line, "");
                            itens.add(l);
                        }
                    }
                }
                br.close();
                ListItemAdapter adapter = new ListItemAdapter(this, R.layout.layout_list_lista, itens);
                ListView atomPaysListView = (ListView) findViewById(R.id.lstItens);
                atomPaysListView.setAdapter(adapter);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Button btVoltar = (Button) findViewById(R.id.btVoltar);
        btVoltar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private static String nomeColuna(String nome) {
        // Wraps the name in double quotes and doubles inner ones, e.g. a"b becomes "a""b", so
        // SQLite reads it as one identifier.
        return "\"" + nome.replace("\"", "\"\"") + "\"";
    }

    public void seleciona(View v){
        // v must carry an itemItem as its tag, as ListItemAdapter sets on each row button.
        itemItem itemSelec = (itemItem) v.getTag();
        String value = itemSelec.getItem();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("item", value);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

}
