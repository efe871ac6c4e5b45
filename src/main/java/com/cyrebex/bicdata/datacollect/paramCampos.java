/*
 * Lets the user edit the settings of one capture field in the shared configuration held by the
 * application object. The "key" string in the launching intent picks the field. onCreate reads the
 * key and calls Iniciar, which picks the matching CfgCampo from auth.DC, fills the text boxes,
 * switches and four spinners from it, and wires the OK button to salvar. salvar copies each widget
 * back into that same CfgCampo object, asks auth.DC to save under auth.modulo, and sets RESULT_OK.
 * Spinner positions and enum values are converted by parallel if-chains in both directions, so the
 * label arrays and both chains must keep the same order.
 */
package com.cyrebex.bicdata.datacollect;

import android.os.Bundle;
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

public class paramCampos extends AppCompatActivity {

    /**
     * Label passed in by the caller. It is shown at the top of the screen and also picks the
     * config, so it must exactly match one of the eight strings tested in Iniciar.
     */
    String key = "";
    /**
     * Application object cast from getApplicationContext; its DC member holds every configuration
     * object this screen edits.
     */
    MyApp auth;

    LinearLayout lytEspecial;
    LinearLayout lytRestrito;

    EditText txtLegenda;
    EditText txtMin;
    EditText txtMax;
    EditText txtArquivo;
    Spinner spTipo;
    Spinner spFormato;
    Spinner spEspecial;
    Spinner spOcultar;

    Switch swScanner;
    Switch swTotalizar;
    Switch swRestrito;
    /**
     * Reference to one of the CfgCampo objects inside auth.DC, not a copy, so the setters in
     * salvar change the shared configuration in memory before it is saved.
     */
    CfgCampo meuCfg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param_campos);
        // Pan mode moves the window so the focused text box stays visible when the soft keyboard
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Preset so that leaving with Back before pressing OK reports cancellation; salvar
        // replaces it with RESULT_OK.
        setResult(RESULT_CANCELED, null);

        // Callers must put a "key" string extra in the intent that starts this screen.
        key = getIntent().getExtras().getString("key");
        auth = (MyApp) getApplicationContext();

        Iniciar();

    }

    void Iniciar(){

        TextView lblKey = (TextView) findViewById(R.id.lblKey);
        lblKey.setText(key);

        lytEspecial = (LinearLayout) findViewById(R.id.lytEspecial);
        // Both optional panels start hidden when the screen opens.
        lytEspecial.setVisibility(View.GONE);
        lytRestrito = (LinearLayout) findViewById(R.id.lytRestrito);
        lytRestrito.setVisibility(View.GONE);

        txtLegenda = (EditText)findViewById(R.id.txtLegenda);
        txtMin = (EditText) findViewById(R.id.txtMin);
        txtMax = (EditText) findViewById(R.id.txtMax);
        txtArquivo = (EditText) findViewById(R.id.txtArquivo);

        swScanner = (Switch) findViewById(R.id.swScanner);
        swTotalizar = (Switch) findViewById(R.id.swTotalizar);
        swRestrito = (Switch) findViewById(R.id.swRestrito);

        // Maps the key to its CfgCampo. Seven of these labels are the same ones offered in
        // spOcultar; "Quantidade" is not in that list.
        if(key.equals("Definição 1"))
            meuCfg = auth.DC.cfgDef1;
        else if(key.equals("Definição 2"))
            meuCfg = auth.DC.cfgDef2;
        else if(key.equals("Usuário"))
            meuCfg = auth.DC.cfgUsuario;
        else if(key.equals("Setor"))
            meuCfg = auth.DC.cfgSetor;
        else if(key.equals("Complemento 1"))
            meuCfg = auth.DC.cfgComp1;
        else if(key.equals("Item"))
            meuCfg = auth.DC.cfgItem;
        else if(key.equals("Complemento 2"))
            meuCfg = auth.DC.cfgComp2;
        else if(key.equals("Quantidade")) {
            meuCfg = auth.DC.cfgQTD;
            // The quantity field hides the totalize switch. INVISIBLE still keeps its space, and
            // salvar still reads and saves its checked state.
            swTotalizar.setVisibility(View.INVISIBLE);
        }else {
            // An unknown key closes the screen, and return stops Iniciar before meuCfg, still
            // null, would be used.
            finish();
            return;
        }

        txtLegenda.setText(meuCfg.getNome());
        txtMin.setText(String.valueOf(meuCfg.getMin()));
        txtMax.setText(String.valueOf(meuCfg.getMax()));
        txtArquivo.setText(String.valueOf(meuCfg.getArquivoLista()));

        swScanner.setChecked(meuCfg.isScan());
        swTotalizar.setChecked(meuCfg.getTotalizar());
        swRestrito.setChecked(meuCfg.isRestrito());

        // The order of these labels defines positions 0 to 4, which the eTipo chains below and in
        // salvar rely on.
        String[] spinner_Tipo = {"Alfanumérico", "Numérico", "Lista", "Lista+Alfanumérico", "Lista+Numérico"};
        spTipo = (Spinner) findViewById(R.id.spTipo);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,spinner_Tipo);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipo.setAdapter(adapter);

        String[] spinner_Formato = {"Zeros à equerda", "Espaços à direita","Sem formatação"};
        spFormato = (Spinner) findViewById(R.id.spFormato);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,spinner_Formato);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFormato.setAdapter(adapter1);

        String[] spinner_Especial = {"Nenhum", "Margem"};
        spEspecial = (Spinner) findViewById(R.id.spEspecial);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinner_Especial);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spEspecial.setAdapter(adapter2);

        // Positions 1 to 7 repeat the field keys in the same order and line up with the eOcultar
        // chains below and in salvar.
        String[] spinner_Ocultar = {"Nenhum", "Definição 1", "Definição 2","Usuário","Setor","Complemento 1","Item","Complemento 2"};
        spOcultar = (Spinner) findViewById(R.id.spOcultar);
        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinner_Ocultar);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOcultar.setAdapter(adapter3);

        // If the stored value matches no branch, the spinner stays on its default first entry,
        // "Nenhum".
        if (meuCfg.getOcultarLista()==CfgCampo.eOcultar.Nenhum)
            spOcultar.setSelection(0);
        else if(meuCfg.getOcultarLista()==CfgCampo.eOcultar.Def1)
            spOcultar.setSelection(1);
        else if(meuCfg.getOcultarLista()==CfgCampo.eOcultar.Def2)
            spOcultar.setSelection(2);
        else if(meuCfg.getOcultarLista()==CfgCampo.eOcultar.Usuario)
            spOcultar.setSelection(3);
        else if(meuCfg.getOcultarLista()==CfgCampo.eOcultar.Setor)
            spOcultar.setSelection(4);
        else if(meuCfg.getOcultarLista()==CfgCampo.eOcultar.Comp1)
            spOcultar.setSelection(5);
        else if(meuCfg.getOcultarLista()==CfgCampo.eOcultar.Item)
            spOcultar.setSelection(6);
        else if(meuCfg.getOcultarLista()==CfgCampo.eOcultar.Comp2)
            spOcultar.setSelection(7);

        // eTipo.Nenhum is shown as Alfanumérico. Pressing OK then stores Alfanumerico, so an
        // untouched Nenhum field becomes Alfanumerico after saving.
        if (meuCfg.getTipo()==CfgCampo.eTipo.Nenhum || meuCfg.getTipo()==CfgCampo.eTipo.Alfanumerico ){
            spTipo.setSelection(0);
        }
        else if (meuCfg.getTipo()==CfgCampo.eTipo.Numerico ){
            spTipo.setSelection(1);
        }
        else if (meuCfg.getTipo()==CfgCampo.eTipo.Lista){
            spTipo.setSelection(2);
        }
        else if (meuCfg.getTipo()==CfgCampo.eTipo.ListaAlfanumerico) {
            spTipo.setSelection(3);
        }
        else if (meuCfg.getTipo()==CfgCampo.eTipo.ListaNumerico) {
            spTipo.setSelection(4);
        }

        // Unlike the other spinners, eFormato.Nenhum sits at position 2 here, not at position 0.
        if (meuCfg.getFormato()==CfgCampo.eFormato.ZeroEsquerda)
            spFormato.setSelection(0);
        else if (meuCfg.getFormato()==CfgCampo.eFormato.EspacoDireita)
            spFormato.setSelection(1);
        else if(meuCfg.getFormato()==CfgCampo.eFormato.Nenhum)
            spFormato.setSelection(2);

        if (meuCfg.getEspecial()==CfgCampo.eEspecial.Nenhum)
            spEspecial.setSelection(0);
        else if (meuCfg.getEspecial()==CfgCampo.eEspecial.Margem )
            spEspecial.setSelection(1);

        Button bOk = (Button) findViewById(R.id.bOK);
        bOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                salvar();
            }
        });

    }

    /**
     * Writes every widget back into meuCfg and saves. The activity stays open afterwards, so OK
     * can be pressed again, each time overwriting the same config.
     */
    public void salvar(){

        // Saving always marks the field as in use, even if nothing was changed.
        meuCfg.setUsar(true);
        meuCfg.setNome(txtLegenda.getText().toString());
        // Text that auth.isNumeric rejects is reset to 0 in both the box and the config, so the
        // screen keeps showing what was stored.
        if(!auth.isNumeric(txtMax.getText().toString())){
            txtMax.setText("0");
            meuCfg.setMax(0);
        } else
            meuCfg.setMax(Integer.parseInt(txtMax.getText().toString()));
        if(!auth.isNumeric(txtMin.getText().toString())){
            txtMin.setText("0");
            meuCfg.setMin(0);
        } else
            meuCfg.setMin(Integer.parseInt(txtMin.getText().toString()));

        // This chain must stay in the same order as spinner_Tipo and the display chain in Iniciar.
        if (spTipo.getSelectedItemPosition()==0)
            meuCfg.setTipo(CfgCampo.eTipo.Alfanumerico);
        else if(spTipo.getSelectedItemPosition()==1)
            meuCfg.setTipo(CfgCampo.eTipo.Numerico);
        else if(spTipo.getSelectedItemPosition()==2)
            meuCfg.setTipo(CfgCampo.eTipo.Lista);
        else if(spTipo.getSelectedItemPosition()==3)
            meuCfg.setTipo(CfgCampo.eTipo.ListaAlfanumerico);
        else if(spTipo.getSelectedItemPosition()==4)
            meuCfg.setTipo(CfgCampo.eTipo.ListaNumerico);

        if (spFormato.getSelectedItemPosition()==0)
            meuCfg.setFormato(CfgCampo.eFormato.ZeroEsquerda);
        else if(spFormato.getSelectedItemPosition()==1)
            meuCfg.setFormato(CfgCampo.eFormato.EspacoDireita);
        else if(spFormato.getSelectedItemPosition()==2)
            meuCfg.setFormato(CfgCampo.eFormato.Nenhum);

        if (spEspecial.getSelectedItemPosition()==0)
            meuCfg.setEspecial(CfgCampo.eEspecial.Nenhum);
        else if (spEspecial.getSelectedItemPosition()==1)
            meuCfg.setEspecial(CfgCampo.eEspecial.Margem);

        if (spOcultar.getSelectedItemPosition()==0)
            meuCfg.setOcultarLista(CfgCampo.eOcultar.Nenhum);
        else if (spOcultar.getSelectedItemPosition()==1)
            meuCfg.setOcultarLista(CfgCampo.eOcultar.Def1);
        else if (spOcultar.getSelectedItemPosition()==2)
            meuCfg.setOcultarLista(CfgCampo.eOcultar.Def2);
        else if (spOcultar.getSelectedItemPosition()==3)
            meuCfg.setOcultarLista(CfgCampo.eOcultar.Usuario);
        else if (spOcultar.getSelectedItemPosition()==4)
            meuCfg.setOcultarLista(CfgCampo.eOcultar.Setor);
        else if (spOcultar.getSelectedItemPosition()==5)
            meuCfg.setOcultarLista(CfgCampo.eOcultar.Comp1);
        else if (spOcultar.getSelectedItemPosition()==6)
            meuCfg.setOcultarLista(CfgCampo.eOcultar.Item);
        else if (spOcultar.getSelectedItemPosition()==7)
            meuCfg.setOcultarLista(CfgCampo.eOcultar.Comp2);


        // Switch states are saved as they are, including swTotalizar when it was hidden for
        // "Quantidade".
        meuCfg.setScan(swScanner.isChecked());
        meuCfg.setRestrito(swRestrito.isChecked());
        meuCfg.setTotalizar(swTotalizar.isChecked());
        meuCfg.setArquivoLista(txtArquivo.getText().toString());

        // salvarCfgs receives only auth.modulo, so this field's changes reach it through the
        // shared meuCfg object rather than as an argument.
        auth.DC.setacontexto(paramCampos.this);
        auth.DC.salvarCfgs(auth.modulo);

        // The caller receives this result only when the activity later finishes.
        setResult(RESULT_OK, null);

        Toast.makeText(getApplicationContext(), "Configurações salvas.", Toast.LENGTH_SHORT).show();

    }

}
