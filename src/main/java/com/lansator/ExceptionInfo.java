package com.lansator;

public class ExceptionInfo
{
    public Integer exceptionType;
    public String exceptionMsg;
    
    public ExceptionInfo(Integer exceptionType, String exceptionMsg)
    {
        this.exceptionType = exceptionType;
        this.exceptionMsg = exceptionMsg;
    }
}
