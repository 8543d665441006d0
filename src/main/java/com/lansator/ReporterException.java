package com.lansator;

public interface ReporterException
{
    void reportException(Integer exceptionType, String exceptionMsg);
}
