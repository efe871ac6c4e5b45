/*
 * Tests the main menu: first start with default settings, starting before storage is allowed,
 * switching modules, admin login and logout, the license info screen and the web page screen.
 * Files in the app folder are made with grava and read with le, and the ones a test needs are
 * written before MainActivity is set up so they exist when it starts.
 */
package com.cyrebex.bicdata.datacollect;

import static com.cyrebex.bicdata.datacollect.Tela.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void freshInstallStartsInDemoWithBasicSettings() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("inventario", ((Button) main.findViewById(R.id.t_modulo)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.i_demo).getVisibility());
        assertFalse(main.findViewById(R.id.b_conf).isEnabled());
        String dat = le(arq("inventario.dat"));
        assertTrue(dat.contains("[Item]\nUsar=S\nNome=item\nTipo=X\nMin=1\nMax=13\n"));
        assertTrue(dat.contains("CamposExportar=setor+item+quantidade\n"));
    }

    /** Before storage is allowed the folder can't be made: the app starts in demo, then makes it once allowed. */
    @Test
    public void startsWithoutItsFolderAndMakesItOnceStorageIsAllowed() throws Exception {
        // A plain file sitting at the folder's path stops the folder from being made.
        grava(arq(""), "");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.i_demo).getVisibility());
        // Removing that file and reporting the grant through the callback with request code 112
        // makes the app create the folder tree and the settings file.
        assertTrue(arq("").delete());
        main.onRequestPermissionsResult(112, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertTrue(arq("img/etc").isDirectory());
        assertTrue(le(arq("inventario.dat")).contains("[Item]\nUsar=S\nNome=item\n"));
    }

    @Test
    public void switchesModuleAndLaterScreensReadIt() throws Exception {
        grava(arq("outro.dat"), "[Setor]\nUsar=S\nNome=Depósito\nMin=1\nMax=4\n");
        grava(arq("datacollect.dat"), "");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Button modulo = main.findViewById(R.id.t_modulo);
        modulo.performClick();
        Dialog troca = ShadowDialog.getLatestDialog();
        Spinner lista = troca.findViewById(R.id.s_modulos);
        assertEquals(2, lista.getCount());
        troca.findViewById(R.id.p_close).performClick();
        assertEquals("inventario", modulo.getText().toString());

        modulo.performClick();
        troca = ShadowDialog.getLatestDialog();
        lista = troca.findViewById(R.id.s_modulos);
        // The spinner order isn't assumed, so the position of outro is looked up first.
        int pos = lista.getItemAtPosition(0).equals("outro") ? 0 : 1;
        lista.setSelection(pos);
        troca.findViewById(R.id.p_ok).performClick();
        assertEquals("outro", modulo.getText().toString());

        coletando coleta = pelaDemo(main, R.id.b_coleta, coletando.class);
        assertEquals("outro Demo", ((TextView) coleta.findViewById(R.id.t_titulo)).getText().toString());
        assertEquals("Depósito", ((TextView) coleta.findViewById(R.id.lblSetor)).getText().toString());
    }

    @Test
    public void adminLoginEnablesConfigAndLogsOut() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View user = main.findViewById(R.id.b_user);
        user.performClick();
        Senha senha = abre(main, Senha.class);
        ((EditText) senha.findViewById(R.id.t_senha)).setText("errada");
        senha.findViewById(R.id.bOK).performClick();
        assertEquals("Senha Invalida", ShadowToast.getTextOfLatestToast());
        assertFalse(senha.isFinishing());

        ((EditText) senha.findViewById(R.id.t_senha)).setText("SyStEm");
        senha.findViewById(R.id.bOK).performClick();
        assertTrue(senha.isFinishing());
        shadowOf(main).receiveResult(senha.getIntent(), Activity.RESULT_OK, null);
        assertTrue(main.findViewById(R.id.b_conf).isEnabled());
        assertEquals("Admin", user.getTag());

        user.performClick();
        assertFalse(main.findViewById(R.id.b_conf).isEnabled());
        assertEquals("User", user.getTag());
    }

    @Test
    public void infoShowsStoredKeyAndRefusesAWrongOne() throws Exception {
        grava(arq("datacollect.txt"), "CHAVE-GUARDADA\r\n");
        // Gives the device a fixed id before the activity starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        MyApp auth = (MyApp) main.getApplication();
        main.findViewById(R.id.b_info).performClick();
        Info info = abre(main, Info.class);
        assertEquals("1.0", ((TextView) info.findViewById(R.id.txtVersao)).getText().toString());
        assertEquals(auth.ids, ((TextView) info.findViewById(R.id.textView5)).getText().toString());
        assertEquals(auth.pegaserial(), ((TextView) info.findViewById(R.id.l_serial)).getText().toString());
        EditText chave = info.findViewById(R.id.tchave);
        assertEquals("CHAVE-GUARDADA", chave.getText().toString());

        chave.setText("outra");
        info.findViewById(R.id.b_sobre).performClick();
        assertFalse(auth.LICENCIADO);
        assertEquals("CHAVE-GUARDADA\r\n", le(arq("datacollect.txt")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.i_demo).getVisibility());
    }

    @Test
    public void vendorPageLoadsInTheWebView() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.b_info).performClick();
        Info info = abre(main, Info.class);
        info.findViewById(R.id.t_link).performClick();
        navegar pagina = abre(info, navegar.class);
        assertTrue(shadowOf(pagina.browser).getLastLoadedUrl().startsWith("https://"));
        assertNotNull(shadowOf(pagina.browser).getJavascriptInterface("Android"));
    }
}
