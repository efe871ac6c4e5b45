/*
 * Holds miscellaneous behaviour settings: the duplicate-entry policy and its fields, export fields
 * and delimiter, scan-button source, loop name, camera and a clear-screen flag. getConfig writes
 * them as a "[Id]" section of Key=Value lines with S/N booleans. setConfig parses the same keys
 * through the private converters. Lines with unknown keys, and lines that do not split into
 * exactly two parts on '=', are ignored.
 */
package com.cyrebex.bicdata.datacollect;

public class CfgOutros {
    /**
     * getConfig writes these by name, and converteDuplicidade(String) maps the names back.
     */
    enum eDuplicidade {
        Negar,
        Perguntar,
        Aceitar,
    }

    enum eBotaoScan {
        App,
        Fisico,
        Nenhum,
    }
    private String Id = "";
    /**
     * Starts as Negar, but an unrecognised stored value loads as Perguntar.
     */
    private eDuplicidade duplicidade = eDuplicidade.Negar;
    private String camposDuplicidade= "";
    private boolean totGrupo = false;
    private String camposExportar= "";
    /**
     * Defaults to ";". A delimiter of "=" cannot be reloaded, because "Delimitador==" splits into
     * a single part and is skipped.
     */
    private String delimitador= ";";
    private eBotaoScan botaoScan = eBotaoScan.Nenhum;
    private String loop= "item";
    /**
     * Stays null until set. getCamera replaces null with "" on first access.
     */
    private String camera;
    private boolean LimpaTela;

    public CfgOutros(String id) {
        this.Id = id;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public eDuplicidade getDuplicidade() {
        return duplicidade;
    }

    public boolean getLimpaTela() { return LimpaTela; }

    public void setLimpaTela(boolean valor) { this.LimpaTela = valor; }

    public void setDuplicidade(eDuplicidade duplicidade) {
        this.duplicidade = duplicidade;
    }

    public String getCamposDuplicidade() {
        return camposDuplicidade;
    }

    public void setCamposDuplicidade(String camposDuplicidade) {
        this.camposDuplicidade = camposDuplicidade;
    }

    public boolean isTotGrupo() {
        return totGrupo;
    }

    public void setTotGrupo(boolean totGrupo) {
        this.totGrupo = totGrupo;
    }

    public String getDelimitador() {
        return delimitador;
    }

    public void setDelimitador(String delimitador) {
        this.delimitador = delimitador;
    }

    public String getCamposExportar() {
        return camposExportar;
    }

    public void setCamposExportar(String camposExportar) {
        this.camposExportar = camposExportar;
    }

    public CfgOutros.eBotaoScan getBotaoScan() {
        return botaoScan;
    }

    public void setBotaoScan(CfgOutros.eBotaoScan botaoScan) {
        this.botaoScan = botaoScan;
    }

    public String getLoop() {
        return loop;
    }

    public void setLoop(String loop) {
        this.loop = loop;
    }

    public void setCamera(String Camera){
        this.camera = Camera;
    }

    /**
     * Turns null into "" before returning it, so callers and getConfig never see null.
     */
    public String getCamera(){
        if (camera == null) {
            camera = "";
        }
        return camera;
    }

    /**
     * Uses getCamera rather than the field, so an unset camera is written as "Camera=".
     */
    public String getConfig(){
        String cfg = "";
        cfg += "["+Id+"]"+"\r\n";
        cfg += "Duplicidade=" + converteDuplicidade(duplicidade)+"\r\n";
        cfg += "CamposDuplicidade=" + camposDuplicidade+"\r\n";
        cfg += "TotGrupo=" + converteSN(totGrupo)+"\r\n";
        cfg += "CamposExportar=" + camposExportar+"\r\n";
        cfg += "Delimitador=" + delimitador+"\r\n";
        cfg += "BotaoScan=" + botaoScan.toString()+"\r\n";
        cfg += "Loop=" + loop+"\r\n";
        cfg += "Camera=" + getCamera()+"\r\n";
        cfg += "LimpaTela=" + converteSN(LimpaTela)+"\r\n";
        return cfg;
    }

    /**
     * Assigns camera directly, so a camera value must not contain '=', otherwise the line is
     * dropped.
     */
    public void setConfig(String c){
        String[] linhas = c.split("\\n");
        String[] campos;
        for(String s: linhas){
            campos = s.split("=");
            if (campos.length==2){
                if (campos[0].equals("Duplicidade"))
                    duplicidade = converteDuplicidade(campos[1]);
                else if (campos[0].equals("CamposDuplicidade"))
                    camposDuplicidade = campos[1];
                else if (campos[0].equals("TotGrupo"))
                    totGrupo = converteSN(campos[1]);
                else if (campos[0].equals("CamposExportar"))
                    camposExportar = campos[1];
                else if (campos[0].equals("Delimitador"))
                    delimitador = campos[1];
                else if (campos[0].equals("BotaoScan"))
                    botaoScan = converteBotaoScan(campos[1]);
                else if (campos[0].equals("Loop"))
                    loop = campos[1];
                else if (campos[0].equals("Camera"))
                    camera = campos[1];
                else if (campos[0].equals("LimpaTela"))
                    LimpaTela = converteSN(campos[1]);
            }
        }
    }

    private String converteSN(boolean b){
        if (b)
            return "S";
        else
            return "N";
    }

    private boolean converteSN(String b){
        return b.equals("S");
    }

    /**
     * The "" branch is never reached while the enum has only these three values.
     */
    private String converteDuplicidade(eDuplicidade e){
        if (e==eDuplicidade.Aceitar)
            return "Aceitar";
        else if (e==eDuplicidade.Negar)
            return "Negar";
        else if (e==eDuplicidade.Perguntar)
            return "Perguntar";
        else
            return "";
    }

    /**
     * An unknown string gives Perguntar, not the field's initial Negar.
     */
    private eDuplicidade converteDuplicidade(String e){
        if (e.equals("Aceitar"))
            return eDuplicidade.Aceitar;
        else if (e.equals("Negar"))
            return eDuplicidade.Negar;
        else if (e.equals("Perguntar"))
            return eDuplicidade.Perguntar;
        else
            return eDuplicidade.Perguntar;
    }

    /**
     * Matches the names that getConfig writes through toString. Unknown names give Nenhum.
     */
    private eBotaoScan converteBotaoScan(String e){
        if (e.equals("App"))
            return eBotaoScan.App;
        else if (e.equals("Fisico"))
            return eBotaoScan.Fisico;
        else if (e.equals("Nenhum"))
            return eBotaoScan.Nenhum;
        else
            return eBotaoScan.Nenhum;
    }



}
