/*
 * Edits one of two table configurations held by the application object and checks a data file
 * against it. The "key" extra picks the object: "Banco de Dados - Itens" selects the item table
 * and shows six extra layouts, and any other key selects the sector table and hides them. Iniciar
 * copies the chosen CfgTabela into the form and wires two buttons. salvar writes the form back
 * into that same shared object, turning non-numeric sizes into 0, and then has auth.DC save the
 * configurations. Testar validates the form and scans the named file in the DataCollect folder of
 * external storage, checking each line's length.
 */
package com.cyrebex.bicdata.datacollect;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class paramTabela extends AppCompatActivity {
    /**
     * Application object, cast in onCreate; it holds the configuration objects, the module name
     * and the numeric check used by salvar.
     */
    MyApp auth;
    String key;
    /**
     * Reference to the configuration object inside auth.DC, so every setter called in salvar
     * changes that shared object directly.
     */
    CfgTabela meuCfg;
    EditText txtNome;
    EditText txtTam;
    EditText txtTamReg;

    Switch swExtra1;
    Switch swExtra2;
    Spinner spInexistente;

    EditText txtTamExtra1;
    EditText txtIniExtra1;

    EditText txtTamExtra2;
    EditText txtIniExtra2;

    LinearLayout lyt1;
    LinearLayout lyt4;
    LinearLayout lyt6;
    LinearLayout lyt2;
    LinearLayout lyt5;
    LinearLayout lyt3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param_tabela);
        // Pans the window instead of resizing it, so the focused field stays visible above the
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Leaving without saving reports cancel to the caller; only salvar switches the result to
        // OK.
        setResult(RESULT_CANCELED);
        // The caller must pass a "key" extra; it decides which configuration is edited and is
        // shown in lblKey.
        key = getIntent().getExtras().getString("key");
        auth = (MyApp) getApplicationContext();
        Iniciar();
    }

    void Iniciar(){
        TextView lblKey = findViewById(R.id.lblKey);
        lblKey.setText(key);

        // Label order must match the positions 0 to 2 that Iniciar and salvar map to Aceitar,
        // Negar and Perguntar.
        String[] arrayInexistente = {
                "Aceitar",
                "Negar",
                "Perguntar"};
        spInexistente = findViewById(R.id.spInexistente);
        ArrayAdapter<String> adapter0 = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, arrayInexistente);
        adapter0.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spInexistente.setAdapter(adapter0);

        // extra layouts are shown only for "Banco de Dados - Itens"
        lyt1 = findViewById(R.id.lyt1);
        lyt2 = findViewById(R.id.lyt2);
        lyt3 = findViewById(R.id.lyt3);
        lyt4 = findViewById(R.id.lyt4);
        lyt5 = findViewById(R.id.lyt5);
        lyt6 = findViewById(R.id.lyt6);
        // Exact, case-sensitive match; any other text, including a different spelling, edits the
        // sector configuration.
        if (key.equals("Banco de Dados - Itens")) {
            meuCfg =  auth.DC.cfgTabelaItem;
            lyt1.setVisibility(View.VISIBLE);
            lyt2.setVisibility(View.VISIBLE);
            lyt3.setVisibility(View.VISIBLE);
            lyt4.setVisibility(View.VISIBLE);
            lyt5.setVisibility(View.VISIBLE);
            lyt6.setVisibility(View.VISIBLE);
        }else{
            meuCfg =  auth.DC.cfgTabelaSetor;
            lyt1.setVisibility(View.GONE);
            lyt2.setVisibility(View.GONE);
            lyt3.setVisibility(View.GONE);
            lyt4.setVisibility(View.GONE);
            lyt5.setVisibility(View.GONE);
            lyt6.setVisibility(View.GONE);
        }

        txtNome = findViewById(R.id.txtNome);
        txtNome.setText(meuCfg.getNome());



        txtTamReg = findViewById(R.id.txtTamReg);
        // Numbers are shown as plain text, e.g. a record length of 120 appears as "120".
        txtTamReg.setText(String.valueOf(meuCfg.getTamReg()));

        txtTam = findViewById(R.id.txtTam);
        txtTam.setText(String.valueOf(meuCfg.getChaveTam()));


        txtTamExtra1 = findViewById(R.id.txtTamExtra1);
        txtTamExtra1.setText(String.valueOf(meuCfg.getTamExtra1()));

        txtIniExtra1 = findViewById(R.id.txtIniExtra1);
        txtIniExtra1.setText(String.valueOf(meuCfg.getIniExtra1()));


        txtTamExtra2 = findViewById(R.id.txtTamExtra2);
        txtTamExtra2.setText(String.valueOf(meuCfg.getTamExtra2()));

        txtIniExtra2 = findViewById(R.id.txtIniExtra2);
        txtIniExtra2.setText(String.valueOf(meuCfg.getIniExtra2()));

        // If the stored value matches none of the three options, the spinner stays on its first
        // entry, Aceitar.
        if (meuCfg.getInexistente() == CfgTabela.eInexistente.Aceitar) {
            spInexistente.setSelection(0);
        } else if (meuCfg.getInexistente() == CfgTabela.eInexistente.Negar) {
            spInexistente.setSelection(1);
        } else if (meuCfg.getInexistente() == CfgTabela.eInexistente.Perguntar) {
            spInexistente.setSelection(2);
        }

        swExtra1  = findViewById(R.id.swExtra1);
        swExtra1.setChecked(meuCfg.isExtra1());

        swExtra2  = findViewById(R.id.swExtra2);
        swExtra2.setChecked(meuCfg.isExtra2());


        // Testar only validates and reads the file; nothing is saved from this button.
        Button btesta = findViewById(R.id.b_Testa);
        btesta.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) { Testar(); }
        });
        Button bOK = findViewById(R.id.bOK);
        bOK.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) { salvar(); }
        });
    }

    /**
     * Copies every form field into meuCfg, saves, and keeps the activity open with RESULT_OK.
     */
    public void salvar() {
        // auth.DC receives this activity through setacontexto before the configuration is changed
        // and saved.
        auth.DC.setacontexto(this);

        // Marks the configuration as in use every time it is saved from this screen.
        meuCfg.setUsar(true);
        meuCfg.setNome(txtNome.getText().toString());
        meuCfg.setExtra1(swExtra1.isChecked());
        meuCfg.setExtra2(swExtra2.isChecked());

        // When auth.isNumeric rejects the text, the field is rewritten to "0" so the screen
        // matches the stored 0; the five numeric fields below follow the same rule.
        if (!auth.isNumeric(txtTamReg.getText().toString())) {
            txtTamReg.setText("0");
            meuCfg.setTamReg( 0);
        }else{
            meuCfg.setTamReg(Integer.parseInt(txtTamReg.getText().toString()));
        }



        if (!auth.isNumeric(txtTam.getText().toString())) {
            txtTam.setText("0");
            meuCfg.setChaveTam(0);
        } else {
            meuCfg.setChaveTam(Integer.parseInt(txtTam.getText().toString()));
        }

        if (!auth.isNumeric(txtIniExtra1.getText().toString())) {
            txtIniExtra1.setText("0");
            meuCfg.setIniExtra1(0);
        } else {
            meuCfg.setIniExtra1(Integer.parseInt(txtIniExtra1.getText().toString()));
        }



        if (!auth.isNumeric(txtTamExtra1.getText().toString())) {
            txtTamExtra1.setText("0");
            meuCfg.setTamExtra1(0);
        } else {
            meuCfg.setTamExtra1(Integer.parseInt(txtTamExtra1.getText().toString()));
        }
        if (!auth.isNumeric(txtIniExtra2.getText().toString())) {
            txtIniExtra2.setText("0");
            meuCfg.setIniExtra2(0);
        } else {
            meuCfg.setIniExtra2(Integer.parseInt(txtIniExtra2.getText().toString()));
        }

        if (!auth.isNumeric(txtTamExtra2.getText().toString())) {
            txtTamExtra2.setText("0");
            meuCfg.setTamExtra2(0);
        } else {
            meuCfg.setTamExtra2(Integer.parseInt(txtTamExtra2.getText().toString()));
        }

        // ArrayAdapter uses the position as the item id, so 0, 1 and 2 line up with the label
        // order set in Iniciar.
        if (spInexistente.getSelectedItemId() == 0) {
            meuCfg.setInexistente(CfgTabela.eInexistente.Aceitar);
        } else if (spInexistente.getSelectedItemId() == 1) {
            meuCfg.setInexistente(CfgTabela.eInexistente.Negar);
        }else  if (spInexistente.getSelectedItemId() == 2) {
            meuCfg.setInexistente(CfgTabela.eInexistente.Perguntar);
        }
                // Runs only after all fields are copied, so the saved data includes this form's
                // values; auth.modulo is passed along.
                auth.DC.salvarCfgs(auth.modulo);

        // The activity is not finished here; the caller sees RESULT_OK once the user leaves.
        setResult(RESULT_OK);
        Toast.makeText(getApplicationContext(), "Configuração salva!", Toast.LENGTH_SHORT).show();
    }
    /**
     * Checks run in order, and the first failure shows a toast and returns before the file is
     * read.
     */
    public void Testar() {

        if (txtNome.getText().length() < 1) {Toast.makeText(getApplicationContext(), "Informe o nome do arquivo!", Toast.LENGTH_SHORT).show(); return;}
        if (txtTamReg.getText().length() < 1) {Toast.makeText(getApplicationContext(), "Informe o Tasmanho do Registro!", Toast.LENGTH_SHORT).show(); return;}
        if (txtTam.getText().length() < 1) {Toast.makeText(getApplicationContext(), "Informe o Tamanho da Chave!", Toast.LENGTH_SHORT).show(); return;}

        // An enabled extra field must fit in the record: start 10 and size 5 give 15, which is
        // rejected for a record length of 14 and accepted for 15.
        if (swExtra1.isChecked()) {
            if (txtIniExtra1.getText().toString().length() < 1) {Toast.makeText(getApplicationContext(), "Informe o Inicio do Campo Extra1!", Toast.LENGTH_SHORT).show(); return;}
            if (txtTamExtra1.getText().toString().length() < 1) {Toast.makeText(getApplicationContext(), "Informe o Tamanho do Campo Extra1!", Toast.LENGTH_SHORT).show(); return;}
            int iniEXTRA = Integer.valueOf(txtIniExtra1.getText().toString());
            int tamEXTRA = Integer.valueOf(txtTamExtra1.getText().toString());
            int tamreg = Integer.valueOf(txtTamReg.getText().toString());
            if ((iniEXTRA + tamEXTRA) > tamreg) {Toast.makeText(getApplicationContext(), "Tamanho do Campo Extra1 Excede Tamanho do Registro!", Toast.LENGTH_SHORT).show(); return;}
        }
        if (swExtra2.isChecked()) {
            if (txtIniExtra2.getText().toString().length() < 1) {Toast.makeText(getApplicationContext(), "Informe o Inicio do Campo Extra2!", Toast.LENGTH_SHORT).show(); return;}
            if (txtTamExtra2.getText().toString().length() < 1) {Toast.makeText(getApplicationContext(), "Informe o Tamanho do Campo Extra2!", Toast.LENGTH_SHORT).show(); return;}
            int iniEXTRA = Integer.valueOf(txtIniExtra2.getText().toString());
            int tamEXTRA = Integer.valueOf(txtTamExtra2.getText().toString());
            int tamreg = Integer.valueOf(txtTamReg.getText().toString());
            if ((iniEXTRA + tamEXTRA) > tamreg) {Toast.makeText(getApplicationContext(), "Tamanho do Campo Extra2 Excede Tamanho do Registro!", Toast.LENGTH_SHORT).show(); return;}
        }

        String arq = txtNome.getText().toString();
        // The file is looked up by the name typed in txtNome inside the DataCollect folder of
        // external storage.
        String dir = Environment.getExternalStorageDirectory() + File.separator + "DataCollect";

        int Tamanho = Integer.valueOf(txtTamReg.getText().toString());
        // Stays empty unless a line has the wrong length, and an empty value means success.
        String sit = "";
        if(!auth.BicUtil.isFileExist(dir + File.separator + arq)){
            Toast.makeText(getApplicationContext(), "Arquivo: "+arq+" Não encontrado!", Toast.LENGTH_SHORT).show();
            return;
        }

        File arqcfg = new File(dir, arq);
        int ct=0;
        try {
            BufferedReader br = new BufferedReader(new FileReader(arqcfg));
            String line;
            // readLine drops line terminators, so only the characters are counted. ct is the
            // 1-based line number, and the loop stops at the first mismatch. An empty file passes.
            while ((line = br.readLine()) != null) {
                ct++;
                if (line.length() != Tamanho) {
                    sit = "Linha: " + ct +  " com tamanho inválido: " + line.length() + "  Esperado: " + Tamanho+"\n"+line;
                    break;
                }
            }
            br.close();

            if(sit.length() > 0) {
                Toast.makeText(getApplicationContext(), sit, Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), "Arquivo Testado com Sucesso!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (IOException erro) {
            // Read errors are shown with the file name and the exception message.
            Toast.makeText(getApplicationContext(), "Arquivo: "+arq+" Erro: "+erro.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
