/*
 * Edits the grouping choice of the shared query configuration, auth.DC.cfgConsulta. onCreate keeps
 * a reference to that object and calls Iniciar, which fills the spinner, selects the stored
 * grouping and wires OK to salvar. Grouping is stored as the label text itself: salvar writes the
 * exact spinner string, and Iniciar matches it back with equals, so the label list and both chains
 * must stay in step. salvar then saves through auth.DC and reports RESULT_OK without closing the
 * screen.
 */
package com.cyrebex.bicdata.datacollect;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

public class paramConsulta extends AppCompatActivity {

        MyApp auth;
        Spinner spAgrupamento;

        /**
         * Same object as auth.DC.cfgConsulta, so the setters in salvar change the shared config
         * directly.
         */
        CfgConsulta meuCfg;


        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_param_consulta);
            // Back without OK reports cancellation; salvar overwrites this with RESULT_OK.
            setResult(RESULT_CANCELED, null);

            auth = (MyApp) getApplicationContext();
            meuCfg = auth.DC.cfgConsulta;

            Iniciar();

        }

        void Iniciar(){


            spAgrupamento = (Spinner) findViewById(R.id.spAgrupamento);
            String[] spinner_Agrupamento = {"Nenhum", "Definição 1", "Definição 2","Usuário","Setor","Complemento 1","Item","Complemento 2"};
            spAgrupamento = (Spinner) findViewById(R.id.spAgrupamento);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,spinner_Agrupamento);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spAgrupamento.setAdapter(adapter);

            // A stored value that matches no label leaves the spinner on "Nenhum". The stored
            // value itself changes only when OK is pressed.
            if (meuCfg.getAgrupamento().equals("Nenhum"))
                spAgrupamento.setSelection(0);
            else if(meuCfg.getAgrupamento().equals("Definição 1"))
                spAgrupamento.setSelection(1);
            else if(meuCfg.getAgrupamento().equals("Definição 2"))
                spAgrupamento.setSelection(2);
            else if(meuCfg.getAgrupamento().equals("Usuário"))
                spAgrupamento.setSelection(3);
            else if(meuCfg.getAgrupamento().equals("Setor"))
                spAgrupamento.setSelection(4);
            else if(meuCfg.getAgrupamento().equals("Complemento 1"))
                spAgrupamento.setSelection(5);
            else if(meuCfg.getAgrupamento().equals("Item"))
                spAgrupamento.setSelection(6);
            else if(meuCfg.getAgrupamento().equals("Complemento 2"))
                spAgrupamento.setSelection(7);

            Button bOk = (Button) findViewById(R.id.bOK);
            bOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    salvar();
                }
            });

        }

    public void salvar(){

        meuCfg.setUsar(true);

        // Each position writes its label string, and these strings are what Iniciar compares
        // against on the next visit, accents included.
        if (spAgrupamento.getSelectedItemPosition()==0){
            meuCfg.setAgrupamento("Nenhum");
            meuCfg.setUsar(true);
        }
        else if (spAgrupamento.getSelectedItemPosition()==1)
            meuCfg.setAgrupamento("Definição 1");
        else if (spAgrupamento.getSelectedItemPosition()==2)
            meuCfg.setAgrupamento("Definição 2");
        else if (spAgrupamento.getSelectedItemPosition()==3)
            meuCfg.setAgrupamento("Usuário");
        else if (spAgrupamento.getSelectedItemPosition()==4)
            meuCfg.setAgrupamento("Setor");
        else if (spAgrupamento.getSelectedItemPosition()==5)
            meuCfg.setAgrupamento("Complemento 1");
        else if (spAgrupamento.getSelectedItemPosition()==6)
            meuCfg.setAgrupamento("Item");
        else if (spAgrupamento.getSelectedItemPosition()==7)
            meuCfg.setAgrupamento("Complemento 2");

        // Only auth.modulo is passed to the save; the new grouping travels through the shared
        // meuCfg object.
        auth.DC.setacontexto(paramConsulta.this);
        auth.DC.salvarCfgs(auth.modulo);

        setResult(RESULT_OK, null);
        Toast.makeText(getApplicationContext(), "Configurações salvas.", Toast.LENGTH_SHORT).show();

    }



    }
