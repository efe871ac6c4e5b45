/*
 * Edits the date or time display pattern in the shared CfgData objects on auth.DC. The intent's
 * "key" extra, "Data" or "Hora", picks which one. Iniciar chooses the config, shows a legend of
 * pattern letters, and wires OK to salvar and the example button to carregaExemplo, which previews
 * the typed pattern on the button itself. salvar stores the pattern text as typed; only the
 * preview parses it.
 */
package com.cyrebex.bicdata.datacollect;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class paramDataHora extends AppCompatActivity {

    String key = "";

    Button bExemplo;
    MyApp auth;
    EditText txtFormato;
    /**
     * Points at auth.DC.cfgData or auth.DC.cfgHora itself, so salvar edits the shared object.
     */
    CfgData meuCfg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param_data_hora);

        auth = (MyApp) getApplicationContext();
        key = getIntent().getExtras().getString("key");

        Iniciar();

    }

    void Iniciar() {

        TextView lblKey = (TextView) findViewById(R.id.lblKey);
        TextView lblLegenda = (TextView) findViewById(R.id.lblLegenda);
        txtFormato = (EditText) findViewById(R.id.txtFormato);
        bExemplo = (Button) findViewById(R.id.btExemplo);

        lblKey.setText(key);
        if (key.equals("Data")){
            meuCfg = auth.DC.cfgData;
            // The legend lists SimpleDateFormat letters, since that class interprets the pattern
            // in the preview.
            lblLegenda.setText(
                    "d,dd,ddd (Dia). M, MM, MMM, MMMM (Mês). yy, yyyy (Ano)." .toString()
            );
        }
        else if(key.equals("Hora")) {
            meuCfg = auth.DC.cfgHora;
            lblLegenda.setText(
                    "hh, HH (Horas). mm (Minutos). ss (Segundos)." .toString()
            );
        }

        txtFormato = (EditText) findViewById(R.id.txtFormato);
        txtFormato.setText(meuCfg.getFormato());

        Button bOk = (Button) findViewById(R.id.bOK);
        bOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                salvar();
            }
        });

        bExemplo = (Button) findViewById(R.id.btExemplo);
        bExemplo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                carregaExemplo();
            }
        });

    }

    /**
     * Formats the current moment with the typed pattern in the default locale. For example,
     * dd/MM/yyyy gives a two-digit day and month and a four-digit year, separated by slashes.
     */
    public void carregaExemplo() {

        String formato = txtFormato.getText().toString();

        Date today = new Date();
        try {
            SimpleDateFormat dateformat = new SimpleDateFormat(formato);
            bExemplo.setText(dateformat.format(today));
        } catch(Exception e) {
            bExemplo.setText("Formato inválido.");
        }

    }

    public void salvar(){

        meuCfg.setUsar(true);
        // The text is saved without parsing, so a pattern that fails the preview is still stored
        // as typed.
        meuCfg.setFormato(txtFormato.getText().toString());
        auth.DC.setacontexto(paramDataHora.this);
        auth.DC.salvarCfgs(auth.modulo);
        Toast.makeText(getApplicationContext(), "Configurações salvas.", Toast.LENGTH_SHORT).show();

    }

}
