package com.cyrebex.bicdata.datacollect;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does, under Robolectric (the host here), and prints what its
 * main screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity tela = Robolectric.setupActivity(MainActivity.class);
        MyApp auth = (MyApp) tela.getApplicationContext();
        System.out.println("Módulo: " + ((Button) tela.findViewById(R.id.t_modulo)).getText());
        System.out.println("Demo: " + (tela.findViewById(R.id.i_demo).getVisibility() == View.VISIBLE ? "visível" : "oculto"));
        ImageButton conf = tela.findViewById(R.id.b_conf);
        System.out.println("Configurar: " + (conf.isEnabled() ? "habilitado" : "desabilitado"));
        System.out.println("Usuário: " + tela.findViewById(R.id.b_user).getTag());
        File dat = new File(auth.DC.dir, "DataCollect/" + auth.modulo + ".dat");
        System.out.println("Configuração: " + dat);
        System.out.println(new String(Files.readAllBytes(dat.toPath())));
    }
}
