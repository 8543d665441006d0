package com.lansator;

import java.util.Locale;

public class Language
{

    public static final int LANGUAGE_ENGLISH = 1;
    public static final int LANGUAGE_ESPANOL = 2;
    public static final int LANGUAGE_PIDGIN = 3;
    public static final int LANGUAGE_FRANCAIS = 4;
    public static final int LANGUAGE_FRANCAIS_CAN = 5;
    public static final String LANGUAGE_NAME_ENGLISH = "EN";
    public static final String LANGUAGE_NAME_ESPANOL = "ES";
    public static final String LANGUAGE_NAME_PIDGIN = "PG";
    public static final String LANGUAGE_NAME_FRANCAIS = "FR";
    public static final String LANGUAGE_NAME_FRANCAIS_CAN = "FR-CA";

    
    public static String id2Name( int languageID)
    {
        String languageName = null;
        
        switch (languageID)
        {
            case LANGUAGE_ENGLISH:
                languageName = LANGUAGE_NAME_ENGLISH;
                break;
            case LANGUAGE_ESPANOL:
                languageName = LANGUAGE_NAME_ESPANOL;
                break;
            case LANGUAGE_PIDGIN:
                languageName = LANGUAGE_NAME_PIDGIN;
                break;                
            case LANGUAGE_FRANCAIS:
                languageName = LANGUAGE_NAME_FRANCAIS;
                break;    
            case LANGUAGE_FRANCAIS_CAN:
                languageName = LANGUAGE_NAME_FRANCAIS_CAN;
                break;    		
        }
        return languageName;    
    }

    public static int name2Id( String languageName)
    {
        int id = -1;
        
        if (languageName.contentEquals(LANGUAGE_NAME_ENGLISH))
            id = LANGUAGE_ENGLISH ;
        else if (languageName.contentEquals(LANGUAGE_NAME_ESPANOL))
            id = LANGUAGE_ESPANOL ;
        else if (languageName.contentEquals(LANGUAGE_NAME_PIDGIN))
            id = LANGUAGE_PIDGIN;
        else if (languageName.contentEquals(LANGUAGE_NAME_FRANCAIS))
            id = LANGUAGE_FRANCAIS;
        else if (languageName.contentEquals(LANGUAGE_NAME_FRANCAIS_CAN))
            id = LANGUAGE_FRANCAIS_CAN;

        return id;   
    }

    public static Locale id2Locale( int languageID)
    {
    	Locale locale = null;
        
        switch (languageID)
        {
            case LANGUAGE_ENGLISH:
            	locale = Locale.US;
                break;
            case LANGUAGE_ESPANOL:
            	locale = new Locale("es", "MX");
                break;
            case LANGUAGE_PIDGIN:
            	locale = new Locale("en", "ZA");
                break;
            case LANGUAGE_FRANCAIS:
            	locale = Locale.FRENCH;
                break;
            case LANGUAGE_FRANCAIS_CAN:
            	locale = Locale.CANADA_FRENCH;
                break;
        }

        
        return locale;

    }
    

}
