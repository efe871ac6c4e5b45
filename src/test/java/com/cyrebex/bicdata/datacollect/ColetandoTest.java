/*
 * Drives the collect screen (coletando) end to end under Robolectric. Each test starts
 * MainActivity, changes settings on the application's DC object, opens the screen past the demo
 * notice, types into the setor, item and qtd fields, and then reads the coleta table back through
 * DBAdapter. The helpers abreColeta, coleta, proximo, registros, mensagem and texto are shared by
 * all tests. Settings must be changed before abreColeta, because it saves the current module's
 * configuration just before the screen opens. Expected strings are the screen's own Portuguese
 * messages.
 */
package com.cyrebex.bicdata.datacollect;

import static com.cyrebex.bicdata.datacollect.Tela.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ColetandoTest {
    /**
     * Set up fresh for each test by inicia. Every abreColeta call reassigns tela and the three
     * fields, so after a reopen they refer to the new screen.
     */
    MainActivity main;
    MyApp auth;
    coletando tela;
    EditText setor, item, qtd;

    /**
     * Robolectric builds a new MainActivity for every test, and its application, cast to MyApp,
     * holds the DC settings the tests edit.
     */
    @Before
    public void inicia() {
        main = Robolectric.setupActivity(MainActivity.class);
        auth = (MyApp) main.getApplication();
    }

    /** Opens the collect screen from the menu, past the demo notice. */
    void abreColeta() {
        // Saves whatever a test changed on auth.DC for the current module, so the screen opened
        // next sees those changes.
        auth.DC.salvarCfgs(auth.modulo);
        // pelaDemo is given the main screen, the menu button id and the expected class, and
        // returns the collect screen it opened.
        tela = pelaDemo(main, R.id.b_coleta, coletando.class);
        setor = tela.findViewById(R.id.txtSetor);
        item = tela.findViewById(R.id.txtItem);
        qtd = tela.findViewById(R.id.txtQtd);
    }

    /**
     * Types one full record. Later records of a test use proximo alone, because setor keeps its
     * value after a save.
     */
    void coleta(String s, String i, String q) {
        digita(setor, s);
        proximo(i, q);
    }

    /** After a save the screen keeps its values and returns to the item (the loop field). */
    void proximo(String i, String q) {
        digita(item, i);
        // A null q leaves qtd untouched, for the automatic-quantity case where that field is
        // disabled.
        if (q != null) digita(qtd, q);
    }

    /**
     * Lists the coleta table in insert order as setor|item|qtd; entries. qtd is read as a double,
     * so 5 prints as 5.0, giving for example 0012|0000000000789|5.0;. An empty table gives "",
     * which the tests use to show that nothing was saved.
     */
    String registros() {
        DBAdapter db = new DBAdapter(main).open();
        Cursor c = db.dados("select setor, item, qtd from coleta order by _id");
        StringBuilder r = new StringBuilder();
        // Reads the row at the current position before advancing. getCount bounds the loop, so an
        // empty cursor appends nothing.
        for (int i = 0; i < c.getCount(); i++, c.moveToNext())
            r.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getDouble(2)).append(';');
        db.close();
        return r.toString();
    }

    /**
     * Message of the last dialog, read through its Robolectric shadow; used for refusals,
     * questions and the demo limit.
     */
    String mensagem() {
        return shadowOf(dialogo()).getMessage().toString();
    }

    String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void collectsPaddedRecordShowsLastAndDeletesIt() {
        abreColeta();
        assertTrue(setor.isFocused());
        digita(setor, "12");
        assertEquals("0012", setor.getText().toString());
        assertTrue(item.isFocused());
        proximo("789", "5");
        assertEquals("0012|0000000000789|5.0;", registros());
        assertEquals("0000000000789", texto(R.id.ult_col_cod));
        assertEquals("Total: 5", texto(R.id.t_totalCol));

        // Deleting the last record asks first; the positive answer empties the table.
        tela.findViewById(R.id.b_excUlt).performClick();
        responde(Dialog.BUTTON_POSITIVE);
        assertEquals("", registros());

        // btUlt is checked by the next activity the collect screen started, which must be the
        // query screen.
        tela.findViewById(R.id.btUlt).performClick();
        assertEquals(Consultando.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    /** The Def1 dialog's value field, after its label. */
    EditText valorDef1() {
        // The dialog view is read as a group whose first child is the label and whose second is
        // the value field. The label check makes sure the Def1 prompt, not some other dialog, is
        // being read.
        ViewGroup campos = (ViewGroup) shadowOf(dialogo()).getView();
        assertEquals("Operador:", ((TextView) campos.getChildAt(0)).getText().toString());
        return (EditText) campos.getChildAt(1);
    }

    @Test
    public void def1IsAskedBeforeCollectingCheckedAndSaved() {
        CfgCampo def1 = auth.DC.cfgDef1;
        // Def1 is switched on with the name Operador: and a length of 2 to 30, then saved so the
        // main screen asks for it when collect is chosen.
        def1.setUsar(true); def1.setNome("Operador:"); def1.setMin(2); def1.setMax(30);
        auth.DC.salvarCfgs(auth.modulo);
        main.findViewById(R.id.b_coleta).performClick();
        // The first positive answer passes the demo notice; the dialog after it is the Def1
        // prompt.
        responde(Dialog.BUTTON_POSITIVE);
        // A single letter is under the minimum of 2, so a toast names the field and the limit and
        // the prompt stays open.
        valorDef1().setText("J");
        responde(Dialog.BUTTON_POSITIVE);
        assertEquals("Campo Operador\r\nTamanho mínimo: 2.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogo().isShowing());
        valorDef1().setText("Joana");
        responde(Dialog.BUTTON_POSITIVE);
        // Once the prompt accepts Joana, the collect screen opens.
        tela = abre(main, coletando.class);
        digita(tela.findViewById(R.id.txtSetor), "1");
        digita(tela.findViewById(R.id.txtItem), "2");
        digita(tela.findViewById(R.id.txtQtd), "3");
        DBAdapter db = new DBAdapter(main).open();
        // The record just saved carries Joana as def1, and def2, which was never set up, is null.
        Cursor c = db.dados("select def1, def2 from coleta");
        assertEquals("Joana", c.getString(0));
        assertNull(c.getString(1));
        db.close();
    }

    @Test
    public void autoQuantityIsOneAndKeptForTheNextSession() {
        abreColeta();
        tela.findViewById(R.id.btAuto).performClick();
        assertEquals("A", texto(R.id.btAuto));
        auth.DC.cfgDiversos.setLoop("qtd");
        abreColeta();
        assertEquals("A", texto(R.id.btAuto));
        assertFalse(qtd.isEnabled());
        coleta("1", "2", null);
        assertEquals("0001|0000000000002|1.0;", registros());
    }

    @Test
    public void valuesOutsideMinAndMaxAreRefused() {
        abreColeta();
        digita(setor, "");
        assertEquals("Campo Setor\r\nTamanho mínimo: 1.", mensagem());
        digita(setor, "1");
        digita(item, "12345678901234");
        assertEquals("Campo item\r\nTamanho máximo: 13.", mensagem());
        digita(qtd, "5");
        assertEquals("", registros());
    }

    @Test
    public void quantityCorrectedAfterARefusalIsSaved() {
        abreColeta();
        coleta("12", "789", "123456");
        assertEquals("Campo qtd\r\nTamanho máximo: 5.", mensagem());
        digita(qtd, "7");
        proximo("790", "8");
        assertEquals("0012|0000000000789|7.0;0012|0000000000790|8.0;", registros());
    }

    @Test
    public void demoAsksToDeleteAllAfterFiveRecords() {
        abreColeta();
        coleta("1", "1", "1");
        for (int i = 2; i <= 5; i++) proximo("" + i, "1");
        // split drops the empty piece after the final ;, so five entries give length 5.
        assertEquals(5, registros().split(";").length);
        proximo("6", "1");
        assertTrue(mensagem().startsWith("Na Versão Demo é permitida a coleta de 5 Registros"));
        responde(Dialog.BUTTON_NEGATIVE);
        assertEquals(5, registros().split(";").length);
    }

    /**
     * Writes fixed-width item and setor tables and configures both; it is called again within a
     * test to reset them with another missing-key rule.
     */
    void tabelas(CfgTabela.eInexistente inexistente) throws Exception {
        CfgTabela t = auth.DC.cfgTabelaItem;
        t.setUsar(true); t.setNome("produto.txt"); t.setTamReg(30); t.setChaveTam(13);
        t.setExtra1(true); t.setIniExtra1(23); t.setTamExtra1(5);
        t.setExtra2(true); t.setIniExtra2(28); t.setTamExtra2(2);
        t.setInexistente(inexistente);
        // A 30-character item record is the 13-digit key, the 10-character description Parafuso
        // with two spaces (positions 13 to 22), extra1 10.00 at 23 and extra2 5% at 28. A setor
        // record is a 4-digit key followed by 6 characters, for example 0012Loja B.
        grava(arq("produto.txt"), "0000000000001Parafuso  10.005%\r\n0000000000789Porca     02.5010\r\n");
        CfgTabela s = auth.DC.cfgTabelaSetor;
        s.setUsar(true); s.setNome("setor.txt"); s.setTamReg(10); s.setChaveTam(4); s.setInexistente(inexistente);
        grava(arq("setor.txt"), "0001Loja A\r\n0012Loja B\r\n");
    }

    @Test
    public void tableLookupShowsDescriptionAndExtrasAndChecksMargin() throws Exception {
        tabelas(CfgTabela.eInexistente.Negar);
        auth.DC.cfgQTD.setEspecial(CfgCampo.eEspecial.Margem);
        abreColeta();
        coleta("12", "1", null);
        assertEquals("Loja B", texto(R.id.lblDescSetor).trim());
        assertEquals("Parafuso  ", texto(R.id.lblDesc));
        assertEquals("10.00", texto(R.id.lblExtra1));
        assertEquals("5%", texto(R.id.lblExtra2));
        digita(qtd, "12");
        assertTrue(mensagem().startsWith("Valor do item está fora da taxa de desvio!"));
        // Answering no to the deviation question saves nothing.
        responde(Dialog.BUTTON_NEGATIVE);
        assertEquals("", registros());
        digita(qtd, "10.2");
        assertEquals("0012|0000000000001|10.2;", registros());
    }

    @Test
    public void missingKeyFollowsInexistenteRule() throws Exception {
        tabelas(CfgTabela.eInexistente.Negar);
        abreColeta();
        digita(setor, "1");
        digita(item, "2");
        assertEquals("Registro não encontrado!", ShadowToast.getTextOfLatestToast());
        assertTrue(item.isFocused());
        digita(qtd, "1");
        assertEquals("", registros());

        tabelas(CfgTabela.eInexistente.Perguntar);
        abreColeta();
        digita(setor, "1");
        digita(item, "2");
        assertEquals("Registro não encontrado. Deseja continuar?", mensagem());
        responde(Dialog.BUTTON_POSITIVE);
        digita(qtd, "1");
        assertEquals("0001|0000000000002|1.0;", registros());

        tabelas(CfgTabela.eInexistente.Aceitar);
        abreColeta();
        coleta("3", "4", "1");
        assertEquals("0001|0000000000002|1.0;0003|0000000000004|1.0;", registros());
    }

    @Test
    public void extraTwoAloneOrUnreadableStillLetsTheItemBeCollected() throws Exception {
        tabelas(CfgTabela.eInexistente.Negar);
        auth.DC.cfgTabelaItem.setExtra1(false);
        auth.DC.cfgTabelaItem.setIniExtra1(0);
        abreColeta();
        coleta("12", "1", "3");
        assertEquals("Parafuso  10.00", texto(R.id.lblDesc));
        assertEquals("5%", texto(R.id.lblExtra2));
        assertEquals("0012|0000000000001|3.0;", registros());

        tabelas(CfgTabela.eInexistente.Negar);
        auth.DC.cfgTabelaItem.setIniExtra2(40);
        auth.DC.cfgQTD.setEspecial(CfgCampo.eEspecial.Margem);
        abreColeta();
        coleta("12", "1", "12");
        assertEquals("-", texto(R.id.lblExtra2));
        assertTrue(mensagem().startsWith("Valor do item está fora da taxa de desvio!"));
    }

    @Test
    public void missingTableFileClosesTheScreen() throws Exception {
        tabelas(CfgTabela.eInexistente.Negar);
        arq("produto.txt").delete();
        abreColeta();
        assertTrue(tela.isFinishing());
        assertEquals("Arquivo de dados não encontrado!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void duplicatesAreRefusedAskedOrAccepted() {
        auth.DC.cfgDiversos.setCamposDuplicidade("setor+item");
        auth.DC.cfgDiversos.setDuplicidade(CfgOutros.eDuplicidade.Negar);
        abreColeta();
        coleta("1", "7", "1");
        proximo("7", "1");
        assertEquals("Registro Duplicado.\r\nDuplicidade não autorizada!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, registros().split(";").length);

        auth.DC.cfgDiversos.setDuplicidade(CfgOutros.eDuplicidade.Perguntar);
        abreColeta();
        coleta("1", "7", "1");
        assertEquals("Registro duplicado!\r\nDeseja aceitar a coleta?", mensagem());
        responde(Dialog.BUTTON_POSITIVE);
        assertEquals(2, registros().split(";").length);

        auth.DC.cfgDiversos.setDuplicidade(CfgOutros.eDuplicidade.Aceitar);
        abreColeta();
        coleta("1", "7", "1");
        assertEquals(3, registros().split(";").length);
    }

    @Test
    public void listFieldPicksAValueAndHidesCollectedOnes() throws Exception {
        CfgCampo cfg = auth.DC.cfgItem;
        cfg.setTipo(CfgCampo.eTipo.Lista);
        cfg.setArquivoLista("itens.txt");
        cfg.setOcultarLista(CfgCampo.eOcultar.Setor);
        grava(arq("itens.txt"), "0000000000001;Parafuso\n0000000000002;Porca\n");
        abreColeta();
        coleta("1", "0000000000001", "1");

        item.performClick();
        Lista lista = abre(tela, Lista.class);
        ListView itens = lista.findViewById(R.id.lstItens);
        assertEquals(1, itens.getAdapter().getCount());
        View linha = itens.getAdapter().getView(0, null, itens);
        assertEquals("Porca", ((TextView) linha.findViewById(R.id.txtDescricao)).getText().toString());
        // The row's button returns RESULT_OK with the picked code.
        linha.findViewById(R.id.btVoltar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
        // Robolectric doesn't route the result by itself; receiveResult hands it to the collect
        // screen, which fills item and moves focus to qtd.
        shadowOf(tela).receiveResult(lista.getIntent(), Activity.RESULT_OK, shadowOf(lista).getResultIntent());
        assertEquals("0000000000002", item.getText().toString());
        assertTrue(qtd.isFocused());
        digita(qtd, "3");
        assertEquals("0001|0000000000001|1.0;0001|0000000000002|3.0;", registros());

        // With both codes collected, the list is closed with the screen's own button and returns
        // RESULT_CANCELED.
        item.performClick();
        lista = abre(tela, Lista.class);
        lista.findViewById(R.id.btVoltar).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lista).getResultCode());
    }

    @Test
    public void listButtonIsEnabledAgainWhenFocusReturnsAfterASave() {
        auth.DC.cfgItem.setTipo(CfgCampo.eTipo.ListaNumerico);
        auth.DC.cfgQTD.setTipo(CfgCampo.eTipo.ListaNumerico);
        for (boolean limpaTela : new boolean[] {false, true}) {
            auth.DC.cfgDiversos.setLimpaTela(limpaTela);
            abreColeta();
            coleta("1", "" + (limpaTela ? 2 : 1), "1");
            assertTrue(item.isFocused());
            assertTrue(tela.findViewById(R.id.btItemList).isEnabled());
        }
    }

    @Test
    public void itemImageButtonOpensThePicture() throws Exception {
        tabelas(CfgTabela.eInexistente.Aceitar);
        File img = arq("img/0000000000001.jpg");
        img.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", img);
        abreColeta();
        View botao = tela.findViewById(R.id.btImagem);
        coleta("1", "789", "1");
        assertFalse(botao.isEnabled());
        digita(item, "1");
        assertTrue(botao.isEnabled());
        botao.performClick();
        ExibeImagem exibe = abre(tela, ExibeImagem.class);
        // ExibeImagem sets its ImageView directly as the content view, so it is the first child of
        // android.R.id.content; a width of 4 shows the file was decoded.
        ImageView imagem = (ImageView) ((ViewGroup) exibe.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, ((BitmapDrawable) imagem.getDrawable()).getBitmap().getWidth());
    }
}
