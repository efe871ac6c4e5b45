/*
 * Covers the query screen and the export screen. registros inserts rows directly through DBAdapter
 * from setor|item|qtd strings. consulta opens the query screen from the menu, and filtro, linha
 * and lista drive the filter dialog, the row buttons and the list contents. exporta deletes old
 * Coleta files in the app folder, taps btUsb on a freshly opened export screen and reads the new
 * file whose name is Coleta followed by eight date digits, an underscore and six time digits.
 */
package com.cyrebex.bicdata.datacollect;

import static com.cyrebex.bicdata.datacollect.Tela.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** Query (Consultando) and export to the device folder (Enviar). */
@RunWith(RobolectricTestRunner.class)
public class EnviarTest {
    MainActivity main;
    MyApp auth;

    @Before
    public void inicia() {
        main = Robolectric.setupActivity(MainActivity.class);
        auth = (MyApp) main.getApplication();
        // Gives Robolectric's media player shadow default media info for any source it is asked to
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(som -> new ShadowMediaPlayer.MediaInfo());
    }

    void registros(String... setorItemQtd) {
        DBAdapter db = new DBAdapter(main).open();
        for (String r : setorItemQtd) {
            String[] c = r.split("\\|");
            // The C- and D-prefixed item values come back as comp1 and comp2 on the query rows;
            // for example, item 3 shows Desc 3 C3 D3.
            db.insertContact("", "", "", c[0], "C" + c[1], c[1], "Desc " + c[1], "D" + c[1], Double.parseDouble(c[2]), "", "");
        }
        db.close();
    }

    Consultando consulta() {
        main.findViewById(R.id.b_consulta).performClick();
        return abre(main, Consultando.class);
    }

    String lista(Consultando tela) {
        ListView l = tela.findViewById(R.id.lstColeta);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            regColeta r = (regColeta) l.getAdapter().getItem(i);
            s.append(r.getID()).append(' ').append(r.getCodigo()).append(' ').append(r.getQtd()).append(';');
        }
        // The total label follows a space, so an empty list reads " Total: null  -  0 Itens".
        return s + " " + ((TextView) tela.findViewById(R.id.t_total)).getText();
    }

    /**
     * campo and total are spinner positions. In these tests, filter position 2 matches setor and
     * total position 2 groups by setor.
     */
    void filtro(Consultando tela, int campo, String valor, int total) {
        tela.findViewById(R.id.bFiltro).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spFiltro)).setSelection(campo);
        ((EditText) d.findViewById(R.id.totFiltro)).setText(valor);
        ((Spinner) d.findViewById(R.id.spTot)).setSelection(total);
        d.findViewById(R.id.btFiltrar).performClick();
    }

    /** Clicks a button of a row of the list as the user taps it. */
    void linha(Consultando tela, int pos, int botao) {
        ListView l = tela.findViewById(R.id.lstColeta);
        l.getAdapter().getView(pos, null, l).findViewById(botao).performClick();
    }

    @Test
    public void listsFiltersGroupsShowsAndDeletesRecords() {
        registros("A|1|2", "B|2|3", "A|3|4");
        Consultando tela = consulta();
        // Newest first: ids 3, 2 and 1, with quantities 4+3+2=9 over 3 items.
        assertEquals("#3 3 4.0;#2 2 3.0;#1 1 2.0; Total: 9  -  3 Itens", lista(tela));
        ListView l = tela.findViewById(R.id.lstColeta);
        android.view.View row = l.getAdapter().getView(0, null, l);
        StringBuilder s = new StringBuilder();
        for (int campo : new int[] {R.id.txtDescricao, R.id.txtComp1, R.id.txtComp2})
            s.append(((TextView) row.findViewById(campo)).getText()).append(' ');
        assertEquals("Desc 3 C3 D3 ", s.toString());
        filtro(tela, 2, "A", 0);
        // The filter on setor A keeps rows 1 and 3, oldest first, for a total of 6.
        assertEquals("#1 1 2.0;#3 3 4.0; Total: 6  -  2 Itens", lista(tela));
        filtro(tela, 0, "", 2);
        // Grouping sums by setor: A gives 2+4=6 and B gives 3. Grouped rows show #id instead of a
        // number, and the item count stays 3.
        assertEquals("#id A 6.0;#id B 3.0; Total: 9  -  3 Itens", lista(tela));

        // Deleting the grouped A row removes both A records, leaving only B.
        linha(tela, 0, R.id.btVoltar);
        responde(Dialog.BUTTON_POSITIVE);
        assertEquals("#id B 3.0; Total: 3  -  1 Itens", lista(tela));

        tela.findViewById(R.id.bFiltro).performClick();
        // btudo clears the filter before the remaining row is opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btudo).performClick();
        linha(tela, 0, R.id.btVer);
        Dialog reg = ShadowDialog.getLatestDialog();
        assertEquals("2", ((TextView) reg.findViewById(R.id.txtItem)).getText().toString());
        assertEquals("item", ((TextView) reg.findViewById(R.id.lblItem)).getText().toString());
        // The record dialog hides the user block.
        assertEquals(android.view.View.GONE, reg.findViewById(R.id.lytUsuario).getVisibility());

        linha(tela, 0, R.id.btVoltar);
        responde(Dialog.BUTTON_POSITIVE);
        // After the last delete the list is empty and the total reads null.
        assertEquals(" Total: null  -  0 Itens", lista(tela));
    }

    @Test
    public void deleteAllAsksFirst() {
        registros("A|1|2", "B|2|3");
        Consultando tela = consulta();
        tela.findViewById(R.id.bOK).performClick();
        responde(Dialog.BUTTON_NEGATIVE);
        assertTrue(lista(tela).endsWith("2 Itens"));
        tela.findViewById(R.id.bOK).performClick();
        responde(Dialog.BUTTON_POSITIVE);
        assertTrue(tela.isFinishing());
        assertTrue(lista(consulta()).endsWith("0 Itens"));
    }

    Enviar enviar() {
        return pelaDemo(main, R.id.b_enviar, Enviar.class);
    }

    /**
     * Returns null when no Coleta file was made, which is how the empty case is checked.
     */
    String exporta() throws Exception {
        File[] antes = arq("").listFiles((d, n) -> n.startsWith("Coleta"));
        for (File f : antes) f.delete();
        enviar().findViewById(R.id.btUsb).performClick();
        File[] feitos = arq("").listFiles((d, n) -> n.matches("Coleta\\d{8}_\\d{6}\\.txt"));
        return feitos.length == 0 ? null : le(feitos[0]);
    }

    @Test
    public void exportsFirstFiveRecordsWithTheModuleFieldsAndDelimiter() throws Exception {
        assertNull(exporta());
        assertEquals("Sem Registros Para Exportar", shadowOf(dialogo()).getMessage().toString());

        registros("A|1|2", "B|2|3", "A|3|4", "C|4|1", "D|5|1", "E|6|1");
        Enviar tela = enviar();
        ((EditText) tela.findViewById(R.id.t_pstloc)).setText(arq("falta").getPath() + "/");
        tela.findViewById(R.id.btUsb).performClick();
        assertFalse(shadowOf(dialogo()).getMessage().toString().startsWith("Arquivo de transfer"));
        assertEquals("A;1;2\r\nB;2;3\r\nA;3;4\r\nC;4;1\r\nD;5;1\r\n", exporta());

        auth.DC.cfgDiversos.setDelimitador("||");
        auth.DC.salvarCfgs(auth.modulo);
        grava(arq("inventario.exp"), "+item+setor+\r\n");
        // inventario.exp with +item+setor+ reorders the columns; the outer + signs add no empty
        // columns, and the delimiter becomes ||.
        assertEquals("1||A\r\n2||B\r\n3||A\r\n4||C\r\n5||D\r\n", exporta());

        auth.DC.cfgDiversos.setTotGrupo(true);
        auth.DC.salvarCfgs(auth.modulo);
        grava(arq("inventario.exp"), "setor+qtd");
        // With totGrupo on and setor+qtd, quantities are summed per setor: A gives 2+4=6.
        assertEquals("A||6\r\nB||3\r\nC||1\r\nD||1\r\n", exporta());
    }
}
