/*
 * Runs a data-collection screen where the user fills up to six fields in a fixed order (usuario,
 * setor, comp1, item, comp2, qtd) and saves each completed entry as one row of the coleta table
 * through DBAdapter. How each field is shown, typed, checked and padded comes from the CfgCampo
 * and CfgTabela objects in auth.DC. The field atual is the shared cursor: FOCA gives focus to the
 * first field in use at or after atual, AVANÇA checks the current field and moves atual forward,
 * and reaching 7 calls gravaReg. gravaReg runs the final checks before gravadados and
 * gravandodados insert the row. Item and setor codes can be looked up by binary search in
 * fixed-width files on external storage, and after a save limpa or MantemTela return to the
 * configured loop field and refresh the totals. A paired Bluetooth printer can print a label
 * filled from the current fields.
 */
package com.cyrebex.bicdata.datacollect;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

public class coletando extends AppCompatActivity {

    /**
     * Application object cast from the application context in onCreate; it supplies the
     * configuration (DC), file helpers (BicUtil), the license flag and the module name used
     * throughout.
     */
    MyApp auth;

    Context contexto;
    Intent meuIntent;

    BluetoothAdapter mBluetoothAdapter;
    /**
     * mmDevice is set by findBT to the paired device whose name equals the configured printer
     * name; it stays null when none matches, and Imprimir refuses to print in that case.
     */
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    /**
     * The streams belong to mmSocket; openBT opens them for each print and closeBT closes them
     * again.
     */
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * Bytes read by the listener thread gather here until a newline arrives; readBufferPosition is
     * the next free index and returns to 0 after each line.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * volatile because closeBT writes it on the UI thread while the listener thread reads it in
     * its loop condition.
     */
    volatile boolean stopWorker;

    /**
     * Created with the activity and released in onDestroy; som picks which tone it plays.
     */
    final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    CfgPrinter meuCfgPrinter;

    /**
     * meuEditLista is the field that receives a value picked in Lista (request code 2);
     * onActivityResult sets the value and clears the reference. meuEdit is the field that limpa or
     * MantemTela last chose as the loop field.
     */
    private EditText txtUsuario, txtSetor, txtComp1, txtComp2, txtItem, txtQtd, meuEdit, meuEditLista;
    private Intent recognizerIntent;
    private SpeechRecognizer speech = null;

    View.OnFocusChangeListener focus;

    int COR = Color.parseColor("#295189");

    /**
     * Set by MantemTela when the values of the last entry are left on screen, and reset by limpa.
     * While it is set, CustomTextWatcher calls limpa before a text change.
     */
    private boolean NãoLimpeiaTela = false;
    /**
     * When true, Focando treats a focus change as a jump by the user and checks its direction. The
     * editor-action listener clears it before calling AVANÇA, and Focando sets it back to true
     * after any focus change it accepts.
     */
    boolean testar_Valor_após_Foco = false;
    /**
     * Values read from the launching intent's "def1" and "def2" extras; they are stored with every
     * record and can be chosen as the value passed to Lista or used in the duplicate test.
     */
    String def1, def2;

    private TextView lblUsuario, lblSetor, lblComp1, lblComp2, lblDescricao, lblItem,
            totUsuario, totSetor, totItem, totComp1, totComp2;

    private TextView lblExtra1, lblExtra2, lblDescSetor, lblQtd;
    /**
     * Key last accepted by the item or setor lookup; an empty string means not found or refused.
     * AVANÇA skips a new lookup while the field text still equals it, and gravaReg refuses to save
     * while it is empty and the matching table is in use.
     */
    private String achouItem = "";
    private String achouSetor = "";
    private LinearLayout lytUsuario, lytSetor, lytComp2, lytComp1, lytItem, lytDesc, lytQtd, lytExtra;
    private DBAdapter db;
    private Button btUserList, btSetorList, btComp1List, btItemList, btComp2List, btAuto, btImagem;

    /**
     * atual maps 1 usuario, 2 setor, 3 comp1, 4 item, 5 comp2, 6 qtd and 7 save. antigoAtual keeps
     * the value before a focus change so Focando can restore it.
     */
    int antigoAtual;
    private int atual = 0;

    private boolean TemScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coletando);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // auth.DC must hold this module's configuration before Iniciar runs, because Iniciar and
        // the methods it calls read the cfg objects at once.
        auth = (MyApp)getApplicationContext();

        auth.DC.getConfiguracoes(auth.modulo);

        auth.BicUtil.setacontexto(this);

        contexto = getApplicationContext();

        meuIntent = getIntent();

        TextView t_titulo = findViewById(R.id.t_titulo);
        // An unlicensed run shows " Demo" after the module name; gravadados also limits such runs
        // to five stored rows.
        if (!auth.LICENCIADO) {
            t_titulo.setText(auth.modulo + " Demo");
        }else{
            t_titulo.setText(auth.modulo);
        }
        Iniciar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tg.release();
    }

    /**
     * Wires every view and listener, applies the field configuration, restores the
     * automatic-quantity choice and finally shows the last record and focuses the first field in
     * use. The order matters: db must exist before PegaUltimo, and the focus listeners are
     * attached before FOCA so that its first requestFocus runs through Focando.
     */
    void Iniciar() {

        def1 = meuIntent.getStringExtra("def1");
        def2 = meuIntent.getStringExtra("def2");

        txtUsuario = (EditText) findViewById(R.id.txtUsuario);
        txtSetor = (EditText) findViewById(R.id.txtSetor);
        txtComp1 = (EditText) findViewById(R.id.txtComp1);
        txtItem = (EditText) findViewById(R.id.txtItem);
        txtComp2 = (EditText) findViewById(R.id.txtComp2);
        txtQtd = (EditText) findViewById(R.id.txtQtd);

        lblDescricao = (TextView) findViewById(R.id.lblDesc);

        lblExtra1 = (TextView) findViewById(R.id.lblExtra1);

        lblExtra2 = (TextView) findViewById(R.id.lblExtra2);

        lblDescSetor = (TextView) findViewById(R.id.lblDescSetor);

        lblUsuario = (TextView) findViewById(R.id.lblUsuario);

        lblSetor = (TextView) findViewById(R.id.lblSetor);

        lblComp1 = (TextView) findViewById(R.id.lblComp1);

        lblItem = (TextView) findViewById(R.id.lblItem);

        lblComp2 = (TextView) findViewById(R.id.lblComp2);

        lblQtd = (TextView) findViewById(R.id.lblQtd);

        lytUsuario = (LinearLayout) findViewById(R.id.lytUsuario);
        lytSetor = (LinearLayout) findViewById(R.id.lytSetor);
        lytComp1 = (LinearLayout) findViewById(R.id.lytComp1);
        lytItem = (LinearLayout) findViewById(R.id.lytItem);
        lytComp2 = (LinearLayout) findViewById(R.id.lytComp2);
        lytQtd = (LinearLayout) findViewById(R.id.lytQtd);
        lytDesc = (LinearLayout) findViewById(R.id.lytDesc);
        lytExtra = (LinearLayout) findViewById(R.id.lytExtra);

        btUserList = (Button) findViewById(R.id.btUserList);
        btSetorList = (Button) findViewById(R.id.btSetorList);
        btComp1List = (Button) findViewById(R.id.btComp1List);
        btItemList = (Button) findViewById(R.id.btItemList);
        btComp2List = (Button) findViewById(R.id.btComp2List);

        totUsuario = (TextView) findViewById(R.id.totUsuario);
        totSetor = (TextView) findViewById(R.id.totSetor);
        totComp1 = (TextView) findViewById(R.id.totComp1);
        totItem = (TextView) findViewById(R.id.totItem);
        totComp2 = (TextView) findViewById(R.id.totComp2);

        Button b_imp = findViewById(R.id.b_imp);
        b_imp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Imprimir();
            }
        });

        Button b_excUlt = findViewById(R.id.b_excUlt);
        b_excUlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExcUltimo();
            }
        });

        // Shared by the five list buttons. It maps the clicked button to its field configuration,
        // the field that will receive the choice and the field name sent to Lista. The picked
        // value returns through onActivityResult with request code 2. A view not matched here
        // would leave meuCfg null.
        View.OnClickListener bList = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CfgCampo meuCfg = null;
                String campo = "";

                if (view == btUserList) {
                    meuCfg = auth.DC.cfgUsuario;
                    meuEditLista = txtUsuario;
                    campo = "Usuario";
                } else if (view == btSetorList) {
                    meuCfg = auth.DC.cfgSetor;
                    meuEditLista = txtSetor;
                    campo = "Setor";
                } else if (view == btComp1List) {
                    meuCfg = auth.DC.cfgComp1;
                    meuEditLista = txtComp1;
                    campo = "Comp1";
                } else if (view == btItemList) {
                    meuCfg = auth.DC.cfgItem;
                    meuEditLista = txtItem;
                    campo = "Item";
                } else if (view == btComp2List) {
                    meuCfg = auth.DC.cfgComp2;
                    meuEditLista = txtComp2;
                    campo = "Comp2";
                }

                // The value sent as "valor" is taken from the field or definition named by the
                // field's getOcultarLista setting, or is empty for Nenhum; see getValorOcultar.
                String valor = getValorOcultar(meuCfg.getOcultarLista());
                Intent i = new Intent(getApplicationContext(), Lista.class);
                i.putExtra("nomeArquivo", meuCfg.getArquivoLista());
                i.putExtra("titulo", meuCfg.getNome());
                i.putExtra("ocultar", meuCfg.getOcultarLista().toString());
                i.putExtra("campo", campo);
                i.putExtra("valor", valor);
                startActivityForResult(i, 2);
            }
        };

        btUserList.setOnClickListener(bList);
        btSetorList.setOnClickListener(bList);
        btComp1List.setOnClickListener(bList);
        btItemList.setOnClickListener(bList);
        btComp2List.setOnClickListener(bList);

        btImagem = (Button) findViewById(R.id.btImagem);
        // Passes the current item text as "key" to ExibeImagem; arrumaBotaoImagem enables this
        // button only when a matching jpg exists.
        btImagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getApplicationContext(), ExibeImagem.class);
                i.putExtra("key", txtItem.getText().toString());
                startActivityForResult(i, 1);
            }
        });


        meuCfgPrinter = auth.DC.cfgPrinter;

        // The paired printer is searched once, here; when printing is off, the print button stays
        // invisible and findBT is never called.
        if (meuCfgPrinter.getUsar()) {
            findBT();
            b_imp.setVisibility(View.VISIBLE);
        }else{
            b_imp.setVisibility(View.INVISIBLE);
        }

        arrumaBotaoImagem();

        Button btUlt = findViewById(R.id.btUlt);
        btUlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Consultando.class);
                startActivityForResult(i, 1);
            }
        });

        // Used only for fields of type Lista, which configuraTextBox makes non-focusable with no
        // keyboard, so a tap on the field opens the list instead of editing it. Any tapped field
        // becomes meuEditLista even when its type is not Lista, in which case no list opens.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CfgCampo meuCfg = null;
                String campo = "";
                meuEditLista = (EditText) v;

                if (v == txtUsuario) {
                    meuCfg = auth.DC.cfgUsuario;
                    campo = "Usuario";
                } else if (v == txtSetor) {
                    meuCfg = auth.DC.cfgSetor;
                    campo = "Setor";
                } else if (v == txtComp1) {
                    meuCfg = auth.DC.cfgComp1;
                    campo = "Comp1";
                } else if (v == txtItem) {
                    meuCfg = auth.DC.cfgItem;
                    campo = "Item";
                } else if (v == txtComp2) {
                    meuCfg = auth.DC.cfgComp2;
                    campo = "Comp2";
                } else if (v == txtQtd) {
                    meuCfg = auth.DC.cfgQTD;
                    campo = "Qtd";
                }

                String valor = getValorOcultar(meuCfg.getOcultarLista());

                if (meuCfg.getTipo() == CfgCampo.eTipo.Lista) {
                Intent i = new Intent(getApplicationContext(), Lista.class);
                i.putExtra("nomeArquivo", meuCfg.getArquivoLista());
                i.putExtra("titulo", meuCfg.getNome());
                i.putExtra("ocultar", meuCfg.getOcultarLista().toString());
                i.putExtra("campo", campo);
                i.putExtra("valor", valor);
                startActivityForResult(i, 2);
                }
            }
        };

        if (auth.DC.cfgUsuario.getTipo() == CfgCampo.eTipo.Lista) {
            txtUsuario.setOnClickListener(click);
        }

        if (auth.DC.cfgSetor.getTipo() == CfgCampo.eTipo.Lista) {
            txtSetor.setOnClickListener(click);
        }

        if (auth.DC.cfgComp1.getTipo() == CfgCampo.eTipo.Lista) {
            txtComp1.setOnClickListener(click);
        }

        if (auth.DC.cfgItem.getTipo() == CfgCampo.eTipo.Lista) {
            txtItem.setOnClickListener(click);
        }

        if (auth.DC.cfgComp2.getTipo() == CfgCampo.eTipo.Lista) {
            txtComp2.setOnClickListener(click);
        }

        if (auth.DC.cfgQTD.getTipo() == CfgCampo.eTipo.Lista) {
            txtQtd.setOnClickListener(click);
        }

        // Shared by all six fields. Key-up events are consumed at once, so a hardware Enter calls
        // AVANÇA only for its key-down event. Returning true for every action also stops the
        // keyboard's own move to the next field, leaving focus changes to FOCA.
        TextView.OnEditorActionListener done = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // If triggered by an enter key, this is the event; otherwise, this is null.
                if (event != null) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        return true;
                }
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    testar_Valor_após_Foco = false;
                    AVANÇA();
                }
                return true;
            }
        };

        txtUsuario.setOnEditorActionListener(done);
        txtSetor.setOnEditorActionListener(done);
        txtComp1.setOnEditorActionListener(done);
        txtItem.setOnEditorActionListener(done);
        txtQtd.setOnEditorActionListener(done);
        txtComp2.setOnEditorActionListener(done);

        // These key listeners return false for every key, so key events keep their default
        // handling and reach the editor-action listener.
        txtUsuario.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) return false;

                return false;
            }
        });

        txtSetor.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) return false;

                return false;
            }
        });

        txtComp1.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) return false;

                return false;
            }
        });

        txtItem.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) return false;

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BUTTON_R1)) {
                    return false;
                }
                return false;
            }
        });

        txtQtd.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) return false;

                return false;
            }
        });

        txtComp2.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) return false;

                return false;
            }
        });

        // Created before PegaUltimo and the totals, which open and close it on each query.
        db = new DBAdapter(this);

        arrumaCampos();

        // The button text is the mode: "A" fixes the quantity at 1 and disables its field, "M"
        // lets the user type it. The choice is saved with SalvaAuto and restored by AjustaAuto on
        // the next start.
        btAuto = findViewById(R.id.btAuto);
        AjustaAuto();
        btAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btAuto.getText().toString().equals("M")) {
                    // Switching to automatic calls volta, which moves focus back to usuario when
                    // usuario is in use.
                    SalvaAuto("A");
                    btAuto.setText("A");
                    txtQtd.setText("1");
                    txtQtd.setEnabled(false);
                    volta();
                } else {
                    SalvaAuto("M");
                    btAuto.setText("M");
                    txtQtd.setText("");
                    txtQtd.setEnabled(true);
                }
            }
        });

        focus = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                Focando(v, hasFocus);
            }
        };

        txtUsuario.setOnFocusChangeListener(focus);
        txtSetor.setOnFocusChangeListener(focus);
        txtComp1.setOnFocusChangeListener(focus);
        txtItem.setOnFocusChangeListener(focus);
        txtComp2.setOnFocusChangeListener(focus);
        txtQtd.setOnFocusChangeListener(focus);

        // Starting at 1 lets FOCA skip forward over any fields that are not in use.
        atual = 1;
        PegaUltimo();
        FOCA();
    }

    /**
     * Restores the saved mode through BicUtil.leArq; a result starting with "%ERRO!" is taken as
     * no saved mode and leaves the button and field as the layout set them.
     */
    void AjustaAuto() {
        String ai = auth.BicUtil.leArq("/qtdAUTO");
        if (ai.startsWith("%ERRO!"))
            return;
        if (ai.equals("A")) {
            btAuto.setText("A");
            txtQtd.setText("1");
            txtQtd.setEnabled(false);
        } else {
            btAuto.setText("M");
            txtQtd.setText("");
            txtQtd.setEnabled(true);

        }

    }

    void SalvaAuto(String au) {
        auth.BicUtil.gravaArq("qtdAUTO", au);
    }

    /**
     * Enables a visible list button only for the three list types; a hidden button is left
     * untouched. TravaBotao disables it again when AVANÇA leaves the field.
     */
    void ajustaBotao(CfgCampo cpox, Button bt) {
        Boolean btstat = false;
        if (bt.getVisibility() == View.VISIBLE) {
            if (cpox.getTipo() == CfgCampo.eTipo.Lista
                    || cpox.getTipo() == CfgCampo.eTipo.ListaAlfanumerico
                    || cpox.getTipo() == CfgCampo.eTipo.ListaNumerico) {
                btstat = true;
            }
            bt.setEnabled(btstat);
        }
    }

    void TravaBotao(Button bt) {
        if (bt.getVisibility() == View.VISIBLE) {
            bt.setEnabled(false);
        }
    }

    /**
     * Runs on both focus gain and loss; a loss only repaints. On a gain it maps the view to atual
     * and, if the user jumped between fields, checks the direction: a forward jump is undone, and
     * a backward jump to any field but item asks for confirmation first. For example, with atual 5
     * (comp2), tapping usuario asks "Confirma novo valor"; tapping qtd from item (4) sets atual
     * back to 4 and refocuses item.
     */
    void Focando(View v, boolean hasFocus) {
        colorir();
        if (hasFocus == false)
            return;

        txtUsuario.setBackgroundColor(0);
        txtSetor.setBackgroundColor(0);
        txtComp1.setBackgroundColor(0);
        txtItem.setBackgroundColor(0);
        txtComp2.setBackgroundColor(0);
        txtQtd.setBackgroundColor(0);

        antigoAtual = atual;
        String CampoVisual = "";

        if (v == txtUsuario) {
            atual = 1;
            CampoVisual = auth.DC.cfgUsuario.getNome();
        }
        if (v == txtSetor) {
            atual = 2;
            CampoVisual = auth.DC.cfgSetor.getNome();
        }
        if (v == txtComp1) {
            atual = 3;
            CampoVisual = auth.DC.cfgComp1.getNome();
        }
        if (v == txtItem) {
            atual = 4;
            CampoVisual = auth.DC.cfgItem.getNome();
        }
        if (v == txtComp2) {
            atual = 5;
            CampoVisual = auth.DC.cfgComp2.getNome();
        }
        if (v == txtQtd) {
            atual = 6;
            CampoVisual = auth.DC.cfgQTD.getNome();
        }

        // Moving forward by touch would bypass AVANÇA's checks, so atual returns to the old field
        // and FOCA refocuses it.
        if (testar_Valor_após_Foco) {
            if (atual != antigoAtual) {
                if (atual > antigoAtual) {
                    atual = antigoAtual;
                    FOCA();
                    colorir();
                    return;
                } else {
                    // Going back to item is allowed without a question; for any other earlier
                    // field, "Não" restores antigoAtual and refocuses the previous field.
                    if (atual < antigoAtual && atual != 4) {
                        som(R.raw.question);

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle("Atenção");
                        alertDialog.setMessage("Confirma novo valor para " + CampoVisual + "?");
                        alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                som(R.raw.bipok);
                                colorir();
                                FOCA();
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                som(R.raw.beep_cancel);
                                atual = antigoAtual;
                                FOCA();
                                colorir();
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                        return;
                    }
                }
            }
        }
        colorir();
        testar_Valor_após_Foco = true;
    }

    /**
     * Clears every field background and paints only the field matching atual with COR; values
     * outside 1 to 6, such as 7 after a save, paint none.
     */
    void colorir() {
        txtUsuario.setBackgroundColor(0);
        txtSetor.setBackgroundColor(0);
        txtComp1.setBackgroundColor(0);
        txtItem.setBackgroundColor(0);
        txtComp2.setBackgroundColor(0);
        txtQtd.setBackgroundColor(0);

        switch (atual) {
            case 1:
                txtUsuario.setBackgroundColor(COR);
                break;
            case 2:
                txtSetor.setBackgroundColor(COR);
                break;
            case 3:
                txtComp1.setBackgroundColor(COR);
                break;
            case 4:
                txtItem.setBackgroundColor(COR);
                break;
            case 5:
                txtComp2.setBackgroundColor(COR);
                break;
            case 6:
                txtQtd.setBackgroundColor(COR);
                break;
        }
    }

    /**
     * The blocks run one after another: a field not in use increments atual and falls into the
     * next block, so focus lands on the first field in use at or after atual. For example, atual 2
     * with setor and comp1 off ends on item with atual 4. Each focused field has its text selected
     * and its list button state set. Passing qtd reaches atual 7, which saves.
     */
    void FOCA() {
        colorir();
        if (atual == 1) {
            if (auth.DC.cfgUsuario.isUsar()) {
                txtUsuario.setCursorVisible(true);
                txtUsuario.setSelectAllOnFocus(true);
                txtUsuario.setFocusableInTouchMode(true);
                txtUsuario.setFocusable(true);
                txtUsuario.selectAll();

                ajustaBotao(auth.DC.cfgUsuario, btUserList);
                TemScan = auth.DC.cfgUsuario.isScan();
                txtUsuario.requestFocus();
                return;
            }
            else
            {
                atual++;
            }
        }

        if (atual == 2) {
            if (auth.DC.cfgSetor.isUsar()) {
                txtSetor.setCursorVisible(true);
                txtSetor.setSelectAllOnFocus(true);
                txtSetor.setFocusableInTouchMode(true);
                txtSetor.setFocusable(true);
                txtSetor.selectAll();

                ajustaBotao(auth.DC.cfgSetor, btSetorList);
                TemScan = auth.DC.cfgSetor.isScan();
                txtSetor.requestFocus();
                return;
            }
            else
            {
                atual++;
            }
        }

        if (atual == 3) {
            if (auth.DC.cfgComp1.isUsar()) {
                txtComp1.setCursorVisible(true);
                txtComp1.setSelectAllOnFocus(true);
                txtComp1.setFocusableInTouchMode(true);
                txtComp1.setFocusable(true);
                txtComp1.selectAll();

                ajustaBotao(auth.DC.cfgComp1, btComp1List);
                TemScan = auth.DC.cfgComp1.isScan();
                txtComp1.requestFocus();
                return;
            }
            else
            {
                atual++;
            }
        }

        if (atual == 4) {
            if (auth.DC.cfgItem.isUsar()) {
                txtItem.setCursorVisible(true);
                txtItem.setSelectAllOnFocus(true);
                txtItem.setFocusableInTouchMode(true);
                txtItem.setFocusable(true);
                txtItem.selectAll();

                ajustaBotao(auth.DC.cfgItem, btItemList);
                TemScan = auth.DC.cfgItem.isScan();
                txtItem.requestFocus();
                return;
            }
            else
            {
                atual++;
            }
        }

        if (atual == 5) {
            if (auth.DC.cfgComp2.isUsar()) {
                txtComp2.setCursorVisible(true);
                txtComp2.setSelectAllOnFocus(true);
                txtComp2.setFocusableInTouchMode(true);
                txtComp2.setFocusable(true);
                txtComp2.selectAll();

                ajustaBotao(auth.DC.cfgComp2, btComp2List);
                TemScan = auth.DC.cfgComp2.isScan();
                txtComp2.requestFocus();
                return;
            }
            else
            {
                atual++;
            }
        }

        if (atual == 6) {
            if (auth.DC.cfgQTD.isUsar()) {
                // In automatic mode the quantity field is disabled, so instead of stopping there
                // FOCA fills in 1 and calls AVANÇA, which checks it and saves.
                if (txtQtd.isEnabled() == false) {
                    txtQtd.setText("1");
                    AVANÇA();
                    return;
                }

                TemScan = auth.DC.cfgQTD.isScan();

                txtQtd.setCursorVisible(true);
                txtQtd.setSelectAllOnFocus(true);
                txtQtd.setFocusableInTouchMode(true);
                txtQtd.setFocusable(true);
                txtQtd.selectAll();
                txtQtd.requestFocus();
                return;

            }
            else
            {
                atual++;
            }
        }

        if (atual == 7) {
            gravaReg();
        }
    }

    /**
     * Checks the text length against the field's min and max. A failure shows a blocking dialog,
     * paints the error background and tags the field "erro", which verificaCampo reads before
     * saving. On success the text is padded to exactly getMax characters: ZeroEsquerda with max 6
     * turns "123" into "000000123" and keeps the last six, "000123"; EspacoDireita with max 4
     * turns "AB" into "AB  ".
     */
    boolean testaCFG(EditText t, CfgCampo meuCfg) {

        String txt = t.getText().toString();

        if (txt.length() < meuCfg.getMin()) {
            msgerro1("Campo " + meuCfg.getNome().replace(":", "").trim() + "\r\nTamanho mínimo: " + String.valueOf(meuCfg.getMin()) + ".");
            t.setBackgroundResource(R.drawable.caixatextoerro);
            t.setTag("erro");
            return false;
        }

        if (txt.length() > meuCfg.getMax()) {
            msgerro1("Campo " + meuCfg.getNome().replace(":", "").trim() + "\r\nTamanho máximo: " + String.valueOf(meuCfg.getMax()) + ".");
            t.setBackgroundResource(R.drawable.caixatextoerro);
            t.setTag("erro");
            return false;
        }

        t.setTag("ok");
        t.setBackgroundResource(R.drawable.caixatexto);

        if (meuCfg.getFormato() == CfgCampo.eFormato.ZeroEsquerda) {
            String aux = t.getText().toString();
            for (int i = 0; i < meuCfg.getMax(); i++) {
                aux = "0" + aux;
            }
            aux = aux.substring(aux.length() - meuCfg.getMax());
            t.setText(aux);
        } else if (meuCfg.getFormato() == CfgCampo.eFormato.EspacoDireita) {
            String aux = t.getText().toString();
            for (int i = 0; i < meuCfg.getMax(); i++) {
                aux += " ";
            }
            aux = aux.substring(0, meuCfg.getMax());
            t.setText(aux);
        }

        return true;
    }

    /**
     * Used when switching to automatic quantity. From setor it steps back to usuario, and at
     * usuario it refocuses it, in both cases only when usuario is in use; from any other field
     * nothing changes.
     */
    void volta() {
        if (atual == 2 && auth.DC.cfgUsuario.isUsar()) {
            atual--;
            FOCA();
            return;
        }

        if (atual == 1 && auth.DC.cfgUsuario.isUsar()) {
            FOCA();
            return;
        }
        return;
    }

    /**
     * Checks the field at atual and moves on only when testaCFG passes; otherwise atual is
     * unchanged and FOCA refocuses the same field. Leaving a field locks its list button and
     * refreshes the total of that field and of every earlier field, since each total is filtered
     * by the fields before it. Each block returns after FOCA, so only one field advances per call;
     * atual 7 reaches gravaReg.
     */
    void AVANÇA() {

        if (atual == 1 && auth.DC.cfgUsuario.isUsar()) {
            if (testaCFG(txtUsuario, auth.DC.cfgUsuario)) {
                atual++;
            }

            if (auth.DC.cfgUsuario.getTotalizar()) {
                TotalizaCampo(totUsuario, "usuario");
            }
            TravaBotao(btUserList);
            FOCA();
            return;
        }

        if (atual == 2 && auth.DC.cfgSetor.isUsar()) {
            if (testaCFG(txtSetor, auth.DC.cfgSetor)) {

                // The lookup runs only when the text differs from the key already accepted, so
                // advancing again over a found setor neither searches nor beeps twice. The
                // description background shows whether a key was accepted; for the Perguntar mode
                // the answer comes later from the dialog.
                if (auth.DC.cfgTabelaSetor.isUsar()) {
                    if (txtSetor.getText().toString().equals(achouSetor) == false) {
                        lblDescSetor.setText(procuraSetor(txtSetor.getText().toString()));
                        if (achouSetor.equals("")) {
                            lblDescSetor.setBackgroundResource(R.drawable.boxdescerro);
                        } else {
                            lblDescSetor.setBackgroundResource(R.drawable.boxdesc);
                        }
                    }
                }
                atual++;
            }

            TravaBotao(btSetorList);
            if (auth.DC.cfgUsuario.getTotalizar()) {
                TotalizaCampo(totUsuario, "usuario");
            }
            if (auth.DC.cfgSetor.getTotalizar()) {
                TotalizaCampo(totSetor, "setor");
            }
            FOCA();
            return;
        }

        if (atual == 3 && auth.DC.cfgComp1.isUsar()) {
            if (testaCFG(txtComp1, auth.DC.cfgComp1)) {
                atual++;
            }
            TravaBotao(btComp1List);
            if (auth.DC.cfgUsuario.getTotalizar()) {
                TotalizaCampo(totUsuario, "usuario");
            }
            if (auth.DC.cfgSetor.getTotalizar()) {
                TotalizaCampo(totSetor, "setor");
            }
            if (auth.DC.cfgComp1.getTotalizar()) {
                TotalizaCampo(totComp1, "comp1");
            }
            FOCA();
            return;
        }

        if (atual == 4 && auth.DC.cfgItem.isUsar()) {
            if (testaCFG(txtItem, auth.DC.cfgItem)) {
                // The lookup fills the description, and pegaExtra then cuts the extra fields out
                // of it. The camera button is re-checked because the item code changed.
                if (auth.DC.cfgTabelaItem.isUsar()) {
                    if (txtItem.getText().toString().equals(achouItem) == false) {
                        lblDescricao.setText(procuraItem(txtItem.getText().toString()));
                        if (achouItem.equals("")) {
                            lytDesc.setBackgroundResource(R.drawable.boxdescerro);
                        } else {
                            lytDesc.setBackgroundResource(R.drawable.boxdesc);
                        }
                        pegaExtra(lblDescricao.getText().toString());
                        arrumaBotaoImagem();
                    }
                }
                // An item that Negar refused stays on the item field, where procuraItem put focus.
                if (!achouItem.equals("") || !auth.DC.cfgTabelaItem.isUsar() || auth.DC.cfgTabelaItem.getInexistente() != CfgTabela.eInexistente.Negar)
                    atual++;
            }

            TravaBotao(btItemList);
            if (auth.DC.cfgUsuario.getTotalizar()) {
                TotalizaCampo(totUsuario, "usuario");
            }
            if (auth.DC.cfgSetor.getTotalizar()) {
                TotalizaCampo(totSetor, "setor");
            }
            if (auth.DC.cfgComp1.getTotalizar()) {
                TotalizaCampo(totComp1, "comp1");
            }
            if (auth.DC.cfgItem.getTotalizar()) {
                TotalizaCampo(totItem, "item");
            }
            FOCA();
            return;
        }

        if (atual == 5 && auth.DC.cfgComp2.isUsar()) {
            if (testaCFG(txtComp2, auth.DC.cfgComp2)) {
                atual++;
            }
            TravaBotao(btComp2List);
            if (auth.DC.cfgUsuario.getTotalizar()) {
                TotalizaCampo(totUsuario, "usuario");
            }
            if (auth.DC.cfgSetor.getTotalizar()) {
                TotalizaCampo(totSetor, "setor");
            }
            if (auth.DC.cfgComp1.getTotalizar()) {
                TotalizaCampo(totComp1, "comp1");
            }
            if (auth.DC.cfgItem.getTotalizar()) {
                TotalizaCampo(totItem, "item");
            }
            if (auth.DC.cfgComp2.getTotalizar()) {
                TotalizaCampo(totComp2, "comp2");
            }
            FOCA();
            return;
        }

        // An empty quantity counts as 1. Like the other fields it is checked by testaCFG, which
        // also clears an "erro" tag left by an earlier refusal.
        if (atual == 6 && auth.DC.cfgQTD.isUsar()) {
            // Runs only when quantity is in use; when it is not, atual passes 6 without a stop and
            // the check below saves.
            if (txtQtd.getText().toString().isEmpty()) {
                txtQtd.setText("1");
            }
            if (testaCFG(txtQtd, auth.DC.cfgQTD)) {
                atual++;
            }
        }

        if (atual == 7) {
            gravaReg();
        }
    }

    /**
     * txt is the description that procuraItem returns with the key already cut off, so a record
     * position minus getChaveTam() gives the position in txt. For example, getIniExtra1() 40,
     * getChaveTam() 13 and getTamExtra1() 8 give substring(27, 35). A range outside the text
     * throws, which shows a toast and puts "-" in the label. When no item was accepted, the extras
     * and description are left as they are.
     */
    void pegaExtra(String txt) {

        if(achouItem.equals(""))
        {
            return;
        }

        if (auth.DC.cfgTabelaItem.isExtra1() || auth.DC.cfgTabelaItem.isExtra2()) {
            String val = "";

            try {
                if (auth.DC.cfgTabelaItem.isExtra1()) {
                    val = txt.substring(auth.DC.cfgTabelaItem.getIniExtra1() - auth.DC.cfgTabelaItem.getChaveTam(), (auth.DC.cfgTabelaItem.getIniExtra1() - auth.DC.cfgTabelaItem.getChaveTam()) + auth.DC.cfgTabelaItem.getTamExtra1());
                }
                lblExtra1.setText(val);
            } catch (Exception e) {
                Toast.makeText(this, "Falha ao pegar campo extra 1!", Toast.LENGTH_SHORT).show();
                lblExtra1.setText("-");
            }

            try {
                val = "";
                if (auth.DC.cfgTabelaItem.isExtra2()) {
                    val = txt.substring(auth.DC.cfgTabelaItem.getIniExtra2() - auth.DC.cfgTabelaItem.getChaveTam(), (auth.DC.cfgTabelaItem.getIniExtra2() - auth.DC.cfgTabelaItem.getChaveTam()) + auth.DC.cfgTabelaItem.getTamExtra2());
                }
                lblExtra2.setText(val);
            } catch (Exception e) {
                Toast.makeText(this, "Falha ao pegar campo extra 2!", Toast.LENGTH_SHORT).show();
                lblExtra2.setText("-");
            }

            // The description shown is cut at whichever extra field starts first; a start of 0 is
            // unset. For example, with getChaveTam() = 13, getIniExtra1() = 40 and getIniExtra2() =
            // 30, the first 17 characters remain.
            if (auth.DC.cfgTabelaItem.getIniExtra2() > 0)
                lblDescricao.setText(txt.substring(0, Math.min(auth.DC.cfgTabelaItem.getIniExtra1() > 0 ? auth.DC.cfgTabelaItem.getIniExtra1() : auth.DC.cfgTabelaItem.getIniExtra2(), auth.DC.cfgTabelaItem.getIniExtra2()) - auth.DC.cfgTabelaItem.getChaveTam()));
            else
                lblDescricao.setText(txt.substring(0, auth.DC.cfgTabelaItem.getIniExtra1() - auth.DC.cfgTabelaItem.getChaveTam()));
        }
    }

    /**
     * Enables the camera button only when an image named after the current item text exists under
     * DataCollect/img on external storage.
     */
    void arrumaBotaoImagem() {

        if (temImagem(txtItem.getText().toString())) {
            btImagem.setBackgroundResource(R.drawable.camera);
            btImagem.setEnabled(true);
        } else {
            btImagem.setBackgroundResource(R.drawable.cameranao);
            btImagem.setEnabled(false);
        }
    }

    // escapa aspas simples para uso dentro de literais SQL
    String aspas(String valor) {
        // For example, O'Brien becomes O''Brien, so the quote cannot end the literal early; null
        // stays null.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Builds a where clause for cpo that also filters by each field in use before it, so the total
     * covers the current combination. For example, cpo "comp1" with usuario and setor in use gives
     * usuario = 'U' and setor = 'S' and  comp1 = 'C'. The total sums qtd when quantity is in use
     * and counts rows otherwise, and it is written into the given label.
     */
    void TotalizaCampo(TextView v, String cpo) {

        String where = "", query;

        if (cpo == "usuario") {
            where = "usuario = '" + aspas(txtUsuario.getText().toString()) + "'";
        }

        if (cpo == "setor") {
            if (auth.DC.cfgUsuario.isUsar()) {
                where = "usuario = '" + aspas(txtUsuario.getText().toString()) + "' and setor = '" + aspas(txtSetor.getText().toString()) + "'";
            } else {
                where = "setor = '" + aspas(txtSetor.getText().toString()) + "'";
            }
        }

        if (cpo == "comp1") {
            where = "";
            if (auth.DC.cfgUsuario.isUsar()) {
                where += "usuario = '" + aspas(txtUsuario.getText().toString()) + "' and ";
            }
            if (auth.DC.cfgSetor.isUsar()) {
                where += "setor = '" + aspas(txtSetor.getText().toString()) + "' and ";
            }
            where += " comp1 = '" + aspas(txtComp1.getText().toString()) + "'";
        }

        if (cpo == "item") {
            where = "";
            if (auth.DC.cfgUsuario.isUsar()) {
                where += "usuario = '" + aspas(txtUsuario.getText().toString()) + "' and ";
            }
            if (auth.DC.cfgSetor.isUsar()) {
                where += "setor = '" + aspas(txtSetor.getText().toString()) + "' and ";
            }
            if (auth.DC.cfgComp1.isUsar()) {
                where += "comp1 = '" + aspas(txtComp1.getText().toString()) + "' and ";
            }
            where += " item = '" + aspas(txtItem.getText().toString()) + "'";
        }

        if (cpo == "comp2") {
            where = "";
            if (auth.DC.cfgUsuario.isUsar()) {
                where += "usuario = '" + aspas(txtUsuario.getText().toString()) + "' and ";
            }
            if (auth.DC.cfgSetor.isUsar()) {
                where += "setor = '" + aspas(txtSetor.getText().toString()) + "' and ";
            }
            if (auth.DC.cfgComp1.isUsar()) {
                where += "comp1 = '" + aspas(txtComp1.getText().toString()) + "' and ";
            }
            if (auth.DC.cfgItem.isUsar()) {
                where += "item = '" + aspas(txtItem.getText().toString()) + "' and ";
            }
            where += " comp2 = '" + aspas(txtComp2.getText().toString()) + "'";
        }

        if (auth.DC.cfgQTD.isUsar()) {
            query = "select sum(qtd) from coleta where " + where;
        } else {
            query = "select count(_id) from coleta where " + where;
        }

        v.setText(Pegatotal(query));
    }

    /**
     * Returns the first column of the first result row as text, or "0" when the cursor is null or
     * empty. In SQL a sum over no matching rows still returns one row holding NULL, so the result
     * can then be null.
     */
    String Pegatotal(String query) {
        String retorno = "0";

        db.open();
        Cursor c = db.dados(query);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            retorno = c.getString(0);
        }
        if (c != null)
            c.close();
        db.close();

        return retorno;
    }

    /**
     * Applies each field's configuration, shows the total labels of fields set to totalize, and
     * checks that the item and setor table files exist under DataCollect. A missing file shows a
     * toast, plays the error tone and finishes the activity, although Iniciar still runs to its
     * end.
     */
    void arrumaCampos() {

        configuraTextBox(auth.DC.cfgUsuario, txtUsuario, lblUsuario, lytUsuario, btUserList);
        configuraTextBox(auth.DC.cfgSetor, txtSetor, lblSetor, lytSetor, btSetorList);
        configuraTextBox(auth.DC.cfgComp1, txtComp1, lblComp1, lytComp1, btComp1List);
        configuraTextBox(auth.DC.cfgItem, txtItem, lblItem, lytItem, btItemList);
        configuraTextBox(auth.DC.cfgComp2, txtComp2, lblComp2, lytComp2, btComp2List);
        configuraTextBox(auth.DC.cfgQTD, txtQtd, lblQtd, lytQtd, null);

        if (auth.DC.cfgUsuario.getTotalizar()) {
            totUsuario.setVisibility(View.VISIBLE);
        } else {
            totUsuario.setVisibility(View.INVISIBLE);
        }

        if (auth.DC.cfgSetor.getTotalizar()) {
            totSetor.setVisibility(View.VISIBLE);
        } else {
            totSetor.setVisibility(View.INVISIBLE);
        }

        if (auth.DC.cfgComp1.getTotalizar()) {
            totComp1.setVisibility(View.VISIBLE);
        } else {
            totComp1.setVisibility(View.INVISIBLE);
        }

        if (auth.DC.cfgItem.getTotalizar()) {
            totItem.setVisibility(View.VISIBLE);
        } else {
            totItem.setVisibility(View.INVISIBLE);
        }

        if (auth.DC.cfgComp2.getTotalizar()) {
            totComp2.setVisibility(View.VISIBLE);
        } else {
            totComp2.setVisibility(View.INVISIBLE);
        }

        if (auth.DC.cfgTabelaItem.isUsar()) {
            lytDesc.setVisibility(View.VISIBLE);
            File dir = Environment.getExternalStorageDirectory();
            Boolean arqtabitem = isFileExist(dir.toString() + "/DataCollect/" + auth.DC.cfgTabelaItem.getNome());
            if (!arqtabitem) {
                Toast.makeText(getApplicationContext(), "Arquivo de dados não encontrado!", Toast.LENGTH_LONG).show();
                som(R.raw.beep_cancel);
                finish();
            }
        } else {
            lytDesc.setVisibility(View.GONE);
        }

        if (auth.DC.cfgTabelaSetor.isUsar()) {
            lblDescSetor.setVisibility(View.VISIBLE);
            File dir = Environment.getExternalStorageDirectory();
            Boolean arqtabsetor = isFileExist(dir.toString() + "/DataCollect/" + auth.DC.cfgTabelaSetor.getNome());
            if (arqtabsetor == false) {
                Toast.makeText(getApplicationContext(), "Arquivo de setores não encontrado!", Toast.LENGTH_LONG).show();
                som(R.raw.beep_cancel);
                finish();
            }
        } else {
            lblDescSetor.setVisibility(View.GONE);
        }

        // The extras row is hidden first and shown again when either extra field is configured.
        lytExtra.setVisibility(View.GONE);

        if (auth.DC.cfgTabelaItem.isExtra1()) {
            lytExtra.setVisibility(View.VISIBLE);
            lblExtra1.setVisibility(View.VISIBLE);
        } else {
            lblExtra1.setVisibility(View.GONE);
        }

        if (auth.DC.cfgTabelaItem.isExtra2()) {
            lytExtra.setVisibility(View.VISIBLE);
            lblExtra2.setVisibility(View.VISIBLE);
        } else {
            lblExtra2.setVisibility(View.GONE);
        }
    }

    public Boolean isFileExist(String filePath) {
        // variable fileExist will be true if file already exists
        boolean fileExist = false;
        File file = new File(filePath);
        if (file.exists())
            fileExist = true;
        return fileExist;
    }

    /**
     * Shows or hides a field's row and sets its keyboard type. bt is null for the quantity field,
     * which has no list button.
     */
    void configuraTextBox(CfgCampo cfg, EditText txt, TextView lbl, LinearLayout lyt, Button bt) {

        if (cfg.isUsar()) {
            lyt.setVisibility(View.VISIBLE);

            lbl.setText(cfg.getNome());

            // Numeric types get a number keyboard that accepts decimals and alphanumeric types a
            // text keyboard, with the list button shown only for the list variants. The plain
            // Lista type gets no keyboard and cannot take focus, so its value comes only from
            // Lista. Its button visibility is not changed here.
            if (cfg.getTipo() == CfgCampo.eTipo.Numerico || cfg.getTipo() == CfgCampo.eTipo.ListaNumerico) {
                txt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                if (cfg.getTipo() == CfgCampo.eTipo.ListaNumerico) {
                    if(bt!=null) bt.setVisibility(View.VISIBLE);
                }else
                if(bt!=null) {
                    bt.setVisibility(View.GONE);
                }
            } else if (cfg.getTipo()==CfgCampo.eTipo.Alfanumerico || cfg.getTipo()==CfgCampo.eTipo.ListaAlfanumerico) {
                txt.setInputType(InputType.TYPE_CLASS_TEXT);
                if (cfg.getTipo()==CfgCampo.eTipo.ListaAlfanumerico) {
                    if(bt!=null) bt.setVisibility(View.VISIBLE);
                }else
                if(bt!=null){
                    bt.setVisibility(View.GONE);
                }
            } else if (cfg.getTipo() == CfgCampo.eTipo.Lista) {
                txt.setInputType(InputType.TYPE_NULL);
                txt.setFocusable(false);

                txt.setBackgroundResource(R.drawable.caixatextolista);
            }
        } else {
            lyt.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the key up in the item table, where each record takes getTamReg() + 2 bytes. A found
     * record loses its key prefix and the rest becomes the description; the key is then stored in
     * achouItem. A missing key follows getInexistente: Negar refocuses item, Aceitar accepts the
     * key, and Perguntar opens a dialog and returns "Não encontrado!" at once while achouItem is
     * still empty.
     */
    String procuraItem(String chave) {

        achouItem = "";
        String desc = "Não encontrado!";

        String ret = pegadados(chave, auth.DC.cfgTabelaItem.getTamReg() + 2, auth.DC.cfgTabelaItem.getNome(), auth.DC.cfgTabelaItem.getChaveTam());

        if (ret.equals("*")) // não encontrado
        {
            if (auth.DC.cfgTabelaItem.getInexistente() == CfgTabela.eInexistente.Negar) {
                Toast.makeText(getApplicationContext(), "Registro não encontrado!", Toast.LENGTH_SHORT).show();
                achouItem = "";
                som(R.raw.beep_cancel);

                // AVANÇA does not advance for Negar, so this keeps atual on the item field.
                atual = 4;
                FOCA();
            }
            if (auth.DC.cfgTabelaItem.getInexistente() == CfgTabela.eInexistente.Aceitar) {
                achouItem = chave;
                som(R.raw.bip);
            }

            if (auth.DC.cfgTabelaItem.getInexistente() == CfgTabela.eInexistente.Perguntar) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                som(R.raw.question);
                alertDialog.setTitle("Ops!");
                alertDialog.setMessage("Registro não encontrado. Deseja continuar?");
                alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        som(R.raw.bipok);
                        achouItem = chave;
                        lytDesc.setBackgroundResource(R.drawable.boxdesc);
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "Registro não encontrado!", Toast.LENGTH_SHORT).show();
                        som(R.raw.beep_cancel);
                        achouItem = "";
                        lytDesc.setBackgroundResource(R.drawable.boxdescerro);
                        dialog.cancel();

                        // AVANÇA has already advanced past item in the Perguntar case, so "Não"
                        // sends focus back to item.
                        atual = 4;
                        FOCA();
                    }
                });
                alertDialog.show();
            }
        } else {
            // The record starts with the key, so what follows getChaveTam() characters becomes the
            // description, extras included; pegaExtra splits them later.
            ret = ret.substring(auth.DC.cfgTabelaItem.getChaveTam(), ret.length());
            desc = ret;
            som(R.raw.bip);
            achouItem = chave;
        }
        return desc;
    }

    /**
     * Same lookup as procuraItem against the setor table, with one difference: Negar and "Não" do
     * not move focus. AVANÇA still advances past setor, and gravaReg then refuses the save while
     * achouSetor is empty.
     */
    String procuraSetor(String chave) {

        achouSetor = "";
        String desc = "Não encontrado!";

        String ret = pegadados(chave, auth.DC.cfgTabelaSetor.getTamReg() + 2, auth.DC.cfgTabelaSetor.getNome(), auth.DC.cfgTabelaSetor.getChaveTam());

        if (ret.equals("*")) // não encontrado
        {
            if (auth.DC.cfgTabelaSetor.getInexistente() == CfgTabela.eInexistente.Negar) {
                Toast.makeText(getApplicationContext(), "Registro não encontrado!", Toast.LENGTH_SHORT).show();
                achouSetor = "";
                som(R.raw.beep_cancel);
            }
            if (auth.DC.cfgTabelaSetor.getInexistente() == CfgTabela.eInexistente.Aceitar) {
                achouSetor = chave;
                som(R.raw.bip);
            }

            if (auth.DC.cfgTabelaSetor.getInexistente() == CfgTabela.eInexistente.Perguntar) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                som(R.raw.question);
                alertDialog.setTitle("Ops!");
                alertDialog.setMessage("Registro não encontrado. Deseja continuar?");
                alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        som(R.raw.bipok);
                        achouSetor = chave;
                        lblDescSetor.setBackgroundResource(R.drawable.boxdesc);
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "Registro não encontrado!", Toast.LENGTH_SHORT).show();
                        som(R.raw.beep_cancel);
                        achouSetor = "";
                        lblDescSetor.setBackgroundResource(R.drawable.boxdescerro);
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        } else {
            ret = ret.substring(auth.DC.cfgTabelaSetor.getChaveTam(), ret.length());
            desc = ret;
            som(R.raw.beep_ok);
            achouSetor = chave;
        }
        return desc;
    }

    private boolean temImagem(String cod) {


        String path = Environment.getExternalStorageDirectory()+ File.separator + "/DataCollect/img/" + cod+".jpg";

        File imgFile = new File(path);
        if(imgFile.exists()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Calls limpa before the watched field's text changes while NãoLimpeiaTela is set, so the
     * first edit after MantemTela clears the old entry.
     */
    private class CustomTextWatcher implements TextWatcher {
        private EditText mEditText;

        public CustomTextWatcher(EditText e) {
            mEditText = e;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (NãoLimpeiaTela) {
                limpa();
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * The length of TP chooses the scope: longer than one covers all rows, exactly one covers the
     * current setor and item, and empty covers the current setor. Each total sums qtd when
     * quantity is in use and counts rows otherwise.
     */
    public void totais(String TP) {

        String query;

        db.open();
        if (TP.length() > 1) {
            if (auth.DC.cfgQTD.isUsar()) {
                query = "select sum(qtd) as tid, count(setor) as tsetor from coleta order by setor";
            } else {
                query = "select count(_id) as tid, count(setor) as tsetor from coleta order by setor";
            }
            Cursor c = db.dados(query);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
            }
            if (c != null) {
                c.close();
            }
        }

        if (TP.length() == 1) {
            if (auth.DC.cfgQTD.isUsar()) {
                query = "select sum(qtd) as xqtd from coleta where setor ='" + aspas(txtSetor.getText().toString()) + "' and item = '" + aspas(txtItem.getText().toString()) + "'";
            } else {
                query = "select count(_id) as xqtd from coleta where setor ='" + aspas(txtSetor.getText().toString()) + "' and item = '" + aspas(txtItem.getText().toString()) + "'";
            }
            Cursor c = db.dados(query);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
            }
            if (c != null) {
                c.close();
            }
        }

        if (TP.length() == 0) {
            if (auth.DC.cfgQTD.isUsar()) {
                query = "select sum(qtd) as xqtd from coleta where setor ='" + aspas(txtSetor.getText().toString()) + "'";
            } else {
                query = "select count(_id) as xqtd from coleta where setor ='" + aspas(txtSetor.getText().toString()) + "'";
            }
            Cursor c = db.dados(query);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
            }
            if (c != null) {
                c.close();
            }
        }
        db.close();
    }

    /**
     * msgerro is a short toast with the error tone, used for the final checks. msgerro1 is a
     * blocking dialog that cannot be cancelled without its OK button, used by testaCFG while a
     * field is being entered.
     */
    void msgerro(String txt) {
        Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
        som(R.raw.beep_cancel);
    }

    void msgerro1(String txt) {
        som(R.raw.question);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Atenção");
        alertDialog.setMessage(txt);
        alertDialog.setCancelable(false);

        alertDialog.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert11 = alertDialog.create();

        alert11.show();
        return;
    }

    /**
     * Final check before a save. A field not in use passes. A field still tagged "erro" by
     * testaCFG fails without measuring it again. Otherwise the length limits are checked again,
     * with a toast instead of a dialog.
     */
    boolean verificaCampo(EditText campo, CfgCampo cfg) {
        if (!cfg.isUsar()) {
            return true;
        }
        if (campo.getTag() != null) {
            if (campo.getTag().toString().equals("erro")) {
                msgerro("Campo " + cfg.getNome().replace(":", "").trim() + " inválido!");
                return false;
            }
        }

        if (campo.getText().toString().length() < cfg.getMin()) {
            msgerro("Campo " + cfg.getNome().replace(":", "").trim() + "\r\nTamanho mínimo: " + String.valueOf(cfg.getMin()) + ".");
            campo.setBackgroundResource(R.drawable.caixatextoerro);
            campo.setTag("erro");
            return false;
        }

        if (campo.getText().toString().length() > cfg.getMax()) {
            msgerro("Campo " + cfg.getNome().replace(":", "").trim() + "\r\nTamanho máximo: " + String.valueOf(cfg.getMax()) + ".");
            campo.setBackgroundResource(R.drawable.caixatextoerro);
            campo.setTag("erro");
            return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order and the first failure returns without saving: each field, then
     * the item and setor lookups, then duplicates, then the price margin. In the Perguntar
     * duplicate mode, "Sim" saves through gravadados directly and the margin check is not applied;
     * a margin outside its range is handled inside casoEspecialMargem.
     */
    void gravaReg() {

        if (!verificaCampo(txtUsuario, auth.DC.cfgUsuario)) {
            return;
        }

        if (!verificaCampo(txtSetor, auth.DC.cfgSetor)) {
            return;
        }

        if (!verificaCampo(txtComp1, auth.DC.cfgComp1)) {
            return;
        }

        if (!verificaCampo(txtItem, auth.DC.cfgItem)) {
            return;
        }

        if (!verificaCampo(txtComp2, auth.DC.cfgComp2)) {
            return;
        }

        if (!verificaCampo(txtQtd, auth.DC.cfgQTD)) {
            return;
        }

        if (auth.DC.cfgTabelaSetor.isUsar()) {
            if (achouSetor.equals("")) {
                msgerro("Setor não encontrado!");
                return;
            }
        }

        if (auth.DC.cfgTabelaItem.isUsar()) {
            if (achouItem.equals("")) {
                msgerro("Item não encontrado!");
                return;
            }
        }

        if (auth.DC.cfgDiversos.getDuplicidade() == CfgOutros.eDuplicidade.Negar || auth.DC.cfgDiversos.getDuplicidade() == CfgOutros.eDuplicidade.Perguntar) {
            if (temDuplicidade()) {
                if (auth.DC.cfgDiversos.getDuplicidade() == CfgOutros.eDuplicidade.Negar) {
                    msgerro("Registro Duplicado.\r\nDuplicidade não autorizada!");
                    return;
                }
                if (auth.DC.cfgDiversos.getDuplicidade() == CfgOutros.eDuplicidade.Perguntar) {
                    som(R.raw.beep_cancel);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("Ops!");
                    alertDialog.setMessage("Registro duplicado!\r\nDeseja aceitar a coleta?");
                    alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            som(R.raw.beep_ok);
                            dialog.dismiss();
                            gravadados();
                        }
                    });
                    alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            som(R.raw.beep_cancel);
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                    return;
                }
            }
        }

        if (auth.DC.cfgQTD.getEspecial() == CfgCampo.eEspecial.Margem) {
            if (!casoEspecialMargem()) {
                return;
            }
        }

        gravadados();
    }

    /**
     * A licensed run saves at once. An unlicensed run counts stored rows: with fewer than 5 it
     * saves; otherwise it asks whether to delete every row with db.apaga and then save, and "Não"
     * returns focus to the first field without saving.
     */
    public void gravadados() {

        if (auth.LICENCIADO) {
            gravandodados();
            return;
        }

        //DEMO SOMENTE 5 REGISTROS

        db.open();
        Cursor c = db.dados("select count(_id) from coleta");

        int totREG = 0;

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            totREG = Integer.valueOf(c.getString(0));
        }
        if (c != null) {
            c.close();
        }
        db.close();

        if (totREG < 5) {
            gravandodados();
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        som(R.raw.question);

        alertDialog.setTitle("Versão Demo");
        alertDialog.setMessage("Na Versão Demo é permitida a coleta de 5 Registros, deseja apagar todos os registros e continuar?");
        alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                som(R.raw.bipok);

                db.open();
                db.apaga();
                db.close();

                dialog.dismiss();

                gravandodados();
            }
        });
        alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                som(R.raw.beep_cancel);
                atual = 1;
                FOCA();
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Date and time use the patterns from the configuration; a pattern that SimpleDateFormat
     * rejects falls back to dd/MM/yy or HH:mm:ss, and a part not in use is stored as an empty
     * string. Text that does not parse as a number is stored as quantity 0.0. After the insert,
     * LimpaTela chooses between clearing the screen and keeping it.
     */
    public void gravandodados() {
        String usuario;
        String setor;
        String comp1;
        String item;
        String descricao;
        String comp2;
        Double qtd;
        String dia = "";
        String hora = "";

        db.open();

        Date agora = new Date();

        if (auth.DC.cfgData.isUsar()) {
            SimpleDateFormat dateformat;
            try {
                dateformat = new SimpleDateFormat(auth.DC.cfgData.getFormato());
            } catch (Exception e) {
                dateformat = new SimpleDateFormat("dd/MM/yy");
            }
            dia = dateformat.format(agora);
        }

        if (auth.DC.cfgHora.isUsar()) {
            SimpleDateFormat dateformat;
            try {
                dateformat = new SimpleDateFormat(auth.DC.cfgHora.getFormato());
            } catch (Exception e) {
                dateformat = new SimpleDateFormat("HH:mm:ss");
            }
            hora = dateformat.format(agora);
        }

        usuario = txtUsuario.getText().toString();
        setor = txtSetor.getText().toString();
        comp1 = txtComp1.getText().toString();
        item = txtItem.getText().toString();
        descricao = lblDescricao.getText().toString();
        comp2 = txtComp2.getText().toString();
        qtd = 0.0;
        if (txtQtd.getText().toString() != "") {
            try {
                qtd = Double.parseDouble(txtQtd.getText().toString());
            } catch (Exception e) {
                qtd = 0.0;
            }
        }

        db.insertContact(def1, def2, usuario, setor, comp1, item, descricao, comp2, qtd, dia, hora);

        db.close();

        Toast.makeText(this, "Registro gravado!", Toast.LENGTH_SHORT).show();

        som(0);

        if (auth.DC.cfgDiversos.getLimpaTela()) {
            limpa();
        } else {
            MantemTela();
        }
    }

    /**
     * Returns the value named by the setting: def1, def2 or the current text of one field. Nenhum
     * and any setting not listed give an empty string. def1 and def2 are null when the intent had
     * no such extra.
     */
    String getValorOcultar(CfgCampo.eOcultar ocultar) {
        String val = "";
        if (ocultar == CfgCampo.eOcultar.Nenhum) {
            val = "";
        } else if (ocultar == CfgCampo.eOcultar.Def1) {
            val = def1;
        } else if (ocultar == CfgCampo.eOcultar.Def2) {
            val = def2;
        } else if (ocultar == CfgCampo.eOcultar.Usuario) {
            val = txtUsuario.getText().toString();
        } else if (ocultar == CfgCampo.eOcultar.Setor) {
            val = txtSetor.getText().toString();
        } else if (ocultar == CfgCampo.eOcultar.Comp1) {
            val = txtComp1.getText().toString();
        } else if (ocultar == CfgCampo.eOcultar.Item) {
            val = txtItem.getText().toString();
        } else if (ocultar == CfgCampo.eOcultar.Comp2) {
            val = txtComp2.getText().toString();
        }
        return val;
    }

    /**
     * Clears the loop field and every field after it, keeping the earlier ones. For example, loop
     * "setor" keeps usuario and clears setor through comp2, and the quantity too in manual mode.
     * Focus listeners are removed while focus moves, so Focando does not treat the change as a
     * user jump, and are put back afterwards. When no loop value matches, fields, atual and focus
     * are left unchanged.
     */
    void limpa() {
        if (!auth.DC.cfgDiversos.getLimpaTela()) {
            MantemTela();
            return;
        }

        NãoLimpeiaTela = false;

        arrumaBotaoImagem();

        txtUsuario.setBackgroundColor(0);
        txtSetor.setBackgroundColor(0);
        txtComp1.setBackgroundColor(0);
        txtItem.setBackgroundColor(0);
        txtComp2.setBackgroundColor(0);
        txtQtd.setBackgroundColor(0);

        txtUsuario.setOnFocusChangeListener(null);
        txtSetor.setOnFocusChangeListener(null);
        txtComp1.setOnFocusChangeListener(null);
        txtItem.setOnFocusChangeListener(null);
        txtComp2.setOnFocusChangeListener(null);
        txtQtd.setOnFocusChangeListener(null);

        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The loop setting is matched exactly, so only the spellings listed here select a field,
        // accented forms included.
        if (auth.DC.cfgUsuario.isUsar() && (auth.DC.cfgDiversos.getLoop().equals("usuario") || auth.DC.cfgDiversos.getLoop().equals("usuário"))) {
            txtUsuario.setText("");
            txtSetor.setText("");
            achouSetor = "";
            lblDescSetor.setText("");

            txtComp1.setText("");
            txtItem.setText("");
            achouItem = "";
            lblDescricao.setText("");
            lblExtra1.setText("");
            lblExtra2.setText("");
            txtComp2.setText("");
            if(btAuto.getText().equals("M")) {
                txtQtd.setText("");
            }

            TemScan = auth.DC.cfgUsuario.isScan();
            ajustaBotao(auth.DC.cfgUsuario, btUserList);

            txtUsuario.requestFocus();
            meuEdit = txtUsuario;
            atual = 1;
        }
        else
        if (auth.DC.cfgSetor.isUsar() && auth.DC.cfgDiversos.getLoop().equals("setor")) {
            txtSetor.setText("");

            TemScan = auth.DC.cfgSetor.isScan();
            ajustaBotao(auth.DC.cfgSetor, btSetorList);

            achouSetor = "";
            lblDescSetor.setText("");

            txtComp1.setText("");
            txtItem.setText("");
            achouItem = "";
            lblDescricao.setText("");
            lblExtra1.setText("");
            lblExtra2.setText("");
            txtComp2.setText("");
            if(btAuto.getText().equals("M")) {
                txtQtd.setText("");
            }

            txtSetor.requestFocus();
            meuEdit = txtSetor;
            atual = 2;
        }
        else
        if (auth.DC.cfgComp1.isUsar() && (auth.DC.cfgDiversos.getLoop().equals("comp1") || auth.DC.cfgDiversos.getLoop().equals("complemento 1"))) {

            TemScan = auth.DC.cfgComp1.isScan();
            ajustaBotao(auth.DC.cfgComp1, btComp1List);

            txtComp1.setText("");
            txtItem.setText("");
            achouItem = "";
            lblDescricao.setText("");
            lblExtra1.setText("");
            lblExtra2.setText("");
            txtComp2.setText("");
            if(btAuto.getText().equals("M")) {
                txtQtd.setText("");
            }

            txtComp1.requestFocus();
            meuEdit = txtComp1;
            atual = 3;
        }
        else
        if (auth.DC.cfgItem.isUsar() && auth.DC.cfgDiversos.getLoop().equals("item")) {

            TemScan = auth.DC.cfgItem.isScan();
            ajustaBotao(auth.DC.cfgItem, btItemList);

            txtItem.setText("");
            achouItem = "";
            lblDescricao.setText("");
            lblExtra1.setText("");
            lblExtra2.setText("");
            txtComp2.setText("");
            if(btAuto.getText().equals("M")) {
                txtQtd.setText("");
            }

            txtItem.requestFocus();
            meuEdit = txtItem;
            atual = 4;
        }
        else
        if (auth.DC.cfgComp2.isUsar() && (auth.DC.cfgDiversos.getLoop().equals("comp2") || auth.DC.cfgDiversos.getLoop().equals("complemento 2"))) {

            TemScan = auth.DC.cfgComp2.isScan();
            ajustaBotao(auth.DC.cfgComp2, btComp2List);

            txtComp2.setText("");
            if(btAuto.getText().equals("M")) {
                txtQtd.setText("");
            }

            txtComp2.requestFocus();
            meuEdit = txtComp2;
            atual = 5;
        }
        else
        if (auth.DC.cfgQTD.isUsar() && (auth.DC.cfgDiversos.getLoop().equals("qtd") || auth.DC.cfgDiversos.getLoop().equals("quantidade"))) {
            if(btAuto.getText().equals("M")) {
                TemScan = auth.DC.cfgQTD.isScan();

                txtQtd.setText("");
                txtQtd.requestFocus();
                meuEdit = txtQtd;
            }
            atual = 6;
        }

        txtUsuario.setOnFocusChangeListener(focus);
        txtSetor.setOnFocusChangeListener(focus);
        txtComp1.setOnFocusChangeListener(focus);
        txtItem.setOnFocusChangeListener(focus);
        txtComp2.setOnFocusChangeListener(focus);
        txtQtd.setOnFocusChangeListener(focus);

        colorir();

        if (auth.DC.cfgUsuario.getTotalizar()) {
            TotalizaCampo(totUsuario, "usuario");
        }
        if (auth.DC.cfgSetor.getTotalizar()) {
            TotalizaCampo(totSetor, "setor");
        }
        if (auth.DC.cfgComp1.getTotalizar()) {
            TotalizaCampo(totComp1, "comp1");
        }
        if (auth.DC.cfgItem.getTotalizar()) {
            TotalizaCampo(totItem, "item");
        }
        if (auth.DC.cfgComp2.getTotalizar()) {
            TotalizaCampo(totComp2, "comp2");
        }

        PegaUltimo();
    }

    /**
     * Keeps all values, marks the screen as kept, and focuses the loop field with its text
     * selected, so the next scan or typing replaces that value. Unlike limpa, the focus listeners
     * stay attached while focus moves. Totals and the last-record panel are then refreshed.
     */
    void MantemTela() {
        NãoLimpeiaTela = true;

        txtUsuario.setBackgroundColor(0);
        txtSetor.setBackgroundColor(0);
        txtComp1.setBackgroundColor(0);
        txtItem.setBackgroundColor(0);
        txtComp2.setBackgroundColor(0);
        txtQtd.setBackgroundColor(0);

        if (auth.DC.cfgUsuario.isUsar() && (auth.DC.cfgDiversos.getLoop().equals("usuario") || auth.DC.cfgDiversos.getLoop().equals("usuário"))) {

            TemScan = auth.DC.cfgUsuario.isScan();
            ajustaBotao(auth.DC.cfgUsuario, btUserList);
            txtUsuario.requestFocus();
            meuEdit = txtUsuario;
            atual = 1;
        } else if (auth.DC.cfgSetor.isUsar() && auth.DC.cfgDiversos.getLoop().equals("setor")) {

            TemScan = auth.DC.cfgSetor.isScan();
            ajustaBotao(auth.DC.cfgSetor, btSetorList);
            txtSetor.requestFocus();
            meuEdit = txtSetor;
            atual = 2;
        } else if (auth.DC.cfgComp1.isUsar() && (auth.DC.cfgDiversos.getLoop().equals("comp1") || auth.DC.cfgDiversos.getLoop().equals("complemento 1"))) {

            TemScan = auth.DC.cfgComp1.isScan();
            ajustaBotao(auth.DC.cfgComp1, btComp1List);
            txtComp1.requestFocus();
            meuEdit = txtComp1;
            atual = 3;
        } else if (auth.DC.cfgItem.isUsar() && auth.DC.cfgDiversos.getLoop().equals("item")) {

            TemScan = auth.DC.cfgItem.isScan();
            ajustaBotao(auth.DC.cfgItem, btItemList);
            txtItem.requestFocus();
            meuEdit = txtItem;
            atual = 4;
        } else if (auth.DC.cfgComp2.isUsar() && (auth.DC.cfgDiversos.getLoop().equals("comp2") || auth.DC.cfgDiversos.getLoop().equals("complemento 2"))) {

            TemScan = auth.DC.cfgComp2.isScan();
            ajustaBotao(auth.DC.cfgComp2, btComp2List);
            txtComp2.requestFocus();
            meuEdit = txtComp2;
            atual = 5;
        } else if (auth.DC.cfgQTD.isUsar() && (auth.DC.cfgDiversos.getLoop().equals("qtd") || auth.DC.cfgDiversos.getLoop().equals("quantidade"))) {
            if(btAuto.getText().equals("M")) {
                TemScan = auth.DC.cfgQTD.isScan();
                txtQtd.requestFocus();
                meuEdit = txtQtd;
            }
            atual = 6;
        }
        // meuEdit can still point to a field chosen in an earlier call when no loop value matches
        // now.
        if (meuEdit != null) meuEdit.selectAll();
        colorir();

        if (auth.DC.cfgUsuario.getTotalizar()) {
            TotalizaCampo(totUsuario, "usuario");
        }
        if (auth.DC.cfgSetor.getTotalizar()) {
            TotalizaCampo(totSetor, "setor");
        }
        if (auth.DC.cfgComp1.getTotalizar()) {
            TotalizaCampo(totComp1, "comp1");
        }
        if (auth.DC.cfgItem.getTotalizar()) {
            TotalizaCampo(totItem, "item");
        }
        if (auth.DC.cfgComp2.getTotalizar()) {
            TotalizaCampo(totComp2, "comp2");
        }

        PegaUltimo();
    }

    /**
     * Each field named in getCamposDuplicidade() by substring adds an equality test on its current
     * value. The trailing " and " is removed by adding a "*" marker and deleting " and *". For
     * example, "setor, item" gives " where setor = 'S' and item = 'I'". With no field named, the
     * query selects every row, so any stored row counts as a duplicate.
     */
    boolean temDuplicidade() {
        boolean ret = false;
        String wh = "";
        String cps = auth.DC.cfgDiversos.getCamposDuplicidade();

        if (cps.contains("definição 1")) {
            wh += "def1 = '" + aspas(def1) + "' and ";
        }
        if (cps.contains("definição 2")) {
            wh += "def2 = '" + aspas(def2) + "' and ";
        }
        if (cps.contains("usuário")) {
            wh += "usuario = '" + aspas(txtUsuario.getText().toString()) + "' and ";
        }
        if (cps.contains("setor")) {
            wh += "setor = '" + aspas(txtSetor.getText().toString()) + "' and ";
        }
        if (cps.contains("complemento 1")) {
            wh += "comp1 = '" + aspas(txtComp1.getText().toString()) + "' and ";
        }
        if (cps.contains("item")) {
            wh += "item = '" + aspas(txtItem.getText().toString()) + "' and ";
        }
        if (cps.contains("complemento 2")) {
            wh += "comp2 = '" + aspas(txtComp2.getText().toString()) + "' and ";
        }
        if (wh.length() > 0) {
            wh = " where " + wh + "*";
        }
        wh = wh.replace(" and *", "");

        db.open();

        Cursor c = db.dados("select * from coleta " + wh);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            ret = true;
        }
        if (c != null) {
            c.close();
        }
        db.close();

        return ret;
    }

    /**
     * Binary search over a file of fixed-length records sorted by key. The first tamcod characters
     * of each record are compared with dados using String.compareTo, so the file must be sorted in
     * that order. For example, a 1000-byte file with linhatam 50 has 20 records, and the first
     * probe reads from byte 500 (record 10). It returns the whole record decoded as ISO-8859-1, or
     * "*" when the key is absent or any file operation fails.
     */
    public String pegadados(String dados, int linhatam, String nomearq, int tamcod) {
        File dir = Environment.getExternalStorageDirectory();
        String line = null;

        String ret = "*"; // não encontrado
        RandomAccessFile raf;

        try {
            raf = new RandomAccessFile(new File(dir, "/DataCollect/" + nomearq), "r");
        } catch (FileNotFoundException e) {
            return ret;
        }

        int lineSize = linhatam;
        byte[] lineBuffer = new byte[lineSize];

        long numberOfLines;
        try {
            numberOfLines = raf.length() / lineSize;
        } catch (IOException e) {
            return ret;
        }

        long bottom = 0;
        long top = numberOfLines;

        while (bottom <= top) {
            long middle = Math.round((bottom + top) / 2);
            try {
                raf.seek(middle * lineSize);
                raf.read(lineBuffer);
                line = "";
            } catch (IOException e) {
                return ret;
            }
            try {
                line = new String(lineBuffer, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Only the key prefix is compared; the rest of the record is returned unchanged on a
            // match.
            String xcode = line.substring(0, tamcod);

            int comparison = xcode.compareTo(dados);
            if (comparison == 0) {
                ret = line;
                break;
            } else if (comparison < 0) {
                bottom = middle + 1;
            } else {
                top = middle - 1;
            }
        }

        try {
            raf.close();
        } catch (IOException e) {
            return "*";
        }
        return ret;
    }

    /**
     * Request code 1 (image viewer and last-records screen) only refocuses on success. Request
     * code 2 puts the value from Lista into the field that opened it and calls AVANÇA, so the
     * picked value is checked and focus moves on. Any other result, including a cancel or the
     * Bluetooth enable request with code 0, falls through to FOCA to restore focus.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    FOCA();
                    return;
                }
                break;

            case 2:
                if (resultCode == RESULT_OK) {
                    String value = intent.getStringExtra("item");
                    if (meuEditLista != null) {
                        meuEditLista.setText(value);
                        meuEditLista = null;

                        AVANÇA();
                        return;
                    }
                }
                break;

            default:
        }
        FOCA();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, which becomes
     * false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * The raw resource ids only serve as keys: each chooses a generated tone and duration in
     * milliseconds rather than playing the resource. Code 0 is the tone played after a saved
     * record. Any other code, R.raw.beep_ok included, plays no tone.
     */
    void som(int cod) {
        switch (cod) {
            case 0:
                tg.startTone(ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE, 100);
                break;
            case R.raw.bip:
                tg.startTone(ToneGenerator.TONE_CDMA_MED_S_X4, 100);
                break;
            case R.raw.bipok:
                tg.startTone(ToneGenerator.TONE_CDMA_CONFIRM, 400);
                break;
            case R.raw.question:
                tg.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, 400);
                break;
            case R.raw.beep_cancel:
                tg.startTone(ToneGenerator.TONE_SUP_ERROR, 400);
                break;
        }
    }

    /**
     * Under the Margem mode the quantity field holds a price, checked against the price in extra 1
     * widened by the margin in extra 2. Commas become dots and a "%" margin is divided by 100. For
     * example, extra 1 "10,00" and extra 2 "5%" give min 9.5 and max 10.5, so 11 opens the dialog.
     * Out of range it returns false either way, and "Sim" saves through gravadados.
     */
    boolean casoEspecialMargem() {

        String smargem = lblExtra2.getText().toString().replace(",", ".");

        if (smargem.equals(""))
            smargem = "0.0";

        // An unparsable margin, such as the "-" left by a failed extraction, counts as zero too.
        Double margem = 0.0;
        try {
            if (smargem.contains("%")) {
                margem = Double.parseDouble(smargem.replace("%", "")) / 100;
            } else {
                margem = Double.parseDouble(smargem);
            }
        } catch (Exception e) {
        }

        Double nossoPreco = 0.0;
        try {
            nossoPreco = Double.parseDouble(lblExtra1.getText().toString().replace(",", "."));
        } catch (Exception e) {
        }

        Double preco = 0.0;
        try {
            preco = Double.parseDouble(txtQtd.getText().toString().replace(",", "."));
        } catch (Exception e) {
        }

        Double max = (nossoPreco * margem) + nossoPreco;
        Double min = nossoPreco - (nossoPreco * margem);

        if (preco < min || preco > max) { //margem de desvio, fora disso ruim
            som(R.raw.question);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Ops!");
            alertDialog.setMessage("Valor do item está fora da taxa de desvio!\r\nPreço: " + preco + "\r\nDesvio: " + (margem * 100) + "%\r\nMin.: " + min + "\r\nMax.: " + max + "\r\nConfirmar coleta?");
            alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    som(R.raw.beep_ok);
                    gravadados();
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    som(R.raw.beep_cancel);
                    dialog.cancel();
                }
            });
            alertDialog.show();
            return false;
        }
        return true;
    }

    /**
     * Shows the id, item and quantity of the newest row and the overall total. A null total from
     * the sum shows as "Total: 0". The delete button is visible only when a newest id was found,
     * which also gives ExcUltimo the id to delete.
     */
    void PegaUltimo() {
        TextView ultcod = findViewById(R.id.ult_col_cod);
        TextView ultqtd = findViewById(R.id.ult_col_qtd);
        TextView ultid = findViewById(R.id.ult_id);
        TextView totcol = findViewById(R.id.t_totalCol);

        ultid.setText("");
        ultcod.setText("");
        ultqtd.setText("");
        totcol.setText("");

        db.open();
        Cursor c = db.dados("select _id, item, qtd from coleta order by _id desc limit 1");
        Cursor d ;
        String query;
        if (auth.DC.cfgQTD.isUsar()) {
            query = "select sum(qtd) from coleta";
        } else {
            query = "select count(_id) from coleta";
        }

        d = db.dados(query);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            ultid.setText(c.getString(0));
            ultcod.setText(c.getString(1));
            ultqtd.setText(c.getString(2));
        }
        if (c != null) {
            c.close();
        }

        if (d != null && d.getCount() > 0) {
            d.moveToFirst();

            String Tv = d.getString(0);
            if (Tv == null) {
                Tv = "Total: 0";
            } else {
                Tv = "Total: " + Tv;
            }
            totcol.setText(Tv);
        }
        if (d != null) {
            d.close();
        }
        db.close();

        Button b_excUlt = findViewById(R.id.b_excUlt);
        if (ultid.getText().length() > 0)
            b_excUlt.setVisibility(View.VISIBLE);
        else
            b_excUlt.setVisibility(View.INVISIBLE);

    }

    /**
     * Reads the id that PegaUltimo put in the ult_id label; an empty label means there is nothing
     * to delete, and otherwise deletion waits for confirmation.
     */
    void ExcUltimo() {
        TextView ultid = findViewById(R.id.ult_id);
        if (ultid.getText().length() < 1) {
            Toast.makeText(this, "Sem Ultima Coleta para exclusão.", Toast.LENGTH_SHORT).show();
            return;
        }
        som(R.raw.question);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Exclusão");
        alertDialog.setMessage("Confirmar Exclusão da ultima coleta?");
        alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                som(R.raw.beep_ok);
                ExcluiUltimaColeta();
                dialog.dismiss();
                FOCA();
            }
        });

        alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                som(R.raw.beep_cancel);
                dialog.cancel();
                FOCA();
            }
        });

        alertDialog.show();
    }

    void ExcluiUltimaColeta() {
        TextView ultid = findViewById(R.id.ult_id);
        // The label holds the _id written by PegaUltimo, so it parses as an integer.
        int uid = Integer.valueOf(ultid.getText().toString());
        db.open();
        db.deleteColeta(uid);
        db.close();
        PegaUltimo();
        Toast.makeText(this, "Ultima Coleta Excluída.", Toast.LENGTH_SHORT).show();
        FOCA();
    }

    /**
     * Each print opens the connection, sends one label and closes it, so no connection stays open
     * between prints.
     */
    void Imprimir() {
        if (mmDevice == null) {
            Toast.makeText(this, "Nenhum Dispositivo Encontrado", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            openBT();
            sendData();
            closeBT();
            Toast.makeText(this, "Impressão concluída", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Erro ao abrir BT:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to turn Bluetooth on when it is off, with request code 0 whose result reaches
     * onActivityResult. It then picks the first bonded device whose name equals the configured
     * printer name.
     */
    void findBT() {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "No bluetooth adapter available", Toast.LENGTH_SHORT).show();
            }

            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getName().toString().equals(meuCfgPrinter.getNome())) {
                        mmDevice = device;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "Erro ao localizar BT:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Connects an RFCOMM socket to the fixed service UUID; connect blocks until it succeeds or
     * throws. The listener starts before the data is sent, and the 500 ms pause blocks the calling
     * UI thread before sendData writes.
     */
    void openBT() throws IOException {
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();

            beginListenForData();
            SystemClock.sleep(500);
        } catch (Exception e) {
            Toast.makeText(this, "Erro ao abrir BT:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The worker thread polls available() and appends bytes to readBuffer until a newline (10),
     * then turns the line into text and resets the position. It stops when interrupted, when
     * stopWorker is set, or on the first IOException.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            stopWorker = true;
                        }
                    }
                }
            });
            workerThread.start();
        } catch (Exception e) {
            Toast.makeText(this, "Erro ao iniciando Listenner:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * stopWorker is set before the streams close, so the listener loop ends instead of reading
     * from a closed stream.
     */
    void closeBT() throws IOException {
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
        } catch (Exception e) {
            Toast.makeText(this, "Erro ao fechar BT:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Uses DataCollect/etq.prn as the label template when it exists and is not empty, else the
     * built-in template. Placeholders are replaced with current values, and the description is
     * split in half for two lines: a 21-character description gives lc 10, so the first line has
     * 10 characters and the second 11. The result is written as ISO-8859-1 bytes.
     */
    void sendData() throws IOException {
        try {
            String chv = "";
            if (auth.BicUtil.isFileExist(auth.BicUtil.dir + "/DataCollect/etq.prn")) {
                chv = auth.BicUtil.leArq("/DataCollect/etq.prn", "\n");
            } else {
                Toast.makeText(this, "Arquivo de impressão não encontrado.", Toast.LENGTH_SHORT).show();
            }

            String dt="";
            dt+="! 0 200 200 599 1\n";
            dt+="PW 830\n";
            dt+="TONE 0\n";
            dt+="SPEED 3\n";
            dt+="ON-FEED IGNORE\n";
            dt+="NO-PACE\n";
            dt+="BAR-SENSE\n";
            dt+="BT 7 0 9\n";
            dt+="B 128 4 30 125 108 46 %CODIGO%\n";
            dt+="T 4 3 494 412 %PRECO%\n";
            dt+="T 1 0 57 464 %QTD%\n";
            dt+="T 4 0 14 317 %LINHA1%\n";
            dt+="T 4 0 15 253 %LINHA2%\n";
            dt+="T 4 0 35 402 Estoque:\n";
            dt+="T 4 0 426 432 R$\n";
            dt+="PRINT\n";

            // An empty template, whether the file is missing or empty, falls back to the built-in
            // one.
            if(chv.equals(""))
            {
                chv=dt;
            }

            String texto = "";

            String precoX = "";

            texto = lblDescricao.getText().toString();

            int lc = texto.length() / 2;

            String linha1= lblDescricao.getText().toString().substring(0,lc);
            String linha2= lblDescricao.getText().toString().substring(lc);

            precoX = lblExtra1.getText().toString();

            chv = chv.replace("%CODIGO%", txtItem.getText().toString());
            chv = chv.replace("%PRECO%", precoX);
            chv = chv.replace("%QTD%", txtQtd.getText().toString());

            chv = chv.replace("%LINHA1%", linha1);
            chv = chv.replace("%LINHA2%", linha2);

            chv = chv.replace("%DESCRICAO%", lblDescricao.getText().toString());
            chv = chv.replace("%USUARIO%", txtUsuario.getText().toString());
            chv = chv.replace("%SETOR%", txtSetor.getText().toString());
            chv = chv.replace("%COMP1%", txtComp1.getText().toString());
            chv = chv.replace("%COMP2%", txtComp2.getText().toString());

            mmOutputStream.write(chv.getBytes("ISO-8859-1"));
        } catch (Exception e) {
            Toast.makeText(this, "Erro ao imprimir BT:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
