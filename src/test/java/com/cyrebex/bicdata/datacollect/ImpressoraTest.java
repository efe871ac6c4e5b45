/*
 * Tests printing over Bluetooth. Setup grants BLUETOOTH_CONNECT and makes one named bonded device
 * the adapter's only paired device. Each test writes a label template etq.prn with %FIELD%
 * markers, starts printing from a screen, and reads back through impresso the bytes that screen
 * wrote to its mmSocket.
 */
package com.cyrebex.bicdata.datacollect;

import static com.cyrebex.bicdata.datacollect.Tela.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** Bluetooth printing; Robolectric's Bluetooth shadows stand in for the paired printer. */
@RunWith(RobolectricTestRunner.class)
public class ImpressoraTest {
    MainActivity main;
    MyApp auth;

    @Before
    public void pareiaImpressora() {
        main = Robolectric.setupActivity(MainActivity.class);
        auth = (MyApp) main.getApplication();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(impressora).setName("Zebra1");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impressora));
    }

    /** What the app wrote to the printer's socket. */
    static String impresso(BluetoothSocket socket) throws Exception {
        // The shadow socket keeps what the app wrote in a sink stream. Decoding as ISO-8859-1
        // turns each byte into exactly one character.
        InputStream in = shadowOf(socket).getOutputStreamSink();
        byte[] b = new byte[in.available()];
        in.read(b);
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void paramPrinterListsPrintsTestLabelAndSaves() throws Exception {
        grava(arq("etq.prn"), "ETQ %CODIGO%\r\n%QTD% %PRECO%\n%DESCRICAO%");
        auth.autentica(true);
        main.veradmin();
        main.findViewById(R.id.b_conf).performClick();
        Parametros par = abre(main, Parametros.class);
        par.findViewById(R.id.c_PrinterBT).performClick();
        par.findViewById(R.id.b_PrinterBT).performClick();
        paramPrinter tela = abre(par, paramPrinter.class);
        assertEquals("", ((TextView) tela.findViewById(R.id.t_log)).getText().toString());
        tela.findViewById(R.id.b_pesquisar).performClick();
        // Idling the main looper runs the work the search posted, so the name is shown before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Zebra1", ((TextView) tela.findViewById(R.id.t_atual)).getText().toString());
        tela.findViewById(R.id.b_print).performClick();
        // The CRLF and LF in the template both come out as LF, and a final LF is added after the
        // description.
        assertEquals("ETQ 7891234567891\n10 127.00\nDescricao em uma linha só\n", impresso(tela.mmSocket));
        tela.findViewById(R.id.bOK).performClick();
        assertTrue(le(arq("inventario.dat")).contains("[PrinterBT]\r\nusar=true\r\nnome=Zebra1\r\n"));
    }

    @Test
    public void collectScreenPrintsTheCurrentRecord() throws Exception {
        grava(arq("etq.prn"), "%CODIGO%|%QTD%|%PRECO%|%LINHA1%|%LINHA2%|%DESCRICAO%|%USUARIO%|%SETOR%|%COMP1%|%COMP2%");
        auth.DC.cfgPrinter.setUsar(true);
        auth.DC.cfgPrinter.setNome("Zebra1");
        CfgTabela t = auth.DC.cfgTabelaItem;
        t.setUsar(true); t.setNome("produto.txt"); t.setTamReg(28); t.setChaveTam(13);
        t.setExtra1(true); t.setIniExtra1(23); t.setTamExtra1(5);
        grava(arq("produto.txt"), "0000000000001Parafusos 10.00\r\n");
        auth.DC.salvarCfgs(auth.modulo);
        coletando tela = pelaDemo(main, R.id.b_coleta, coletando.class);
        View imprime = tela.findViewById(R.id.b_imp);
        assertEquals(View.VISIBLE, imprime.getVisibility());
        digita(tela.findViewById(R.id.txtSetor), "3");
        digita(tela.findViewById(R.id.txtItem), "1");
        ((TextView) tela.findViewById(R.id.txtQtd)).setText("4");
        imprime.performClick();
        assertEquals("0000000000001|4|10.00|Paraf|usos |Parafusos ||0003||\n", impresso(tela.mmSocket));
    }

    @Test
    public void imprimindoSearchesAndPrintsTheTestLabel() throws Exception {
        Imprimindo tela = Robolectric.buildActivity(Imprimindo.class,
                new Intent(main, Imprimindo.class)).setup().get();
        tela.findViewById(R.id.b_inicia).performClick();
        assertEquals("Zebra1", ((Spinner) tela.findViewById(R.id.spinner_BT)).getItemAtPosition(0));
        tela.findViewById(R.id.b_pri).performClick();
        assertTrue(impresso(tela.mmSocket).contains("B 128 4 30 125 108 46 7891234567891\n"));
        tela.findViewById(R.id.b_imp).performClick();
        abre(tela, paramPrinter.class);
        tela.findViewById(R.id.b_fecha).performClick();
        assertTrue(tela.isFinishing());
    }
}
