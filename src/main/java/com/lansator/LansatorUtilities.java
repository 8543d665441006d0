package com.lansator;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public final class LansatorUtilities      
{
    private LansatorUtilities()
    {
        // prevents instantiation
    }
    
    public static long getTimeInSeconds()
    {
        return System.currentTimeMillis()/1000L;
    }
    
    public static int getIntTimeInSeconds()
    {
        return (int)(System.currentTimeMillis()/1000L);
    }
    public static void puti4(ByteArrayOutputStream buf, int val)
    {       
        buf.write((val >> 24) & 0xFF);
        buf.write((val >> 16) & 0xFF);
        buf.write((val >>  8) & 0xFF);
        buf.write((val >>  0) & 0xFF);
    }

    public static void puti2(ByteArrayOutputStream buf, short val)
    {
        buf.write((val >> 8) & 0xFF);
        buf.write((val >> 0) & 0xFF);
    }
    
    public static byte [] encodeLatLong( int latitude, int longitude)
    {
        double lat = (double) latitude/1000000;
        double lon = (double) longitude/1000000; 
       
       byte[] buf = new byte[8];

       lat = (90.0-lat) / 180.0;
       long encoded_position=(long) (lat * 0xFFFFFFFFL);

       buf[0] = (byte) ((encoded_position & 0xFF000000) >> 24);
       buf[1] = (byte) ((encoded_position & 0x00FF0000) >> 16);
       buf[2] = (byte) ((encoded_position & 0x0000FF00) >> 8);
       buf[3] = (byte) ((encoded_position & 0x000000FF));

       if(lon < 0)
           lon = (360.0+lon) / 360.0;
       else
           lon =  (lon) / 360.0;

       encoded_position = (long) (lon * (double)0xFFFFFFFFL);

       buf[4] = (byte) ((encoded_position & 0xFF000000) >> 24);
       buf[5] = (byte) ((encoded_position & 0x00FF0000) >> 16);
       buf[6] = (byte) ((encoded_position & 0x0000FF00) >> 8);
       buf[7] = (byte) ((encoded_position & 0x000000FF));

       return buf;
    }

    public static byte[] encodeStringAsciiForPortal(String text)
    {
        byte[] ret = null;
        try
        {
            ret = text.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

}
