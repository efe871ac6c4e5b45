package com.cyrebex.bicdata.datacollect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Test helper: opens screens the way the app does and reads what they leave behind. */
class Tela {

    /** Follows the intent that {@code de} started last and opens that screen. */
    static <T extends Activity> T abre(Activity de, Class<T> classe) {
        Intent proxima = shadowOf(de).getNextStartedActivity();
        assertEquals(classe.getName(), proxima.getComponent().getClassName());
        return Robolectric.buildActivity(classe, proxima).setup().get();
    }

    /** Presses a menu button, accepts the demo notice it shows and opens the screen behind it. */
    static <T extends Activity> T pelaDemo(Activity menu, int botao, Class<T> classe) {
        menu.findViewById(botao).performClick();
        responde(AlertDialog.BUTTON_POSITIVE);
        return abre(menu, classe);
    }

    static File arq(String nome) {
        return new File(Environment.getExternalStorageDirectory(), "DataCollect/" + nome);
    }

    static String le(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void grava(File f, String texto) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), texto.getBytes(StandardCharsets.UTF_8));
    }

    static AlertDialog dialogo() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses a button of the latest alert dialog. */
    static void responde(int botao) {
        dialogo().getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a value and confirms it with the keyboard's Done key. */
    static void digita(EditText campo, String valor) {
        campo.setText(valor);
        campo.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
