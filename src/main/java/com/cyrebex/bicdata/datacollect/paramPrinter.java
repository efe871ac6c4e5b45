/*
 * Lets the user pick a paired Bluetooth printer, send it a test label and save the chosen
 * printer's name into the shared printer settings. The search button fills the spinner from the
 * bonded devices, and a spinner selection sets mmDevice and the name shown in t_atual. The print
 * button runs openBT, sendData and closeBT in that order over one RFCOMM socket. While the socket
 * is open, a worker thread reads incoming bytes and splits them into lines. The OK button stores
 * whatever name t_atual shows, so saving depends on that text rather than on mmDevice.
 */
package com.cyrebex.bicdata.datacollect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class paramPrinter extends AppCompatActivity
{
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    Spinner BTPrinters;
    /**
     * Names shown in the spinner. findBT fills this list together with Devices, so a spinner
     * position indexes the matching device.
     */
    List<String> spinner_Tipo = new ArrayList<String>();
    List<BluetoothDevice> Devices = new ArrayList<BluetoothDevice>();
    TextView t_log;
    TextView t_atual;
    MyApp auth;

    CfgPrinter meuCfg;

    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * Holds the bytes of the line being received. readBufferPosition is the next free index and
     * returns to 0 at each newline.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because the UI thread sets it in closeBT while the worker thread reads it in its
     * loop.
     */
    volatile boolean stopWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param_printer);

        auth = (MyApp)getApplicationContext();
        auth.autentica(false);
        auth.BicUtil = new bicutil();
        auth.BicUtil.setacontexto(this);

        meuCfg = auth.DC.cfgPrinter;

        t_log = (TextView)findViewById(R.id.t_log);
        t_atual = (TextView)findViewById(R.id.t_atual);
        t_atual.setText(meuCfg.getNome());

        // This is only a warning: a test print still works without the file because sendData falls
        // back to its built-in label.
        if(!auth.BicUtil.isFileExist(auth.BicUtil.dir + "/DataCollect/etq.prn"))
        {
            t_log.setText("Arquivo etq.prn de Impressão não encontrado na pasta DataCollect \n" + t_log.getText());
            Toast.makeText(this, "Arquivo de impressão não encontrado.", Toast.LENGTH_SHORT).show();
        }

        BTPrinters = (Spinner) findViewById(R.id.spinner_BT);
        BTPrinters.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                {
                    // Relies on Devices being in the same order as the spinner's entries.
                    mmDevice = Devices.get(position);
                    t_atual.setText(mmDevice.getName().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView)
                {
                    if(Devices.size() > 0)
                    {
                        mmDevice = Devices.get(0);
                        t_atual.setText(mmDevice.getName().toString());
                    }
                    else
                    {
                        t_atual.setText("");
                        mmDevice = null;
                    }
                }
            }
        );

        Button botao = (Button) findViewById(R.id.b_pesquisar);
        botao.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Chama("pesquisa");
            }
        });

        botao = (Button) findViewById(R.id.b_print);
        botao.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Chama("printa");
            }
        });

        Button bOk = (Button) findViewById(R.id.bOK);
        bOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                salvacfg();
            }
        });
    }

    /**
     * openBT, sendData and closeBT each catch their own exceptions, so a failed connection does
     * not stop the later steps. Each step reports its own error by toast, and the catch here only
     * sees what escapes them.
     */
    void Chama(String oque)
    {
        if(oque.equals("pesquisa"))
        {
            findBT();
        }

        if(oque.equals("printa"))
        {
            try
            {
                openBT();
                sendData();
                closeBT();
            }
            catch (Exception ex)
            {
                Toast.makeText(this, "Erro ao abrir BT:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        }
    }

    void findBT()
    {
        try
        {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null)
            {
                t_log.setText("Nenhum Dispostivio BT disponivel\n"+ t_log.getText());
                Toast.makeText(this,"No bluetooth adapter available", Toast.LENGTH_SHORT).show();
                return;
            }

            // The enable request is shown asynchronously. The bonded list below is read at once,
            // without waiting for the user's answer.
            if (!mBluetoothAdapter.isEnabled())
            {
                Intent enableBluetooth = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            // Both lists are cleared together so their positions stay aligned after each search.
            Devices.clear();
            spinner_Tipo.clear();
            if (pairedDevices.size() > 0)
            {
                for (BluetoothDevice device : pairedDevices)
                {
                    mmDevice = device;
                    spinner_Tipo.add(device.getName().toString());
                    Devices.add(device);
                }
            }

            ArrayAdapter<String> dataAdapter_Tipo;
            dataAdapter_Tipo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,spinner_Tipo);
            dataAdapter_Tipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            BTPrinters.setAdapter(dataAdapter_Tipo);
            if(Devices.size() > 0)
            {
                mmDevice = Devices.get(0);
            }

            // With no paired device and no earlier selection, mmDevice is null here. The exception
            // from getName is then reported by the catch below.
            Toast.makeText(this, "Bluetooth device found." + mmDevice.getName().toString(), Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            t_log.setText("Erro ao localizar BT:"+ ex.getMessage() + "\n"+ t_log.getText());
            Toast.makeText(this, "Erro ao localizar BT:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Needs mmDevice, set by findBT or the spinner. connect() blocks the calling thread until the
     * link is made or fails. The streams are fetched after the connection, and the listener starts
     * last because its thread reads mmInputStream.
     */
    void openBT() throws IOException
    {
        try
        {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();
            beginListenForData();

            t_log.setText("BT Aberto:"+ mmDevice.getName().toString() + "\n"+ t_log.getText());
            Toast.makeText(this, "Bluetooth Opened:" + mmDevice.getName().toString(), Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            Toast.makeText(this, "Erro ao abrir BT:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Starts a thread that polls available() on mmInputStream and collects bytes until a newline
     * (byte 10). Each completed line is decoded as US-ASCII and the buffer restarts at 0; for
     * example, the bytes 'O', 'K', 10 give "OK". The Handler is created on the calling thread, so
     * runnables posted to it run there.
     */
    void beginListenForData()
    {
        try
        {
            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable()
            {
                public void run()
                {
                    // The loop ends when the thread is interrupted, when closeBT sets stopWorker,
                    // or when a read throws an IOException, which also sets stopWorker.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker)
                    {
                        try
                        {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0)
                            {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++)
                                {
                                    byte b = packetBytes[i];
                                    if (b == delimiter)
                                    {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;
                                        handler.post(new Runnable()
                                        {
                                            public void run()
                                            {
                                            }
                                        });
                                    }
                                    else
                                    {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        }
                        catch (IOException ex)
                        {
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        }
        catch (Exception ex)
        {
            t_log.setText("Erro ao iniciando Listenner:"+ ex.getMessage() + "\n"+ t_log.getText());
            Toast.makeText(this, "Erro ao iniciando Listenner:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    void closeBT() throws IOException
    {
        try
        {
            // Setting the flag first lets the worker loop end at its next check. The streams are
            // closed before the socket.
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();

            t_log.setText("BT Fechado:\n"+ t_log.getText());
            Toast.makeText(this, "Bluetooth Closed", Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            Toast.makeText(this, "Erro ao fechar BT:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    // enviar a impressão
    void sendData() throws IOException
    {
        try
        {
            // If etq.prn exists, its text, read with lines joined by "\n", is the label template.
            // Otherwise chv stays empty and the default built below is used.
            String dt = "";
            String chv = "";
            if (auth.BicUtil.isFileExist(auth.BicUtil.dir + "/DataCollect/etq.prn"))
                chv = auth.BicUtil.leArq("/DataCollect/etq.prn", "\n");
            else
            {
                t_log.setText("Arquivo de impressão não encontrado:\n"+ t_log.getText());
                Toast.makeText(this, "Arquivo de impressão não encontrado.", Toast.LENGTH_SHORT).show();
            }

            // etiqueta padrão
            dt = "! 0 200 200 599 1\n";

            // Each line of the default template is a printer command, ending with PRINT. %CODIGO%,
            // %PRECO%, %QTD%, %LINHA1% and %LINHA2% are placeholders filled in below.
            dt += "PW 830\n";
            dt += "TONE 0\n";
            dt += "SPEED 3\n";
            dt += "ON-FEED IGNORE\n";
            dt += "NO-PACE\n";
            dt += "BAR-SENSE\n";
            dt += "BT 7 0 9\n";
            dt += "B 128 4 30 125 108 46 %CODIGO%\n";
            dt += "T 4 3 494 412 %PRECO%\n";
            dt += "T 1 0 57 464 %QTD%\n";
            dt += "T 4 0 14 317 %LINHA1%\n";
            dt += "T 4 0 15 253 %LINHA2%\n";
            dt += "T 4 0 35 402 Estoque:\n";
            dt += "T 4 0 426 432 R$\n";
            dt += "PRINT\n";

            // se não existir o arquivo com as chaves, deve usar a padrão desenvolvida aqui

            if(chv.equals(""))
                chv = dt;

            // valores de exemplo para o teste de impressão

            chv = chv.replace("%CODIGO%", "7891234567891");
            // Every occurrence of each placeholder is replaced, and replacing one that the
            // template lacks changes nothing. %DESCRICAO% can only come from a file template,
            // since the default has none.
            chv = chv.replace("%PRECO%", "127.00");
            chv = chv.replace("%QTD%", "10");
            chv = chv.replace("%LINHA1%", "Primeira linha da descrição");
            chv = chv.replace("%LINHA2%", "Segunda linha da descrição");
            chv = chv.replace("%DESCRICAO%", "Descricao em uma linha só");

            // ISO-8859-1 gives one byte per character, so accented letters such as "ç" and "ã" in
            // the sample text fit in single bytes. Characters outside that set are sent as '?'.
            byte[] buffer = chv.getBytes("ISO-8859-1");

            // Writes the whole label in one call and needs the mmOutputStream that openBT set.
            mmOutputStream.write(buffer);

            Toast.makeText(this, "Data sent.", Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            t_log.setText("Erro de impressão não encontrado:" + ex.getMessage() + "\n"+ t_log.getText());
            Toast.makeText(this, "Erro ao imprimir BT:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Uses the displayed name, not mmDevice. A non-empty t_atual turns printing on and stores that
     * name, while an empty one turns it off and clears the name. onCreate fills t_atual from the
     * saved name, so pressing OK without searching keeps the current printer.
     */
    void salvacfg()
    {
        if(t_atual.getText().toString().length() > 0)
        {
            meuCfg.setUsar(true);
            meuCfg.setNome(t_atual.getText().toString());
        }
        else
        {
            meuCfg.setUsar(false);
            meuCfg.setNome("");
        }

        // The controller gets this activity as its context before salvarCfgs runs with the current
        // module.
        auth.DC.setacontexto(this);
        auth.DC.salvarCfgs(auth.modulo);

        Toast.makeText(this, "Configurações de Impressão Salvas", Toast.LENGTH_SHORT).show();
    }
}
