/*
 * Holds two string lists, userfield and extfield, and can be Java-serialized; both start empty, so
 * the getters return a list before any setter runs.
 */
package com.welririx.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UField implements Serializable {

    /**
     * Fixed at 1 so serialized forms stay readable while the field layout stays compatible.
     */
    private static final long  serialVersionUID = 1L;

    private ArrayList<String>  userfield       = new ArrayList<String>();

    private ArrayList<String>  extfield        = new ArrayList<String>();

    public ArrayList<String> getUserField() {
        return userfield;
    }

    public void setUserField(ArrayList<String> userfield) {
        this.userfield = userfield;
    }

    public ArrayList<String> getExtFieldsList() {
        return extfield;
    }

    public void setExtFieldsList(ArrayList<String> extField) {
        this.extfield = extField;
    }

}
