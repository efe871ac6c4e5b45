/*
 * Lets the user pick a paired Bluetooth device and print one label to it over an RFCOMM serial
 * link. findBT fills the spinner and the parallel Devices list, and the spinner listener keeps
 * mmDevice on the chosen entry. Pressing print runs openBT, sendData and closeBT in that order;
 * they share the socket and its two streams through fields. openBT also starts a background reader
 * that shows newline-ended replies on the label, and closeBT stops it through the volatile
 * stopWorker flag. The label text comes from a template file or a built-in fallback, with its
 * placeholders filled by fixed sample values.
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

public class Imprimindo extends AppCompatActivity {

    MyApp auth;

    TextView myLabel;

    Spinner BTPrinters;
    /**
     * spinner_Tipo and Devices stay index-aligned: spinner entry i names Devices.get(i), which the
     * selection listener relies on.
     */
    List<String> spinner_Tipo = new ArrayList<String>();
    List<BluetoothDevice> Devices = new ArrayList<BluetoothDevice>();

    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    /**
     * Target printer, set by findBT and the spinner listener and read by openBT; it stays null
     * until a search has found at least one paired device.
     */
    BluetoothDevice mmDevice;

    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;

    /**
     * Holds the bytes of the incoming line received since the last newline; readBufferPosition
     * counts how many are filled.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * volatile so that closeBT's write on the UI thread is seen by the worker loop on its next
     * check.
     */
    volatile boolean stopWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imprimindo);
        myLabel = (TextView) findViewById(R.id.t_log);
        auth = ((MyApp) this.getApplicationContext());
        auth.autentica(false);

        auth.BicUtil = new bicutil();
        auth.BicUtil.setacontexto(this);

        // Only a warning: sendData uses a built-in label when the file is missing.
        if(!auth.BicUtil.isFileExist(auth.BicUtil.dir + "/DataCollect/etq.prn")){
            Toast.makeText(this, "Arquivo de impressão não encontrado.", Toast.LENGTH_SHORT).show();

        }

        // Bluetooth Printers
        BTPrinters = (Spinner)findViewById(R.id.spinner_BT);
        BTPrinters.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // position indexes the same order findBT used when filling both lists.
                mmDevice = Devices.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // With an empty list there is no device to fall back to, so mmDevice is cleared.
                if(Devices.size()>0) {
                    mmDevice = Devices.get(0);
                } else {
                    mmDevice = null;
                }
            }

        });

        Button botao;
        botao = (Button)findViewById(R.id.b_imp);
        botao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Chama("config");
            }
        });

        botao = (Button)findViewById(R.id.b_inicia);
        botao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Chama("pesquisar");
            }
        });

        botao = (Button)findViewById(R.id.b_pri);
        botao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Chama("printa");

            }
        });

        botao = (Button)findViewById(R.id.b_fecha);
        botao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Chama("fecha");
            }
        });
    }

    /**
     * Dispatches a button action by its command string; an unknown string does nothing.
     */
    void Chama(String oque){
        if(oque.equals("pesquisar")){
            findBT();
        }
        if(oque.equals("printa")){
            // The order matters: sendData writes to the stream openBT opens, and closeBT closes
            // it. Each step catches its own exceptions and shows a toast, so a failure in one does
            // not stop the next from running.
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
        if(oque.equals("fecha")){
            finish();
        }
        if(oque.equals("config")){
            startActivity(new Intent(this, paramPrinter.class));
        }
    }

    void findBT()
    {
        try
        {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mBluetoothAdapter == null)
            {
                myLabel.setText("No bluetooth adapter available");
                return;
            }

            // The enable request is asynchronous, and the bonded list below is read at once, so it
            // may be empty until Bluetooth is on and the user searches again.
            if(!mBluetoothAdapter.isEnabled())
            {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            // Both lists are cleared together so that repeated searches keep them aligned and free
            // of duplicates.
            Devices.clear();
            spinner_Tipo.clear();
            if(pairedDevices.size() > 0)
            {
                for(BluetoothDevice device : pairedDevices)
                {
                    mmDevice = device;
                    spinner_Tipo.add(device.getName().toString());
                    Devices.add(device);
                }
            }
            ArrayAdapter sposTipo = new ArrayAdapter(this,android.R.layout.simple_spinner_item, spinner_Tipo);
            sposTipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            BTPrinters.setAdapter(sposTipo);
            // The first paired device in the set's iteration order becomes the default until the
            // user picks another.
            if(Devices.size()>0){
                mmDevice = Devices.get(0);
            }
            // If nothing was found, mmDevice may be null and getName throws; the catch below
            // reports that as a toast.
            Toast.makeText(this, "Bluetooth device found." + mmDevice.getName().toString(), Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            Toast.makeText(this, "Erro ao localizar BT:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Needs findBT to have set mmDevice first.
     */
    void openBT() throws IOException
    {
        try
        {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            // connect blocks until the link is up or fails, and here it runs on the UI thread.
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();

            // Started only after both streams exist, because the worker reads mmInputStream.
            beginListenForData();

            Toast.makeText(this, "Bluetooth Opened:" + mmDevice.getName().toString(), Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            Toast.makeText(this, "Erro ao abrir BT:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    void beginListenForData()
    {
        try {
            // Created on the calling UI thread, so posted runnables run there, where myLabel may
            // be changed.
            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    // Polls available() instead of blocking on read, so the loop notices
                    // stopWorker promptly; it keeps spinning while no data arrives.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        // Example: bytes 'O', 'K', 10 leave readBufferPosition at
                                        // 2, so "OK" is posted and the position restarts at 0.
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            public void run() {
                                                myLabel.setText(data);
                                            }
                                        });
                                    } else {
                                        // Bytes are appended until a newline arrives; the
                                        // delimiter itself is never stored.
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            // A read error, for instance after closeBT closes the stream, ends the
                            // loop.
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        } catch(Exception ex){
            Toast.makeText(this, "Erro ao iniciando Listenner:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    void closeBT() throws IOException
    {
        try {
            // Set before closing so the worker leaves its loop.
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
            Toast.makeText(this,"Bluetooth Closed", Toast.LENGTH_SHORT).show();
        } catch(Exception ex){
            Toast.makeText(this, "Erro ao fechar BT:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    void sendData() throws IOException
    {
        try
        {
            String chv = "";
            // A file that exists but reads as empty also leads to the built-in label below.
            if(auth.BicUtil.isFileExist(auth.BicUtil.dir + "/DataCollect/etq.prn")){
                chv = auth.BicUtil.leArq("/DataCollect/etq.prn", "\n");
            } else {
                Toast.makeText(this, "Arquivo de impressão não encontrado.", Toast.LENGTH_SHORT).show();

            }

            // Built-in label commands, one per line; the %NAME% tokens are filled below exactly as
            // in a template file.
            String dt = "! 0 200 200 599 1\n";
            dt = dt + "PW 830\n";
            dt = dt + "TONE 0\n";
            dt = dt + "SPEED 3\n";
            dt = dt + "ON-FEED IGNORE\n";
            dt = dt + "NO-PACE\n";
            dt = dt + "BAR-SENSE\n";
            dt = dt + "BT 7 0 9\n";
            dt = dt + "B 128 4 30 125 108 46 %CODIGO%\n";
            dt = dt + "T 4 3 494 412 %PRECO%\n";
            dt = dt + "T 1 0 57 464 %QTD%\n";
            dt = dt + "T 4 0 14 317 %LINHA1%\n";
            dt = dt + "T 4 0 15 253 %LINHA2%\n";
            dt = dt + "T 4 0 35 402 Estoque:\n";
            dt = dt + "T 4 0 426 432 R$\n";
            dt = dt + "PRINT\n";

            // Fall back to the built-in label when no print file is available
            if(chv.equals("")){
                chv = dt;
            }

            // Replacement applies to the file or built-in text alike; tokens absent from the text
            // are left alone, and %DESCRICAO% only matters in a template file that uses it.
            chv = chv.replace("%CODIGO%", "7891234567891");
            chv = chv.replace("%PRECO%", "127.00");
            chv = chv.replace("%QTD%", "10");
            chv = chv.replace("%LINHA1%", "Primeira linha da descrição");
            chv = chv.replace("%LINHA2%", "Segunda linha da descrição");
            chv = chv.replace("%DESCRICAO%", "Descricao em uma linha só");

            // ISO-8859-1 maps accented Latin letters, such as those in "descrição", to one byte
            // each; characters outside that set become '?'.
            mmOutputStream.write(chv.getBytes("ISO-8859-1"));

            Toast.makeText(this, "Data sent.", Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            Toast.makeText(this, "Erro ao imprimir BT:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

}
