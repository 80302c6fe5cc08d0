/*
 * Swing menu item labelled with a detector reference's compound name, holding the reference for
 * retrieval.
 */
package com.belletro.configapplet;

import com.belletro.insync.model.DetectorReference;

import javax.swing.JMenuItem;

public class DetectorReferenceMenuItem extends JMenuItem{

    private DetectorReference reference;

    public DetectorReferenceMenuItem(DetectorReference reference){
        super(reference.getCompoundName());
        this.reference = reference;
    }

    /**
     * Changes only the stored reference; the label keeps the original name.
     */
    public void setReference(DetectorReference reference){
        this.reference = reference;
    }
    public DetectorReference getReference(){
        return reference;
    }
}
