/*
 * Holds the settings of one data-entry field and converts them to and from a text section made of
 * a "[Id]" header followed by Key=Value lines. getConfig writes each setting on its own line. It
 * maps booleans to S/N and the type and format enums to short codes through the private converte*
 * methods. setConfig reads the same keys back through the inverse converters. The two methods
 * share only the fields, so a key added to one must also be added to the other. Lines with unknown
 * keys, and lines that do not split into exactly two parts on '=', leave the fields unchanged.
 */
package com.cyrebex.bicdata.datacollect;

public class CfgCampo {
    private String Id = "";
    private boolean usar = false;
    private String nome = "";
    private String arquivoLista = "";
    /**
     * Defaults to Alfanumerico, which getConfig writes as "X".
     */
    private eTipo tipo = eTipo.Alfanumerico;
    /**
     * min and max both start at 1. On read they go through toInt, so a value that is not a number
     * loads as 0.
     */
    private int min = 1;
    private int max = 1;
    private boolean scan = false;
    private boolean restrito = false;
    private eFormato formato = eFormato.Nenhum;
    private eEspecial especial = eEspecial.Nenhum;
    /**
     * Written with the enum name, such as "Comp1". converteOcultar also accepts the longer labels,
     * such as "Complemento 1".
     */
    private eOcultar ocultarLista = eOcultar.Nenhum;
    /**
     * Unlike the other flags, this one is written as "true"/"false" and read with Boolean.valueOf,
     * so "S" would load as false.
     */
    private boolean totalizar;

    /**
     * getConfig writes these as "Z", "E" and "N". Any other code reads back as Nenhum.
     */
    enum eFormato {
        ZeroEsquerda,
        EspacoDireita,
        Nenhum,
    }
    /**
     * Nenhum has no code and is written as an empty value. "Tipo=" then splits into a single part,
     * so setConfig skips that line and tipo keeps its earlier value.
     */
    enum eTipo {
        Alfanumerico,
        Numerico,
        Lista,
        ListaAlfanumerico,
        ListaNumerico,
        Nenhum,
    }
    enum eEspecial {
        Nenhum,
        Margem,
    }
    enum eOcultar {
        Nenhum,
        Def1,
        Def2,
        Usuario,
        Setor,
        Comp1,
        Item,
        Comp2,
    }

    public CfgCampo(String Id) { this.Id = Id; }

    public eOcultar getOcultarLista() { return ocultarLista; }

    public void setOcultarLista(eOcultar ocultarLista) { this.ocultarLista = ocultarLista; }

    public boolean isRestrito() {return restrito;}

    public void setRestrito(boolean restrito) { this.restrito = restrito; }

    public eEspecial getEspecial() {
        return especial;
    }

    public void setEspecial(eEspecial especial) { this.especial = especial; }

    public String getArquivoLista() {
        return arquivoLista;
    }

    public boolean getTotalizar() {
        return totalizar;
    }

    public void setTotalizar(boolean tot) {
        this.totalizar = tot;
    }

    public void setArquivoLista(String arquivoLista) {
        this.arquivoLista = arquivoLista;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public boolean isUsar() {
        return usar;
    }

    public void setUsar(boolean usar) {
        this.usar = usar;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public eTipo getTipo() {
        return tipo;
    }

    public void setTipo(eTipo tipo) {
        this.tipo = tipo;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public boolean isScan() {
        return scan;
    }

    public void setScan(boolean scan) {
        this.scan = scan;
    }

    public eFormato getFormato() {
        return formato;
    }

    public void setFormato(eFormato formato) {
        this.formato = formato;
    }

    /**
     * Lines end in CRLF. With the defaults, new CfgCampo("C1") produces text that starts
     * "[C1]\r\nUsar=N\r\nNome=\r\nTipo=X\r\nMin=1\r\n".
     */
    public String getConfig(){
        String cfg = "";
        cfg += "["+Id+"]"+"\r\n";
        cfg += "Usar=" + converteSN(usar)+"\r\n";
        cfg += "Nome=" + nome+"\r\n";
        cfg += "Tipo=" + converteTipo(tipo)+"\r\n";
        cfg += "Min=" + min +"\r\n";
        cfg += "Max=" + max +"\r\n";
        cfg += "Scan=" + converteSN(scan)+"\r\n";
        cfg += "Restrito=" + converteSN(restrito)+"\r\n";
        cfg += "Formato=" + converteFormato(formato)+"\r\n";
        cfg += "ArqLista=" + arquivoLista+"\r\n";
        cfg += "OcultarLista=" + ocultarLista.toString() + "\r\n";
        cfg += "Especial=" + especial.toString() + "\r\n";
        cfg += "Totalizar=" + totalizar + "\r\n";
        return cfg;
    }

    public void setConfig(String c){
        // Splits on LF only. The header line has no '=' and so matches no key.
        String[] linhas = c.split("\\n");
        String[] campos;
        for(String s: linhas){
            // split drops trailing empty strings, so "Nome=" yields one part and is skipped,
            // leaving nome as it was. A value that itself contains '=' yields three parts and is
            // skipped too.
            campos = s.split("=");
            if (campos.length==2){
                if (campos[0].equals("Usar")) {
                    usar = converteSN(campos[1]);
                } else if (campos[0].equals("Nome")) {
                    nome = campos[1];
                } else if (campos[0].equals("Tipo")) {
                    tipo = converteTipo(campos[1]);
                } else if (campos[0].equals("Min")) {
                    min = toInt(campos[1]);
                } else if (campos[0].equals("Max")) {
                    max = toInt(campos[1]);
                } else if (campos[0].equals("Scan")) {
                    scan = converteSN(campos[1]);
                } else if (campos[0].equals("Restrito")) {
                    restrito = converteSN(campos[1]);
                } else if (campos[0].equals("Formato")) {
                    formato = converteFormato(campos[1]);
                } else if (campos[0].equals("ArqLista")) {
                    arquivoLista = campos[1];
                } else if (campos[0].equals("Especial")) {
                    especial = converteEspecial(campos[1]);
                }else if (campos[0].equals("OcultarLista")) {
                    ocultarLista = converteOcultar(campos[1]);
                }else if (campos[0].equals("Totalizar")) {
                    totalizar = Boolean.valueOf(campos[1]);
                }
            }
        }
    }

    /**
     * Boolean to the one-letter code used in the text: true gives "S", false gives "N".
     */
    private String converteSN(boolean b){
        if (b)
            return "S";
        else
            return "N";
    }

    /**
     * Only the exact string "S" is true. "s", "N" and "" are all false.
     */
    private boolean converteSN(String b){
        return b.equals("S");
    }

    /**
     * Nenhum, and any value not listed here, becomes "".
     */
    private String converteTipo(eTipo b){
        if (b==eTipo.Lista)
            return "L";
        else if (b==eTipo.Alfanumerico)
            return "X";
        else if (b==eTipo.Numerico)
            return "9";
        else if (b==eTipo.ListaAlfanumerico)
            return "LX";
        else if (b==eTipo.ListaNumerico)
            return "L9";
        else
            return "";
    }

    /**
     * Reverses the codes above. Any unrecognised code, including "", gives Nenhum.
     */
    private eTipo converteTipo(String b){
        if (b.equals("L"))
            return eTipo.Lista;
        else if (b.equals("X"))
            return eTipo.Alfanumerico;
        else if (b.equals("9"))
            return eTipo.Numerico;
        else if (b.equals("LX"))
            return eTipo.ListaAlfanumerico;
        else if (b.equals("L9"))
            return eTipo.ListaNumerico;
        else
            return eTipo.Nenhum;
    }

    private eEspecial converteEspecial(String b){
        if (b.equals("Margem"))
            return eEspecial.Margem;
        else
            return eEspecial.Nenhum;
    }

    /**
     * Accepts the enum names that getConfig writes and the accented display labels, so "Usuário"
     * and "Usuario" both map to Usuario. Anything unrecognised falls back to Nenhum.
     */
    private eOcultar converteOcultar(String b){

        if (b.equals("Nenhum"))
            return eOcultar.Nenhum;
        else if (b.equals("Complemento 1") || b.equals("Comp1"))
            return eOcultar.Comp1;
        else if (b.equals("Complemento 2") || b.equals("Comp2"))
            return eOcultar.Comp2;
        else if (b.equals("Definição 1") || b.equals("Def1"))
            return eOcultar.Def1;
        else if (b.equals("Definição 2") || b.equals("Def2"))
            return eOcultar.Def2;
        else if (b.equals("Item"))
            return eOcultar.Item;
        else if (b.equals("Setor"))
            return eOcultar.Setor;
        else if (b.equals("Usuário") || b.equals("Usuario")) {
            return eOcultar.Usuario;
        } else {
            return eOcultar.Nenhum;
        }
    }

    private String converteFormato(eFormato b){
        if (b==eFormato.ZeroEsquerda)
            return "Z";
        else if (b==eFormato.EspacoDireita)
            return "E";
        else
            return "N";
    }

    private eFormato converteFormato(String b){
        if (b.equals("Z"))
            return eFormato.ZeroEsquerda;
        else if (b.equals("E"))
            return eFormato.EspacoDireita;
        else
            return eFormato.Nenhum;
    }

    /**
     * Any parse failure gives 0, for example "abc", or "99999999999" which overflows int.
     */
    private int toInt(String s){
        int retorno;
        try {
            retorno = Integer.parseInt(s);
        }catch (Exception e){
            retorno = 0;
        }
        return retorno;
    }

}
