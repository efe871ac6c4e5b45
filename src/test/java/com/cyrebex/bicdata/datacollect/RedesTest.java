/*
 * Robolectric tests for picking a Samba network folder from the send screen and exporting
 * collected records to it, using the local share named in the class comment. Setup writes a
 * configuration "outro.dat", makes "outro" the app module, stubs media playback and opens Enviar
 * through the demo notice. The first test uses the redes screen to ping, browse and save the
 * folder with its credentials into "outro.sai". The second test writes that file directly and
 * checks the export, first with a wrong password and then with the right one.
 */
package com.cyrebex.bicdata.datacollect;

import static com.cyrebex.bicdata.datacollect.Tela.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Network folder jobs against the Samba server that src/test/samba.sh runs on 127.0.0.1
 * (share "coleta", user "coleta", password "coleta123").
 */
@RunWith(RobolectricTestRunner.class)
public class RedesTest {
    /**
     * On-disk folder behind the share, taken from SMB_ROOT with a fallback path; exported files
     * are read from here.
     */
    static final File PASTA = new File(System.getenv().getOrDefault("SMB_ROOT", "/tmp/datacollect-smb"), "share");
    MainActivity main;
    MyApp auth;
    Enviar enviar;

    @Before
    public void abreEnviar() throws Exception {
        grava(arq("outro.dat"), "[Setor]\nUsar=S\n");
        main = Robolectric.setupActivity(MainActivity.class);
        auth = (MyApp) main.getApplication();
        auth.modulo = "outro";
        // Gives every media source an empty MediaInfo so that playing sounds does not fail under
        // Robolectric's MediaPlayer shadow.
        ShadowMediaPlayer.setMediaInfoProvider(som -> new ShadowMediaPlayer.MediaInfo());
        enviar = pelaDemo(main, R.id.b_enviar, Enviar.class);
    }

    String texto(Activity tela, int id) {
        return ((EditText) tela.findViewById(id)).getText().toString();
    }

    /**
     * Joins the listed folders, each followed by a comma; for example, one subfolder gives
     * "sub/,".
     */
    String pastas(redes tela) {
        ListView l = tela.findViewById(R.id.listView);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) s.append(l.getAdapter().getItem(i)).append(',');
        return s.toString();
    }

    @Test
    public void pingsBrowsesFoldersAndSavesTheNetworkFolder() throws Exception {
        enviar.findViewById(R.id.bx1).performClick();
        redes tela = abre(enviar, redes.class);
        EditText servidor = tela.findViewById(R.id.t_server);
        servidor.setText("nao-existe.invalid");
        tela.findViewById(R.id.b_ping).performClick();
        assertEquals("false", texto(tela, R.id.t_status));
        servidor.setText("127.0.0.1");
        tela.findViewById(R.id.b_ping).performClick();
        assertEquals("true", texto(tela, R.id.t_status));

        ((EditText) tela.findViewById(R.id.t_user)).setText("coleta");
        ((EditText) tela.findViewById(R.id.t_senha)).setText("coleta123");
        tela.findViewById(R.id.b_pastas).performClick();
        assertTrue(pastas(tela).contains("/coleta/,"));
        ListView l = tela.findViewById(R.id.listView);
        // Finds the position of "/coleta/" in the list and clicks it, using that position as the
        // item id too.
        int coleta = java.util.Arrays.asList(pastas(tela).split(",")).indexOf("/coleta/");
        l.performItemClick(null, coleta, coleta);
        assertEquals("/coleta/", texto(tela, R.id.t_pst));
        // Opening a folder makes it the current path and lists only its subfolders.
        assertEquals("sub/,", pastas(tela));
        l.performItemClick(null, 0, 0);
        assertEquals("/coleta/sub/", texto(tela, R.id.t_pst));
        tela.findViewById(R.id.b_acima).performClick();
        assertEquals("/coleta/", texto(tela, R.id.t_pst));

        tela.findViewById(R.id.b_salva).performClick();
        assertTrue(tela.isFinishing());
        // Saving closes the screen and writes the smb URL, the user and the password as three
        // CRLF-terminated lines.
        assertEquals("smb://127.0.0.1/coleta/\r\ncoleta\r\ncoleta123\r\n", le(arq("outro.sai")));
        // Hands the result back to Enviar as if redes had returned RESULT_OK, and Enviar then
        // shows the saved URL.
        shadowOf(enviar).receiveResult(tela.getIntent(), Activity.RESULT_OK, null);
        assertEquals("smb://127.0.0.1/coleta/", texto(enviar, R.id.t_pstrede));
    }

    @Test
    public void exportsToTheShareAndReportsAWrongPassword() throws Exception {
        // The saved folder has the wrong password, "errada".
        grava(arq("outro.sai"), "smb://127.0.0.1/coleta/\r\ncoleta\r\nerrada\r\n");
        new DBAdapter(main).open().insertContact("", "", "", "0001", "", "789", "", "", 2, "", "");
        // A nanoTime-based name keeps this run from matching files left on the share by earlier
        // runs.
        File destino = new File(PASTA, "coleta" + System.nanoTime() + ".txt");
        // Enviar is rebuilt with the same intent so it reads the "outro.sai" written above.
        enviar = Robolectric.buildActivity(Enviar.class, enviar.getIntent()).setup().get();
        ((EditText) enviar.findViewById(R.id.t_arq)).setText(destino.getName());
        enviar.findViewById(R.id.b_enviaR).performClick();
        assertEquals("Erro na gravação dos dados em rede.", ShadowToast.getTextOfLatestToast());
        // A failed login leaves no file on the share.
        assertFalse(destino.exists());

        // With only senha_R changed, the same send succeeds and writes the single record as
        // "0001;789;2".
        auth.senha_R = "coleta123";
        enviar.findViewById(R.id.b_enviaR).performClick();
        assertEquals("0001;789;2\r\n", le(destino));
    }
}
