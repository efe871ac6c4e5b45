/*
 * Robolectric tests that drive the settings screen and each field editor it opens, then check the
 * text those screens save to the module file "inventario.dat" under external storage. Every test
 * starts from a fresh settings screen that abreComoAdmin opens as administrator. The editor helper
 * clicks a button on that screen and follows the intent it started. Assertions match
 * CRLF-separated sections such as "[Item]" made of key=value lines, so the order of keys within a
 * section is part of what is checked.
 */
package com.cyrebex.bicdata.datacollect;

import static com.cyrebex.bicdata.datacollect.Tela.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ParametrosTest {
    /**
     * Settings screen opened before each test; editor clicks its buttons and reads the intents it
     * starts.
     */
    Parametros par;

    @Before
    public void abreComoAdmin() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((MyApp) main.getApplication()).autentica(true);
        main.veradmin();
        main.findViewById(R.id.b_conf).performClick();
        par = abre(main, Parametros.class);
    }

    <T extends android.app.Activity> T editor(int botao, Class<T> classe) {
        par.findViewById(botao).performClick();
        return abre(par, classe);
    }

    @Test
    public void checkBoxesShowAndSaveFlagsAndButtonsOpenTheirEditors() throws Exception {
        CheckBox def1 = par.findViewById(R.id.c_def1);
        // Defaults: Def1 is off, Item is on, and the Def1 editor button stays disabled until its
        // checkbox is ticked.
        assertFalse(def1.isChecked());
        assertTrue(((CheckBox) par.findViewById(R.id.c_item)).isChecked());
        assertFalse(par.findViewById(R.id.b_def1).isEnabled());
        def1.performClick();
        assertTrue(par.findViewById(R.id.b_def1).isEnabled());
        par.findViewById(R.id.c_scan).performClick();
        // On save, ticking Def1 appears as "Usar=S" in its section and toggling c_scan appears as
        // "Camera=1".
        par.findViewById(R.id.bOK).performClick();
        String dat = le(arq("inventario.dat"));
        assertTrue(dat.contains("[Def1]\r\nUsar=S\r\n"));
        assertTrue(dat.contains("Camera=1\r\n"));

        // Ticks the data, table and printer checkboxes so their editor buttons are enabled; b_def1
        // was enabled by the click above.
        for (int c : new int[]{R.id.c_data, R.id.c_bd, R.id.c_PrinterBT}) par.findViewById(c).performClick();
        // Pairs each editor button id with the activity class it must start.
        Object[][] destinos = {
                {R.id.b_def1, paramCampos.class}, {R.id.b_data, paramDataHora.class},
                {R.id.b_bd, paramTabela.class}, {R.id.btConsulta, paramConsulta.class},
                {R.id.b_PrinterBT, paramPrinter.class}, {R.id.b_mais, paramMais.class}};
        for (Object[] d : destinos) {
            Button b = par.findViewById((Integer) d[0]);
            b.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            Intent i = shadowOf(par).getNextStartedActivity();
            assertEquals(((Class<?>) d[1]).getName(), i.getComponent().getClassName());
            // Every editor except paramMais must receive the button's label as the "key" extra.
            if (d[1] != paramMais.class) assertEquals(b.getText().toString(), i.getExtras().getString("key"));
        }
    }

    @Test
    public void paramCamposSavesFieldSettingsAndNonNumbersAsZero() throws Exception {
        // The Item field editor opens with a default maximum of 13.
        paramCampos tela = editor(R.id.b_item, paramCampos.class);
        assertEquals("13", ((EditText) tela.findViewById(R.id.txtMax)).getText().toString());
        ((EditText) tela.findViewById(R.id.txtLegenda)).setText("Código");
        ((EditText) tela.findViewById(R.id.txtMin)).setText("abc");
        ((EditText) tela.findViewById(R.id.txtMax)).setText("20");
        ((EditText) tela.findViewById(R.id.txtArquivo)).setText("itens.txt");
        ((Spinner) tela.findViewById(R.id.spTipo)).setSelection(4);
        ((Spinner) tela.findViewById(R.id.spFormato)).setSelection(1);
        ((Spinner) tela.findViewById(R.id.spEspecial)).setSelection(1);
        ((Spinner) tela.findViewById(R.id.spOcultar)).setSelection(4);
        ((Switch) tela.findViewById(R.id.swScanner)).setChecked(false);
        ((Switch) tela.findViewById(R.id.swTotalizar)).setChecked(true);
        ((Switch) tela.findViewById(R.id.swRestrito)).setChecked(true);
        tela.findViewById(R.id.bOK).performClick();
        // Non-numeric input "abc" is replaced by "0", both in the field and as Min=0 in the file.
        assertEquals("0", ((EditText) tela.findViewById(R.id.txtMin)).getText().toString());
        // Spinner positions are stored as words; for example, spTipo position 4 is saved as
        // Tipo=L9 and spOcultar position 4 as OcultarLista=Setor.
        assertTrue(le(arq("inventario.dat")).contains("[Item]\r\nUsar=S\r\nNome=Código\r\nTipo=L9\r\nMin=0\r\nMax=20\r\n"
                + "Scan=N\r\nRestrito=S\r\nFormato=E\r\nArqLista=itens.txt\r\nOcultarLista=Setor\r\nEspecial=Margem\r\nTotalizar=true\r\n"));
    }

    @Test
    public void paramDataHoraPreviewsAndSavesThePattern() throws Exception {
        // c_data must be ticked first, because b_data is disabled until then.
        par.findViewById(R.id.c_data).performClick();
        paramDataHora tela = editor(R.id.b_data, paramDataHora.class);
        EditText formato = tela.findViewById(R.id.txtFormato);
        Button exemplo = tela.findViewById(R.id.btExemplo);
        // An unterminated quote is not a valid SimpleDateFormat pattern, so the preview button
        // shows an error message instead of a date.
        formato.setText("'x");
        exemplo.performClick();
        assertEquals("Formato inválido.", exemplo.getText().toString());
        formato.setText("yyyy");
        exemplo.performClick();
        // The expected preview is the current date formatted with the same pattern.
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), exemplo.getText().toString());
        tela.findViewById(R.id.bOK).performClick();
        assertTrue(le(arq("inventario.dat")).contains("[Data]\r\nUsar=S\r\nFormato=yyyy\r\n"));
    }

    @Test
    public void paramTabelaTestsTheFileAndSavesTheTable() throws Exception {
        par.findViewById(R.id.c_bdsetor).performClick();
        paramTabela setores = editor(R.id.b_bdsetor, paramTabela.class);
        // The Setor table editor hides lyt1, while the Item table editor below shows it.
        assertEquals(View.GONE, setores.findViewById(R.id.lyt1).getVisibility());

        par.findViewById(R.id.c_bd).performClick();
        paramTabela tela = editor(R.id.b_bd, paramTabela.class);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.lyt1).getVisibility());
        EditText nome = tela.findViewById(R.id.txtNome);
        ((EditText) tela.findViewById(R.id.txtTamReg)).setText("10");
        ((EditText) tela.findViewById(R.id.txtTam)).setText("4");
        // b_Testa checks the file in turn for an empty name, a missing file and line lengths,
        // reporting each problem in a toast.
        View testa = tela.findViewById(R.id.b_Testa);
        nome.setText("");
        testa.performClick();
        assertEquals("Informe o nome do arquivo!", ShadowToast.getTextOfLatestToast());
        nome.setText("produto.txt");
        testa.performClick();
        assertEquals("Arquivo: produto.txt Não encontrado!", ShadowToast.getTextOfLatestToast());
        grava(arq("produto.txt"), "0001Porca \r\n0002Mola\r\n");
        testa.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Linha: 2 com tamanho inválido: 8  Esperado: 10"));
        grava(arq("produto.txt"), "0001Porca \r\n0002Mola  \r\n");
        testa.performClick();
        assertEquals("Arquivo Testado com Sucesso!", ShadowToast.getTextOfLatestToast());
        ((Spinner) tela.findViewById(R.id.spInexistente)).setSelection(1);
        tela.findViewById(R.id.bOK).performClick();
        assertTrue(le(arq("inventario.dat")).contains("[Tabela Item]\r\nUsar=S\r\nNome=produto.txt\r\nReg=10\r\nChaveTam=4\r\n"));
        // The Inexistente line ends the Item table section and is followed directly by the
        // "[Tabela Setor]" header.
        assertTrue(le(arq("inventario.dat")).contains("Inexistente=Negar\r\n[Tabela Setor]"));
    }

    @Test
    public void paramConsultaSavesAndShowsTheGrouping() throws Exception {
        paramConsulta tela = editor(R.id.btConsulta, paramConsulta.class);
        ((Spinner) tela.findViewById(R.id.spAgrupamento)).setSelection(4);
        tela.findViewById(R.id.bOK).performClick();
        // Agrupamento position 4 is saved as "Setor".
        assertTrue(le(arq("inventario.dat")).contains("[Consulta]\r\nUsar=S\r\nAgrupamento=Setor\r\n"));
        // The editor is reopened to check that the saved grouping is loaded back into the spinner.
        tela = editor(R.id.btConsulta, paramConsulta.class);
        assertEquals(4, ((Spinner) tela.findViewById(R.id.spAgrupamento)).getSelectedItemPosition());
    }

    @Test
    public void paramMaisSavesExportFieldsInTheOrderTheyAreTurnedOn() throws Exception {
        // The Setor switch is turned off and then on again, and Data is turned on after it; the
        // export list expected below ends with setor then data.
        paramMais tela = editor(R.id.b_mais, paramMais.class);
        ((Switch) tela.findViewById(R.id.swESetor)).setChecked(false);
        ((Switch) tela.findViewById(R.id.swESetor)).setChecked(true);
        ((Switch) tela.findViewById(R.id.swEData)).setChecked(true);
        ((Switch) tela.findViewById(R.id.swDItem)).setChecked(true);
        ((Switch) tela.findViewById(R.id.swDSetor)).setChecked(true);
        ((Spinner) tela.findViewById(R.id.spDuplicidade)).setSelection(2);
        ((EditText) tela.findViewById(R.id.txtDelimitador)).setText("|");
        ((Switch) tela.findViewById(R.id.limpaTela)).setChecked(true);
        tela.findViewById(R.id.bOK).performClick();
        String dat = le(arq("inventario.dat"));
        // Duplicidade position 2 is saved as "Perguntar".
        assertTrue(dat.contains("Duplicidade=Perguntar\r\nCamposDuplicidade=setor+item\r\n"));
        assertTrue(dat.contains("CamposExportar=item+quantidade+setor+data\r\nDelimitador=|\r\n"));
        // limpaTela is checked by loading the "inventario" configuration through DCConfigs, not by
        // matching the raw text.
        DCConfigs lido = new DCConfigs();
        lido.getConfiguracoes("inventario");
        assertTrue(lido.cfgDiversos.getLimpaTela());

        tela = editor(R.id.b_mais, paramMais.class);
        LinearLayout ordem = tela.findViewById(R.id.layoutSelecionado);
        StringBuilder lidos = new StringBuilder();
        // Collects the labels of the selected export fields in display order, for example
        // "Item,Quantidade,Setor,Data,".
        for (int i = 0; i < ordem.getChildCount(); i++) lidos.append(((TextView) ordem.getChildAt(i)).getText()).append(",");
        assertEquals("Item,Quantidade,Setor,Data,", lidos.toString());
    }
}
