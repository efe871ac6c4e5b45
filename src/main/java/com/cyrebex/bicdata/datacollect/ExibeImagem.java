/*
 * Shows one item's picture as the whole screen: it takes the "key" extra, builds
 * DataCollect/img/<key>.jpg under external storage, decodes it with BitmapFactory and makes a bare
 * ImageView holding that bitmap the content view.
 */
package com.cyrebex.bicdata.datacollect;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the picture DataCollect/img/<key>.jpg of the item given in the "key" extra.
 */
public class ExibeImagem extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra("key");
        File img = new File(Environment.getExternalStorageDirectory(), "/DataCollect/img/" + key + ".jpg");
        ImageView imagem = new ImageView(this);
        // If the file is missing or can't be decoded, decodeFile returns null and the view stays
        // empty.
        imagem.setImageBitmap(BitmapFactory.decodeFile(img.getPath()));
        setContentView(imagem);
    }
}
