/*
 * Stores the screen orientation. getConfig writes it as the enum name under ModoTela in a "[Id]"
 * section, and setConfig reads it back.
 */
package com.cyrebex.bicdata.datacollect;

public class CfgLayout {
    enum eModoTela {
        Retrato,
        Paisagem,
    }
    private
    String Id="";
    private eModoTela modoTela = eModoTela.Retrato;

    public CfgLayout(String id) {
        this.Id = id;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public CfgLayout.eModoTela getModoTela() {
        return modoTela;
    }

    public void setModoTela(CfgLayout.eModoTela modoTela) {
        this.modoTela = modoTela;
    }

    public String getConfig(){
        String cfg = "";
        cfg += "["+Id+"]"+"\r\n";
        cfg += "ModoTela=" + modoTela.toString()+"\r\n";
        return cfg;
    }

    public void setConfig(String c){
        String[] linhas = c.split("\\n");
        String[] campos;
        for(int i=0;i<linhas.length;i++){
            campos = linhas[i].split("=");
            if (campos.length==2){
                if (campos[0].equals("ModoTela"))
                    modoTela = converteModoTela(campos[1]);
            }
        }
    }

    /**
     * Only the exact string "Paisagem" gives Paisagem. Every other value, including a different
     * case, falls back to Retrato.
     */
    private eModoTela converteModoTela(String e){
        if (e.equals("Paisagem"))
            return eModoTela.Paisagem;
        else
            return eModoTela.Retrato;
    }

}
