/*
 * Loads, saves and seeds the settings of one module, kept as a text file of bracketed sections
 * named after the module in the DataCollect folder of external storage. The public Cfg fields hold
 * the settings in memory. getConfiguracoes first lets temConfig write a default file through
 * criaCFGBasica when none exists, then reads the file, splits it into sections and hands each
 * section's text to the holder whose name it starts with. salvarCfgs goes the other way, writing
 * every holder's getConfig text over the file, while inventarioPadrao changes the holders in
 * memory only. setacontexto must run before any call that may write a file, because both writers
 * use the stored Context for a media-scan broadcast and for error toasts.
 */
package com.cyrebex.bicdata.datacollect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * Holds one module's settings, and a single instance carries them from load through edit to save;
 * nothing here is synchronized.
 */
public class DCConfigs {

    /**
     * One holder per section of the .dat file. The string each one gets is the same section name
     * that getConfiguracoes tests with startsWith, so renaming one here needs the matching change
     * there and in criaCFGBasica.
     */
    public CfgPrinter   cfgPrinter=new CfgPrinter("PrinterBT");
    public CfgCampo     cfgDef1=new CfgCampo("Def1");
    public CfgCampo     cfgDef2=new CfgCampo("Def2");
    public CfgCampo     cfgUsuario=new CfgCampo("Usuario");
    public CfgCampo     cfgSetor=new CfgCampo("Setor");
    public CfgCampo     cfgComp1=new CfgCampo("Comp1");
    public CfgCampo     cfgItem=new CfgCampo("Item");
    public CfgCampo     cfgComp2=new CfgCampo("Comp2");
    public CfgCampo     cfgQTD=new CfgCampo("QTD");
    public CfgTabela    cfgTabelaItem=new CfgTabela("Tabela Item");
    public CfgTabela    cfgTabelaSetor=new CfgTabela("Tabela Setor");
    public CfgData      cfgData=new CfgData("Data");
    public CfgData      cfgHora=new CfgData("Hora");
    public CfgOutros    cfgDiversos=new CfgOutros("Diversos");
    public CfgLayout    cfgLayouts=new CfgLayout("Layout");
    public CfgConsulta  cfgConsulta=new CfgConsulta("Consulta");
    /**
     * Read once when the object is built. Every path below is this directory plus
     * /DataCollect/<modulo>.dat, and the DataCollect folder itself is never created here.
     */
    File dir = Environment.getExternalStorageDirectory();
    /**
     * Set only by setacontexto. If it is still null when a write succeeds, the broadcast at the
     * end throws NullPointerException, which the IOException handlers do not catch.
     */
    private Context meucontexto;

    /**
     * Garante que exista um arquivo de configuração, criando um básico se não existir
     * @param modulo String
     * @return boolean
     */
    public boolean temConfig(String modulo){
        // Only existence is checked, so an empty file counts as present; getConfiguracoes handles
        // that case itself.
        File arqcfg = new File(dir.toString()+"/DataCollect/"+modulo+".dat");
        if(!arqcfg.exists()) {
            criaCFGBasica(modulo);
        }
        // Always true, even when the basic file could not be written. The only effect of this call
        // is to create a missing file; getConfiguracoes stops at the failed read that follows.
        return(true);
    }

    /**
     * Obtem o arquivo de configuração e inicializa as configurações
     * @param modulo String
     */
    public void getConfiguracoes(String modulo) {
        // On a first run this writes the default file, so the read below parses the criaCFGBasica
        // template.
        if(!temConfig(modulo)) return;
        File arqcfg = new File(dir.toString()+"/DataCollect/"+modulo+".dat");
        StringBuilder txtBuilder = new StringBuilder();
        String line;

        try {
            BufferedReader br = new BufferedReader(new FileReader(arqcfg));
            while ((line = br.readLine()) != null) {
                // Line breaks are put back so that each section keeps its key=value lines apart.
                txtBuilder.append(line).append("\n");
            }
            br.close();
        }
        catch(IOException e) {
            // A file that can't be read, or a DataCollect folder that is missing, is left as it
            // is and the settings in memory stay unchanged.
            e.printStackTrace();
            return;
        }

        // An empty file gives length 0 and a file holding one blank line gives 1, while any line
        // with a character gives at least 2, so only those near-empty files are removed. The
        // recursive call then has temConfig write the default template and parses it. This call
        // then goes on with its own empty text, which matches no section.
        if(txtBuilder.length()<2){ //Se o arquivo estiver vazio tentará criar novamente
            File deletaarqcfg = new File(dir.toString()+"/DataCollect/"+modulo+".dat");
            if(deletaarqcfg.exists()) {
                deletaarqcfg.delete();
            }
            getConfiguracoes(modulo);
        }

        // Dropping every ] and splitting on [ turns "[Item]\nUsar=S\n..." into a chunk
        // "Item\nUsar=S\n..." that begins with its section name. Text before the first [ becomes a
        // leading chunk that matches nothing, and a [ or ] inside a value would start a new chunk
        // or disappear.
        String[] regs=txtBuilder.toString().replace("]","").split("\\[");

        for (int i = 0; i < regs.length; i++)
        {
            // The first matching prefix wins, and chunks with no match are ignored. "Tabela Item"
            // and "Tabela Setor" are not caught by the Item and Setor tests because startsWith
            // looks only at the start. A new section whose name begins with an existing one, such
            // as Item2, would still land in cfgItem. A section that appears twice gets setConfig
            // called twice, in file order.
            if(regs[i].startsWith("Def1"))
                cfgDef1.setConfig(regs[i]);
            else if(regs[i].startsWith("Def2"))
                cfgDef2.setConfig(regs[i]);
            else if(regs[i].startsWith("Usuario"))
                cfgUsuario.setConfig(regs[i]);
            else if(regs[i].startsWith("Setor"))
                cfgSetor.setConfig(regs[i]);
            else if(regs[i].startsWith("Comp1"))
                cfgComp1.setConfig(regs[i]);
            else if(regs[i].startsWith("Item"))
                cfgItem.setConfig(regs[i]);
            else if(regs[i].startsWith("Comp2"))
                cfgComp2.setConfig(regs[i]);
            else if(regs[i].startsWith("QTD"))
                cfgQTD.setConfig(regs[i]);
            else if(regs[i].startsWith("Tabela Item"))
                cfgTabelaItem.setConfig(regs[i]);
            else if(regs[i].startsWith("Tabela Setor"))
                cfgTabelaSetor.setConfig(regs[i]);
            else if(regs[i].startsWith("Data"))
                cfgData.setConfig(regs[i]);
            else if(regs[i].startsWith("Hora"))
                cfgHora.setConfig(regs[i]);
            else if(regs[i].startsWith("Diversos"))
                cfgDiversos.setConfig(regs[i]);
            else if(regs[i].startsWith("Layout"))
                cfgLayouts.setConfig(regs[i]);
            else if(regs[i].startsWith("Consulta"))
                cfgConsulta.setConfig(regs[i]);
        else if(regs[i].startsWith("PrinterBT"))
            cfgPrinter.setConfig(regs[i]);
        }
    }

    /**
     * Procedimento utilizado para auxiliar na utilização de mensagens na tela
     * @param contexto Context
     */
    public void setacontexto(Context contexto){
        // Stores the Context used by salvarCfgs and criaCFGBasica. Call it before salvarCfgs, and
        // before getConfiguracoes on a module that has no file yet.
        meucontexto = contexto;
    }

    /**
     * Configura os parâmetros padrão para o processo de inventário
     */
    public void inventarioPadrao(){
        // Changes only the in-memory holders, so salvarCfgs has to follow for these values to
        // reach the .dat file. Def2, Consulta and PrinterBT are not touched. Usuario, Comp1,
        // Comp2, Tabela Setor, Data and Hora get only their Usar flag, so the rest of their
        // settings stay as they were.
        cfgDef1.setUsar(true);
        cfgDef1.setNome("Operador:");
        cfgDef1.setTipo(CfgCampo.eTipo.Alfanumerico);
        cfgDef1.setMin(1);
        cfgDef1.setMax(30);
        cfgDef1.setScan(false);
        cfgDef1.setFormato(CfgCampo.eFormato.EspacoDireita);
        // This runs after the setUsar(true) above, so Def1 ends with Usar false while the name,
        // size, scan and format values set above stay in place.
        cfgDef1.setUsar(false);
        cfgUsuario.setUsar(false);
        cfgSetor.setUsar(true);
        cfgSetor.setNome("Setor:");
        cfgSetor.setTipo(CfgCampo.eTipo.Alfanumerico);
        cfgSetor.setMin(1);
        cfgSetor.setMax(4);
        cfgSetor.setScan(false);
        cfgSetor.setFormato(CfgCampo.eFormato.EspacoDireita);
        cfgComp1.setUsar(false);
        cfgItem.setUsar(true);
        cfgItem.setNome("Item:");
        cfgItem.setTipo(CfgCampo.eTipo.Numerico);
        cfgItem.setMin(13);
        cfgItem.setMax(14);
        cfgItem.setScan(true);
        cfgItem.setFormato(CfgCampo.eFormato.ZeroEsquerda);
        cfgComp2.setUsar(false);
        cfgQTD.setUsar(true);
        cfgQTD.setNome("Qtde.:");
        cfgQTD.setTipo(CfgCampo.eTipo.Numerico);
        cfgQTD.setMin(1);
        cfgQTD.setMax(4);
        cfgQTD.setScan(false);
        cfgQTD.setFormato(CfgCampo.eFormato.ZeroEsquerda);
        cfgTabelaItem.setUsar(false);
        cfgTabelaItem.setNome("produto.txt");
        cfgTabelaItem.setTamReg(45);
        cfgTabelaItem.setChaveTam(14);
        cfgTabelaItem.setExtra1(false);
        cfgTabelaItem.setTamExtra1(1);
        cfgTabelaItem.setExtra2(false);
        cfgTabelaItem.setTamExtra2(1);
        cfgTabelaSetor.setUsar(false);
        cfgData.setUsar(false);
        cfgHora.setUsar(false);
        cfgDiversos.setDuplicidade(CfgOutros.eDuplicidade.Negar);
        // Field lists join names with +. Unlike the basic template, which accepts duplicates and
        // lists no duplicate fields, this profile refuses a second entry with the same setor+item.
        cfgDiversos.setCamposDuplicidade("setor+item");
        cfgDiversos.setTotGrupo(false);
        cfgDiversos.setCamera("");
        cfgDiversos.setCamposExportar("setor+item+qtd");
        cfgDiversos.setDelimitador(";");
        cfgDiversos.setBotaoScan(CfgOutros.eBotaoScan.Nenhum);
        cfgDiversos.setLoop("item");
        cfgLayouts.setModoTela(CfgLayout.eModoTela.Retrato);
    }

    /**
     * Salva as configurações no arquivo .dat do módulo
     * @param modulo String
     */
    public void salvarCfgs(String modulo){
        try {
            // FileOutputStream replaces any existing content, so the file ends up holding only
            // what the holders return below. If DataCollect is missing, the constructor throws
            // FileNotFoundException and only the toast is shown.
            File myFile = new File(dir, "/DataCollect/"+modulo+".dat");
            FileOutputStream fOut = new FileOutputStream(myFile);
            // No section headers are written here. For getConfiguracoes to read the file back,
            // each getConfig text has to begin with its own [name] line. The write order differs
            // from the parse order, which does no harm because sections are matched by name.
            fOut.write(cfgDef1.getConfig().getBytes());
            fOut.write(cfgDef2.getConfig().getBytes());
            fOut.write(cfgUsuario.getConfig().getBytes());
            fOut.write(cfgSetor.getConfig().getBytes());
            fOut.write(cfgComp1.getConfig().getBytes());
            fOut.write(cfgItem.getConfig().getBytes());
            fOut.write(cfgComp2.getConfig().getBytes());
            fOut.write(cfgQTD.getConfig().getBytes());
            fOut.write(cfgData.getConfig().getBytes());
            fOut.write(cfgHora.getConfig().getBytes());
            fOut.write(cfgTabelaItem.getConfig().getBytes());
            fOut.write(cfgTabelaSetor.getConfig().getBytes());
            fOut.write(cfgDiversos.getConfig().getBytes());
            fOut.write(cfgLayouts.getConfig().getBytes());
            fOut.write(cfgConsulta.getConfig().getBytes());
            fOut.write(cfgPrinter.getConfig().getBytes());
            fOut.flush();
            fOut.close();
            File file = new File(dir, "/DataCollect/"+modulo+".dat");
            // Asks the system media scanner to pick up the written file so it shows in listings of
            // shared storage.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            meucontexto.sendBroadcast(intent);
        } catch (IOException e) {
            // A write failure is reported only as a toast, and the caller gets no return value
            // that tells failure from success.
            Toast.makeText(meucontexto, "Erro durante a gravação das configurações", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Cria um arquivo de configurações com valores básicos
     * @param modulo String
     */
    void criaCFGBasica(String modulo) {
        // Writes a fixed template in the bracket format getConfiguracoes parses, with one
        // key=value per line. In it, Setor, Item and QTD are enabled, the other input fields are
        // off, both tables and Data and Hora are off, and duplicates are accepted. The keys must
        // be spelled as each holder's setConfig expects, since they are read back as written.
        try {
            File myFile = new File(dir, "/DataCollect/"+modulo+".dat");
            FileOutputStream fOut = new FileOutputStream(myFile);
            // The extra blank line after [Def1] becomes part of Def1's chunk when the file is
            // parsed.
            fOut.write("[Def1]\n\n".getBytes());
            fOut.write("Usar=N\n".getBytes());
            fOut.write("Nome=\n".getBytes());
            fOut.write("Tipo=X\n".getBytes());
            fOut.write("Min=1\n".getBytes());
            fOut.write("Max=1\n".getBytes());
            fOut.write("Scan=N\n".getBytes());
            fOut.write("Restrito=N\n".getBytes());
            fOut.write("Formato=N\n".getBytes());
            fOut.write("ArqLista=\n".getBytes());
            fOut.write("OcultarLista=Nenhum\n".getBytes());
            fOut.write("Especial=Nenhum\n".getBytes());
            fOut.write("[Def2]\n".getBytes());
            fOut.write("Usar=N\n".getBytes());
            fOut.write("Nome=\n".getBytes());
            fOut.write("Tipo=X\n".getBytes());
            fOut.write("Min=1\n".getBytes());
            fOut.write("Max=1\n".getBytes());
            fOut.write("Scan=N\n".getBytes());
            fOut.write("Restrito=N\n".getBytes());
            fOut.write("Formato=N\n".getBytes());
            fOut.write("ArqLista=\n".getBytes());
            fOut.write("OcultarLista=Nenhum\n".getBytes());
            fOut.write("Especial=Nenhum\n".getBytes());
            fOut.write("[Usuario]\n".getBytes());
            fOut.write("Usar=N\n".getBytes());
            fOut.write("Nome=\n".getBytes());
            fOut.write("Tipo=X\n".getBytes());
            fOut.write("Min=1\n".getBytes());
            fOut.write("Max=1\n".getBytes());
            fOut.write("Scan=N\n".getBytes());
            fOut.write("Restrito=N\n".getBytes());
            fOut.write("Formato=N\n".getBytes());
            fOut.write("ArqLista=\n".getBytes());
            fOut.write("OcultarLista=Nenhum\n".getBytes());
            fOut.write("Especial=Nenhum\n".getBytes());
            fOut.write("[Setor]\n".getBytes());
            fOut.write("Usar=S\n".getBytes());
            fOut.write("Nome=Setor\n".getBytes());
            fOut.write("Tipo=X\n".getBytes());
            fOut.write("Min=1\n".getBytes());
            fOut.write("Max=4\n".getBytes());
            fOut.write("Scan=S\n".getBytes());
            fOut.write("Restrito=N\n".getBytes());
            fOut.write("Formato=Z\n".getBytes());
            fOut.write("ArqLista=\n".getBytes());
            fOut.write("OcultarLista=Nenhum\n".getBytes());
            fOut.write("Especial=Nenhum\n".getBytes());
            fOut.write("[Comp1]\n".getBytes());
            fOut.write("Usar=N\n".getBytes());
            fOut.write("Nome=\n".getBytes());
            fOut.write("Tipo=X\n".getBytes());
            fOut.write("Min=1\n".getBytes());
            fOut.write("Max=1\n".getBytes());
            fOut.write("Scan=N\n".getBytes());
            fOut.write("Restrito=N\n".getBytes());
            fOut.write("Formato=N\n".getBytes());
            fOut.write("ArqLista=\n".getBytes());
            fOut.write("OcultarLista=Nenhum\n".getBytes());
            fOut.write("Especial=Nenhum\n".getBytes());
            fOut.write("[Item]\n".getBytes());
            fOut.write("Usar=S\n".getBytes());
            fOut.write("Nome=item\n".getBytes());
            fOut.write("Tipo=X\n".getBytes());
            fOut.write("Min=1\n".getBytes());
            fOut.write("Max=13\n".getBytes());
            fOut.write("Scan=S\n".getBytes());
            fOut.write("Restrito=N\n".getBytes());
            fOut.write("Formato=Z\n".getBytes());
            fOut.write("ArqLista=\n".getBytes());
            fOut.write("OcultarLista=Nenhum\n".getBytes());
            fOut.write("Especial=Nenhum\n".getBytes());
            fOut.write("[Comp2]\n".getBytes());
            fOut.write("Usar=N\n".getBytes());
            fOut.write("Nome=\n".getBytes());
            fOut.write("Tipo=X\n".getBytes());
            fOut.write("Min=1\n".getBytes());
            fOut.write("Max=1\n".getBytes());
            fOut.write("Scan=N\n".getBytes());
            fOut.write("Restrito=N\n".getBytes());
            fOut.write("Formato=N\n".getBytes());
            fOut.write("ArqLista=\n".getBytes());
            fOut.write("OcultarLista=Nenhum\n".getBytes());
            fOut.write("Especial=Nenhum\n".getBytes());
            fOut.write("[QTD]\n".getBytes());
            fOut.write("Usar=S\n".getBytes());
            fOut.write("Nome=qtd\n".getBytes());
            fOut.write("Tipo=X\n".getBytes());
            fOut.write("Min=1\n".getBytes());
            fOut.write("Max=5\n".getBytes());
            fOut.write("Scan=S\n".getBytes());
            fOut.write("Restrito=N\n".getBytes());
            fOut.write("Formato=N\n".getBytes());
            fOut.write("ArqLista=\n".getBytes());
            fOut.write("OcultarLista=Nenhum\n".getBytes());
            fOut.write("Especial=Nenhum\n".getBytes());
            fOut.write("[Data]\n".getBytes());
            fOut.write("Usar=N\n".getBytes());
            fOut.write("Formato=\n".getBytes());
            fOut.write("[Hora]\n".getBytes());
            fOut.write("Usar=N\n".getBytes());
            fOut.write("Formato=\n".getBytes());
            fOut.write("[Tabela Item]\n".getBytes());
            fOut.write("Usar=N\n".getBytes());
            fOut.write("Nome=\n".getBytes());
            fOut.write("Reg=0\n".getBytes());
            fOut.write("ChaveTam=0\n".getBytes());
            fOut.write("Extra1=N\n".getBytes());
            fOut.write("Extra1Ini=0\n".getBytes());
            fOut.write("Extra1Tam=0\n".getBytes());
            fOut.write("Extra2=N\n".getBytes());
            fOut.write("Extra2Ini=0\n".getBytes());
            fOut.write("Extra2Tam=0\n".getBytes());
            fOut.write("Inexistente=Perguntar\n".getBytes());
            fOut.write("[Tabela Setor]\n".getBytes());
            fOut.write("Usar=N\n".getBytes());
            fOut.write("Nome=\n".getBytes());
            fOut.write("Reg=0\n".getBytes());
            fOut.write("ChaveTam=0\n".getBytes());
            fOut.write("Extra1=N\n".getBytes());
            fOut.write("Extra1Ini=0\n".getBytes());
            fOut.write("Extra1Tam=0\n".getBytes());
            fOut.write("Extra2=N\n".getBytes());
            fOut.write("Extra2Ini=0\n".getBytes());
            fOut.write("Extra2Tam=0\n".getBytes());
            fOut.write("Inexistente=Perguntar\n".getBytes());
            fOut.write("[Diversos]\n".getBytes());
            fOut.write("Duplicidade=Aceitar\n".getBytes());
            fOut.write("CamposDuplicidade=\n".getBytes());
            fOut.write("TotGrupo=N\n".getBytes());
            fOut.write("CamposExportar=setor+item+quantidade\n".getBytes());
            fOut.write("Delimitador=;\n".getBytes());
            fOut.write("Loop=item\n".getBytes());
            fOut.write("[Layout]\n".getBytes());
            fOut.write("ModoTela=Retrato\n".getBytes());
            fOut.write("[Consulta]\n".getBytes());
            fOut.write("Usar=N\n".getBytes());
            fOut.write("Agrupamento=\n".getBytes());
            fOut.write("[PrinterBT]\n".getBytes());
            // Unlike the other sections, PrinterBT uses lower-case keys and true/false values in
            // place of S/N.
            fOut.write("usar=false\n".getBytes());
            fOut.write("nome=\n".getBytes());
            fOut.flush();
            fOut.close();
            File file = new File(dir, "/DataCollect/"+modulo+".dat");
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            // Same broadcast as salvarCfgs. With no Context set, this throws NullPointerException,
            // which is not an IOException and so passes up to temConfig's caller.
            meucontexto.sendBroadcast(intent);
        } catch (IOException e) {
            // A failure here still lets temConfig report true, and getConfiguracoes then stops at
            // the failed read.
            Toast.makeText(meucontexto, "Erro durante a gravação das configurações", Toast.LENGTH_LONG).show();
        }
    }
}
