package com.lansator.Forms;

/**
 * FormUtil is a collection of useful static methods for the FormsLibrary.
 */

public class FormUtil
{

    /**
     * Return true if objects are not equal.
     *
     * @return boolean
     */
    public static boolean isNotEqual(Object a, Object b)
    {
        // Null-safe inequality: both null gives false, and one null gives true. Otherwise
        // a.equals(b) decides.
        boolean rv = true;

        if (a == null) {
            if (a == b) {
                rv = false;
            }
        } else if (a.equals(b)) {
            rv = false;
        }

        return rv;
    }

}
