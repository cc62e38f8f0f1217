/*
 * Callbacks the R engine uses to talk to its host, routed to standard output. Console text can be
 * muted with setConsole, input requests are answered with null, and file choices go through an AWT
 * dialog.
 */
package com.cyrora;

import java.awt.FileDialog;
import java.awt.Frame;

import org.rosuda.JRI.RMainLoopCallbacks;
import org.rosuda.JRI.Rengine;

class TextConsole implements RMainLoopCallbacks
{
    private boolean console=true;
    
    public void setConsole(boolean c)
    { console=c; }

    public void rWriteConsole(Rengine re, String text, int oType) {
        if(console) System.out.print(text);
    }

    public void rBusy(Rengine re, int which)
    {
        System.out.println("rBusy("+which+")");
    }

    public String rReadConsole(Rengine re, String prompt, int addToHistory)
    {
            System.out.print("prompt:" + prompt);
			return null;
    }

    public void rShowMessage(Rengine re, String message)
    {
        System.out.println("rShowMessage \""+message+"\"");
    }

    public String rChooseFile(Rengine re, int newFile)
    {
        // newFile 0 opens a load dialog, and any other value opens a save dialog.
        FileDialog fd = new FileDialog(new Frame(), (newFile==0)?"Select a file":"Select a new file", (newFile==0)?FileDialog.LOAD:FileDialog.SAVE);
        fd.show();
        // Joins directory and file name when both are set, so "/tmp/" and "a.R" give "/tmp/a.R".
        // If only one is set, that one is returned; if neither is set, the result is null.
        String res=null;
        if (fd.getDirectory()!=null) res=fd.getDirectory();
        if (fd.getFile()!=null) res=(res==null)?fd.getFile():(res+fd.getFile());
        return res;
    }

    /**
     * Flushing and history requests are accepted and do nothing.
     */
    public void   rFlushConsole (Rengine re) {}
    public void   rLoadHistory  (Rengine re, String filename) {}
    public void   rSaveHistory  (Rengine re, String filename) {}

};
