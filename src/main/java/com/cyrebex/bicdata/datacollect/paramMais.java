/*
 * Edits the settings object held in auth.DC.cfgDiversos. Iniciar copies its values into spinners,
 * switches and a text field, and salvar writes the widgets back and asks the controller to save
 * them. Duplicate-check fields and export fields are stored as lowercase names joined with '+'.
 * Iniciar splits those strings, and getDuplicidade and getOrdem rebuild them. Each export switch
 * sits either in lytExportar (unused) or in lytSelecionado (chosen), and the order of switches in
 * lytSelecionado is the export order that gets saved. Settings change only when the OK button runs
 * salvar.
 */
package com.cyrebex.bicdata.datacollect;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

public class paramMais extends AppCompatActivity
{
    Spinner spScan;
    Spinner spDuplicidade;
    Spinner spLoop;
    /**
     * One switch for each field that can take part in the duplicate check. Iniciar only turns on
     * those named in the saved list, so the rest keep their layout default.
     */
    Switch swDDef1, swDDef2, swDUsuario, swDSetor, swDComp1, swDComp2, swDItem;
    /**
     * Export-field switches. Checking one moves it into lytSelecionado, and its label, lowercased,
     * becomes the saved field name.
     */
    Switch swEDef1, swEDef2, swEUsuario, swESetor, swEComp1, swEComp2, swEItem, swEQtd, swEData, swEHora;
    Switch limpaTela;
    Switch swTotalizar;
    EditText txtDelimitador;
    LinearLayout lytExportar;
    /**
     * Holds the chosen export switches in the order they will be exported. getOrdem walks its
     * children from first to last.
     */
    LinearLayout lytSelecionado;

    /**
     * Same object as auth.DC.cfgDiversos, so the setters in salvar change the shared settings
     * before salvarCfgs is called.
     */
    CfgOutros meuCfg;

    MyApp auth;

    View.OnClickListener v;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param_mais);
        // Panning instead of resizing keeps a focused field such as txtDelimitador visible when
        // the keyboard opens, without reflowing the switch layouts.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        auth = (MyApp)getApplicationContext();
        meuCfg = auth.DC.cfgDiversos;

        Iniciar();
    }

    void Iniciar()
    {
        lytExportar = (LinearLayout)findViewById(R.id.layoutExportar);
        lytSelecionado = (LinearLayout)findViewById(R.id.layoutSelecionado);

        spDuplicidade = (Spinner)  findViewById(R.id.spDuplicidade);
        String[] aray1 = { "Aceitar", "Negar", "Perguntar" };
        ArrayAdapter<String> dataAdapter1;
        dataAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aray1);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDuplicidade.setAdapter(dataAdapter1);

        // Spinner positions follow the order of aray1: Aceitar is 0, Negar 1 and Perguntar 2.
        // salvar uses the same mapping when it reads the selection back.
        if(meuCfg.getDuplicidade() == CfgOutros.eDuplicidade.Aceitar)
            spDuplicidade.setSelection(0);
        else if(meuCfg.getDuplicidade() == CfgOutros.eDuplicidade.Negar)
            spDuplicidade.setSelection(1);
        else if(meuCfg.getDuplicidade() == CfgOutros.eDuplicidade.Perguntar)
            spDuplicidade.setSelection(2);

        spScan = (Spinner) findViewById(R.id.spScan);
        String[] aray3 = { "App", "Fisico", "Nenhum" };  // (App, Fisico ou Nenhum)
        ArrayAdapter<String> dataAdapter3;
        dataAdapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aray3);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spScan.setAdapter(dataAdapter3);
        if(meuCfg.getBotaoScan() == CfgOutros.eBotaoScan.App)
            spScan.setSelection(0);
        else if(meuCfg.getBotaoScan() == CfgOutros.eBotaoScan.Fisico)
            spScan.setSelection(1);
        else if(meuCfg.getBotaoScan() == CfgOutros.eBotaoScan.Nenhum)
            spScan.setSelection(2);

        spLoop = (Spinner) findViewById(R.id.spLoop);
        String[] aray2 = { "Usuário", "Setor", "Complemento 1", "Item", "Complemento 2", "Quantidade" };
        ArrayAdapter<String> dataAdapter2;
        dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aray2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLoop.setAdapter(dataAdapter2);
        // The saved loop value is the lowercased label written by salvar, so "Complemento 1" is
        // stored as "complemento 1". Shorter forms such as "comp1", "qtd" and "usuario" are
        // accepted too. A value that matches none leaves the spinner on its first entry.
        if(meuCfg.getLoop().equals("usuário") || meuCfg.getLoop().equals("usuario"))
            spLoop.setSelection(0);
        else if(meuCfg.getLoop().equals("setor"))
            spLoop.setSelection(1);
        else if(meuCfg.getLoop().equals("complemento 1") || meuCfg.getLoop().equals("comp1"))
            spLoop.setSelection(2);
        else if(meuCfg.getLoop().equals("item"))
            spLoop.setSelection(3);
        else if(meuCfg.getLoop().equals("complemento 2") || meuCfg.getLoop().equals("comp2"))
            spLoop.setSelection(4);
        else if(meuCfg.getLoop().equals("quantidade") || meuCfg.getLoop().equals("qtd"))
            spLoop.setSelection(5);

        swDDef1 = (Switch)  findViewById(R.id.swDDef1);
        swDDef2 = (Switch)  findViewById(R.id.swDDef2);
        swDUsuario = (Switch)  findViewById(R.id.swDUsuario);
        swDSetor = (Switch)  findViewById(R.id.swDSetor);
        swDComp1 = (Switch)  findViewById(R.id.swDComp1);
        swDItem = (Switch)  findViewById(R.id.swDItem);
        swDComp2 = (Switch)  findViewById(R.id.swDComp2);
        limpaTela = (Switch)  findViewById(R.id.limpaTela);

        // The string is split on a literal '+', so "definição 1+setor" turns on swDDef1 and
        // swDSetor. An empty string yields one empty entry that matches nothing, which leaves
        // every switch as it was.
        String[] cpsDup = meuCfg.getCamposDuplicidade().split("\\+");
        for (String s : cpsDup)  // mostrando as duplicidades
        {
            if(s.equals("definição 1"))
                swDDef1.setChecked(true);
            else if(s.equals("definição 2"))
                swDDef2.setChecked(true);
            else if(s.equals("usuário"))
                swDUsuario.setChecked(true);
            else if(s.equals("setor"))
                swDSetor.setChecked(true);
            else if(s.equals("complemento 1"))
                swDComp1.setChecked(true);
            else if(s.equals("item"))
                swDItem.setChecked(true);
            else if(s.equals("complemento 2"))
                swDComp2.setChecked(true);
        }

        limpaTela.setChecked(meuCfg.getLimpaTela());

        swEDef1 = (Switch)  findViewById(R.id.swEDef1);
        swEDef2 = (Switch)  findViewById(R.id.swEDef2);
        swEUsuario = (Switch)  findViewById(R.id.swEUsuario);
        swESetor = (Switch)  findViewById(R.id.swESetor);
        swEComp1 = (Switch)  findViewById(R.id.swEComp1);
        swEItem = (Switch)  findViewById(R.id.swEItem);
        swEComp2 = (Switch)  findViewById(R.id.swEComp2);
        swEQtd = (Switch)  findViewById(R.id.swEQtd);
        swEData = (Switch)  findViewById(R.id.swEData);
        swEHora = (Switch)  findViewById(R.id.swEHora);

        // mostrando a exportação

        String[] cpsExp = meuCfg.getCamposExportar().split("\\+");
        // Each known name is moved into lytSelecionado in the order it appears, which rebuilds the
        // saved export order. Unknown names are ignored.
        for (String s : cpsExp) //  (definição 1, definição 2, usuário, setor, item, complemento 1, complemento 2, quantidade, data, hora)
        {
            if(s.equals("definição 1"))
                addOrdem(swEDef1);
            else if(s.equals("definição 2"))
                addOrdem(swEDef2);
            else if(s.equals("usuário"))
                addOrdem(swEUsuario);
            else if(s.equals("setor"))
                addOrdem(swESetor);
            else if(s.equals("complemento 1"))
                addOrdem(swEComp1);
            else if(s.equals("item"))
                addOrdem(swEItem);
            else if(s.equals("complemento 2"))
                addOrdem(swEComp2);
            else if(s.equals("quantidade"))
                addOrdem(swEQtd);
            else if(s.equals("data"))
                addOrdem(swEData);
            else if(s.equals("hora"))
                addOrdem(swEHora);
        }


        // Listeners are attached only after the saved fields are placed. Otherwise the
        // setChecked(true) in addOrdem would also call mudaSelecao and add a switch already inside
        // lytSelecionado a second time, which Android rejects because a view can have only one
        // parent.
        CompoundButton.OnCheckedChangeListener multiListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                mudaSelecao(buttonView);
            }
        };

        swEDef1.setOnCheckedChangeListener(multiListener);
        swEDef2.setOnCheckedChangeListener(multiListener);
        swEUsuario.setOnCheckedChangeListener(multiListener);
        swESetor.setOnCheckedChangeListener(multiListener);
        swEComp1.setOnCheckedChangeListener(multiListener);
        swEItem.setOnCheckedChangeListener(multiListener);
        swEComp2.setOnCheckedChangeListener(multiListener);

        swEQtd.setOnCheckedChangeListener(multiListener);
        swEData.setOnCheckedChangeListener(multiListener);
        swEHora.setOnCheckedChangeListener(multiListener);

        swTotalizar = (Switch)  findViewById(R.id.swTotalizar);
        swTotalizar.setChecked(meuCfg.isTotGrupo());

        txtDelimitador = (EditText) findViewById(R.id.txtDelimitador);
        txtDelimitador.setText(meuCfg.getDelimitador());

        Button bOK = (Button) findViewById(R.id.bOK);
        bOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View argO)
            {
                salvar();
            }
        });

    }

    /**
     * Unchecking moves the switch to the end of lytExportar, and checking moves it to the end of
     * lytSelecionado. The order in which the user turns fields on therefore becomes their export
     * order: turning on Data and then Item exports "...+data+item".
     */
    void mudaSelecao(View s)
    {
        if(!((Switch)s).isChecked())
        {
            lytSelecionado.removeView(s);
            lytExportar.addView(s);
        }
        else
        {
            lytExportar.removeView(s);
            lytSelecionado.addView(s);
        }
    }

    /**
     * Moves the switch first and then checks it. No listener is attached yet while Iniciar runs,
     * so this call never reaches mudaSelecao.
     */
    void addOrdem(Switch s)
    {
        lytExportar.removeView(s);
        lytSelecionado.addView(s);
        s.setChecked(true);
    }


    /**
     * Reads every widget back into meuCfg and then saves. The activity stays open and only records
     * RESULT_OK for its caller.
     */
    public void salvar()
    {
        meuCfg.setDelimitador(txtDelimitador.getText().toString());
        meuCfg.setTotGrupo(swTotalizar.isChecked());

        // For an ArrayAdapter the item id equals the position, so 0, 1 and 2 map back to the enum
        // values in the same order Iniciar used to select them.
        if(spScan.getSelectedItemId() == 0)
            meuCfg.setBotaoScan(CfgOutros.eBotaoScan.App);
        else if(spScan.getSelectedItemId() == 1)
            meuCfg.setBotaoScan(CfgOutros.eBotaoScan.Fisico);
        else if(spScan.getSelectedItemId() == 2)
            meuCfg.setBotaoScan(CfgOutros.eBotaoScan.Nenhum);

        if(spDuplicidade.getSelectedItemId() == 0)
            meuCfg.setDuplicidade(CfgOutros.eDuplicidade.Aceitar);
        else if(spDuplicidade.getSelectedItemId() == 1)
            meuCfg.setDuplicidade(CfgOutros.eDuplicidade.Negar);
        else if(spDuplicidade.getSelectedItemId() == 2)
            meuCfg.setDuplicidade(CfgOutros.eDuplicidade.Perguntar);

        // Stores the lowercased label, so "Quantidade" becomes "quantidade", one of the forms
        // Iniciar matches on the next load.
        meuCfg.setLoop((spLoop.getSelectedItem().toString()).toLowerCase());

        meuCfg.setLimpaTela(limpaTela.isChecked());

        meuCfg.setCamposDuplicidade(getDuplicidade());

        meuCfg.setCamposExportar(getOrdem());

        auth.DC.setacontexto(this);
        auth.DC.salvarCfgs(auth.modulo);

        this.setResult(RESULT_OK);

        Toast.makeText(getApplicationContext(), "Configurações salvas.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Appends a name plus '+' for each checked switch in a fixed order, then drops the final '+'.
     * With swDDef1 and swDSetor on, "definição 1+setor+" becomes "definição 1+setor"; with none
     * on, the result is empty.
     */
    String getDuplicidade()
    {
        String du = "";

        if(swDDef1.isChecked())
            du += "definição 1+";

        if(swDDef2.isChecked())
            du += "definição 2+";

        if(swDUsuario.isChecked())
            du += "usuário+";

        if(swDSetor.isChecked())
            du += "setor+";

        if(swDComp1.isChecked())
            du += "complemento 1+";

        if(swDItem.isChecked())
            du += "item+";

        if(swDComp2.isChecked())
            du += "complemento 2+";

        if(du.length() > 1)
            du = du.substring(0, du.length() - 1); // removendo o ultimo '+'

        return du;
    }

    /**
     * Builds the export list from the lowercased labels of the switches in lytSelecionado, in
     * child order. Those labels must therefore match the names Iniciar compares against when it
     * loads the list.
     */
    String getOrdem()
    {
        String or = "";

        View v;
        int c=lytSelecionado.getChildCount();

        for(int i=0;i<=c;i++)
        {
            v=lytSelecionado.getChildAt(i);
            if(v instanceof Switch)
            {
                or += ((Switch)v).getText().toString().toLowerCase()+ "+";
            }
        }

        if(or.length() > 1)
            or = or.substring(0, or.length() - 1); // removendo o ultimo '+'

        return or;
    }



}
