/*
 * Shows a settings screen where each capture field of the current module is switched on or off
 * with a checkbox and, when on, is configured in its own screen opened by a paired button.
 * Settings are loaded from auth.DC for auth.modulo in onCreate, copied into the checkboxes by
 * ajustaCFG, and written back and persisted by salvacfg when OK is pressed. ajustavisual keeps
 * each button enabled only while its checkbox is checked. Every return from a child screen reloads
 * the checkboxes from auth.DC.
 */
package com.cyrebex.bicdata.datacollect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

public class Parametros extends AppCompatActivity {
    /**
     * Application object cast from getApplicationContext; its DC holds the settings edited here,
     * and modulo selects which module's settings are loaded and saved.
     */
    MyApp auth;
    /**
     * Each button pairs with the checkbox of the same suffix below (bdef1 with cdef1, bbdItem with
     * cbdItem, PrinterBT with c_PrinterBT) and is enabled by it; btConsulta has no checkbox.
     */
    Button buser, bdef1,bdef2,bcomp1,bcomp2,bhora,bitem,bqtd,bsetor, bdata, bbdItem,bbdSetor;
    Button PrinterBT;
    Button btConsulta;

    /**
     * c_cam has no button, and its state maps to the camera setting of cfgDiversos rather than to
     * a usar flag.
     */
    CheckBox cuser, cdef1,cdef2,ccomp1,ccomp2,chora,citem,cqtd,csetor, cdata, cbdItem,cbdSetor,c_cam, c_PrinterBT;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametros);
        auth = (MyApp) getApplicationContext();
        // Must run before Iniciar, because ajustaCFG reads the cfg objects of auth.DC to set the
        // checkboxes.
        auth.DC.getConfiguracoes(auth.modulo);
        Iniciar();
    }
    void Iniciar(){
        cdef1=(CheckBox)findViewById(R.id.c_def1);
        cdef2=(CheckBox)findViewById(R.id.c_def2);
        cuser=(CheckBox)findViewById(R.id.c_user);
        csetor=(CheckBox)findViewById(R.id.c_setor);
        ccomp1=(CheckBox)findViewById(R.id.c_comp1);
        citem=(CheckBox)findViewById(R.id.c_item);
        ccomp2=(CheckBox)findViewById(R.id.c_comp2);
        cqtd=(CheckBox)findViewById(R.id.c_qtd);
        cdata=(CheckBox)findViewById(R.id.c_data);
        chora=(CheckBox)findViewById(R.id.c_hora);
        cbdItem=(CheckBox)findViewById(R.id.c_bd);
        cbdSetor=(CheckBox)findViewById(R.id.c_bdsetor);
        c_cam=(CheckBox)findViewById(R.id.c_scan);
        c_PrinterBT=(CheckBox)findViewById(R.id.c_PrinterBT);

        bdef1=(Button)findViewById(R.id.b_def1);
        bdef2=(Button)findViewById(R.id.b_def2);
        buser=(Button)findViewById(R.id.b_user);
        bsetor=(Button)findViewById(R.id.b_setor);
        bcomp1=(Button)findViewById(R.id.b_comp1);
        bitem=(Button)findViewById(R.id.b_item);
        bcomp2=(Button)findViewById(R.id.b_comp2);
        bqtd=(Button)findViewById(R.id.b_qtd);
        bdata=(Button)findViewById(R.id.b_data);
        bhora=(Button)findViewById(R.id.b_hora);
        bbdItem=(Button)findViewById(R.id.b_bd);
        bbdSetor=(Button)findViewById(R.id.b_bdsetor);
        PrinterBT=(Button)findViewById(R.id.b_PrinterBT);
        btConsulta=(Button)findViewById(R.id.btConsulta);

        // Runs only after every view above is found, since both methods call setChecked or
        // setEnabled on those fields.
        ajustaCFG();
        ajustavisual();

        // Shared by every checkbox except c_cam: a click only refreshes which buttons are enabled,
        // and nothing is stored until OK is pressed.
        checkBoxListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajustavisual();
            }
        };

        // Picks the child screen from the pressed button's label. For example, a label starting
        // with "Banco" opens paramTabela, and a label matching none of the tests, such as a plain
        // field name, opens paramCampos.
        btChamaPars = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button bt = (Button)v;
                Intent i;
                if (bt.getText().equals("Data") || bt.getText().equals("Hora") ){
                    i = new Intent(getApplicationContext(), paramDataHora.class);
                }else if (bt.getText().toString().startsWith("Banco")){
                    i = new Intent(getApplicationContext(), paramTabela.class);
                }else if (bt.getText().toString().startsWith("Consulta")){
                    i = new Intent(getApplicationContext(), paramConsulta.class);
                }else if (bt.getText().toString().startsWith("Impressora")){
                    i = new Intent(getApplicationContext(), paramPrinter.class);
                }else{
                    i = new Intent(getApplicationContext(), paramCampos.class);
                }
                // The label travels as the "key" extra so the opened screen knows which field it
                // edits. Every child uses request code 0, so onActivityResult cannot tell them
                // apart.
                i.putExtra("key",bt.getText());
                startActivityForResult(i,0);
            }
        };
        final Button bmais = (Button) findViewById(R.id.b_mais);
        bmais.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                chamamais();
            }});
        final Button bOk = (Button) findViewById(R.id.bOK);
        bOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                salvacfg();
            }});



        cdef1.setOnClickListener(checkBoxListener);
        cdef2.setOnClickListener(checkBoxListener);
        cuser.setOnClickListener(checkBoxListener);
        csetor.setOnClickListener(checkBoxListener);
        ccomp1.setOnClickListener(checkBoxListener);
        citem.setOnClickListener(checkBoxListener);
        ccomp2.setOnClickListener(checkBoxListener);
        cqtd.setOnClickListener(checkBoxListener);
        cdata.setOnClickListener(checkBoxListener);
        chora.setOnClickListener(checkBoxListener);
        cbdItem.setOnClickListener(checkBoxListener);
        cbdSetor.setOnClickListener(checkBoxListener);
        c_PrinterBT.setOnClickListener(checkBoxListener);

        bdef1.setOnClickListener(btChamaPars);
        bdef2.setOnClickListener(btChamaPars);
        buser.setOnClickListener(btChamaPars);
        bsetor.setOnClickListener(btChamaPars);
        bcomp1.setOnClickListener(btChamaPars);
        bitem.setOnClickListener(btChamaPars);
        bcomp2.setOnClickListener(btChamaPars);
        bqtd.setOnClickListener(btChamaPars);
        bdata.setOnClickListener(btChamaPars);
        bhora.setOnClickListener(btChamaPars);
        bbdItem.setOnClickListener(btChamaPars);
        bbdSetor.setOnClickListener(btChamaPars);
        PrinterBT.setOnClickListener(btChamaPars);
        // ajustavisual never touches btConsulta, so it stays enabled whatever the checkboxes say.
        btConsulta.setOnClickListener(btChamaPars);
    }

    View.OnClickListener checkBoxListener;
    View.OnClickListener btChamaPars;

    /**
     * Uses the same request code 0 as the other child screens, so closing paramMais also reloads
     * the checkboxes.
     */
    public void chamamais(){
        Intent intent = new Intent(this, paramMais.class);
        startActivityForResult(intent,0);
    }
    public void ajustaCFG(){

        cdef1.setChecked(auth.DC.cfgDef1.isUsar());
        cdef2.setChecked(auth.DC.cfgDef2.isUsar());
        cuser.setChecked(auth.DC.cfgUsuario.isUsar());
        csetor.setChecked(auth.DC.cfgSetor.isUsar());
        ccomp1.setChecked(auth.DC.cfgComp1.isUsar());
        citem.setChecked(auth.DC.cfgItem.isUsar());
        ccomp2.setChecked(auth.DC.cfgComp2.isUsar());
        cqtd.setChecked(auth.DC.cfgQTD.isUsar());
        cdata.setChecked(auth.DC.cfgData.isUsar());
        chora.setChecked(auth.DC.cfgHora.isUsar());
        c_PrinterBT.setChecked(auth.DC.cfgPrinter.getUsar());
        cbdItem.setChecked(auth.DC.cfgTabelaItem.isUsar());
        cbdSetor.setChecked(auth.DC.cfgTabelaSetor.isUsar());
        // The camera setting is a string: any non-empty value counts as on.
        if (auth.DC.cfgDiversos.getCamera().length() == 0){
            c_cam.setChecked(false);
        }else{
            c_cam.setChecked(true);
        }
        ajustavisual();
    }

    /**
     * Copies every checkbox into its usar flag, then persists all settings of auth.modulo; the
     * activity stays open after the toast.
     */
    public void salvacfg(){
        auth.DC.cfgDef1.setUsar(cdef1.isChecked());
        auth.DC.cfgDef2.setUsar(cdef2.isChecked());
        auth.DC.cfgUsuario.setUsar(cuser.isChecked());
        auth.DC.cfgSetor.setUsar(csetor.isChecked());
        auth.DC.cfgComp1.setUsar(ccomp1.isChecked());
        auth.DC.cfgItem.setUsar(citem.isChecked());
        auth.DC.cfgComp2.setUsar(ccomp2.isChecked());
        auth.DC.cfgQTD.setUsar(cqtd.isChecked());
        auth.DC.cfgData.setUsar(cdata.isChecked());
        auth.DC.cfgHora.setUsar(chora.isChecked());
        auth.DC.cfgPrinter.setUsar(c_PrinterBT.isChecked());
        auth.DC.cfgTabelaItem.setUsar(cbdItem.isChecked());
        auth.DC.cfgTabelaSetor.setUsar(cbdSetor.isChecked());
        // Writes "1" when checked and clears the value otherwise, matching the non-empty test in
        // ajustaCFG.
        if (c_cam.isChecked()){
            auth.DC.cfgDiversos.setCamera("1");
        }else {
            auth.DC.cfgDiversos.setCamera("");
        }
        auth.DC.setacontexto(this);
        auth.DC.salvarCfgs(auth.modulo);
        Toast.makeText(getApplicationContext(),"Configurações salvas!",Toast.LENGTH_LONG).show();
    }

    /**
     * For example, unchecking cqtd disables bqtd at once; c_cam and btConsulta take no part.
     */
    public void ajustavisual(){
        bdef1.setEnabled(cdef1.isChecked());
        bdef2.setEnabled(cdef2.isChecked());
        buser.setEnabled(cuser.isChecked());
        bsetor.setEnabled(csetor.isChecked());
        bcomp1.setEnabled(ccomp1.isChecked());
        bitem.setEnabled(citem.isChecked());
        bcomp2.setEnabled(ccomp2.isChecked());
        bqtd.setEnabled(cqtd.isChecked());
        bdata.setEnabled(cdata.isChecked());
        bhora.setEnabled(chora.isChecked());
        bbdItem.setEnabled(cbdItem.isChecked());
        bbdSetor.setEnabled(cbdSetor.isChecked());
        PrinterBT.setEnabled(c_PrinterBT.isChecked());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ajustaCFG();
    }
}
